/*
 * Walks a Key's sections by index, fetching one section ahead so hasNext only checks whether that
 * prefetched section is null.
 */
package com.prinodex.share;

import java.util.Iterator;

class SectionIterator implements Iterator<Sect> {
	private Sect nextSection;
	private Key key;
	private int sectionIndex=0;
	
	public SectionIterator(Key key) {
		this.key = key;
		advance();
	}

	public boolean hasNext() {
		return nextSection != null;
	}

	public Sect next() {
		Sect currentSection = nextSection;
		advance();
		return currentSection;
	}

	public void remove() {
		// The prefetch leaves sectionIndex two past the section last returned by next, hence the
		// -2.
		key.removeSect(sectionIndex-2);
		sectionIndex--;
	}
	
	private void advance() {
		nextSection = key.getSection(sectionIndex++);
	}
}
