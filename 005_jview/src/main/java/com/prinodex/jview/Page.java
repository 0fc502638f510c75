/*
 * Declares Page as an Element subtype whose only addition is a FINEST trace on construction.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Page 
	extends Element 
{
static Logger logger=Logger.getLogger(Page.class.getName());
    

	
	public Page() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'Page'");	

	}
	
}
