/*
 * Draws a text string, such as Chinese characters, into an ARGB image at eight times the current
 * font height, then paints that image onto the page graphics scaled back down by one eighth. The
 * position comes either from the constructor's coords or from the shared CmdLoc.lastLocation.
 * After drawing, lastLocation is moved past the text so a following command continues on the same
 * line.
 */
package com.prinodex.jview;

import com.prinodex.share.S;
import com.prinodex.share.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An attempt to create an image e.g. from Chinese characters.
 * <p>
 * Creates an image that will be embedded in the PDF.  Can specify the two coords where it goes or where it follows the previous line.
 */
public class CmdUnicodeImage extends Cmd {
	static Logger logger = 
    		Logger.getLogger(CmdUnicodeImage.class.getName());

	/**
	 * Cmd coordinates, which are tenths of a PDF point because cmdCoordsToPDFCoords divides by 10.
	 */
	short _x, _y;
	String text;
	/**
	 * When true, the position is read from CmdLoc.lastLocation in writeToAcrobat, not when the
	 * command is built.
	 */
	boolean useLastLocation;
	CmdText.Cmdx _c;

	/**
	 * Normal - with coords
	 */
	public CmdUnicodeImage(short x, short y, String text) {
		super();
		_x = x;
		_y = y;
		this.text = text;
	}

	/**
	 * Image comes after previous line.
	 */
	public CmdUnicodeImage(String text, CmdText.Cmdx c) {
		super();
		this.text = text;
		useLastLocation = true;
		_c = c;
	}

	@Override
	void dump(CommandReader c0) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'dump'");
		S.debug(this + " unicode text " + text + " at " + _x + ", " + _y);
	}

	@Override
	void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'writeToAcrobat'");
		int scale = 8;
		Font unicodeFont = new Font("Dialog", Font.PLAIN, CmdFont._ht * scale);
		// Replaces the Dialog font, so the page uses the font from Settings.
		unicodeFont = Settings.instance().getChineseFont(CmdFont._ht * scale);

		if(useLastLocation) {
			_x = CmdLoc.lastLocation.x;
			_y = CmdLoc.lastLocation.y;
		}
		float x = E.cmdCoordsToPDFCoords(_x);
		float y = E.cmdCoordsToPDFCoords(_y);

		// Create an image
		Graphics2D pageGraphics = getPageGraphics();
	
		FontMetrics fontmetrics = pageGraphics.getFontMetrics(unicodeFont);
	    int height = fontmetrics.getMaxDescent() + fontmetrics.getMaxAscent();
	    int descent = fontmetrics.getDescent();
	    
	    Rectangle2D stringBounds = unicodeFont.getStringBounds(text, pageGraphics.getFontRenderContext());
	    int stringWidth = (int) stringBounds.getWidth();
	    int stringHeight = (int) stringBounds.getHeight();
	    
	    // What height will the hanzi be above the baseline?
	    int hanziHeightAboveBaseline = stringHeight - descent;
	    
		// Empty text gives a width of zero, which BufferedImage rejects with
		// IllegalArgumentException.
		BufferedImage img = new BufferedImage(stringWidth, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setColor(new Color(1, 1, 1));
		g2d.setBackground(new Color(128, 128, 128));
		g2d.setFont(unicodeFont);
		// The baseline sits at the maximum ascent, so the tallest glyph stays inside the image.
		g2d.drawString(text, 0, fontmetrics.getMaxAscent());
		g2d.dispose();
		
		AffineTransform at = new AffineTransform();

		at.translate(0, 6);
		at.translate(x, y);
		// Translations before this scale are in page units, and those after it are in image
		// pixels.
		float scaleFactor = 1f/scale;
		at.scale(scaleFactor, scaleFactor);
		at.translate(0, -stringBounds.getHeight()/2d);
		at.translate(0, -(stringHeight - hanziHeightAboveBaseline)/2);
		
		pageGraphics.drawImage(img, at, null);
		pageGraphics.setColor(Color.cyan);
		pageGraphics.dispose();
		// The pixel width divided by 8 gives points, and times 10 gives cmd units, so a 160-pixel
		// image advances x by 200.
		CmdLoc.lastLocation.x = (short) (_x + stringBounds.getWidth()/scale * 10);
		CmdLoc.lastLocation.y = _y;
	}
}
