package com.prinodex.share;

import javax.swing.JComponent;

/**
 * One control that Res built from a field line: its variable name, type and
 * component, the grid spec " x,y,w,h" it is laid out with, and whether
 * forward focus traversal skips it.
 */
public class ResData {

	private final String _var;

	private final FieldInfo.FieldType _type;

	private final JComponent _com;

	/**
	 * Not final: setSkip may change it after the control is built.
	 */
	private boolean _skip;

	/**
	 * The constructor leaves this null; it stays null until setXy is called.
	 */
	private String _xy;

	public ResData(String var, FieldInfo.FieldType type, JComponent com, boolean skip) {
		_var = var;
		_type = type;
		_com = com;
		_skip = skip;
	}

	public String getVar() {
		return _var;
	}

	public FieldInfo.FieldType getType() {
		return _type;
	}

	public JComponent getCom() {
		return _com;
	}

	public String getXy() {
		return _xy;
	}

	public void setXy(String xy) {
		_xy = xy;
	}

	public boolean getSkip() {
		return _skip;
	}

	public void setSkip(boolean skip) {
		_skip = skip;
	}
}
