/*
 * Converts times between several text layouts and integer offsets counted in rate units per
 * second, and filters keystrokes for a masked time-entry field. Static state is set when the class
 * loads and read by all later calls: the separators, the am/pm markers, the 12/24-hour mode and
 * the format templates. initFromControlPanel or initSetIso can replace that state, and both
 * rebuild the templates through initFmt. Parsing goes through sb2x, which splits text into hours,
 * minutes, seconds, thousandths and day; str2off turns text into an offset, and off2str turns an
 * offset back into text in a layout picked by a type code from 6 to 17. pic builds the input mask
 * for a type, sb2loc fills that mask, and insert/insert12 check typed text against it and move the
 * caret past separators.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Utility class for time of day & duration support for other classes
 *
 */
public class MTimeUtils {

  /**
   * Has 180 entries, one per remainder of an offset divided by Drate; off2str looks up the
   * three-digit fraction here when rate equals Drate and computes it by division for any other
   * rate.
   */
  public static final int DecRate[] =  {
    0,6,11,17,22,28,33,39,44,50
   ,56,61,67,72,78,83,89,94,100,106
   ,111,117,122,128,133,139,144,150,156,161
   ,167,172,178,183,189,194,200,206,211,217
   ,222,228,233,239,244,250,256,261,267,272
   ,278,283,289,294,300,306,311,317,322,328
   ,333,339,344,350,356,361,367,372,378,383
   ,389,394,400,406,411,417,422,428,433,439
   ,444,450,456,461,467,472,478,483,489,494
   ,500,506,511,517,522,528,533,539,544,550
   ,556,561,567,572,578,583,589,594,600,606
   ,611,617,622,628,633,639,644,650,656,661
   ,667,672,678,683,689,694,700,706,711,717
   ,722,728,733,739,744,750,756,761,767,772
   ,778,783,789,794,800,806,811,817,822,828
   ,833,839,844,850,856,861,867,872,878,883
   ,889,894,900,906,911,917,922,928,933,939
   ,944,950,956,961,967,972,978,983,989,994
  };

  /**
   * Caret positions for insert: typing at one of these offsets, before the last separator, moves
   * the caret by two so it skips the following separator; C100 is shifted by one for the
   * three-digit hour mask used when a Doc has _time100 set.
   */
  public static final int [] C0   = {1,4,7,10};
  public static final int [] C100 = {2,5,8,11};

  /**
   * Source of hour placeholders for pic(int), which takes a prefix of it, so maxHours above its
   * length throws.
   */
  public final static String HHHHHHHHHHHHHHHHHHHHHHHHHHHHH = "HHHHHHHHHHHHHHHHHHHHHHHHHHHHH";

  // Default rate: decimal units per second
  public final static int Drate  =  180;

  /**
   * Order in SepAll matters: sb2x treats its second character as the decimal point and its third
   * as the day separator.
   */
  public final static char SepIso = ':';
  public final static char SepDay = '-';
  public final static char SepDec = '.';
  public final static String SepAll = ":.-";
  public final static SimpleDateFormat SDFiso = new SimpleDateFormat("HH:mm:ss");
  public final static SimpleDateFormat SDFam  = new SimpleDateFormat("hh:mm:ss a");

  /**
   * Templates rebuilt by initFmt from _sep and the decimal point; loc2sb returns _fmt for invalid
   * input, and pic cuts _fmtHH or _fmtHHH to the length of a type.
   */
  static private String _fmt;
  static private String _fmtHH;
  static private String _fmtHHH;
  /**
   * Lowercase am and pm markers; initFromControlPanel trims them to the same length, which sb2x
   * and insert12 rely on through _amLen.
   */
  static private String _ampm[] = {"am","pm"};

  /**
   * Set by valid, read through errMsg; null means the last check passed.
   */
  static private String _errMsg = null;
  static private boolean _is24  = true;
  static private boolean _isIso = false;
  static public char _sep       = ':';
  /**
   * Holds the separator, decimal point and day separator in that order, so sb2x can use it in the
   * same way as SepAll.
   */
  static public String _sepAll  = ":.-";
  static public String _sepStr  = String.valueOf(_sep);

  static public char _sepDay    = '-';
  /**
   * Added to every offset passed to off2rel.
   */
  static private int _offRel    = 0;

  static private int _amLen = _ampm[0].length();

