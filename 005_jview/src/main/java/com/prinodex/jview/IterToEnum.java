/*
 * Adapts an Iterator to the older Enumeration interface. hasMoreElements forwards to hasNext and
 * nextElement forwards to next. CombinedAttributeSet uses it to expose its cached set of names.
 */
package com.prinodex.jview;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

class IterToEnum<T> implements Enumeration<T> {
	static Logger logger = 
    		Logger.getLogger(IterToEnum.class.getName());

	private Iterator<T> it;

	public IterToEnum(Iterator<T> it) {
		this.it = it;
	}
	@Override
	public boolean hasMoreElements() {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'hasMoreElements'");
		return it.hasNext();
	}

	@Override
	public T nextElement() {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'nextElement'");
		// Once the iterator is exhausted, next throws NoSuchElementException, as the Enumeration
		// contract expects.
		return it.next();
	}
}
