/*
 * One int a caller can change in place; setValue returns the value set.
 */
package com.prinodex.share;

/**
 * Mutable int holder.
 */
public class Int {
	private int _value;

	public Int(int value) {
		_value = value;
	}

	public int value() {
		return _value;
	}

	public int setValue(int v) {
		_value = v;
		return _value;
	}
}
