/*
 * Shows the templates of the morph in effect at construction as a grid of panels, each labelled
 * with its beat count and relative offset. makeObj loads the template list that sync, manyGetOff
 * and curWithEmpty index into, and sizes the scroll bar from it. Relabelling a template to another
 * morph hides its panel. relMany then picks the offset to move to, and the full rebuild waits
 * while visible panels remain, until key sees Ctrl+Home or Page Up. shutdown puts the starting
 * offset back when the cursor still sits on the same template.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;

public class B1P extends Ecg {
	private final B1B	_bar;
	private final BinD	_binD	= Bin.t.binD();
	/**
	 * Copy of the cursor offset taken at construction, used by shutdown to restore the start
	 * position.
	 */
	private final Off _curOld = new Off(Off._cur);
	/**
	 * Fixed at construction, so isGood keeps filtering on this morph even if the selected morph
	 * changes later.
	 */
	private int _morph= BinD.getMorph();
	private BinD.Data[]									_data;
	private boolean _recurse;
	private boolean _wasRel;

	@Override	void manyUpdate()	{_bar.update();}
	BinD.Data[] data() {return _data;}
	@Override	void setExpand() {Bin.bin123(2);}
	@Override void relUndo() {Bin.t.relUndo();}
	boolean isGood( BinD.Data r ) {return r.beatCnt() > 0 && r.morph() == _morph;}

	B1P(final Mdi parent, final B1B bar) {
		super(parent, 3, 4);
		_bar = bar; _bar.setPane(this);
		manySetup(); makeObj(); _m._select = true;
		_isMany = true; sync();
	}

	void makeObj() {
		_data = _binD.binTemplates(); _obj = _data;
		JScrollBar scr = Bin.t.scroll();
		// A floor of 2 keeps a usable scroll range with zero or one template; a unit or block step
		// pages by the panel count.
		scr.setMaximum(Math.max(_data.length, 2));
		scr.setUnitIncrement(_many.length); scr.setBlockIncrement(_many.length);
	}

	@Override
	int manyGetOff( final int ind, final int offInd ) {
		Ecg m = _many[ind];	BinD.Data r = _data[offInd];	
		// -1 tells the caller the panel has nothing to draw, either because it is hidden or
		// because the template is empty or belongs to another morph.
		if (m._m._hide || !isGood(r)) return -1;
		m._m._label = ""+r.beatCnt()+" "+Off.toStrRel(r.off()); return r.off();
		}

	@Override void shutdown() {
		Beat.beatInstance.beat(_curOld);
		// The beat is moved to each offset only to read the unmasked template number there; when
		// both numbers match, the starting offset is restored.
		int templateNo = Templ.unMask(Beat.beatInstance.r()._templateNo);
		Beat.beatInstance.beat(Off._cur);
		if (templateNo == Templ.unMask(Beat.beatInstance.r()._templateNo)) { Off._cur.set(_curOld); }
		}

	@Override
	void sync() {
		BinD.Data cur = _binD.cur(); int ia;
		for (ia = 0; ia < _data.length; ++ia) { if (_data[ia] == cur) {cur(ia); break;} }
		setOld();
		}

	@Override
	void relMany() {
		int beg = _m._beg, off = -1; boolean wasRel = _wasRel;
		_wasRel = false;
		int ia;
		// A visible panel left on this page means the relabel is pending, so the list is kept as
		// it is and the rebuild waits.
		if (manyAvail() > 0) { for (ia = 0; ia < _many.length; ++ia) { if (!_many[ia]._m._hide) { _wasRel = true; off = _many[ia]._m._off;
			_binD.cur(_data[beg+ia]); break; } }
		} else {
			// No visible panels: jump to the first entry of the next page and keep the earlier
			// pending state.
			if (more()) { off = _data[beg + _many.length].off(); _wasRel = wasRel;
				_binD.cur(_data[beg + _many.length]);
				}
			else if (beg > 0) { for (ia = beg - _many.length; ia > -1; --ia) { if (isGood(_data[ia])) { off = _data[ia].off(); break; } } } }
		if (off < 0) {
			// Nothing usable in this view: look for another bin of the selected morph, first a
			// higher bin, then a lower one.
			BinD.Data[] d = _binD.data();	int curMorph = BinD.getMorph(), curBin = BinD.getBin();
			for (ia = 0; ia < d.length; ++ia) { if ( d[ia].morph() == curMorph && d[ia].bin() > curBin) {off = d[ia].off(); break; } }
			if (off < 0) {
				for (ia = 0; ia < d.length; ++ia) { if ( d[ia].morph() == curMorph && d[ia].bin() < curBin) {off = d[ia].off(); break; } }
				}
			if (off < 0) {
				// No other bin either: sort, take the first entry of the morph, or else the very
				// first entry, and leave through bin123(0).
				Bin.keepUndo(); _binD.sort();
				for (ia = 0; ia < d.length; ++ia) { if ( d[ia].morph() == curMorph) {off = d[ia].off(); break; } }
				if (off < 0) off = d[0].off(); Off._cur.set(off);
				Bin.bin123(0); return;
				}
			_bar.binsRedo();
			}
		Bin.t.scroll().setDrag(true);
		Off._cur.set(off);
		// Rebuilds only when no relabel is pending.
		if (!_wasRel) { _wasRel = false; Bin.t.relDone(); makeObj(); }
		sync(); 
		}	// relMany

	@Override
	Undo.Undo_R[] relBeats( final int manyInd, final Beat.BeatRecord r ) {
		Undo.Undo_R[] Result = super.relBeats(manyInd, r); final Rel rel = Bar.rel(); final Morph morph = rel.morph(); final BinD.Data data = _data[_m._beg + manyInd];
		if (morph == Bin.t.Morphs[Bin.morphInd()]) return Result;
		Templ.templInstance.relabel( data.templ(), morph, data.bin() );
		// Hiding the panel and zeroing the first undo record's beat count drop this template from
		// the view.
		data.setMorph(morph.enumValue()); _many[manyInd]._m._hide = true; Result[0]._numBeats = 0;
		return Result;
		}

	@Override
	synchronized void key( final int code, final int modifiers ) {
		// Guards against re-entry while a key is being handled; the flag is cleared again at the
		// end.
		if (_recurse) return;	_recurse = true;
		boolean ctrl = (modifiers&InputEvent.CTRL_MASK) != 0;
		if (_wasRel &&
			((code == KeyEvent.VK_HOME && ctrl) || code == KeyEvent.VK_PAGE_UP)) {
				_wasRel = false; Bin.t.relDone(); makeObj(); }
		if (modifiers != 0) super.key( code, modifiers );
			else {	int cur = isMany() ? _m._beg : _cur;
				// Paging before the first page or past the last one goes to the bar's spin instead
				// of scrolling.
				if ((code == KeyEvent.VK_PAGE_UP && cur - _many.length < 0) ||
					(code == KeyEvent.VK_PAGE_DOWN && cur + _many.length >= manyTotal())) { _bar.spin(code); }
					else super.key( code, modifiers );
				}
		_recurse = false;
		}	// key

	int curWithEmpty() {
		// Position counted over good templates only: with cur 3 and one bad entry among indices 0
		// to 2, the result is 3.
		int cur = cur(), Result = cur+1;
		for (int ia = 0; ia < cur; ++ia) if (!isGood(_data[ia])) --Result;
		return Result;
		}

	}	// B1P
