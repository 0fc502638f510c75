/*
 * Makes a paragraph an Element whose height grows by one font height each time it is rendered.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Paragraph extends Element 
{
static Logger logger=Logger.getLogger(Paragraph.class.getName());
    

	public Paragraph() {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'Paragraph'");	

	}

	@Override
	public void render(RenderContext rc, float x, float y) {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'render'");	

		super.render(rc, x, y);
		// Comes after super.render so the added font height builds on the height reported once the
		// base rendering has run.
		setHeight(getHeight(rc) + rc.getFontHeight());
	}

}
