/*
 * Callback receiving a Sect, an attribute name, and its old and new values.
 */
package com.prinodex.share;

public interface FieldChangeListener {
	public void fieldChanged(Sect sect, String attribute, String oldValue,String newValue);
}
