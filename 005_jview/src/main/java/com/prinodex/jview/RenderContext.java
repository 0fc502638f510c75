/*
 * Holds a nested drawing state for PDF rendering: a bounding box (xStart, yStart, xEnd, yEnd), a
 * font family, variation and size, a drawing flag and a style sheet. Each context has a parent. A
 * value left unset (null, or Float.MIN_VALUE for numbers) is looked up in the parent, so a child
 * stores only what it overrides. A child's box starts as a copy of its parent's box, and its ends
 * are clamped to the parent's ends. Drawing calls go to the nearest PdfContentByte up the chain
 * and do nothing while isDrawing is false.
 */
package com.prinodex.jview;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenderContext {
    static Logger logger = Logger.getLogger( RenderContext.class.getName() );
	private RenderContext parent = null;
	/**
	 * Fallback font that getFont returns when the requested font cannot be created; if this font
	 * itself fails to load, the class fails to initialize with a RuntimeException.
	 */
	private static BaseFont safetyFont;
	static {
		try {
				safetyFont = BaseFont.createFont("Helvetica", "Cp1252", false);
		} catch (DocumentException e) {
			throw new RuntimeException("Error loading font", e);
		} catch (IOException e) {
			throw new RuntimeException("Error loading font", e);
		}
	}
	private ContentByteWrapper cbw = null;

	/**
	 * Float.MIN_VALUE marks an unset start and Float.MAX_VALUE an open end; the constructors
	 * replace these with the parent's values or the given ones.
	 */
	private float xStart = Float.MIN_VALUE;
	private float yStart = Float.MIN_VALUE;
	private float xEnd = Float.MAX_VALUE;
	private float yEnd = Float.MAX_VALUE;
	private String fontFamily = null;
	private String fontVariation = null;
	/**
	 * Float.MIN_VALUE means inherit the parent's size, which is what getFontSize checks for.
	 */
	private float fontSize = Float.MIN_VALUE;
	/**
	 * Null means inherit; on its first call isDrawing stores the parent's answer here.
	 */
	private Boolean drawing = null;
	/**
	 * BaseFont built by getFont; only this context's own font setters clear it.
	 */
	private BaseFont fontCache;
	private StyleSheet styleSheet = null;
	/**
	 * Shared parent for contexts built directly from a ContentByteWrapper, so any lookup that
	 * falls through the chain ends there.
	 */
	static RenderContext NullRC = new NullRenderContext();

	/**
	 * Only a start is given; the ends of Float.MAX_VALUE are clamped down to the parent's xEnd and
	 * yEnd, so the child shares those limits.
	 */
	public RenderContext(RenderContext rc, Float startX, Float startY) {
		this(rc, rc.cbw, startX, startY, Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public RenderContext(RenderContext rc, Float startX, Float startY, Float endX, Float endY) {
		this(rc, rc.cbw, startX, startY, endX, endY);
	}
	public RenderContext(ContentByteWrapper cb, Float startX, Float startY, Float endX, Float endY) {
	    this(NullRC, cb, startX, startY, endX, endY);
	}
	protected RenderContext(RenderContext parent, ContentByteWrapper _cb, Float startX, Float startY, Float endX, Float endY) {
		if (startX == null || startY == null || endX == null || endY == null) {
			throw new IllegalArgumentException("The render context was given an extent (bounding box coordinate) that was null. "
					+ "This is not appropriate.");
		}
		// Order matters: setParent first copies the parent's whole box, and only then do the given
		// values replace parts of it.
		this.setParent( parent );
		// Only with a null parent are the given extents taken unchanged, sentinels included.
		if( this.parent == null ) {
			this.xStart = startX;
            this.yStart = startY;
            this.xEnd = endX;
            this.yEnd = endY;
		}
		if (this.parent != null) {
			// Float.MIN_VALUE keeps the start that setParent copied from the parent.
			if (startX != Float.MIN_VALUE) {
				this.setXStart(startX);
			}
			if (startY != Float.MIN_VALUE) {
				this.setYStart(startY);
			}
			// Each end is clamped to the parent's end: with a parent xEnd of 507, an endX of
			// Float.MAX_VALUE gives 507 and an endX of 300 gives 300.
			if (this.parent.xEnd < endX) {
				this.setXEnd( this.parent.xEnd );
			} else {
				this.setXEnd( endX );
			}
			if (this.parent.yEnd < endY) {
				this.setYEnd( this.parent.yEnd );
			} else {
				this.setYEnd( endY );
			}
		}

		// Child constructors pass the parent's own wrapper, so children normally share a single
		// wrapper.
		this.cbw = _cb;
	}

	/**
	 * Copies the parent's box into this context. yStart is copied only while it is still unset,
	 * but xStart and both ends are always overwritten, so calling this later discards this
	 * context's own box.
	 */
	protected void setParent( RenderContext rc ) {
	    parent = rc;
	    if( parent != null ) {
	        this.xStart = parent.getXStart();
	        if( this.yStart == Float.MIN_VALUE ) {
	            this.yStart = parent.getYStart();
	        }
	        this.xEnd = parent.getXEnd();
	        this.yEnd = parent.getYEnd();
	    }

	}


	/**
	 * Every extent is a sentinel, so the result starts as an exact copy of the parent's box and
	 * inherits everything else.
	 */
	public RenderContext(RenderContext rc) {
		this(rc, rc.cbw, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	}


	/**
	 * Walks up the parent chain until it finds a wrapper with a non-null PdfContentByte, so a
	 * context whose wrapper holds none still draws into an ancestor's.
	 */
	private PdfContentByte getContentByte() {
		if (cbw.getCb() != null) {
			return cbw.getCb();
		} else {
			return parent.getContentByte();
		}
	}


	/**
	 * Sets a black stroke and a width of 1 on every call, so a width set earlier by
	 * drawSetLineWidth does not carry into this line.
	 */
	public void drawLine(float x, float y, float x2, float y2) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawLine'" );
	    }
		if (!isDrawing()) return;
		PdfContentByte cb = getContentByte();
		cb.setColorStroke(Color.black);
		cb.setLineWidth(1f);

		cb.moveTo(x, y);
		cb.lineTo(x2, y2);
		cb.stroke();
	}

	/**
	 * drawSetLineWidth, drawMoveTo, drawLineTo and drawStroke build a custom path one step at a
	 * time, in that order; each call is skipped while isDrawing is false.
	 */
	public void drawSetLineWidth(float width) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawSetLineWidth'" );
	    }
		if (!isDrawing()) return;
		getContentByte().setLineWidth(width);
	}

	public void drawMoveTo(float x, float y) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawMoveTo'" );
	    }
		if (!isDrawing()) return;
		getContentByte().moveTo(x, y);
	}

	public void drawLineTo(float x, float y) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawLineTo'" );
	    }
		if (!isDrawing()) return;
		getContentByte().lineTo(x, y);
	}

	public void drawStroke() {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawStroke'" );
	    }
		if (!isDrawing()) return;
		getContentByte().stroke();
	}

    /**
     * @return the xEnd
     */
    public float getXEnd() {
        return xEnd;
    }

    /**
     * @param end the xEnd to set
     */
    public void setXEnd(Float end) {
        this.xEnd = end;
    }

    /**
     * @return the yEnd
     */
    public float getYEnd() {
        return yEnd;
    }

    /**
     * @param end the yEnd to set
     */
    public void setYEnd(Float end) {
        this.yEnd = end;
    }

	/**
	 * Measured with whatever font is currently set on the PdfContentByte (see drawFont), which
	 * need not be this context's font; ex uses "x" and em uses "m", both kerned.
	 */
	public float getExSize() {
		return getContentByte().getEffectiveStringWidth("x", true);
	}

	public float getEmSize() {
		return getContentByte().getEffectiveStringWidth("m", true);
	}

	public float getXStart() {
		return xStart;
	}

	public void setXStart(Float start) {
		xStart = start;
	}


	public float getYStart() {
		return yStart;
	}


	public void setYStart(Float start) {
		yStart = start;
	}

	/**
	 * Width is measured from the start: a box from xStart 100 to xEnd 540 is 440 wide. Height is
	 * likewise yEnd minus the start.
	 */
	public float getWidth() {
		return getWidthFromGivenStart(xStart);
	}

	public float getWidthFromGivenStart(float startX) {
		return getXEnd() - startX;
	}

	public float getHeight() {
		return getHeight( yStart );
	}

	public float getHeight( float start ) {
		return getYEnd() - start;
	}

	public float getFontHeight() {
		// Goes straight to this context's wrapper, as drawTextAligned and getEffectiveStringWidth
		// also do, without the parent walk that getContentByte makes.
		return cbw.getFontHeight();
	}

	/**
	 * Gets the FONT_DESCENT of the current font at the current font size.
	 *
	 * @return the font descent
	 */
	public float getFontDescent() {
		return getFont().getFontDescriptor(3, getFontSize());
	}

	public void drawTextAligned(int alignCenter, String word,
			float _x, float _y, int i) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawTextAligned'" );
	    }
		if (!isDrawing()) return;
		cbw.showTextAligned(alignCenter, word, _x, _y, i);
	}

	public float getEffectiveStringWidth(String next, boolean kerned) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'getEffectiveStringWidth'" );
	    }
		return cbw.getEffectiveStringWidth(next, kerned);
	}

	public boolean isDrawing() {
		// Once the parent's answer is stored here, later changes to the parent's flag are no
		// longer seen; only setDrawing changes it after that.
		if (null == this.drawing) {
			this.drawing = parent.isDrawing();
		}
		return this.drawing;
	}

	/**
	 * Returns this so a new context can be created and switched on or off in one expression;
	 * passing null goes back to inheriting.
	 */
	public RenderContext setDrawing(Boolean drawing) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setDrawing'" );
	    }
		this.drawing = drawing;
		return this;
	}

	public String getFontFamily() {
		// Family, size, variation and style sheet are read from the parent on every call, so
		// unlike the drawing flag they follow later changes up the chain.
		return fontFamily == null ? parent.getFontFamily() : fontFamily;
	}


	public void setFontFamily(String font) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setFontFamily'" );
	    }
		fontFamily = font;
		fontCache = null; // reset the 'cache'
	}


	public float getFontSize() {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'getFontSize'" );
	    }
		return this.fontSize == Float.MIN_VALUE ? parent.getFontSize() : fontSize;
	}


	protected void setFontSize(float fontSize) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setFontSize'" );
	    }
		this.fontSize = fontSize;
	}


	/**
	 * Applies this context's resolved font and size to the PdfContentByte; text drawn afterwards,
	 * and getExSize and getEmSize, use that font.
	 */
	public void drawFont() {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'drawFont'" );
	    }
		getContentByte().setFontAndSize(getFont(), getFontSize());
	}


	private BaseFont getFont() {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'getFont'" );
	    }
		try {
			// The font name is the family alone, or family-variation when a non-empty variation is
			// set ("Helvetica" with "Bold" gives "Helvetica-Bold"), always in Cp1252 and not
			// embedded.
			if (fontCache == null) {
				String variation = getFontVariation();
				if (null == variation || "".equals(variation)) {
					fontCache = BaseFont.createFont(getFontFamily(), "Cp1252", false);
				} else {
					fontCache = BaseFont.createFont(getFontFamily()+"-"+variation, "Cp1252", false);
				}
			}
			return fontCache;
		} catch (DocumentException e) {
			// On failure the fallback font is returned but not cached, so the next call tries to
			// create the font again.
			return safetyFont;
		} catch (IOException e) {
			return safetyFont;
		}
	}

	public String getFontVariation() {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'getFontVariation'" );
	    }
		return null == fontVariation ? parent.getFontVariation() : fontVariation;
	}

	public void setFontVariation(String fontVariation) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setFontVariation'" );
	    }
		this.fontVariation = fontVariation;
		fontCache = null; // reset the 'cache'
	}


	public StyleSheet getStyleSheet() {
		if (styleSheet != null)
			return styleSheet;
		return parent.getStyleSheet();
	}


	public void setStyleSheet(StyleSheet styleSheet) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setStyleSheet'" );
	    }
		this.styleSheet = styleSheet;
	}


	public void setColor(Color color) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setColor'" );
	    }
		getContentByte().setColorFill(color);
	}

	public void setWidth(String width) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setWidth'" );
	    }
		// A zero result comes from an empty or null string or a zero length, and all of these are
		// rejected. Otherwise the end moves relative to the current start: "2in" gives 144, so
		// xEnd = xStart + 144. A percentage is taken of the width before xEnd changes.
		float parseLength = parseLength(width);
		if (parseLength == 0) {
			throw new IllegalArgumentException("Length zero or not understood: "+width);
		} else {
			xEnd = xStart + parseLength;
		}
	}

	public void setHeight(String width) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'setHeight'" );
	    }
		float parseLength = parseLength(width);
		if (parseLength == 0) {
			throw new IllegalArgumentException("Length zero or not understood: "+width);
		} else {
			yEnd = yStart + parseLength;
		}
	}

	/**
	 * Matches digits with an optional decimal part, optional spaces, then an optional unit that
	 * must end the string, so "12pt" does not match.
	 */
	static Pattern length = Pattern.compile("^(\\d*(\\.\\d+)?)\\s*(in|inches|ex|px|em|mm|%)?$");

	public boolean isALength(String value) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'isALength'" );
	    }
	    // Null and empty strings do not count as lengths.
	    if( value != null && !"".equals( value ) ) {
	        Matcher m = length.matcher(value);
	        return  m.matches();
	    }else return false;

	}
	public float parseLength(String value) {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'parseLength'" );
	    }
	    // Examples: "1.5in" gives 108, "10mm" about 28.35, "50%" half of getWidth, and a bare "30"
	    // gives 3; "ex" and "em" scale by the widths of x and m in the current font.
	    if( value != null && !"".equals(value) ){
	        Matcher m = length.matcher(value);
	        if (m.matches()) {
	            String digits = m.group(1);
	            String units = m.group(3);
	            float val = Float.parseFloat(digits);
	            if ("ex".equals(units)) {
	                return val * getExSize();
	            } else if ("em".equals(units)) {
	                return val * getEmSize();
	            } else if ("%".equals(units)) {
	                return (val / 100f) * getWidth();
	            } else if ("in".equals(units) || "inches".equals(units)) {
	                return val * 72;
	            } else if ("mm".equals(units)) {
	                return (float) (val / 25.4 * 72);
	            } else if ("px".equals(units)) {
	                return val;
	            } else if ("".equals(units) || null == units) {
	                // TODO: what are the untagged "lengths"?
	                return val / 10;
	            } else {
	                throw new IllegalArgumentException("Cannot interpret units '"
	                        +units+"'");
	            }
	        } else {
	            // A string the pattern rejects, such as "12pt", throws here instead of returning
	            // 0.
	            throw new IllegalArgumentException("Unknown format for length '"
	                    +value+"'");
	        }
	    } else {
	        // Empty or null input gives 0, which setWidth and setHeight treat as an error.
	        return 0;
	    }
	}
}
