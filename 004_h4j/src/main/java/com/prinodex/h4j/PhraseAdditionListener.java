/*
 * Callback receiving a phrase chosen for adding, as fired by PhraseListControl.
 */
package com.prinodex.h4j;

public interface PhraseAdditionListener
{
	void phraseAdded(String phrase);
}
