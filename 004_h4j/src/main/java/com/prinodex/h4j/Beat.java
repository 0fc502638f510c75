/*
 * Keeps the beat records of one little-endian file, each eight bytes holding an offset int, a
 * template short and a label short. open() decodes the whole file into the _big array, which
 * answers lookups by record number and, through binary search on offset, by position. Most readers
 * copy a record into the shared _r and callers then read _r, so a later get or beat call
 * overwrites what an earlier one loaded. put writes one record in place and updates _big, while
 * insert and twaveRemove rewrite the whole file through a temp copy. Morph decisions come from
 * Templ.templInstance.
 */
package com.prinodex.h4j;

import com.prinodex.share.CP;
import com.prinodex.share.LEio;
import com.prinodex.share.LEout;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class Beat extends Files {
	
	static class BeatRecord {
		public static final BeatRecord ZeroRecord = new BeatRecord();

		public int _off;
		public int _recNo;
		public short _templateNo;
		public short _label;

		protected BeatRecord() {
		}


		public BeatRecord cloneR() {
			return (BeatRecord) this.clone();
		}
		@Override
		public Object clone() {
			BeatRecord r;
			try {
				// Instantiating getClass() makes a subclass clone into its own type, which needs
				// an accessible no-argument constructor.
				r = (BeatRecord) this.getClass().newInstance();
			} catch (InstantiationException e) {
				RuntimeException ex = new RuntimeException(e);
				throw ex;
			} catch (IllegalAccessException e) {
				RuntimeException ex = new RuntimeException(e);
				throw ex;
			}

			r.set(this);
			return r;
		}

		public void set(BeatRecord r) {
			if (r == this)
				return;
			_off = r._off; _templateNo = r._templateNo; _label = r._label; _recNo = r._recNo;
		}
		/**
		 * Stored labels are 1-based, hence the minus one before the patient lookup.
		 */
		String getLabel()
			{ return Patient.patientSingleton.label(_label-1); }
	}
	static BeatRecord[] newR(int cnt)
	{
		BeatRecord[] Result = new BeatRecord[cnt];
		for (int ia=0; ia<cnt; ia++)
			Result[ia] = new BeatRecord();
		return Result;
	}
	/**
	 * Deep copies numBeats records starting at beg, so beg+numBeats must not exceed the array
	 * length.
	 */
	BeatRecord[] clone(int beg, int numBeats)
	{
		BeatRecord[] Result = new BeatRecord[numBeats];
		for (int ia=0; ia<numBeats; ia++,beg++)
			Result[ia] = _big[beg].cloneR();
		return Result;
	}

	BeatRecord r() { return _r; }
	BeatRecord[] big() { return _big; }
	/**
	 * Returns recValid's nonzero code unchanged; on success _r becomes a copy, so editing it
	 * leaves _big untouched until put.
	 */
	int get(int recNo)
	{
		int Result = this.recValid(recNo);
		if (Result != 0)
			return Result;
		_r.set(_big[recNo]);
		return 0;
	}
	int put(int recNo, BeatRecord r)
		{
			int Result = this.recValid(recNo);
			if (Result != 0)
				return Result;
			if (this.seek(recNo) != 0)
				return -1;
			// _recNo is not written because it is derived from the record's position when the file
			// is read.
			this.writeInt(r._off);
			this.writeShort(r._templateNo);
			this.writeShort(r._label);
			_big[recNo].set(r);
			this.dataChanged();
			return 0;
		}
	int off(int recNo)
	{
		// An invalid recNo also yields 0, the same as a beat at offset 0.
		int Result = 0;
		if (this.get(recNo) == 0)
			Result = _r._off;
		return Result;
	}
	String label(int recNo)
		{ this.get(recNo); return this.label(); }
	String label()
		{ return Patient.patientSingleton.label(this.r()._label-1); }
	/**
	 * Distance to the next beat that is not a T-wave, e.g. beats at 100, 150 (Twave) and 220 give
	 * 120; if the run of records ends first, _r still holds the last one read.
	 */
	int pauseLength(int recNo)
	{
		if (this.get(recNo) < 0)
			return 0;
		int Result = _r._off;
		for (recNo++; this.get(recNo) == 0; recNo++)
			if (Templ.templInstance.getMorph(_r) != Morph.Twave)
				break;
		Result = _r._off - Result;
		return Result;
	}

	/**
		Returns the color of the morph of the nearest beat at or before recNo that is not Twave.
		Returns the color of Norm if there is none.
		@param	recNo	Index of beat where we want to start our search.
		@return	color of the morph of first beat at or before recNo that != Morph.Twave
	 */
	Color prevNotTwave(int recNo)
	{
		Color Result = Morph.Norm.color();
		for (; recNo>-1; recNo--)
		{
			if (get(recNo) != 0)
				break;
			if (Templ.templInstance.getMorph(_r) == Morph.Twave)
				continue;
			Result = Templ.templInstance.getMorph(_r).color();
			break;
		}
		return Result;
	}
	/**
		Moves the init offset of templateNo to the next beat after recNo
		that still belongs to that template.
		@param	recNo beatNo that had templateNo
		@param	templateNo template that lost initOffset
	 */
	void newInitOffset(int recNo, int templateNo)
	{
		// The search starts after the relabeled beat; if that record is invalid, nothing changes.
		recNo++;
		if (this.get(recNo) != 0)
			return;
		for (; recNo<_recCnt; recNo++)
		{
			BeatRecord r = _big[recNo];
			if (Templ.unMask(r._templateNo) == templateNo)
			{
				// Writes through whatever record Templ currently holds.
				Templ.templInstance.r()._offInit = r._off;
				Templ.templInstance.writeInt(Templ.templInstance.r()._offInit);
				break;
			}
		}
	}
	int relabel(Undo.Undo_R beat, Morph morph)
	{
		int Result = beat._numBeats<1 ? 0 : this.relabel(beat._recNo, morph, beat._numBeats);
		return Result;
	}
	/**
	 * Returns 0 if any beat in the run changed, 1 if none did, and -1 when a single record is
	 * invalid.
	 */
	int relabel(int recNo, Morph morph, int numRecs)
	{
		if (numRecs < 1)
			return 1;
		if (numRecs > 1)
		{
			int Result = 1;
			for (; numRecs>0; numRecs--,recNo++)
				if (this.relabel(recNo, morph, 1) == 0)
					Result = 0;
			return Result;
		}

		// A T-wave takes its label from the previous beat; 40 is used when there is none.
		short tLabel = 40;
		if (morph == Morph.Twave)
			if (recNo > 0)
				if (this.get(recNo-1) == 0)
					tLabel = _r._label;

		if (this.get(recNo) != 0)
			return -1;
		int templateNo = Templ.unMask(_r._templateNo);
		boolean pre = Templ.svpbPre(_r._templateNo);
		Morph tMorph = Templ.templInstance.getMorph(_r);
		// Relabels when the morph differs, except Svent onto a Norm beat already flagged pre; Norm
		// on a pre-flagged beat and Vent on label 19 are rewritten even when the morph matches.
		if (   (morph == Morph.Norm && pre)
			|| (morph == Morph.Vent && _r._label == 19)
			|| (   morph != tMorph
				&& !(morph == Morph.Svent && tMorph == Morph.Norm && pre)
				)
		)
		{
			_r._templateNo = morph.enumValue();
			if (morph == Morph.Svent)
				_r._templateNo |= 0x8000;
			_r._label = (morph == Morph.Twave) ? tLabel : morph.label();
			this.put(recNo);
			// If the beat lay within 27 of the template's init offset, e.g. init 1000 and beat
			// 1020, the init offset moves to the template's next beat.
			final int closeEnuf = 27;
			if (   templateNo > 8
				&& Templ.templInstance.beatCnt(templateNo, -1) > 0
				&& Math.abs(_r._off - Templ.templInstance.r()._offInit) <= closeEnuf
				)
				this.newInitOffset(recNo, templateNo);
			return 0;
		}
		return 1;
	}

	/**
	 * Interval to the previous beat, e.g. offsets 500 and 780 with off 800 give 280; the first
	 * beat returns its own offset.
	 */
	int rr(int off)
	{
		this.beat(off);
		return this.rrBeat(this.lastRecNo());
	}
	int rrBeat(int beat)
	{
		int Result = _big[beat]._off;
		if (beat > 0)
			Result -= _big[beat-1]._off;
		return Result;
	}
	/**
		Search for the beat at or before off using binarySearch, and load it into r().
		@param	off	To search for.
		@return	index of the beat at or before off.
	 */
	int beat(int off)
	{
		_srch._off = off;
		// A miss returns -(insertion point)-1, so abs gives one past the insertion point; e.g.
		// offsets 100, 200, 300 and off 250 give 3, clamped to 2, then the loop steps back to 200.
		int Result = Math.abs(Arrays.binarySearch(_big, _srch, SrchArg));
		Result = Math.min(_big.length-1, Result);
		// Steps back until the offset is at or before off; an off before the first beat ends at 0.
		for (BeatRecord r=_big[Result]; r._off>_srch._off && Result>0; r=_big[--Result]);
		this.get(Result);
		return Result;
	}
	int beat(Off off)
		{ return this.beat(off._v); }
	int beatLe(int off)	// beat at or less than off
	{
		this.beat(off);
		return _r._off;
	}
	int beatLe(Off off)	// beat at or less than off
		{ return this.beatLe(off._v); }

	void setCur(Off off)
		{ this.setCur(off._v); }
	void setCur(int off)
	{
		this.beat(off);
		Off._cur.set(_r._off);
	}
	int rrMs(int off)
		{ return E.off2ms(this.rr(off)); }
	int rrBeatMs(int beat)
		{ return E.off2ms(this.rrBeat(beat)); }

	private BeatRecord _r = new BeatRecord();
	private BeatRecord _beg, _end;
	private BeatRecord[] _big;	// avoid seek over and over

	Beat()
	{
		super("beatstr.001", 8, 3);
		// The most recently constructed Beat becomes the shared instance.
		beatInstance = this;
	}
	@Override
	int recNo() { return _lastRecNo; }
	@Override
	boolean open()
	{
		if (!super.open())
			return false;
		this.seek(0);
		_big = new BeatRecord[this.recordCount()];
		// Reads the whole file in one call and decodes each record from its byte position.
		byte[] tmp = new byte[_length];
		this.read(tmp);
		for (int ia=0,ib=0; ia<_big.length; ia++,ib+=_recLen)
		{
			BeatRecord r = _big[ia] = new BeatRecord();
			r._off = S.le2int(tmp, ib + 0);
			r._templateNo = S.le2short(tmp, ib+4);
			r._label = S.le2short(tmp, ib+6);
			r._recNo = ia;
		}
		_beg = _big[0]; _end = _big[_big.length-1];
		_paceSvpbAllowed = Patient.patientSingleton.sectionZero().booleanValue("PaceSvpbAllowed");
		// The total tape time is the offset of the last beat.
		Patient.patientSingleton.sectionZero().setField("TapeTimeTotal", Off.toStr(_end._off));
		Patient.patientSingleton.begEndTot();
		return true;
	}
	BeatRecord beg()
	{
		return _beg;
	}
	BeatRecord end()
	{
		return _end;
	}
	int tot() { return _end._off; }

	int put()	{ return this.put( _r._recNo, _r ); }
	int put(BeatRecord r)	{ return this.put( r._recNo, r ); }
	int put(int recNo)	{ return this.put(recNo, _r); }
	/**
		Insert a beat of morph at off, writing the file through a temp copy and reopening it.
		@param	off		of beat to insert
		@param	morph	morph of beat to insert
	 */
	void insert(int off, Morph morph) throws IOException
	{
		LEout out = new LEout(this.tmpFname());
		int recNo = this.beat(off);
		int numB = 0;
		byte[] buf = LEio.buf();
		// Copies records 0 to recNo unchanged, so the new beat follows the one at or before off.
		int numBytes = (recNo+1) * this.recLen();
		this.seek(0);
		for (; numBytes>0; numBytes-=numB)
		{
			numB = Math.min(buf.length, numBytes);
			_in.read(buf, 0, numB);
			out.write(buf, 0, numB);
		}
		out.writeInt(off);
		out.writeShort(morph.enumValue());
		out.writeShort(morph.label());
		// Copies whatever lies after the file pointer, which is the rest of the old records.
		for (numBytes=this.length()-(int)_in.getFilePointer(); numBytes>0; numBytes-=numB)
		{
			numB = Math.min(buf.length, numBytes);
			_in.read(buf, 0, numB);
			out.write(buf, 0, numB);
		}
		out.close();
		this.tmpCopyFrom();
		// Reopening reloads _big, so record numbers after the insertion shift up by one.
		this.close(); this.open();
	}
	static final SrchARG SrchArg = new SrchARG();
	static BeatRecord _srch = new BeatRecord();
	static private class SrchARG implements Comparator <BeatRecord>
		{ @Override public int compare(BeatRecord first, BeatRecord second)
			{return first._off - second._off; } }

	private boolean _paceSvpbAllowed;
	/**
	 * True when the previous beat's template morph is Vent, or Paced while PaceSvpbAllowed is off;
	 * beatNo 0 or out of range gives false.
	 */
	boolean isPrevBeatVPBpaced(int beatNo)
	{
		boolean Result = false;
		if (beatNo > 0 && beatNo < _big.length)
		{
			int templateNo = Templ.unMask(_big[beatNo-1]._templateNo);
			if (Templ.templInstance.recValid(templateNo) == 0)
			{
				short morph = (short) Templ.templInstance.morphs()[templateNo];
				Morph[] m = Morph.m();
				// Finds the Morph whose enum value matches the stored template morph.
				for (int ia=0; ia<m.length; ia++)
				{
					Morph m1 = m[ia];
					if (m1.enumValue() == morph)
					{
						Result = m1 == Morph.Vent || (m1 == Morph.Paced && !_paceSvpbAllowed);
						break;
					}
				}
			}
		}
		return Result;
	}
	void twaveRemove()
	{
		// The scan only checks whether any T-wave exists; a failure is logged, not thrown.
		for (int ia=0; ia<_big.length; ia++)
			if (_big[ia]._templateNo == Morph.Twave.enumValue())
			{
				try
					{ this.twaveRemove1(); }
				catch (Exception e)
					{ S.err(e.toString()); }
				break;
			}
	}
	private void twaveRemove1() throws IOException
	{
		LEout out = new LEout(tmpFname());
		int ia;
		short twave = Morph.Twave.enumValue();
		this.seek(0);
		for (ia=0; ia<_big.length; ia++)
			if (_big[ia]._templateNo != twave)
			{
				BeatRecord r = _big[ia];
				out.writeInt(r._off);
				out.writeShort(r._templateNo);
				out.writeShort(r._label);
			}
		out.close(); 
		// The file is closed and replaced but not reopened, so _big keeps the T-wave records until
		// the next open.
		this.close();
		CP.cp(tmpFname(), fname(), CP.Fatal);
		this.tmpRm();
	}

	/**
	 * One zeroed record lets beg, end and tot work without a file.
	 */
	void fakeXML()
	{
		_recCnt = 1;
		_big = newR(1);
		_beg = _end = _big[0];
	}
	static Beat beatInstance;
}
