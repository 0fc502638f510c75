package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Render context used for rendering content that will not be displayed to the screen. Useful for doing things like measuring blocks of text before actually rendering them.
 */
class NullRenderContext extends RenderContext {
static Logger logger=Logger.getLogger(NullRenderContext.class.getName());
    

	
	public NullRenderContext() {
		super(null, null, 0f, 0f, 612f, 792f);
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'NullRenderContext'");	

		setDrawing(true);
		setFontFamily("Helvetica");
		setFontSize(10f);
		setFontVariation("");
		setStyleSheet(new StyleSheet());
	}

}
