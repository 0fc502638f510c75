/*
 * Declares Line as an Element subtype whose only addition is a FINEST trace on construction.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Line 
	extends Element 
{
static Logger logger=Logger.getLogger(Line.class.getName());
    

	
	public Line() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'Line'");	

	}
	
}
