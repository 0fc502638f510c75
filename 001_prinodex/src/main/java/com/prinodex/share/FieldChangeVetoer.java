/*
 * Callback returning a boolean for a proposed attribute value change on a Sect.
 */
package com.prinodex.share;

public interface FieldChangeVetoer {
	public boolean allowfieldChange(Sect sect,String attribute,String oldValue,String newValue);
}