  static {
    // Formats a known afternoon time (13:45) in the locale's short style, then reads the locale's
    // conventions from the result.
    DateFormatSymbols dfs = new DateFormatSymbols();
    Date date = new GregorianCalendar(1999,1,1,13,45,0).getTime();

    String ampm[] = dfs.getAmPmStrings();
    String buf = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    int ind = buf.indexOf('4');

    _ampm[0] = ampmFix(ampm[0]);
    _ampm[1] = ampmFix(ampm[1]);
    _is24   = (buf.indexOf("13") > -1) || S.isBlank(ampm[0]) || S.isBlank(ampm[1]);
    _is24   = true;
     // The character just before the first '4' is the separator between hour and minutes, e.g.
     // "1:45 PM" gives ':'; if there is no '4', or it is first, ':' is used.
     _sep    = (ind < 1) ? ':' : buf.charAt(ind-1);
    initFmt();
  }

  /**
   * Whole seconds come from the integer overload; the remainder in milliseconds becomes the part
   * after '.'.
   */
  static public String abs(long ms) { return abs((int) ms/1000 ) + '.' + S.ltoa(ms % 1000, 3, true); }
  static public String errMsg()     { return _errMsg; }

  static public void set24(boolean v)    { _is24 = v; }
  static public boolean is24() { return _is24; }
  /**
   * Text of four characters or less, or text with placeholder letters left, counts as blank.
   */
  static public boolean isBlank(String buf) { return buf.length() <= 4 || incomplete(buf); }

  static public boolean isIso() { return _isIso; }
  /**
   * A marker is shown only in 12-hour mode, with a non-empty am marker, and for relative types.
   */
  static public boolean isAm(int type) {
    return !_is24 && _amLen > 0 && Doc.isTypeTimeRelative(type);
  }

  static public char sep()    { return _sep; }
  static public String sepStr() { return _sepStr; }
  static public String am()    { return _ampm[0]; }
  static public String pm()    { return _ampm[1]; }

  /**
   * loc2hmsxd parses with the current locale separators, while iso2hms and sb2hmsxd always use the
   * fixed ":.-".
   */
  static public int[] loc2hmsxd(String buf)  { return sb2x(buf, _sepAll); }
  static public int[] iso2hms(String buf) { return sb2x(buf, SepAll); }
  static public int[] sb2hmsxd(String buf)  { return iso2hms(buf); }

  static public char sepDay()    { return _sepDay; }
  static public String sepDayStr() { return String.valueOf(_sepDay); }
  static public void setOffRel(int off) { _offRel = off; }
  static public int getOffRel() { return _offRel; }

  static public int   str2off(String buf)							  { return str2off(buf, Drate); }
  static public String off2str(int off)                       { return off2str(off, Drate, 9);	}

  static public String off2str(int off,  int rate)            { return off2str(off, rate, 9); }
      static public String off2str(long off, int r, int t)        { return off2str((int) off, r, t); }

  /**
   * Formats an offset shifted by the relative time origin.
   */
  static public String off2rel(int off)                       { return off2str(off+_offRel, Drate, 16); }
  static public String off2rel(int off,  int rate)            { return off2str(off+_offRel, rate, 16); }
  static public String off2rel(int off,  int r, int t)        { return off2str(off+_offRel, r, t); }
 
/**
 * @return current time as "HH:mm:ss.000"
 */
  static public String sb(){ return iso() + ".000"; }

  static public String sb(String h, String m, String s, String d)  {
    return sb(S.atoi(h), S.atoi(m), S.atoi(s), S.atoi(d));
  }

  static public String time12(){ return time12(Calendar.getInstance().getTime()); }
  static public String time12(Calendar c)     { return time12(c.getTime()); }
  static public String time12(long ms)   { return time12(new Date(ms)); }
  static public String time12(Date d){ return SDFam.format(d); }

  static public String iso(){ return iso(System.currentTimeMillis()); }
  static public String iso(Calendar c)     { return iso(c.getTime()); }
  static public String iso(long ms)   { return iso(new Date(ms)); }
  static public String iso(Date d){ return SDFiso.format(d); }

