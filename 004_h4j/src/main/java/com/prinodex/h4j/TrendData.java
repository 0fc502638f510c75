/*
 * Builds a fixed array of entries summarizing heart-rate counts, RR range, ST values and, when
 * present, oximetry over a trend window. updateData derives the time unit and buffer sizes from
 * the trend window hours. On first use (_bufCur negative) it also sets the begin and end times and
 * calls fillBuffer, which reads one minute record per entry and then getOxi. The class observes
 * Globals and, when the trend window hours change, re-derives those values and notifies its own
 * observers. _beg must be set before anything is computed.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.util.Observable;
import java.util.Observer;

/* Description:  The TrendData module contains the code for managing
the trend buffer that holds the trend information.*/

public class TrendData extends Observable implements Observer {

// constants

	// oxi values
	static final int
			OxiMin= 40,	// graph < impossible
			OxiMax=100; // graph > impossible

	// limits
	static final int BufMax=2880;

	// cnts/data values

	static final int
			CntZ       =9,
			CntHr      =0,
			CntVpb     =1,
			CntVtac    =2,
			CntSvpb    =3,
			CntSvt     =4,
			CntBase1   =5,
			CntBase2   =6,
			CntBase3   =7,
			CntOxiHr   =8;


	protected final boolean
		_hasOxiData=Oxi.instance.hasData();		// is there oxi data in this trend buffer

	protected final int
		_nChans=DC.t.nChans(),		// number of st channels, max found in minute data
		_nChansSt=DC.t.nChansSt();	// number of st channels to display

	// variables
		private Buf[]
			_buf=new Buf[1440];

		/**
		 * Indexes past the end are clamped, so getBufAt(5000) returns _buf[1439]; negative indexes
		 * are not clamped.
		 */
		public Buf getBufAt(int i){return _buf[Math.min(i,_buf.length-1)];}

		int
			_bufCnt,
			_bufMax,
			_timeUnit,	/* amount of time each buffer represents */
			_div;		/* number of buffer values in half a minute */

		private int
			_bufCur=-1;	// buf[_beg.min]

		private Off
				_beg,
				_end;


	/**
	 * Each entry covers two buffer positions: position i maps to entry i/2, and the two-element
	 * oxi arrays are indexed by i%2.
	 */
	class Buf {
		int[][] _st=new int[3][4]; // 3 st channels, 0-3 -> 0.5 min val,0.5 min slope,30 min val,30 min slope
		int[] _cnts=new int[CntZ];
		int _rrMin,_rrMax, _mask;
		int[]
			_oxiMin,
			_oxiMax;
		boolean[]
			_oxiDesat,
			_oxiBadPulse;

		int _xLoc;

		Buf(){
			// The oxi arrays stay null without oxi data; getOxi only runs when _hasOxiData is
			// true.
			if( _hasOxiData ){
				_oxiMin=new int[2];
				_oxiMax=new int[2];
				_oxiDesat=new boolean[2];
				_oxiBadPulse=new boolean[2];
			}
		}
	}

	void fillBuffer(Off beg,int bufCnt,int div,int timeUnit){
		int minuteStart=beg._v/Off.M1._v;
		for ( int bufferIndex=0 ; bufferIndex < bufCnt/2 ; bufferIndex++ ) {
			Buf bufferEntry=getBufAt(bufferIndex);
			int[] cnts=bufferEntry._cnts;
			// There are div entries per minute: with div=1 and a 60-minute window, bufCnt=120, 60
			// entries are filled, and entry 7 reads minute minuteStart+7. A nonzero result marks
			// the minute as missing, and its fields get 32768.
			if ( Min.minuteInstance.get(minuteStart+bufferIndex/div)!=0 ) {
				bufferEntry._rrMax=bufferEntry._rrMin=cnts[CntSvt]=cnts[CntSvpb]=cnts[CntVtac]=cnts[CntVpb]=cnts[CntHr]=32768;
			} else {
				Min.MinuteRecord r=Min.minuteInstance.currentRecord();
				cnts[CntHr      ]=r._hr;
				cnts[CntVpb     ]=r._vpb;
				cnts[CntVtac    ]=r._vtac;
				cnts[CntSvpb    ]=r._svpb;
				cnts[CntSvt     ]=r._svt;

				bufferEntry._rrMin=r._rrMin;
				bufferEntry._rrMax=r._rrMax;

				bufferEntry._mask=r._mask;
				// Column order per channel is value and slope at [.][0], then value and slope at
				// [.][1].
				for ( int iChan=0 ; iChan < _nChans ; iChan++ ) {
					cnts[CntBase1+iChan]=r._stBase[iChan];
					bufferEntry._st[iChan][0]=r._stValue[iChan][0][0];
					bufferEntry._st[iChan][1]=r._stValue[iChan][1][0];
					bufferEntry._st[iChan][2]=r._stValue[iChan][0][1];
					bufferEntry._st[iChan][3]=r._stValue[iChan][1][1];
				}
			}
		}
		if ( _hasOxiData ) getOxi(beg,bufCnt,timeUnit);
	}


