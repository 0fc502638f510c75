/*
 * Wraps a boolean that can be changed in place; setValue and xor return the value after the
 * change, and xor inverts it.
 */
package com.prinodex.share;

/**
 * Mutable boolean holder.
 */
public class Bool {
	private boolean _value;

	public Bool(boolean value) {
		_value = value;
	}

	public boolean value() {
		return _value;
	}

	public String toString() {
		return (_value ? "true" : "false");
	}

	public boolean setValue(boolean v) {
		_value = v;
		return _value;
	}

	public boolean xor() {
		_value = !_value;
		return _value;
	}
}
