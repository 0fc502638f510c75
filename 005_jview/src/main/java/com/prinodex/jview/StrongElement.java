/*
 * Renders inline content in bold by giving the children a copied context with the Bold font
 * variation.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StrongElement 
	extends InlineElement 
{
    static Logger logger = Logger.getLogger( StrongElement.class.getName() );

	@Override
	public void render(RenderContext rc, float x, float y) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'render'" );
	    }
		RenderContext myContext = new RenderContext(rc);
		myContext.setFontVariation("Bold");

		myContext.drawFont();
		super.render(myContext, x, y);
		// Redraws the caller's own font once the bold children are done.
		rc.drawFont();
	}
}
