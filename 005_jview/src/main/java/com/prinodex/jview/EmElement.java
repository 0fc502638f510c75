package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Render emphasized.
 * <p>
 * I'm not sure that this even makes sense for emphasized - you lose the lines.  Perhaps just use TT italic... anyway the catch is: *what* font?.
 */
public class EmElement extends InlineElement {

	static Logger logger = 
    		Logger.getLogger(EmElement.class.getName());

	@Override
	public void render(RenderContext rc, float x, float y) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'render'");
		RenderContext myContext = new RenderContext(rc);
		myContext.setFontVariation("Oblique");
		myContext.drawFont();
		super.render(rc, x, y);
		// Put back font
		rc.drawFont();
	}
}
