/*
 * A scroll bar that remembers the last value passed to setVal, so noChange can skip repeats. It
 * also carries a drag flag. _prev starts at -2, which lies outside the 0-based range Mdi uses.
 */
package com.prinodex.h4j;

import javax.swing.JScrollBar;

public class MScroll extends JScrollBar {
	private int _prev = -2;
	private boolean _wasDrag;
	
	void setPrev(int val) {
		_prev = val;
	}
	
	int getPrev() {
		return _prev;
	}

	void setVal(double val) {
		setVal((int) val);
	}
	
	boolean wasDrag() { return _wasDrag; }
	
	void setDrag(boolean val) {
		_wasDrag =val;
	}
	
	boolean noChange(int val) {
		return _prev == val;
		
	}
	
	MScroll(int orientation, int value, int extent, int min, int max) {
		super(orientation, value, extent, min, max);
	}
	
	public void setVal(int val) {	
		_prev = val;
		setValue(val);
	}
}
