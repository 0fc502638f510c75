/*
 * An Element subclass whose only addition is a FINEST log entry when an instance is constructed.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class  InlineElement extends Element
{
	static Logger logger = 
    		Logger.getLogger(InlineElement.class.getName());

	public InlineElement() {
		super();
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'InlineElement'");
	}
}
