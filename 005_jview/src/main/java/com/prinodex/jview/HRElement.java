/*
 * Draws a horizontal rule from x to the context's right end, with y lowered by half a font height.
 * It records one font height as its height and the covered span as its width.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HRElement extends BlockElement {

		static Logger logger = 
	    		Logger.getLogger(HRElement.class.getName());

		public HRElement()
		{			
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'HRElement'");
		}		

		@Override
		public void render(RenderContext rc, float x, float y)
		{
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'render'");
			// For example, a font height of 12 gives 6 here, so the height is 12 and the line sits
			// 6 below y.
			float height = 2 * getCalculatedHeight(rc);
			setHeight(height);
			y -= height/2f;
			rc.drawLine(x, y, rc.getXEnd(), y);
			setWidth(rc.getWidthFromGivenStart(x));
		}		

		float getCalculatedHeight(RenderContext rc) {
			if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'getCalculatedHeight'");
			return rc.getFontHeight() / 2f;
		}
}
