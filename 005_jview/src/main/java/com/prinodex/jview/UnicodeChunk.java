/*
 * Draws text as a bitmap instead of as PDF text. The text is rasterized with a font from
 * `Settings` at `scale` times `CmdFont._ht` into an ARGB image, which is then painted onto the
 * page through a Graphics2D shrunk by 1/`scale`. `fillImageInfo` runs lazily from both
 * `calculateWidth` and `draw`. Because of the `filled` flag it builds the metrics, width and image
 * only once per instance. When `disable` is set, the width is 0 and drawing does nothing.
 */
package com.prinodex.jview;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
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

public class UnicodeChunk extends Chunk {
  static Logger logger = Logger.getLogger(UnicodeChunk.class.getName());

  private BufferedImage img;
  /**
   * The oversampling factor: glyphs are rendered this many times larger than their page size, and
   * every pixel measure is divided by it to get page units.
   */
  private int scale = 8;
  /**
   * Set before the work starts, so later calls reuse the cached image and metrics.
   */
  boolean filled = false;
  boolean disable = false;
  /**
   * Written by every `getPageGraphics` call and read by `draw` to turn PDF coordinates, where y
   * grows upward, into Graphics2D coordinates, where y grows downward.
   */
  private float pageHeight;
  private FontMetrics fontMetrics;

  public UnicodeChunk(final String text) {
    super(text);
  }

  @Override
  protected float calculateHeight(final ContentByteWrapper cb) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'calculateHeight'");
    }
    // Contributes no height, whatever the text.
    return 0;
  }

  @Override
  protected float calculateWidth(final ContentByteWrapper cb) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'calculateWidth'");
    }
    if (disable) {
      return 0;
    }

    fillImageInfo(cb);

    return this.width;
  }

  @Override
  public void draw(final ContentByteWrapper cb, final float x, final float y) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'draw'");
    }
    if (disable) {
      return;
    }

    fillImageInfo(cb);

    Graphics2D pageGraphics = getPageGraphics(cb);

    int height = (int) fontMetrics.getMaxAscent();

    AffineTransform tx = new AffineTransform();

    // The steps apply in order: move to the flipped page position, shrink pixels to page units,
    // then lift the image by its ascent so that the baseline drawn at `maxAscent` lands on the
    // target point; an ascent of 80 pixels at scale 8 lifts it 10 units.
    tx.translate(x, pageHeight - y);
    tx.scale((float) 1 / scale, (float) 1 / scale);
    tx.translate(0, -height);

    pageGraphics.drawImage(img, tx, null);
  }

  private void fillImageInfo(final ContentByteWrapper cb) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'fillImageInfo'");
    }
    if (filled) {
      return;
    }
    filled = true;

    Font unicodeFont = getFont();

    Graphics2D pageGraphics = getPageGraphics(cb);

    fontMetrics = pageGraphics.getFontMetrics(unicodeFont);
    int maxDescent = (int) fontMetrics.getMaxDescent();
    int maxAscent = (int) fontMetrics.getMaxAscent();

    int imageHeight = maxAscent + maxDescent;

    Rectangle2D stringBounds = unicodeFont.getStringBounds(text, pageGraphics.getFontRenderContext());

    // Converted from pixels to page units; for example, bounds 160 pixels wide at scale 8 give a
    // width of 20.
    width = (float) stringBounds.getWidth() / scale;
    int iWidth = (int) (stringBounds.getWidth());

    fillImage(unicodeFont, maxAscent, imageHeight, iWidth);
  }

  private Graphics2D getPageGraphics(final ContentByteWrapper cb) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getPageGraphics'");
    }
    Document doc = cb.getPdfDocument();
    Rectangle rect = doc.getPageSize();
    float pageWidth = rect.getWidth();
    pageHeight = rect.getHeight();
    Graphics2D pageGraphics = cb.createGraphics(pageWidth, pageHeight);
    return pageGraphics;
  }

  private Font getFont() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getFont'");
    }
    Font unicodeFont = new Font("Dialog", Font.PLAIN, CmdFont._ht * scale);
    // The requested size is `CmdFont._ht` times `scale`, so the glyphs are rasterized at full
    // oversampled resolution.
    unicodeFont = Settings.instance().getChineseFont(CmdFont._ht * scale);
    return unicodeFont;
  }

  private void fillImage(final Font unicodeFont, final int maxAscent, final int imageHeight, final int width) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'fillImage'");
    }
    // The image is sized from the font's maximum ascent plus maximum descent, so every glyph fits
    // vertically, and its width is the truncated string width in pixels.
    img = new BufferedImage(width, imageHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = img.createGraphics();
    graphics.setColor(new Color(1, 1, 1));
    graphics.setBackground(new Color(128, 128, 128));
    graphics.setFont(unicodeFont);
    // The text is drawn on a baseline at `maxAscent`, so the tallest ascenders touch the top of
    // the image.
    graphics.drawString(text, 0, maxAscent);
    graphics.dispose();
  }
}