	void getOxi(Off beg,int bufCnt,int timeUnit){
		boolean good=true;
		int minuteStart=beg._v/Off.M1._v;
		// One oxi record per 6 seconds, so minute 10 starts at record 100.
		int offoxirec=minuteStart*60/6;
		Oxi.Record oxi=Oxi.instance.r();
		// orec carries across positions, so records are consumed in sequence.
		for ( int it=0, orec=0 ; it < bufCnt ; it++ ) {
			Buf b=getBufAt(it/2);
			int tcur=timeUnit*it, hr=0, ngood=0;
			int ohr=it%2;
			// The 9999/-9999 starting values show later whether any record was accepted.
			b._oxiMin[ohr]=9999;
			b._oxiMax[ohr]=-9999;
			b._oxiDesat[ohr]=false;
			// Once a read fails, good stays false and every later position reads nothing.
			while ( good&&(good=Oxi.instance.get(offoxirec+orec)==0) ) {
				if ( !oxi.isArt() ) {
					b._oxiBadPulse[ohr]=oxi.isBadPulse();
					b._oxiDesat[ohr]|=oxi.isDesat();
					// In oxi6 mode the last record's min/max wins; otherwise min/max of the
					// averages is kept.
					if ( oxi6() ) {
						b._oxiMin[ohr]=oxi.getMin();
						b._oxiMax[ohr]=oxi.getMax();
					} else {
						b._oxiMin[ohr]=Math.min(oxi.getAvg(),b._oxiMin[ohr]);
						b._oxiMax[ohr]=Math.max(oxi.getAvg(),b._oxiMax[ohr]);
					}
					if ( !H.isArtHr(oxi.getHr()) ) {
						ngood++;
						hr+=oxi.getHr();
					}
				}
				orec++;
				// With a 30-second unit, position 0 has tcur 0 and stops after record 0, while
				// position 1 (tcur 30 s) takes records 1 to 5.
				if ( Off.secs((orec)*6)>tcur ) break;
			}

			// With no accepted record, all three values get the 32768 marker; otherwise they are
			// clamped to OxiMin..OxiMax and heart rate averages the non-artifact beats.
			if ( b._oxiMin[ohr]==9999||b._oxiMax[ohr]==-9999 ) {
				b._oxiMin[ohr]=b._oxiMax[ohr]=b._cnts[CntOxiHr]=32768;
			} else {
				b._oxiMin[ohr]=S.range(OxiMin,OxiMax,b._oxiMin[ohr]);
				b._oxiMax[ohr]=S.range(OxiMin,OxiMax,b._oxiMax[ohr]);
				b._cnts[CntOxiHr]=
					ngood>0?hr/ngood:32768;
			}

		}
	}

	public boolean oxi6(){ return _hasOxiData&&hours()<=4; }
    public int hours(){return Globals.getInstance().getTrendWindowHours();}

	public void updateData() {
		if(_beg==null)
			return;
		// With a 30-second unit div is 1, so a 2-hour window gives _bufMax=120*2*1=240.
		_timeUnit=oxi6() ? Oxi.OffPerRec : Off.secs(30);
		_div=Off.secs(30)/_timeUnit;
		_bufMax=mins()*2*_div;
		// Only the first call fills; resetBufCur forces another.
		if(_bufCur<0){
	// set beginning
			_beg.min(
				Patient.patientSingleton.tot()._v-Off.mins(30));
			_beg.minMax();
			_beg.setHourBoundary();
		// init buf and check for update
			_bufCur=2*_div*
				((Off._cur._v-_beg._v)/Off.M1._v);
		// set end time from the trend window hours
        	_end=new Off (_beg._v+Off.mins(mins())-_timeUnit);
    		// The end never passes the patient total.
    		_end.min( Patient.patientSingleton.tot()._v );
    		_bufCnt=2*_div*
				(1+(_end._v-_beg._v)/Off.M1._v);
			fillBuffer(_beg,_bufCnt,_div,_timeUnit);
		}
	}

	public int mins(){ return hours()*60; }

	public String buf2time(int pos){
		return Off.toStrRel(_beg._v+pos*_timeUnit,14);
	}

@Override
	public void update(Observable o, Object arg) {
	// Other Globals variables are ignored.
	if(arg==Globals.Variable.TrendWindowHours){
		updateData();
		setChanged();
		notifyObservers();
	}
	}

	public Off getEnd() {
		return _end;
	}

	public void setEnd(Off end) {
		this._end = end;
	}

	public Off getBeg() {
		return _beg;
	}

	public void setBeg(Off beg) {
		this._beg = beg;
		updateData();
	}

	public int getBufCur() {
		return _bufCur;
	}

	public void setBufCur(int bufCur) {
		this._bufCur = bufCur;
	}

	public void resetBufCur(){
		this._bufCur = -1;
		updateData();

	}
	/**
	 * _beg is still null here, so this updateData returns at once.
	 */
	public TrendData(){
		_bufCur=-1;
		for( int ib=0 ; ib < _buf.length ; ib++ )
			_buf[ib]=new Buf();
		Globals.getInstance().addObserver(this);
		updateData();
	}

	public void setX(int index, int x){
		_buf[index/2]._xLoc=x;
	}

	public int getX(int index){
		return _buf[index/2]._xLoc;
	}

}
