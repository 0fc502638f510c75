/*
 * An Element that occupies no space: render draws nothing and sets the width and height to zero,
 * whatever position it is given.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InvisibleElement extends Element
{
	static Logger logger = 
    		Logger.getLogger(InvisibleElement.class.getName());

	@Override
	public void render(RenderContext rc, float x, float y) {
    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'render'");
		setHeight(0f);
		setWidth(0f);
	}	
}
