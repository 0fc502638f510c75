package com.prinodex.jview;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;

/**
 * Allacct for the fact that the ContentByte font and its existing setFontAndSize doesn't have methods to retrieve state.
 */
public class ContentByteWrapper {
	/**
	 * Set only by init(BaseFont, int); 0 until then, so getSize() falls back to height.
	 */
	private PdfContentByte cb;
	private BaseFont font = null;
	/**
	 * The font last sent to cb; compared against in init(...) because setFont changes font without
	 * touching cb.
	 */
	private BaseFont initializedFont = null;

	private int height;
	private Graphics2D graphics = null;
	boolean initialized = false;
	private int size;

	protected ContentByteWrapper(PdfContentByte cb, BaseFont font, int size) {
		super();
		this.cb = cb;
		this.font = font;
		this.height = size;
	}

	protected ContentByteWrapper(PdfContentByte cb, int size) {
		super();
		this.cb = cb;
		this.height = size;
	}

	public Document getPdfDocument() {
		init();
		return cb.getPdfDocument();
	}

	/**
	 * Make Graphics2D graphics.
	 * <p>
	 * These are lazy disposed.
	 * @param width, height World coordinates
	 */
	protected Graphics2D createGraphics(float width, float height) {
		// Returns the cached instance and ignores new width and height until deinit() disposes it.
		if (graphics != null)
			return graphics;

		graphics = cb.createGraphics(width, height);
		return graphics;
	}

	protected float getEffectiveStringWidth(String text, boolean kerned) {
		init();
		return cb.getEffectiveStringWidth(text, kerned);
	}

	/**
	 * Cheezeball answer.
	 */
	public float getFontHeight() {
		// Ascent minus descent; descent is normally negative, so its depth is added.
		return (font.getFontDescriptor(BaseFont.ASCENT, getSize()))
				- (font.getFontDescriptor(BaseFont.DESCENT, getSize()));
	}

	public float getFontDescent() {
		return font.getFontDescriptor(BaseFont.DESCENT, getSize());
	}

	public float getSpaceWidth() {
		return getEffectiveStringWidth(" ", true);
	}

	protected void showTextAligned(int alignment, String text, float x, float y,
			int rotation) {
		init();
		cb.showTextAligned(alignment, text, x, y, rotation);
	}

	private void deinit() {
		if (!initialized)
			return;
		initialized = false;
		this.initializedFont = null;
		if (graphics != null) {
			graphics.dispose();
			graphics = null;
		}
	}

	/**
	 * Dispose and then lazy init
	 * 
	 * @param font
	 * @param size
	 */
	protected void init(BaseFont font, int size) {
		// Compares against what cb last received, not this.font, so a setFont() call still forces
		// a reset.
		if (font != initializedFont || size != this.size)
			deinit();
		this.font = font;
		this.size = size;
		init();
	}

	/**
	 * Dispose and then lazy init
	 * 
	 * @param font
	 */
	protected void init(BaseFont font) {
		this.font = font;
		if (font != initializedFont)
			deinit();
		init();
	}

	/**
	 * No-op if already initialized.
	 */
	private void init() {
		if (initialized)
			return;
		// Marked before the null check, so a null font counts as initialized and is not retried
		// until the font changes.
		initialized = true;
		initializedFont = font;
		float size = getSize();

		if (null != font) {
			cb.setFontAndSize(font, size);
		}
	}

	private float getSize() {
		// A size of 0 or less means no explicit size, so the constructor height is used, e.g.
		// height 12 gives 12.
		float size = this.size;
		if (size <= 0)
			size = height;
		return size;
	}

	/**
	 * Dispose and reinitialize to the current attributes.
	 * <p>
	 * Inefficient implementation.
	 */
	protected void dispose() {
		deinit();
	}

	public void setFont(BaseFont font) {
		this.font = font;
	}

	public PdfContentByte getCb() {
		return cb;
	}
}
