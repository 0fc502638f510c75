package com.prinodex.share;

/**
 * One <code>name = value</code> line of a Sect, as its iterator hands it out.
 */
public class Field {

	private final String _name;

	private final String _value;

	public Field(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
