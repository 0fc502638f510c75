/*
 * Callback receiving an attribute name with its old and new values, without any Sect.
 */
package com.prinodex.share;

public interface FieldListener {
	public void fieldChanged(String attribute,String oldValue,String newValue);
}
