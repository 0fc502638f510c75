/*
 * A view of ECG beats grouped into bins, in one of four modes held in the static _bin123: 0 bins
 * by morphology, 1 templates, 2 Other and 3 expanded Other. init reads the mode from the patient's
 * template sections, and bin123(int) switches it later. The constructor calls sync0 to line up the
 * current offset and morphology with the current beat, builds the bar and pane pair for the mode,
 * fills the morphology combo with counts, then runs sync1. Static helpers reach the live view
 * through t, and the scroll and relabel callbacks keep Off._cur, BinD's current item and the pane
 * in step.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Bin extends Mdi {

	static final Morph[] MorphManual =	{ Morph.Norm, Morph.Vent, Morph.Aberrant, Morph.Paced, Morph.Artifact, Morph.Unknown, Morph.Twave };
	static final Morph[] MorphRepr =	{ Morph.Norm, Morph.Vent, Morph.Aberrant, Morph.Paced, Morph.Artifact, Morph.Unknown };
	/**
	 * With auto reprocess the list lacks Twave; _cnts and _morphInd index into whichever list is
	 * chosen here.
	 */
	final Morph[] Morphs = Ini.iniSingleton.autoReprocess() ? MorphRepr : MorphManual;	// user choice
	private final int[] _cnts = new int[Morphs.length];
	/**
	 * These are static, so they are shared by every Bin and survive a reload.
	 */
	static private int _countPos, _bin123, _morphInd;

	@Override
	Br barx1 () { return _bar1; }
	Br bar1 () { return _bar1; }
	Br bar () { return _bar; }
	Ecg pane () { return _pane; }
	@Override
	Br barx () { return _bar; }
	@Override
	Graph panex () { return _pane; }
	int countPos ()	{ return _countPos; }
	BinD binD () { return _binD; }
	void setMorph(JComboBox v) { _morph = v; }
	int[] cnts () { return _cnts; }
	static int morphInd () { return _morphInd; }
	static int bin123 () { return _bin123; }
	/**
	 * All three tests are false while no Bin exists.
	 */
	static boolean isBins () { return t != null && 0 == _bin123; }
	static boolean isTempl () { return t != null && 1 == _bin123; }
	/** isOther() means bin123 () >= 2, either Other or expanded Other mode */
	static boolean isOther () { return t != null && _bin123 >= 2; }
	/**
	 * The constructor restores the saved undo once the reload has rebuilt the view.
	 */
	static void keepUndo ()   { _undo = Bar.rel().getUndo(); }

	static final String FakeMorphId = "Fake.Bin.Morph.Fixed";	// symbol id registered in the static block below

	static
	{
		// The width is taken over MorphManual, the longer list, so it fits either list; a longest
		// label of 8 characters gives _countPos 10.
		for (int ia=0; ia<MorphManual.length; ia++)
			_countPos = Math.max(_countPos, MorphManual[ia].text().length());
		_countPos += 2;

		int ib;
		String buf;
		List<String> list = new ArrayList<String>(MorphManual.length);
		for (ib=0; ib<MorphManual.length; ib++)
		{
			// The placeholder ####/###### matches the " %4d/%6d" width used in morphCounts.
			buf = Format.sprintf("%-" + _countPos + "s ####/######"
				, new Parameters().add(MorphManual[ib].text())
				);
			list.add(buf);
		}
		Symbol.getDefaultSymbols().addSymbol(FakeMorphId, list);
	}

	JPanel north()
	{
		JPanel Result = new JPanel(new BorderLayout());
		// In Other modes the ExpB bar sits below _bar and is the one registered with Bar.addRel,
		// so _bar copies its info and both settings.
		if (_bin123 >= 2)
		{
			_bar1 = new ExpB(this);
			Result.add(_bar, BorderLayout.NORTH);
			Result.add(Bar.addRel(_bar1), BorderLayout.SOUTH);
			_bar.setInfo(_bar1.info());
			_bar.setBoth(_bar1.getBoth());
			Bar.rel().binButtons()[1].setEnabled(!BinB.isSingle());
			if (_bar1._lock != null)
				_bar1._lock.setVisible(_bin123 == 3);
		}
		else
			Result.add(Bar.addRel(_bar), BorderLayout.NORTH);
		return Result;
	}
	/**
	 * Toggles between Other and expanded Other mode when in either of them.
	 */
	@Override
	boolean expandXOR()
	{
		if (_bin123 >= 2)
		{
			// 2 becomes 3 and 3 becomes 2; Math.min makes both modes select button 2.
			_bin123 = _bin123==2 ? 3 : 2;
			Bar.rel().binButtons()[Math.min(2,_bin123)].setSelected(true);
			_expand.setValue(_bin123==3);
		}
		return super.expand();
	}
	/**
		Use this to start Bin for other than default.
		@param	v	pick which kind of bin
	 */
	static int bin123(int v)
	{
		// Only a move between 2 and 3 avoids a reload; for example 2 to 3 just re-expands the
		// pane, while 0 to 2 reloads.
		boolean reload = v < 2 || _bin123 < 2;
		// The dirty flag is read before the switch and set again after it, so a pending change
		// stays marked.
		boolean wasDirty = Rel.isDirty();
		_bin123 = v;
		Graph.setAuto(false);
		if (reload)
			Root.reload();
		else
			t._pane.setExpand();
		if (wasDirty)
			Rel.setDirty();
		// lock button is only shown in expanded Other mode
		if (null != t._bar1 && null != t._bar1._lock)
			t._bar1._lock.setVisible(_bin123 == 3);
		return v;
	}
	static void init()
	{
		Sect templS = Patient.patientSingleton.getSection("h.Template")
		   , otherS = Patient.patientSingleton.getSection("h.TemplateOther")
		;
		boolean exp = templS.booleanValue("Expand")
				, other = templS.booleanValue("Other")
				, otherExp = otherS.booleanValue("Expand")
				;
		_bin123 = 0;
		if (exp)  _bin123 = 1;
		// Other wins over Expand when both are set.
		if (other)  _bin123 = otherExp ? 3:2;
	}
	Bin()
	{
		// With no templates the view is cleared and the constructor stops before any bar or pane
		// is built.
		if (Templ.templInstance.isNone())
			{ S.err("$Err.BinsNoData"); Root.set(null); return; }
		Strip.t.sortTime();
		_binD = new BinD();
		this.sync0();

		switch (_bin123)
		{
		case 0:
			_bar = new BinB(this);
			_pane = new BinP(this, (BinB) _bar);
			break;
		case 1:
			_bar = new B1B(this);
			_pane = new B1P(this, (B1B) _bar);
			break;
		case 2:   case 3:
			_bar = new B2B(this);
			_pane = new B2P(this, (B2B) _bar);
			break;
		default:  S.fatal("bin123 " + _bin123);
			break;
		}
		this.add(this.north(), BorderLayout.NORTH);
		this.add(_pane, BorderLayout.CENTER);
		// Only modes 1 to 3 get the side scrollbar.
		if (_bin123 != 0)
			this.add(_scroll, BorderLayout.EAST);
		this.morphCounts();
		this.sync1();
		this.setManyReady(_pane);
		if (null != _undo)	// user chose undo during reload()
		{
			Bar.rel().setUndo(_undo);
			_undo = null;
		}
	}
	static Bin t;
	static Undo _undo;
	private BinD _binD;
	private ExpB _bar1;
	private Br _bar;
	private Ecg _pane;
	private JComboBox _morph;
	void sync0()
	{
		Beat.beatInstance.beat(Off._cur);
		int off;
		Off._cur.set(off = Beat.beatInstance.r()._off);
		// Svent is folded into Norm because neither Morphs list contains it.
		int templateNo = Templ.unMask(Beat.beatInstance.r()._templateNo);
		Morph morph = Templ.templInstance.getMorph(Beat.beatInstance.r());
		if (morph == Morph.Svent)
			morph = Morph.Norm;
		if (!Root.wasReload())	// keep single mode only across a reload
			BinB.setSingle(false);
		// If the beat's template is not binned, the view falls back to mode 0 and its morphology;
		// beats within the first five minutes count as Vent.
		if (!BinB.isSingle() && !_binD.templateNo(templateNo, true))
		{	// template not in bins: switch to the bins of morph
			if (off < Off.mins(5))
				morph = Morph.Vent;
			else if (morph == Morph.Svent)
				morph = Morph.Norm;
			_binD.setMorph(morph.enumValue());
			_bin123 = 0;
			if (_binD.cur() != null)
				Off._cur.set(_binD.cur().off());
		}
		// If the morphology is missing from Morphs, such as Twave under the reprocess list,
		// _morphInd keeps its old value.
		if (!BinB.isSingle())
			for (int ia=0;ia<Morphs.length; ia++)
				if (Morphs[ia] == morph)
					{ _morphInd = ia; break; }
		_expand.setValue(_bin123==3);
	}
	void sync1()
	{
		if (_bin123 == 0)
		{
			((BinB) _bar).morph(true);
			if (Root.wasReload())
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() { _pane.repaint(new Rectangle(0,0,1,1)); }
				});
		}
	}
	void morphCounts()
	{
		int pos = this.countPos();
		String[] bufs = new String[Morphs.length];
		for (int ia=0; ia<Morphs.length; ia++)
		{
			// Each entry shows the template beat count, then cnts[1] plus the Bsrch total; cnts 3
			// and 120 with a total of 5 show "   3/   125".
			int[] cnts = _binD.numTempBeats(Morphs[ia]);
			Bsrch bsrch = new Bsrch(Morphs[ia], true);
			_cnts[ia] = bsrch.total();
			bufs[ia] = Format.sprintf("%-" + pos + "s"
									+ " %4d/%6d", new Parameters().add(Morphs[ia].text()).add(cnts[0]).add(cnts[1]+_cnts[ia])
									);
		}
		_morph.setModel(new DefaultComboBoxModel(bufs));
		_morph.setSelectedIndex(_morphInd);
	}
	boolean setMorph()
	{
		int cur = _morph.getSelectedIndex();
		boolean Result = false;
		// A morphology with no template beats and no Bsrch hits is refused and the combo snaps
		// back; true is returned only when the morphology changed.
		if (cur > -1 && cur != _morphInd)
		{
			int[] cnts = _binD.numTempBeats(Morphs[cur]);
			if (cnts[0] > 0 || this.cnts()[cur] > 0)
			{
				_binD.setMorph(Morphs[cur].enumValue());
				Result = true;
				_morphInd = cur;
				if (_binD.cur() != null)
					Off._cur.set(_binD.cur().off());
			}
			else
				_morph.setSelectedIndex(_morphInd);
		}
		return Result;
	}
	@Override
	void scrollSet()
	{
		if (!_scroll.wasDrag())
			_scroll.setVal(_pane.cur());
	}
	@Override
	void scrolling(boolean drag, int val, Off off)
	{
		if (drag)
		{
			// A drag landing inside the visible block, other than on the current item, is ignored.
			if (_pane.isMany())
			{
				if ((val > _pane.cur() && val < _pane.manyBeg()+_pane.many().length)
				||  (val < _pane.cur() && val >= _pane.manyBeg())
				)
					return;
			}
			else if (val >= _pane.manyTotal())	// beyond the last item
				return;
			_scroll.setVal(val);
			// In mode 1 the pane holds BinD.Data items; other modes hold Beat.BeatRecord items.
			if (_bin123 == 1)
			{
				BinD.Data[] data = (BinD.Data[]) (BinD.Data[]) _pane.obj();
				if (val < data.length)
				{
					_binD.cur(data[val]);
					Off._cur.set(data[val].off());
				}
			}
			else
			{
				Beat.BeatRecord[] data = (Beat.BeatRecord[]) (Beat.BeatRecord[]) _pane.obj();
				if (val < data.length)
					Off._cur.set(data[val]._off);
			}
			_pane.sync();
		}
		else
		{
			// A click on the scrollbar pages up or down relative to the previous value.
			if (!_scroll.wasDrag())
				_pane.key(val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, 0);
			_scroll.setDrag(false);
		}
	}
	void relDone()
	{
		// The bar is marked not ready while bins are re-sorted, re-synced and recounted.
		_bar.setReady(false);
		_binD.sort();
		this.sync0();
		this.morphCounts();
		_bar.setReady(true);
	}
	void relUndo()
	{
		// Undo moves the current offset back to the saved beat before reloading.
		Off._cur.set(Bar.rel().getUndo()._off);
		Root.reload();
	}
}
