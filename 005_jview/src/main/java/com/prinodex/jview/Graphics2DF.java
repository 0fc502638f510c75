/*
 * Wraps a Graphics2D so that callers can work in float coordinates. drawLine converts each value
 * to int before delegating, and dispose passes straight through to the wrapped object.
 */
package com.prinodex.jview;

import java.awt.Graphics2D;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Float version of graphics2d.
 */
public class Graphics2DF {

	static Logger logger = 
    		Logger.getLogger(Graphics2DF.class.getName());

	Graphics2D g2d;
	
	public Graphics2DF(Graphics2D g2d) {
		super();
		this.g2d = g2d;
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'drawLine'");
		// The int casts truncate toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
		g2d.drawLine((int)x1, (int)y1, (int)x2, (int)y2);
	}
	
	public void dispose() {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'dispose'");
		g2d.dispose();
	}

}