  /**
   * With ':' as separator and a '.' decimal point this gives "00:00:00.000", "HH:MM:SS.000-11" and
   * "HHH:MM:SS.000-11"; callers must run it again after changing _sep or the markers.
   */
  static public void initFmt() {
    _amLen = _ampm[0].length();
    _sepStr = String.valueOf(_sep);
    _sepAll = _sepStr + S.decimalPt() + _sepDay;
    _fmt    = "00" + _sep + "00" + _sep + "00" + S.decimalPt() + "000";
    _fmtHH  = "HH" + _sep + "MM" + _sep + "SS" + S.decimalPt() + "000-11";
    _fmtHHH = "HHH"+ _sep + "MM" + _sep + "SS" + S.decimalPt() + "000-11";
  }

  /**
   * _sepAll is set after initFmt, which writes it from the locale decimal point, so ISO parsing
   * always uses ":.-".
   */
  static public void initSetIso() {
    _isIso = true;
    _is24  = true;
    _sep   = ':';
    initFmt();
    _sepAll = SepAll;
  }

  /**
   * Lowercases the marker and drops dots, quotes, commas and apostrophes, so "A.M." becomes "am";
   * ia-- makes the loop check the character that moves into the deleted slot.
   */
  static private String ampmFix(String ampm) {
    StringBuffer Result = new StringBuffer(ampm.toLowerCase(Locale.US));

    for (int ia=0; ia < Result.length(); ia++) {
      char ch = Result.charAt(ia);
      if (ch == '.' || ch == '\"' || ch == ',' || ch == '\'') {
        Result.deleteCharAt(ia--);
      }
    }
    return Result.toString();
  }

