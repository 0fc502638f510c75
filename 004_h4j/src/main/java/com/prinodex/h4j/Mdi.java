/*
 * The base panel for child windows. Subclasses supply a toolbar and a graph pane. The base
 * registers with Root, configures a 0..10000 vertical scroll bar with wheel support, and records
 * itself as its class's static instance. Scroll values map linearly onto the patient's total
 * offset: scrollSet converts offset to bar value, and adjustmentValueChanged converts back and
 * calls the scrolling hook, which is empty here.
 */
package com.prinodex.h4j;

import com.prinodex.share.Bool;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

@SuppressWarnings("serial")

public abstract class Mdi extends JPanel implements AdjustmentListener {
protected boolean _isReady;
protected Bool _expand = new Bool(false);
protected MScroll _scroll = new MScroll(Adjustable.VERTICAL,0,1,0,10000);
abstract Br barx();
abstract Graph panex();

Br barx1() { return null; }
Graph panex1() { return null; }
Ecg ecg() { return null; }

boolean isReady() { return _isReady; }
void setReady(boolean v) { _isReady = v; }


void scrolling(@SuppressWarnings("unused") boolean drag, @SuppressWarnings("unused") int val, @SuppressWarnings("unused") Off off) {
}

boolean expandXOR() {	_expand.xor(); return expand(); }

boolean expand() { return _expand.value(); }

MScroll scroll() { return _scroll; }

Mdi() {
super(new BorderLayout());
Root.set(this);
int inc = _scroll.getMaximum()/10;
_scroll.setBlockIncrement(inc);
_scroll.addAdjustmentListener(this);
addMouseWheelListener(new MouseWheelListener() {
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (_scroll == null)
			return;
		// Only the sign of the rotation is used, so each event moves one unit increment. A move
		// past either end is dropped rather than clamped.
		int rot = e.getWheelRotation();
		int r1 = rot < 0 ? -1 : 1;
		int val = _scroll.getValue();
		val += _scroll.getUnitIncrement(1)*r1;
		if (val >= _scroll.getMinimum() && val <= _scroll.getMaximum())
			_scroll.setValue(val);
	}
});
// This runs before subclass constructors, so panex() and panex1() may still return null.
// instanceof on null is false, so the Ecg clearing is skipped then.
setGlobal(true);
Bar.combosClear();
}

/**
 * In many mode the window registers with Tick.t instead of calling setReady. Either way,
 * Rel.allTest runs and the expand button is refreshed.
 */
void setManyReady(Ecg e) {
	if (e.isMany()) {
		Tick.t.mdi(this);
		setExpandButton();
	
	} else
		setReady();
	Rel.allTest();
	setExpandButton();
}


void setReady() {
	_isReady = true;
	setExpandButton();	
}

void setExpandButton() {
	barx().expandOneMany();
	if (barx1() != null)
		barx1().expandOneMany();
}
void setManyOld() {
	setReady();
	panex().setOld();
}

void shutdown() {
	StatusBar.t.blankBoth();
	if (barx() != null) {
		barx().setVisible(false);
		barx().shutdown();
	}
	if (panex() != null) {
		panex().setVisible(false);
		panex().shutdown();
	}

	if (panex1() != null) {
		panex1().setVisible(false);
		panex1().shutdown();
	}
}

// registers (or clears) this window as the static instance of its own class
void setGlobal(boolean set) {
	if (panex() instanceof Ecg) {
		Ecg e = (Ecg) panex();
		if (e._isMany) {
			e.removeAll();
		}
		
	}
	if (panex1() instanceof Ecg) {
		Ecg e = (Ecg) panex1();
		if (e._isMany) {
			e.removeAll();
		}
	}
	
	if (this instanceof PageWindow) {
		PageWindow.t = set ?(PageWindow) this : null;
	} else

	if (this instanceof TrendWindow) {
		TrendWindow.t = set ?(TrendWindow) this : null;
	} else

	if (this instanceof SavedStripsView) {
		SavedStripsView.t = set ?(SavedStripsView) this : null;
	} else

	if (this instanceof Bin) {
		Bin.t = set ?(Bin) this : null;
	} else

	if (this instanceof Sig) {
		Sig.t = set ?(Sig) this : null;
	} else

	if (this instanceof SuperimpositionWindow) {
		SuperimpositionWindow.t =  set ?(SuperimpositionWindow) this : null;
	} else

	if (this instanceof CalibrationWindow) {
		CalibrationWindow.t = set ?(CalibrationWindow) this : null;
	} else

	if (this instanceof LorenzPlotWindow) {
		LorenzPlotWindow.t = set ?(LorenzPlotWindow) this : null;
	} else 

	if (this instanceof TwelveLeadStrips) {
		TwelveLeadStrips.t =  set ?(TwelveLeadStrips) this : null;
	} else	

	if (this instanceof TwelveLeadTrends) {
		TwelveLeadTrends.t = set ?(TwelveLeadTrends) this : null;
	} else

	if (this instanceof TwelveLeadGraph) {
		TwelveLeadGraph.t = set ?(TwelveLeadGraph) this : null;
	} else
		S.fatal("");
}

void scrollSet() {
	// Prime scroll bar
	if (!_scroll.wasDrag()) {
		// Maps the current offset onto 0..getMaximum. For example, with a total of 200000 and a
		// current offset of 50000, the bar goes to 2500 of 10000.
		double val = ((double) Off._cur._v * _scroll.getMaximum())  / Patient.patientSingleton.tot()._v;
		_scroll.setVal(val);
	}
}

public void adjustmentValueChanged(AdjustmentEvent evt) {
	boolean drag = _scroll.getValueIsAdjusting();
	int val = evt.getValue();
	// The inverse of scrollSet: a value of 2500 of 10000 with a total of 200000 gives an offset of
	// 50000.
	Off off = new Off((double) val * Patient.patientSingleton.tot()._v /_scroll.getMaximum());

	// A value equal to the last one passed to setVal is ignored, so priming from scrollSet does
	// not call scrolling. Nothing happens before the window is ready.
	if (_scroll.noChange(val) || !_isReady)
		return;
	scrolling(drag,val,off);
}



}
