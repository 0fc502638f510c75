/*
 * Shows the beats of the current template, or in single mode those Bsrch finds for the current
 * morph, one at a time or, when bin123 is 2, as a grid. makeObj builds the beat list from the big
 * beat array and sets _templ, which isGood, manyGetOff, sync and curWithEmpty read. Relabelling
 * beats lowers the template's beat count. relMany and relBeat then choose where the cursor goes,
 * and relZero moves to a neighbouring template, or resets the morph when none is left. After a
 * relabel in the grid, the rebuild is put off until Page Up, Ctrl+Home or leaving grid mode;
 * meanwhile _relCnt counts the stale entries.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;

public class B2P extends Ecg {
	private final B2B								_bar;
	private final BinD								_binD	= Bin.t.binD();
	private final Beat.BeatRecord[] _big = Beat.beatInstance.big();
	private final boolean _isSingle = BinB.isSingle();
	private boolean _wasRel;
	private Beat.BeatRecord[]							_data;
	/**
	 * _templ is the template number isGood matches; _relCnt counts entries no longer good while a
	 * rebuild is pending.
	 */
	private int													_templ, _relCnt;

	@Override	void manyUpdate() { _bar.update(); }
	Beat.BeatRecord[] data()	{ return _data; }
	@Override	void relUndo() { Bin.t.relUndo(); }
	int relCnt() { return _relCnt; }
	boolean isGood( final Beat.BeatRecord r ) { return Templ.unMask( r._templateNo ) == _templ; }
	int manyTotal1() { return _data == null ? 0 : _data.length-_relCnt; }

	B2P(final Mdi parent, final B2B bar) {
		super(parent, 3, 8); _bar = bar; _bar.setPane(this);
		makeObj(); setExpand();
		}

	void makeObj() {
		if (_isSingle) { makeSingle(); return; }
		int ia, dCnt = 0; _templ = _binD.cur().templ();
		// Sized from the template's beat count, which relBeats decrements, so the array tracks
		// relabelled beats.
		_data = new Beat.BeatRecord[ _binD.cur().beatCnt() ];
		_obj = _data;
		for (ia = 0; ia < _big.length; ++ia)
			if (!isGood(_big[ia])) continue;
				else {
				if (dCnt < _data.length) _data[dCnt] = _big[ia]; ++dCnt;
				}
		// With fewer matches than expected, the array is padded with the last match, or with the
		// first big beat if none matched. For a count of 5 and 3 matches, slots 3 and 4 repeat
		// slot 2. Extra matches are dropped.
		if (dCnt != _data.length) {
			if (dCnt == 0) _data[dCnt++] = _big[0];
			for (ia = dCnt; ia < _data.length; ++ia) _data[ia] = _data[dCnt-1];
			}
		}	// makeObj

	void makeSingle() {
		Bsrch bsrch = new Bsrch( BinD.getMorph(), true );
		int total = bsrch.total();
		_templ = BinD.getMorph(); _data = new Beat.BeatRecord[total]; _obj = _data;
		bsrch.fill( _data );
		}

	void setScroll() {
		JScrollBar scr = Bin.t.scroll();
		scr.setMaximum(Math.max(_data.length, 2));
		// In the grid a unit step is a whole page; the one-beat view steps by 1 and pages by 8.
		scr.setUnitIncrement( _isMany ? _m._rows*_m._cols : 1 );
		scr.setBlockIncrement( _isMany ? _m._rows*_m._cols : 8 );
		}

	@Override void paintImpl( final Graphics2D _graphics ) {
		if (old()) { _bar.update(); _parent.scrollSet(); draw(); }
		drawClip(); drawCalipers(); }

	@Override
	void setExpand() {
		_isMany = Bin.bin123() == 2; _m._select = _isMany;
		if (_isMany) manySetup();
			else {	if (_wasRel) { _wasRel = false; _relCnt = 0; relDoneMake(); }
				if (_manyLayout != null) manyClose(); }
		setScroll(); sync(); Rel.allTest();
		if (Bin.t.bar1() != null) {
			Br br1 = Bin.t.bar1();
			br1.visSecs(!_isMany);
			if (br1._lock != null)
				br1._lock.setVisible(Bin.bin123() == 3);
			}
		_bar.expandOneMany(Bin.bin123() == 3);
		if (Bar.rel() != null)
			Bar.rel().binButtons()[_isMany ? 2 : 3].setSelected(true);
		}

	@Override
	int manyGetOff( final int nDx, final int dataInd ) {
		Ecg m = _many[nDx];	Beat.BeatRecord r = _data[dataInd];
		if (m._m._hide || !isGood(r)) return -1;
		m._m._label = E.dhms(r._off); return r._off;
		}

	@Override
	void sync() {
		int ia;
		for (ia = 0; ia < _data.length; ++ia) {
			if (_data[ia]._off == Off._cur._v) { cur(ia); break; } }
		setOld();
		}

	@Override void relBeat() {
		// Moves to the next beat, or to the previous one when on the last; with a single beat
		// left, the template is empty.
		if (_data.length > 1) relDone( _cur < _data.length - 1 ?
			_data[_cur+1]._off : _data[_cur-1]._off );
			else relZero();
		}

	void relDoneMake() { Bin.t.relDone(); makeObj(); }

	void relDone( final int off ) { Off._cur.set( off ); relDoneMake(); sync(); }

	@Override void relMany() {
		final int beg = _m._beg; int off = -1; boolean wasRel = _wasRel;
		_wasRel = false; _relCnt = 0;
		if (manyAvail() > 0) { for (int ia = 0; ia < _many.length; ++ia) { if (!_many[ia]._m._hide) {
			off = _many[ia]._m._off; _wasRel = true; break; } }
			} else
				if (more()) { off = _data[beg + _many.length]._off; _wasRel = wasRel; } else
				if (beg > 0) { for (int ia = beg - _many.length; ia > -1; --ia) { if (isGood(_data[ia])) {
					off = _data[ia]._off; break; } } }
		if (off > -1) {
			// A visible panel remains, so the list is kept and its stale entries are counted;
			// manyTotal1 subtracts them.
			if (_wasRel) {
				for (int ia = 0; ia < _data.length; ++ia) {
					if (!isGood(_data[ia])) ++_relCnt; }
				Off._cur.set( off ); sync();
				} else relDone( off );
			} else relZero();
		}	// relMany

	void relZero() {
		if (_isSingle) { relZeroSingle(); return; }
		BinD.Data[] d = _binD.data();
		int morph, b123, templ, ia, off = -1; BinD.Data cur	= _binD.cur();
		morph = cur.morph(); int bin = cur.bin(); templ = cur.templ();
		// look for a neighbouring template in the same morph and bin
		for (ia = 0, b123 = 1; ia < d.length; ++ia) {
			if (d[ia].templ() != templ) continue;
				// The neighbour is chosen before sorting, and only its offset is kept.
				if (ia < d.length-1 && d[ia+1].morph()==morph && d[ia+1].bin()==bin) off = d[ia+1].off();
				else if (ia > 0 && d[ia-1].morph()==morph && d[ia-1].bin()==bin) off = d[ia-1].off();
				break;
			}
		Bin.keepUndo();	_binD.sort();
		if (off < 0) {
			 // With no neighbour, resets to the morph's current template, or to the first entry,
			 // and switches bin123 to 0.
			 _binD.setMorph(morph); off = _binD.cur() == null ? d[0].off() : _binD.cur().off(); b123 = 0;
			 }
		Off._cur.set( off );
		Bin.bin123(b123);
		}	// relZero

	void relZeroSingle() {
		Bin.keepUndo();	_binD.sort();
		Bin.bin123(0);
		}

	@Override
	Undo.Undo_R[] relBeats( final int nDx, final Beat.BeatRecord r ) {
		Undo.Undo_R[] Result = super.relBeats(nDx, r);
		// Keeps the beat count in step, so the next makeObj sizes its array correctly.
		if (!_isSingle) {_binD.cur().decrBeatCnt();}
		return Result;
		}

	@Override synchronized void manyKey( final int code, final int modifiers ) {
		final boolean ctrl	= (modifiers&InputEvent.CTRL_MASK) != 0;
		if (_wasRel &&
			((code == KeyEvent.VK_HOME && ctrl) || code == KeyEvent.VK_PAGE_UP)) {
			// Paging back to the start finishes a pending relabel and rebuilds the list first.
			_wasRel = false; relDoneMake(); }
		super.manyKey(code, modifiers);
		}

	int curWithEmpty() {
		int cur = cur(), Result = cur+1;
		for (int ia = 0; ia < cur; ++ia) if (!isGood(_data[ia])) --Result;
		return Result;
		}

	}	// B2P
