/*
 * Toolbar for B2P: builds the time, scan, expand, keep, morph and strip controls. Unless in single
 * mode, it also adds a spinner over the current morph's templates, and it routes the actions of
 * these controls to the pane. B2P registers itself through setPane before update or any action
 * uses _pane.
 */
package com.prinodex.h4j;

import com.prinodex.share.IntList;
import com.prinodex.share.JSpin;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class B2B extends Br {
	static final String Prefix = "Bar.B2.";
	private final BinD	_binD	= Bin.t.binD(); private final boolean _isSingle = BinB.isSingle();

	private B2P		_pane;
	private JComboBox								_morph; private JTextField _strip;
	private JSpin									_templ; private Integer[] _templs;

	void setPane( final Object o ) { _pane = (B2P)o; }
	boolean	isSingle()		{return _isSingle;}

	B2B(final Mdi parent) {
		super(parent);
		int curM = BinD.getMorph(); BinD.Data[] d = _binD.data();
		addTime(); add(scanButton()); add(expandButton()); addKeep();
		add(_morph = Bar.combo("Fake.Bin.Morph.Fixed", null, Bin.morphInd()));
		add(_strip = Bar.readOnly("999999/999999", Prefix+"Strip"));
		if (_isSingle) add(Bar.label(Prefix+"Single"));
			else {
				IntList templs = new IntList();
				// Spinner values are template indices plus one, so the first template shows as 1;
				// setTempl subtracts the one again.
				for (int ia = 0; ia < d.length; ++ia) { if (d[ia].morph() == curM) templs.add(new Integer(d[ia].templ()+1)); }
				_templs = templs.toArrayI();
				add(_templ = Bar.spin(_templs, Prefix+"Templ"));
				_templ.setVal(_binD.cur().templ()+1);
				}
		Bin.t.setMorph(_morph); _expand.setVisible(false);
		}	// B2B

	@Override
	void action( final ActionEvent e, final Object src ) {
		if (Bar.event(e)) return;
		if		(src == _morph)	morph();
			else if	(src == _templ)	setTempl();
			else if	(src == _scan)		Graph.setAuto(_scan, _pane);
			else if	(src == _expand) { Bin.bin123(Bin.bin123() == 2 ? 3 : 2); expandOneMany(Bin.bin123() == 3);}
		}	// action

	void update() {
		final Beat.BeatRecord[]	data = _pane.data();
		// Clamps the pane cursor to the data and moves the global offset to that beat.
		int cur = Math.min(data.length-1, _pane.cur()); _pane.cur(cur);
		Off._cur.set(data[cur]._off);
		// The strip shows the position among good beats over the count without pending stale
		// entries.
		_strip.setText( S.ltoa(_pane.curWithEmpty())+"/"+_pane.manyTotal1());
		setTime();
		}

	private void morph() { if (Bin.t.setMorph()) { Bin.bin123(0); }}

	private void setTempl() {
		_binD.templateNo(_templ.getIntVal() - 1, true);
		Off._cur.set(_binD.cur().off());
		// makeObj must run first, as setScroll sizes the scroll bar from the new data and sync
		// searches it.
		_pane.makeObj(); _pane.setScroll(); _pane.sync(); 
		}

	}	// B2B
