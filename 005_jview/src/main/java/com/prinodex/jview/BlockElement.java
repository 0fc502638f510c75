/*
 * Marks an element as a block: isBlock logs entry at FINEST level, then returns true.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockElement extends Element {
	static Logger logger = Logger.getLogger(BlockElement.class.getName());

	@Override
	public boolean isBlock() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'isBlock'");
		}
		return true;
	}

}
