/*
 * Holds an int time offset counted in units of 1/Rate second, so one second is 180 units, and
 * supplies named lengths and converters from clock units to offsets. Instances are Observable: the
 * set methods clamp negatives to zero and notify observers, while min, max, range and the boundary
 * setters change _v silently. The static _cur and _max are shared: toStr() and toStrRel() format
 * _cur, and minMax clamps to _max. Formatting and parsing go through MTimeUtils, with Rate passed
 * to the overloads that take it.
 */
package com.prinodex.share;

import java.util.Observable;

//----------------------------------------------------------------------------
public class Off
  extends Observable
{
  /**
   * At 180 units per second the named lengths are D1 = 15,552,000 (one day), H1 = 648,000 (one
   * hour), M1 = 10,800 (one minute), M15 = 162,000, S30 = 5,400, S7P5 = 1,350 and StripCenterOff =
   * 675.
   */
  public static final int Rate = 180;

//----------------------------------------------------------------------------
public static final Off
   D1 = new Off(1.5552e7),
   H1 = new Off(   Rate*3600),
   M1 = new Off(   60*60*3),
  M15 = new Off(H1._v/4),
  S30 = new Off(         Rate*30),
  S15 = new Off(         Rate*15),
 S7P5 = new Off(         Rate*7.5),
S3P75 = new Off(         Rate*3.75),
 StripMax = new Off(     Rate*30),	// maximum length of analysis
StripPrintStd = new Off(1368),	// length of strip usually printed
DetectOffset = new Off( Rate/10),	// offset begin of artefact
  CalLRFixed = new Off( Rate/5),
AnalysisDelay = new Off( 3),

  StripCenterOff = new Off(  S7P5._v/2);
//--------------------------------------------------------------------------

public int _v;

/**
 * Whole seconds and the millisecond remainder are scaled separately, which keeps the products
 * small; a single ms*180 would overflow int above about 11.9 million ms. Example: ms(1500) = 1*180
 * + (500*180 + 90)/1000 = 180 + 90 = 270.
 */
public static int ms     (int ms__){return (ms__/1000)*Rate + ( (ms__%1000)*Rate + 90 )/1000;}
public static int days   (int   d){return hours       ( 24    *d);}
public static int hours  (int   h){return h*Rate*3600;}
public static int mins   (int   m){return m*Rate*  60;}
/**
 * tenths(1) = 1080, which is six seconds at this rate.
 */
public static int tenths (int   t){return t*Rate*   6;}
public static int secs   (int   s){return s*Rate;}

public static int hourBoundary(int hours)	{ return S.divMult(hours, H1._v); }
public static int minBoundary (int mins)	{ return S.divMult( mins, M1._v); }
public static int min15Boundary(int mins)	{return S.divMult( mins, M15._v);}
public static int minOnly(int mins)		{ return minBoundary(mins) - hourBoundary(mins); }

public static Off oHours  (int count) { return new Off(hours (count)); }
public static Off oMins   (int count) { return new Off(mins  (count)); }
public static Off oSecs   (int count) { return new Off(secs  (count)); }
public static Off oTenths (int count) { return new Off(tenths(count)); }

public static int str2off(String str) { return MTimeUtils.str2off (str, Rate); }

public static String toStrRel()            { return MTimeUtils.off2rel(_cur._v); }
public static String toStrRel(int off)     { return MTimeUtils.off2rel(off);     }
public static String toStrRel(int off, int full ) { return MTimeUtils.off2rel(off, Rate, full );}
public static String toStr   ()            { return MTimeUtils.off2str    (_cur._v); }
public static String toStr   (int off)     { return MTimeUtils.off2str(off, Rate); }
public static String toStr   (int off, int df) { return MTimeUtils.off2str(off, Rate, df);}

/**
 * Both start at zero, and while _max._v is 0, minMax reduces every offset to 0.
 */
public static Off _cur = new Off(),
		  _max = new Off();

public Off()		{ _v = 0; }
/**
 * The copy and double constructors clamp negatives to 0, and the double is truncated, so 7.9 gives
 * 7; the String constructor keeps whatever str2off returns.
 */
public Off(Off o)	{ _v = Math.max(0, o._v); }
public Off(String str)	{ _v = str2off(str); }
public Off(double d)	{ _v = Math.max(0, (int)d); }

public String toString() { return MTimeUtils.off2str(_v, Rate); }
public String str  (int df) { return MTimeUtils.off2str(_v, Rate, df); }
public String strRel()             { return MTimeUtils.off2rel(_v); }
public String strRel(int full ) { return MTimeUtils.off2rel(_v,  Rate,full   );}

/**
 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's static
 * type is Off.
 */
public boolean equals(Off v2) { return  _v == v2._v; }
public boolean ne    (Off v2) { return  _v != v2._v; }
public boolean ge    (Off v2) { return  _v >= v2._v; }
public boolean gt    (Off v2) { return  _v >  v2._v; }
public boolean le    (Off v2) { return  _v <= v2._v; }
public boolean lt    (Off v2) { return  _v <  v2._v; }
public void    min    (final Off v2) {_v = Math.min(_v, v2._v); }
public void    max    (final Off v2) {_v = Math.max(_v, v2._v); }
public void    min    (final int v2) {_v = Math.min(_v, v2); }
public void    max    (final int v2) {_v = Math.max(_v, v2); }

/**
 * Observers are notified on every call, even when the value is unchanged, because setChanged runs
 * unconditionally.
 */
public void set(int off) { _v=Math.max(0,off); setChanged(); notifyObservers(); }
public void set(Off off) { _v=Math.max(0,off._v); setChanged(); notifyObservers(); }
public void set(String str) { _v=str2off(str); setChanged(); notifyObservers(); }

/**
 * Tests divisibility by M1 (10,800): 21,600 is a minute boundary, 21,601 is not.
 */
public boolean isMinBoundary() { return (_v%M1._v)==0; }
public boolean isHourBoundary(){ return (_v%H1._v)==0; }

public void setMinBoundary () { _v=S.divMult(_v, M1._v); }
public void setHourBoundary() { _v=S.divMult(_v, H1._v); }
public int getMinBoundary () { return S.divMult(_v, M1._v); }
public int getHourBoundary() { return S.divMult(_v, H1._v); }

/**
 * If min > max, the inner Math.min gives at most max, so the outer Math.max returns min.
 */
public void range(int min, int max) { _v = Math.max(min, Math.min(max, _v)); }
public void range(Off min, Off max) { _v = Math.max(min._v, Math.min(max._v, _v)); }

public Off minMax() { _v=Math.max(_v, 0); _v=Math.min(_v, _max._v); return this; }

}//class Off
//----------------------------------------------------------------------------
