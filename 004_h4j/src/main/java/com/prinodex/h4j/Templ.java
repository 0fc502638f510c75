/*
 * Keeps one fixed-length record per beat template (morph) in the file "templet.001" and caches
 * each record's morph code and beat count in arrays indexed by record number. open() sizes these
 * caches and fills them with remorph(). put() writes a record and refreshes both caches, while
 * beatCnt() rewrites only the beat-count field in place. Template numbers carried by beats pack
 * flags in their high bits, so most entry points strip them with unMask() before using the number
 * as a record index.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

public class Templ extends Files {
		// template record, one for each unique beat (morph)
	static final int Unmask = 0xFFF, SvpbPre = 0x8000, Event = 0x4000, PllError = 0x2000,
	Pause = 0x1000;
	/**
	 * Byte offset of _offInit inside a record, just after the int _off; beatCnt() seeks here, and
	 * reading _offInit leaves the file pointer on _beatCnt.
	 */
	static final int OffInitPos = 4;
	/**
	 * Set by the constructor, so it refers to the most recently built Templ.
	 */
	static Templ templInstance;
	/**
	 * _morphs and _beatCnt mirror the file per record so lookups need no disk read; _dirty counts
	 * relabels per record; _r is the shared working record that get() and the one-argument put()
	 * use.
	 */
	private R _r; private int[] _beatCnt; private byte[] _morphs, _dirty;

	static int unMask(int templNo) {
		return templNo & Unmask;
	}

	static boolean svpbPre(int templNo) {
		return (templNo & SvpbPre) != 0;
	}

	static boolean event(int templNo) {
		return (templNo & Event) != 0;
	}

	static boolean pllError(int templNo) {
		return (templNo & PllError) != 0;
	}

	static boolean pause(int templNo) {
		return (templNo & Pause) != 0;
	}

	/**
	 * In-memory copy of one record; get(R) and put(int, R) read and write its fields in the same
	 * fixed order.
	 */
	public static class R {
		int _off, _offInit, _beatCnt;
		short _sqrt[], _avArea1[], _avArea2[], _area1[], _area2[], _width[],
				_avWidth[], _fEarly, _extra4, _fMorph[], _extra2[], _extra3[],
				_origionalMorph, _templetActive, _bestOtherTemplet,
				_bestOtherTempletMatch, _sp, _beat_area[], _similiarCount, _attribute;
		short _morph, _bin, _templateInMem;
		byte[] _spare = new byte[64];

		R() {
			// Each 8 / 4 gives 2, so every array field holds two shorts.
			_sqrt = new short[8 / 4];
			_area1 = new short[8 / 4];
			_area2 = new short[8 / 4];
			_width = new short[8 / 4];
			_avArea1 = new short[8 / 4];
			_avArea2 = new short[8 / 4];
			_avWidth = new short[8 / 4];
			_fMorph = new short[8 / 4];
			_extra2 = new short[8 / 4];
			_extra3 = new short[8 / 4];
			_beat_area = new short[8 / 4];
		}

		R cloneR() {
			return (R) clone();
		}

		@Override
		public Object clone() {
			// Builds a fresh R and copies fields into its own arrays, so the copy shares no arrays
			// with this record.
			R r = new R();
			r._off = _off;
			r._offInit = _offInit;
			r._beatCnt = _beatCnt;
			r._extra4 = _extra4;
			r._fEarly = _fEarly;
			r._origionalMorph = _origionalMorph;
			r._templetActive = _templetActive;
			r._bestOtherTemplet = _bestOtherTemplet;
			r._bestOtherTempletMatch = _bestOtherTempletMatch;
			r._sp = _sp;
			r._similiarCount = _similiarCount;
			r._attribute = _attribute;
			r._morph = _morph;
			r._bin = _bin;
			r._templateInMem = _templateInMem;
			System.arraycopy(_sqrt, 0, r._sqrt, 0, _sqrt.length);
			System.arraycopy(_area1, 0, r._area1, 0, _area1.length);
			System.arraycopy(_area2, 0, r._area2, 0, _area2.length);
			System.arraycopy(_width, 0, r._width, 0, _width.length);
			System.arraycopy(_avArea1, 0, r._avArea1, 0, _avArea1.length);
			System.arraycopy(_avArea2, 0, r._avArea2, 0, _avArea2.length);
			System.arraycopy(_avWidth, 0, r._avWidth, 0, _avWidth.length);
			System.arraycopy(_fMorph, 0, r._fMorph, 0, _fMorph.length);
			System.arraycopy(_extra2, 0, r._extra2, 0, _extra2.length);
			System.arraycopy(_extra3, 0, r._extra3, 0, _extra3.length);
			System.arraycopy(_beat_area, 0, r._beat_area, 0, _beat_area.length);
			return r;
		}

		void set(R r) {
			// Returns at once when copying from itself; otherwise it copies into this record's
			// existing arrays, which keep their size of two.
			if (r == this) return;
			_off = r._off;
			_offInit = r._offInit;
			_beatCnt = r._beatCnt;
			_extra4 = r._extra4;
			_fEarly = r._fEarly;
			_origionalMorph = r._origionalMorph;
			_templetActive = r._templetActive;
			_bestOtherTemplet = r._bestOtherTemplet;
			_bestOtherTempletMatch = r._bestOtherTempletMatch;
			_sp = r._sp;
			_similiarCount = r._similiarCount;
			_attribute = r._attribute;
			_morph = r._morph;
			_bin = r._bin;
			_templateInMem = r._templateInMem;
			System.arraycopy(r._sqrt, 0, _sqrt, 0, _sqrt.length);
			System.arraycopy(r._area1, 0, _area1, 0, _area1.length);
			System.arraycopy(r._area2, 0, _area2, 0, _area2.length);
			System.arraycopy(r._width, 0, _width, 0, _width.length);
			System.arraycopy(r._avArea1, 0, _avArea1, 0, _avArea1.length);
			System.arraycopy(r._avArea2, 0, _avArea2, 0, _avArea2.length);
			System.arraycopy(r._avWidth, 0, _avWidth, 0, _avWidth.length);
			System.arraycopy(r._fMorph, 0, _fMorph, 0, _fMorph.length);
			System.arraycopy(r._extra2, 0, _extra2, 0, _extra2.length);
			System.arraycopy(r._extra3, 0, _extra3, 0, _extra3.length);
			System.arraycopy(r._beat_area, 0, _beat_area, 0, _beat_area.length);
		}
	}

	public R r() {
		return _r;
	}

	Morph getMorph() {
		return getMorph(Beat.beatInstance.r());
	}

	Morph getMorph(Beat.BeatRecord r) {
		return getMorph(r._templateNo, r._recNo);
	}

	int put() {
		// Writes the working record _r at the record number given by lastRecNo().
		return put(lastRecNo(), _r);
	}

	int put(int recNo) {
		return put(recNo, _r);
	}

	@Override
	boolean open() {
		if (!super.open()) return false;
		// The caches are sized from the record count that super.open() established.
		_morphs = new byte[_recCnt];
		_dirty = new byte[_recCnt];
		_beatCnt = new int[_recCnt];
		remorph();
		return true;
	}

	void remorph() {
		// Reads every record in turn from the start, so each get(_r) must move on to the next
		// record; _r ends up holding the last record read.
		seek(0);
		for (int i = 0; i < _recCnt; i++) {
			get(_r);
			_morphs[i] = (byte) _r._morph;
			_beatCnt[i] = _r._beatCnt;
		}
	}

	byte[] morphs() {
		return _morphs;
	}

	byte[] dirty() {
		return _dirty;
	}

	byte[] dirty(byte[] v) {
		_dirty = v;
		return _dirty;
	}

	boolean isDirty(Beat.BeatRecord r) {
		int recNo = unMask(r._templateNo);
		// recValid returns 0 for a valid number; the template counts as dirty once relabel() has
		// raised its counter above zero.
		boolean Result = (recValid(recNo) == 0) && (_dirty[recNo] > 0);
		return Result;
	}

	boolean isNone() {
		// True while there are at most 9 records, that is, only the first nine records, which
		// relabel() refuses to change.
		return (recordCount() <= 9);
	}

	Templ() {
		// 36 * 4 = 144 bytes, which matches the fields get(R) reads when each short takes two
		// bytes: 12 for three ints, 44 for 22 shorts, 24 for seven more shorts and 64 spare.
		super("templet.001", 36 * 4, 3);
		_r = new R();
		templInstance = this;
	}

	int get(int recNo) {
		// Flags are stripped first; the result is recValid's non-zero code for a bad number, -1
		// when seek fails, or 0 with the record loaded into _r.
		recNo = unMask(recNo);
		int Result = recValid(recNo);
		if (Result != 0) return Result;
		if (seek(recNo) != 0) return -1;
		get(_r);
		return 0;
	}

	int get(R r) {
		r._off = readInt();
		r._offInit = readInt();
		r._beatCnt = readInt();
		read(r._sqrt);
		read(r._area1);
		read(r._area2);
		read(r._width);
		read(r._avArea1);
		read(r._avArea2);
		read(r._avWidth);
		read(r._fMorph);
		read(r._extra2);
		read(r._extra3);
		r._extra4 = readShort();
		r._fEarly = readShort();
		r._origionalMorph = readShort();
		r._templetActive = readShort();
		r._bestOtherTemplet = readShort();
		r._bestOtherTempletMatch = readShort();
		r._sp = readShort();
		read(r._beat_area);
		r._similiarCount = readShort();
		r._attribute = readShort();
		r._morph = readShort();
		r._bin = readShort();
		r._templateInMem = readShort();
		read(r._spare);
		return 0;
	}

	int put(int recNo, R r) {
		// Unlike get(int), recNo is not unmasked here, so callers must pass a bare record number.
		int Result = recValid(recNo);
		if (Result != 0) return Result;
		if (seek(recNo) != 0) return -1;
		writeInt(r._off);
		writeInt(r._offInit);
		writeInt(r._beatCnt);
		write(r._sqrt);
		write(r._area1);
		write(r._area2);
		write(r._width);
		write(r._avArea1);
		write(r._avArea2);
		write(r._avWidth);
		write(r._fMorph);
		write(r._extra2);
		write(r._extra3);
		writeShort(r._extra4);
		writeShort(r._fEarly);
		writeShort(r._origionalMorph);
		writeShort(r._templetActive);
		writeShort(r._bestOtherTemplet);
		writeShort(r._bestOtherTempletMatch);
		writeShort(r._sp);
		write(r._beat_area);
		writeShort(r._similiarCount);
		writeShort(r._attribute);
		writeShort(r._morph);
		writeShort(r._bin);
		writeShort(r._templateInMem);
		write(r._spare);
		// Keeps the caches in step with the record just written.
		_morphs[recNo] = (byte) r._morph; _beatCnt[recNo] = r._beatCnt;
		return 0;
	}

	Morph getMorph(int templateNo, int beatNo) {
		// Norm is the result for an invalid template and for a morph code that matches no Morph
		// value.
		Morph Result = Morph.Norm;
		boolean pre = svpbPre(templateNo);
		templateNo = Templ.unMask(templateNo);
		if (recValid(templateNo) == 0) {
			short morph = (short) _morphs[templateNo];
			Morph[] m = Morph.m();
			for (int i = 0; i < m.length; i++)
				if (m[i].enumValue() == morph) {
					Result = m[i];
					break;
				}
			// A Norm template that carries the SvpbPre flag becomes Svent unless the beat before
			// beatNo was VPB-paced.
			if ((Result == Morph.Norm) && pre && !Beat.beatInstance.isPrevBeatVPBpaced(beatNo))
				Result = Morph.Svent;
		}
		return Result;
	}

	int beatCnt(int recNo, int delta) {
		if (recValid(recNo) != 0) return -1;
		// For example, a count of 3 with delta -1 writes 2; a result below zero returns -1 and
		// changes neither the cache nor the file.
		int Result = _beatCnt[recNo] + delta;
		if (Result < 0) return -1;
		_beatCnt[recNo] = Result; _r._beatCnt = Result;
		seekPos((recNo * _recLen) + OffInitPos);
		// Reading _offInit both refreshes _r and moves the pointer onto the beat-count field that
		// writeInt then overwrites.
		_r._offInit = readInt(); writeInt(_r._beatCnt);
		if (Result > 0) seekPos((recNo * _recLen) + OffInitPos);
		return Result;
	}

	int relabel(int templateNo, Morph morph, int bin) {
		int Result = -1;
		// _r is loaded before the range check, so it holds the record even when -1 is returned.
		templateNo = Templ.unMask(templateNo); get(templateNo);
		// Templates 0 through 8 are never relabelled.
		if (templateNo <= 8) return Result;
		// Returns 1 without writing when the morph is unchanged; templateNo has already been
		// unmasked, so getMorph never turns this into Svent.
		if (getMorph(templateNo, -1) == morph) { Result = 1; return Result; }
		_r._morph = (short) morph.enumValue();
		// A negative bin leaves the stored bin as it was.
		if (bin > -1) _r._bin = (short) bin;
		_dirty[templateNo]++;
		Result = put(templateNo, _r);
		return Result;
	}

}
