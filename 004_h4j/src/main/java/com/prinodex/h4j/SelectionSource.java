/*
 * Selection provider offering listener registration, a selection test and the first and last
 * selected positions.
 */
package com.prinodex.h4j;

public interface SelectionSource {
	void addSelectionChangeListener(SelectionChangeListener listener);
	boolean hasSelection();
	int getFirstSelected();
	int getLastSelected();
}