  static public void initFromControlPanel(String am, String pm, char sep, boolean is24) {
    _ampm[0] = ampmFix(am);
    _ampm[1] = ampmFix(pm);
    _is24   = is24;
    _sep    = sep;

    // Cuts the longer marker to the length of the shorter, so both markers span exactly _amLen
    // characters in the mask.
    if (_ampm[0].length() != _ampm[1].length()) {
        if (_ampm[0].length() > _ampm[1].length()) {
             _ampm[0] = _ampm[0].substring(0, _ampm[1].length());
        } else {
          _ampm[1] = _ampm[1].substring(0, _ampm[0].length());
        }
    }

    // A separator equal to the decimal point would make the fields ambiguous, so ISO mode is
    // forced instead.
    if (_sep == S.decimalPt()) {
      initSetIso();
    } else {
      initFmt();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Seconds formatted as HH:MM:SS, hours may exceed 24
  // ---------------------------------------------------------------------------------------------

  static public String abs(int secs) {
    // Builds a calendar time from the seconds within one day and formats it as HH:mm:ss.
    int daySecs = 60*60*24;

    GregorianCalendar d = new GregorianCalendar(0, 0, 0, 0, 0, secs % (daySecs));
    String Result = SDFiso.format(d.getTime());

    // For a day or more the two-digit hour is replaced by the total hours, e.g. 90000 seconds:
    // 90000 % 86400 = 3600 gives "01:00:00", then 25 hours gives "25:00:00".
    if (secs >= daySecs) {
       Result = Integer.toString(secs / (60 * 60  )) + Result.substring(2);
    }

    return Result;
  }

  /**
   * Turns locale text into fixed "HH:MM:SS.ddd" text and folds the day into the hours, e.g.
   * "01:02:03.5-2" parses to {1,2,3,500,2}, so hh = 1 + 24 = 25 and the result is "25:02:03.500".
   */
  static public String loc2sb(String buf) {
    if (!valid(buf, false, false)) {
      return _fmt;
    }

    int hmsxd[] = loc2hmsxd(buf);
    int hh = hmsxd[0] + ((hmsxd[4]-1) * 24);

    String Result = S.ltoa(hh, 2, true) + ':' +
                    S.ltoa(hmsxd[1], 2, true) + ':' +
                    S.ltoa(hmsxd[2], 2, true) + '.' +
                    S.ltoa(hmsxd[3], 3, true);

    return Result;
  }

  /**
   * Each field is first passed through S.range with the bounds 0–23, 0–59, 0–59 and 0–999.
   */
  static public String sb(int hh, int mm, int ss, int dd)  {
     String Result = S.ltoa(S.range(0, 23, hh), 2, true) + ':' +
                     S.ltoa(S.range(0, 59, mm), 2, true) + ':' +
                     S.ltoa(S.range(0, 59, ss), 2, true) + '.' +
                     S.ltoa(S.range(0, 999,dd), 3, true);
     return Result;
  }

  static public boolean valid(String buf, boolean optional, boolean showMsg) {
    _errMsg = null;

    // An optional field passes when it has no digit at all, or when its only digit is a final day
    // "1" after the day separator, such as "HH:MM:SS-1".
    if (optional) {
      StringTokenizer st = new StringTokenizer(buf, "01234567890", true);
      char ch = 'X';

      while (st.hasMoreElements() && !Character.isDigit(ch)) {
        ch = st.nextToken().charAt(0);
      }

      if (!Character.isDigit(ch) || ( (buf.indexOf(ch) == buf.length()-1) && buf.endsWith(String.valueOf(_sepDay)+"1") )) {
        return true;
      }
    }

    // Hours above 23 are rejected only when a day separator is present; without one the hours may
    // exceed a day. The day must be 1 to 15.
    int    hmsxd[]    = loc2hmsxd(buf);
    boolean isRelative = (buf.indexOf(_sepDay) > -1);

    if (incomplete(buf)) {
      _errMsg  = Symbol.Err_Time_Incomplete.getText();
    } else if (hmsxd[0] > 23 && isRelative) {
      _errMsg  = Symbol.Err_Time_HHrange.getText() + "0-23): " + hmsxd[0];
    } else if (hmsxd[1] > 59) {
      _errMsg  = Symbol.Err_Time_MMrange.getText() + hmsxd[1];
    } else if (hmsxd[2] > 59) {
      _errMsg  = Symbol.Err_Time_SSrange.getText() + hmsxd[2];
    } else if (hmsxd[4] < 1 || hmsxd[4] > 15) {
      _errMsg  = Symbol.Err_Time_DDrange.getText() + hmsxd[4];
    }

    if (_errMsg != null && showMsg) { S.err(_errMsg); }

    return _errMsg == null;
  }

  /**
   * A field is incomplete while any placeholder letter h, m or s remains.
   */
  static public boolean incomplete(String buf) {
    if (buf == null) {
      return true;
    }

    buf = buf.toLowerCase();

    boolean Result = buf.indexOf("h") > -1 || buf.indexOf("m") > -1 || buf.indexOf("s") > -1;

    // In 12-hour mode a marker such as "am" contains 'm', so the text from a marker starting after
    // index 4 is cut off before checking again, e.g. "01:02:03am" becomes "01:02:03" and counts as
    // complete.
    if (!_is24 && Result) {
      int ind = buf.indexOf(_ampm[0]);

      if (ind < 0) {
        ind = buf.indexOf(_ampm[1]);
      }

      if (ind > 4) {
        buf = buf.substring(0,ind);
        Result = buf.indexOf("h") > -1 || buf.indexOf("m") > -1 || buf.indexOf("s") > -1;
      } 
    }  
    return Result;
  }

  /**
   * Converts text to an offset: ((days*86400 + hh*3600 + mm*60 + ss) * rate) plus the thousandths
   * scaled by rate and rounded, e.g. rate 180 and "00:00:01.5" give 180 + (180*500 + 90)/1000 =
   * 270.
   */
  static public int str2off(String buf, int rate) {
    int day = 0, hh = 0, mm = 0, ss = 0, dec = 0;

    // In 12-hour mode sb2x does the parsing, because it strips the marker and converts pm hours;
    // the day is clamped to 0–14.
    if (!_is24) {
      int hmsxd[] = sb2x(buf, _sepAll);

      hh   = hmsxd[0];
      mm   = hmsxd[1];
      ss   = hmsxd[2];
      dec  = hmsxd[3];
      day  = S.range(0, 14, hmsxd[4]-1);

      int Result =  ((day * 86400) + (hh * 3600) + (mm*60) + ss) * rate + ((rate * dec + (rate/2)) / 1000);
      return Result ;
    }

    StringBuffer sb = new StringBuffer(buf);
    int pos;

    // The 24-hour path splits off the day at a literal '-' and leaves day at 0 when nothing
    // follows it.
    if ( (pos = buf.indexOf('-')) > -1) {
      if (pos < (buf.length()-1)) {
        // Limit days so the result still fits in an int when scaled by rate
        day = S.range(0, (Integer.MAX_VALUE/(rate*86400)) - 3, S.atoi(buf.substring(pos + 1)) -1);
      }

      sb.setLength(pos);
    }

    // Any non-digit becomes ':', so any separator splits the fields.
    for(int ia=0; ia < sb.length(); ia++) {
      if (!Character.isDigit(sb.charAt(ia))) {
        sb.setCharAt(ia,':');
      }
    }

    StringTokenizer st = new StringTokenizer(sb.toString(), ":");

    int cnt = st.countTokens();

    if ( cnt >= 1) hh  = S.atoi(st.nextToken());
    if ( cnt >= 2) mm  = S.atoi(st.nextToken());
    if ( cnt >= 3) ss  = S.atoi(st.nextToken());

    if ( cnt >= 4) {
      String fld = st.nextToken();
      int len = fld.length();

      // Only the first three fraction digits count; one or two digits are scaled, so "5" means 500
      // and "25" means 250.
      if (len > 3)         { dec = S.atoi(fld.substring(0,3)); }
      else {
        dec = S.atoi(fld);
        if (len  < 3)      { dec *= (len == 1) ? 100 : 10; }
      }
    }

    int Result =  ((day * 86400) + (hh * 3600) + (mm*60) + ss) * rate + ((rate * dec + (rate/2)) / 1000);
    return Result ;
  }

/**
 * @return int[], hh, mm, ss, dec, xd
 */  
  static public int [] sb2x(String buf, String sep) {
    // Strips an am or pm marker, then fills {hh, mm, ss, thousandths, day}; hour and minute stay
    // -1 when absent, and the day defaults to 1.
    int   ind  = -1;
    boolean isAm = true;

    if (!_is24) {
      // Looks for the am marker first; if it is missing, ind becomes the position of the pm
      // marker, if any, and isAm becomes false.
      if ( (ind=buf.indexOf(_ampm[0])) < 0 && ((ind=buf.indexOf(_ampm[1])) > -1) ) {
        isAm = false;
      }

      if (ind > -1) {
        if (ind == buf.length() - _amLen) { buf = buf.substring(0, ind); }
        else                          { buf = buf.substring(0,ind) + buf.substring(ind+_amLen); }
      }
    }

    // Separators come back as tokens: digit runs fill the next slot in order, the decimal
    // separator jumps to slot 3 and the day separator to slot 4, and other tokens such as ':' or
    // placeholder letters leave the slot unchanged; sep must have at least three characters.
    StringTokenizer st = new StringTokenizer(buf, sep, true);
    int[] Result = { -1,-1,0,0,1};

    int ia=0, ib=0;

    while (ib < Result.length && st.hasMoreTokens()) {
      String val = st.nextToken();
      char ch    = val.charAt(0);

      if (Character.isDigit(ch))  {
        Result[ib++] = S.atoi(val);

        // A fraction of one or two digits is scaled to thousandths, e.g. "5" becomes 500.
        if (ib == 4) {
          if       (val.length() == 1) { Result[3] *= 100; }
          else if  (val.length() == 2) { Result[3] *= 10;  }
        }
      } else if (ch == sep.charAt(1))  { ib = 3; }
      else if (ch == sep.charAt(2))  { ib = 4; }
       ia++;
    }

    // 12-hour to 24-hour: 12am becomes 0, pm adds 12 except at 12pm.
    if (ind > -1) {
      if (Result[0] == 12) {
        if (isAm) { Result[0] = 0; }
      } else if (!isAm) { Result[0] += 12; }
    }

    return Result;
  }

  /**
   * Gives the text length of each type code; the same lengths are used to cut pic masks and to
   * check off2str output. Unknown codes go to S.fatal. Add one for a three-digit hour and _amLen
   * for a marker.
   */
  static public int time2len(int type, boolean time100) {
    int Result = 0;

    switch (type) {
    case 6: case 10:
        Result = 5;
      break;

    case 7: case 11:
        Result = 8;
      break;

    case 8: case 12:
        Result = 10;
      break;

    case 9: case 13:
        Result = 12;
      break;

    case 14:
       Result = 8;
       break;

    case 15:
       Result = 11;
       break;

    case 16:
       Result = 13;
       break;

    case 17:
       Result = 15;
       break;
    default:
       S.fatal(" " + type);
    }

    if (time100  && Doc.isTypeTime(type))      { Result++; }
    if (isAm(type))                            { Result += _amLen; }
    return Result;
  }

  /**
   * Splits the offset into fraction, seconds, minutes, hours and days, e.g. rate 1000 and off
   * 3661250 give dec 250, ss 1, mm 1, hh 1, day 1, so "01:01:01.250".
   */
  static public String off2str(int off, int rate, int type) {
    int time = (off < 0) ? 0 : off;		      // Do not accept negative durations

    StringBuffer sb = new StringBuffer(14);
    String   ampm = _ampm[0];
    boolean  isA = isAm(type);
    boolean  isDay = Doc.isTypeTimeDay(type);
    int  dec = time % rate;
    time /= rate;
    int    ss = time % 60;
    time /= 60;
    int    mm = time % 60;

    time /= 60;
    int    hh = time % 24;
    time /= 24;
    int    day = time + 1;

    // Types without a day suffix show elapsed hours, so 1 day and 2 hours become hour 26.
    if (!isDay) {
      hh += ((day-1) * 24);               // Fold whole days into the hours
    }

    // 0 is shown as 12 am, 12 stays 12 pm, and 13 to 23 drop by 12 with pm.
    if (isA) {
      if (hh >= 12) {
        ampm = _ampm[1];
        hh -= (hh == 12) ? 0 : 12;
      } else if (hh == 0) {
        hh = 12;
      }
    }

    sb.append(S.ltoa(hh, 2, true) + sep() +
                 S.ltoa(mm, 2, true)  + sep() +
                 S.ltoa(ss, 2, true) + '.');

    if (rate == Drate) { sb.append(S.ltoa(DecRate[dec  ], 3, true)); }
    else               {  sb.append(S.ltoa((dec*1000+rate/2) / rate, 3, true)); }

    if (isDay) { sb.append(sepDayStr() + S.ltoa(day, 2, true)); }

    // The full text is "HH:MM:SS.ddd" (12 chars) plus "-DD" for day types. Types 6–8 and 10–12 cut
    // from the end to "HH:MM", "HH:MM:SS" or "HH:MM:SS.d". On the 15-character day form, types
    // 14–16 cut inner fields but keep the last three characters, giving "HH:MM-DD", "HH:MM:SS-DD"
    // and "HH:MM:SS.d-DD".
    int len = sb.length();
    switch (type) {
    case 6:
      sb.setLength(len-7);
      break;
    case 7:
      sb.setLength(len-4);
      break;
    case 8:
      sb.setLength(len-2);
      break;
    case 10:
      sb.setLength(len-7);
      break;
    case 11:
      sb.setLength(len-4);
      break;
    case 12:
      sb.setLength(len-2);
      break;
    case 14:
      sb.delete(len-10, len-3);
      break;
    case 15:
      sb.delete(len-7, len-3);
      break;
    case 16:
      sb.delete(len-5, len-3);
      break;
    default:
      break;

    }

    // The marker is added after cutting, before the three-character day suffix when there is one,
    // or at the end otherwise.
    if (isA) {
      if (isDay) { sb.insert(sb.length()-3, ampm); }
      else       { sb.append(ampm); }
    }

    return sb.toString();
  }

  static public String pic(int maxHours) {
    return HHHHHHHHHHHHHHHHHHHHHHHHHHHHH.substring(0, maxHours) + _sep + "00";
  }

  /**
   * Cuts the template to the type's length, using the three-hour template for time100. With a
   * marker, the space it takes is cut off and the am placeholder is added at the end or before the
   * day. Types 14–17 are rebuilt from a template prefix plus the fixed "-01", e.g. type 15 with
   * ':' gives "HH:MM:SS-01".
   */
  static public String pic(int type, boolean time100) {
      int len = time2len(type,time100);
      String Result =  _fmtHH.substring(0, len);
      String day = String.valueOf(SepDay) + "01";

      if (time100 && Doc.isTypeTime(type)) {
        Result = _fmtHHH.substring(0, len);
      }

      if (isAm(type)) {
        Result =  _fmtHH.substring(0, len - _amLen);

        if (Doc.isTypeTimeDay(type)) {  day = am() + day;  }
        else                         {  Result += am();    }
      }

      if (Doc.isTypeTimeRelative(type)) {
        switch (type) {
        case 10:  case 11:
        case 12:  case 13:
          break;
        case 14:
          Result =  _fmtHH.substring(0, 5) + day;
          break;
        case 15:
          Result =  _fmtHH.substring(0, 8) + day;
          break;
        case 16:
          Result =  _fmtHH.substring(0, 10)  + day;
          break;
        case 17:
          Result =  _fmtHH;
          break;
        default:
          S.fatal(String.valueOf(type));
        }
      }

      return Result;
  }

  /**
   * Fills the mask for a type with the fields of canonical "HH:MM:SS.ddd" text. Blank text gives
   * the empty mask or "", and text that does not start with a digit counts as midnight.
   */
  static public String sb2loc(String buf, int type, boolean colons) {
    boolean isA      = isAm(type);
    String p         = pic(type, false);
    String ampm      = _ampm[0];
    int    fudge     = (isA ? _amLen : 0);

    if (S.isBlank(buf))               { return colons ? p : ""; }
    if (buf.length() > 0  &&
        !Character.isDigit(buf.charAt(0))) { buf = "00:00:00"; }

    // A ':' at index 3 with no day part means a three-digit hour, so the wider mask is used.
    if (buf.indexOf(':') == 3 &&
        buf.indexOf('-') < 0)         { p = pic(type, true); }

    StringBuffer sb  = new StringBuffer(p.length()-fudge);
    int          hmsxd[] = sb2hmsxd(buf);
    int          hh = hmsxd[0];
    int          dd = 1;
    boolean isDay   = Doc.isTypeTimeDay(type);

    int minDayDigits = 0;
    String dayFormat = "%01d";

    // The day digits are cut off the mask and counted for padding, e.g. "HH:MM:SS-01" gives "%02d"
    // and mask "HH:MM:SS".
    if (isDay) {
      int position = p.lastIndexOf(_sepDay);
      if (position > -1) {
        minDayDigits = p.length() - position - 1;
        dayFormat = "%0" + minDayDigits + "d";
        p = p.substring(0, position);
      }
    }

    // Split hours above 23 into days

    if (isDay && hh > 23) { dd = (hh/24) + 1;   hh %= 24;  }

    if (isA) {
      if (hh >= 12) {
        ampm = _ampm[1];
        hh -= (hh == 12) ? 0 : 12;
      } else if (hh == 0) {
        hh  =  12;
      }
    }

    // Each '0' after the decimal point in the mask takes one leading digit of the thousandths,
    // e.g. mask ".0" with 250 gives ".2". This runs while the hours are still letters, so only
    // fraction placeholders are counted.
    String sBuf = p;
    int    dp   = sBuf.indexOf(S.decimalPt());
    if (dp > -1) {
      int nd = 0;
      while (dp + 1 + nd < sBuf.length() && sBuf.charAt(dp + 1 + nd) == '0') { nd++; }
      sBuf = sBuf.substring(0, dp + 1) + S.ltoa(hmsxd[3], 3, true).substring(0, nd) + sBuf.substring(dp + 1 + nd);
    }
    // "HH+" also matches the three-letter hour placeholder.
    sBuf = sBuf.replaceAll("HH+", S.ltoa(hh,            2, true));
    sBuf = sBuf.replaceAll("MM",  S.ltoa(hmsxd[1], 2, true));
    sBuf = sBuf.replaceAll("SS",  S.ltoa(hmsxd[2], 2, true));
    if (isA) { sBuf = sBuf.replace(am(), ampm); }

    sb.setLength(0); sb.append(sBuf);
    if (isDay) {
      sb.append(_sepDay);
      sb.append(String.format(dayFormat, dd));
    }
    return sb.toString();
  }

  /**
   * Handles text typed or pasted into a Doc. Text one character short of full gets a leading '0'
   * in time100 mode, and text of full length replaces everything. In 12-hour mode insert12 takes
   * over; otherwise only digits are accepted, and anything else is dropped.
   */
  static public void insert(Doc doc, int off, String text, AttributeSet attrs)
    throws BadLocationException {

    int curLen = doc.getLength();
    int strLen = text.length();
    int totLen = curLen + strLen;
    int maxLen = doc.maxLen();
    String curBuf = doc.getText(0, curLen);
    boolean good  = true;

    if (strLen == maxLen - 1 && doc._time100) {
      strLen++;
      text = "0" + text;
    }

    if (strLen == maxLen) {
      doc.rm(0, curLen);
      doc.insert(0, text, attrs);
      return;
    }

    if (isAm(doc.type())) {
      insert12(doc, off, text, attrs);
    } else {
      for (int ia =0; ia < strLen && good; ia++) {
        good = Character.isDigit(text.charAt(ia));
      }

      if (good) {
        boolean moveCaret = false;

        // When the field is full, typing overwrites: a separator under the caret is skipped and
        // one character is removed before the insert, so the length stays at maxLen.
        if (totLen > maxLen) {
          if (off < maxLen-1 && (curBuf.charAt(off) == _sep || curBuf.charAt(off) == _sepDay || curBuf.charAt(off) == S.decimalPt())) { 
            off++;
            moveCaret = true;
          }

          doc.rm(off, 1);
        }
              
        // Caret jumps, e.g. with C0 a digit typed at 1 moves the caret to 3, past the ':'. In
        // relative types, typing at maxLen-3 skips the day separator.
        int [] cols = (doc._time100) ? C100 : C0;
        doc.insert(off, text, attrs);

        curBuf   = doc.getText(0, doc.getLength());
        int posL = curBuf.lastIndexOf(_sep);
        if (curBuf.indexOf(S.decimalPt()) > -1) {
          posL = curBuf.lastIndexOf(S.decimalPt());
        }

        if (moveCaret && ((off+1) <= curBuf.length())) {
          doc.parent().setCaretPosition(off + 1);
        } else {
          if (off < posL && S.inInt(off, cols) > -1) {
            doc.parent().setCaretPosition(off + 2);
          } else if (doc.isTypeTimeRelative() && off == maxLen - 3){
            doc.parent().setCaretPosition(off + 2);
          }
        }
      }
    }
  }

  /**
   * Like insert, but characters falling in the marker span must match the same position of either
   * marker, after lowercasing, which is written back into text; every other position takes only
   * digits.
   */
  static public void insert12(Doc doc, int off, String text, AttributeSet attrs)
    throws BadLocationException {

    int curLen  = doc.getLength();
    int strLen  = text.length();
    int totLen  = curLen + strLen;
    int maxLen  = doc.maxLen();
    int amPos   = doc.pic().indexOf(am());
    String curBuf = doc.getText(0, curLen);
    boolean good  = true;

    for (int ia =0; ia < strLen && good; ia++) {
      char ch  = text.charAt(ia);

      if ((off+ia >= amPos) && (off + ia < amPos + _amLen)) {
        // The clamp keeps pos a valid index into markers of _amLen characters.
        int pos = Math.min( off + ia - amPos, _amLen-1);
        if (Character.isUpperCase(ch)) {
          ch = Character.toLowerCase(ch);

          if      (strLen == 1) { text = "" + ch; }
          else if (ia == 0)     { text = "" + ch + text.substring(1); }
          else if (ia == strLen-1) { text = text.substring(0, ia) + ch; }
          else                     { text = text.substring(0, ia) + ch + text.substring(ia+1); }
        }

        good = (ch==_ampm[0].charAt(pos) || ch==_ampm[1].charAt(pos));
      } else {
        good = Character.isDigit(ch);
      }
    }

    if (good) {
      boolean moveCaret = false;

      if (totLen > maxLen) {
        if (off < maxLen-1 && (curBuf.charAt(off) == _sep || curBuf.charAt(off) == _sepDay || curBuf.charAt(off) == S.decimalPt())) {
          off++;
          moveCaret = true;
        }
        doc.rm(off, 1);
      }

      doc.insert(off, text, attrs);

      curBuf   = doc.getText(0, doc.getLength());
      int posL = curBuf.lastIndexOf(_sep);

      if (curBuf.indexOf(S.decimalPt()) > -1) { posL = curBuf.lastIndexOf(S.decimalPt()); }

      // The caret stops one ahead when the next position starts the marker; the fixed positions 1,
      // 4, 7 and 10 match C0.
      if (off+1 == amPos || (moveCaret && ((off+1) <= curBuf.length())))  {
        doc.parent().setCaretPosition(off+1);
      } else if (off < posL && (off == 1 || off == 4 || off == 7 || off == 10)) {
        doc.parent().setCaretPosition(off+2);
      } else if (doc.isTypeTimeRelative() && off == maxLen - 3){
        doc.parent().setCaretPosition(off+2);
      }
    }
  }

  /**
   * Replaces the last '.' with the locale decimal point when that differs, e.g. "01:02:03.5"
   * becomes "01:02:03,5" for ','; null text comes back unchanged.
   */
  static public String dec2loc(String buf) {
    String Result = buf;
    int pos;

    if (buf != null && S.decimalPt() != '.' && (pos = buf.lastIndexOf('.')) > -1) {
      if (pos < buf.length() -1) {
        Result = buf.substring(0, pos) + S.decimalPt() + buf.substring(pos + 1);
      } else {
        Result = buf.substring(0, pos) + S.decimalPt();
      }
    }
    return Result;
  }
}
