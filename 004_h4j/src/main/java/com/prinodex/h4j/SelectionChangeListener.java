/*
 * Callback receiving the SelectionSource whose selection has just changed.
 */
package com.prinodex.h4j;

public interface SelectionChangeListener {
	void selectionChanged(SelectionSource source);
}
