/*
 * Represents one word drawn in a fixed font. draw passes the font to cb.init and writes the text
 * left-aligned at the given point, between beginText and endText on JViewMain's shared content
 * byte. calculateWidth measures the same text after the same init call.
 */
package com.prinodex.jview;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RegularTextChunk 
	extends Chunk 
{
    static Logger logger = Logger.getLogger( RegularTextChunk.class.getName() );
	BaseFont font;
	public RegularTextChunk(BaseFont last, String word) {
		super (word);
		font = last;
	}

	@Override
	public void draw(ContentByteWrapper cb, float _x, float _y) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'draw'" );
	    }
		cb.init(font);
		JViewMain._contentByte.beginText();
		cb.showTextAligned(PdfContentByte.ALIGN_LEFT, text, _x, _y, 0);
		JViewMain._contentByte.endText();
	}

	@Override
	protected float calculateHeight(ContentByteWrapper cb) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'calculateHeight'" );
	    }
		// Height is zero, so this chunk adds nothing to a line's measured height.
		return 0;
	}

	@Override
	protected float calculateWidth(ContentByteWrapper cb) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'calculateWidth'" );
	    }
		cb.init(font);
		return cb.getEffectiveStringWidth(text, true);
	}

}
