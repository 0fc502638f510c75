/*
 * Lays out and draws one run of uniformly styled text into the shared PDF content stream
 * `JViewMain._contentByte`, and breaks it at a word boundary when it does not fit. `render`
 * derives a line height from the font's ascent, descent and the optional `line-height` style. It
 * draws only when the render context is in drawing mode, but it records height and width on every
 * call. `split` estimates a cut point in proportion to the available width, pushes the remainder
 * onto the drawing queue and returns the leading part.
 */
package com.prinodex.jview;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An Element that represents a chunk of continuous text that has only one styling (there are no inlines contained
 * within it).
 */
public class TextElement extends Element {
  static Logger logger = Logger.getLogger(TextElement.class.getName());

  /**
   * Never null; both constructors reject null before assigning it.
   */
  private String text;

  protected TextElement(final String text) {
    super();
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'TextElement'");
    }
    if (null == text) {
      throw new NullPointerException("Cannot have null text");
    }
    this.text = text;
  }

  /**
   * Copy constructor
   * 
   * @param textElement
   *          Element to copy data from
   * @param text
   *          Text for this TextElement, different to the text in <code>textElement</code>
   */
  public TextElement(final TextElement textElement, final String text) {
    // Copies the styling of the source element, so a split piece keeps the same look and carries
    // only new text.
    super(textElement);
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'TextElement'");
    }
    if (null == text) {
      throw new NullPointerException("Cannot have null text");
    }
    this.text = text;
  }

  @Override
  public void render(final RenderContext rc, final float x, final float y) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'render'");
    }

    BaseFont bfont = null;
    try {
      float fontSize = getFontSize();
      bfont = getFont();
      // Descent is measured below the baseline, so the next subtraction gives the full height from
      // the lowest descender to the highest ascender.
      float fontDescent = bfont.getFontDescriptor(BaseFont.DESCENT, fontSize);
      float fontAscent = bfont.getFontDescriptor(BaseFont.ASCENT, fontSize);
      float fontHeight = fontAscent - fontDescent;
      float lineHeight = getLineHeight(fontHeight);

      int alignment = getTextAlign();

      if (rc.isDrawing()) {
        JViewMain._contentByte.beginText();
        JViewMain._contentByte.setFontAndSize(bfont, fontSize);
        JViewMain._contentByte.setColorStroke(getColor());
        // 0 = left, 1 = center, 2 = right
        switch (alignment) {
        case 0:
          // `y` is the top of the line, so the baseline sits one line height lower and is then
          // shifted by the descent; for example, a line height of 12 and a descent of -2 put it at
          // y - 10.
          JViewMain._contentByte.showTextAligned(alignment, text, x, y - lineHeight - fontDescent, 0);
          break;
        case 1:
          // Centered text is anchored at the middle of the context's box rather than at `x`; for
          // example, xStart 50 and xEnd 250 give 150.
          float centerOfBoundingBox = rc.getXStart() + (rc.getXEnd() - rc.getXStart()) / 2;
          JViewMain._contentByte.showTextAligned(alignment, text, centerOfBoundingBox,
              y - lineHeight - fontDescent, 0);
          break;
        case 2:
          float rightEdgeOfBoundingBox = rc.getXEnd();
          JViewMain._contentByte.showTextAligned(alignment, text, rightEdgeOfBoundingBox,
              y - lineHeight - fontDescent, 0);
          break;
        }
        JViewMain._contentByte.endText();
      }

      // Size is recorded even when nothing is drawn, so a measuring pass can lay out lines before
      // the drawing pass.
      setHeight(lineHeight);
      float effectiveStringWidth = rc.getEffectiveStringWidth(text, true);
      setWidth(effectiveStringWidth);
    } catch (DocumentException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private float getLineHeight(final float fontHeight) {
    final String lineHeightValue = getStyle("line-height");

    // Without a `line-height` style the line is 1.2 times the font height; the style is a unitless
    // factor, so "1.5" with a font height of 10 gives 15, and a non-numeric value throws
    // NumberFormatException.
    final float lineHeight = fontHeight * 1.2f;
    if (lineHeightValue != null) {
      return Float.valueOf(lineHeightValue) * fontHeight;
    }
    return lineHeight;
  }

  @Override
  public void drawInternal(final RenderContext rc, final float x, final float y) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'drawInternal'");
    }
    render(rc, x, y);
  }

  @Override
  protected Element split(final RenderContext rc, final float availableWidth, final Deque<Element> drawingQueue) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'split'");
    }

    // The greedy first group makes the match end at the last whitespace run in the candidate, with
    // group 2 holding the word that would be cut.
    final Pattern trailingWordPattern = Pattern.compile("(.*)\\s+(\\S*)$");

    final float myWidth = getWidth(rc);
    // Assumes each character has roughly equal width; for example, 40 characters 200 wide with 100
    // available give a candidate of 20 characters, and fewer than 1 means no split.
    final int startChar = (int) (text.length() * availableWidth / myWidth);

    if (startChar < 1) {
      return null;
    }

    final String splitCandidate = text.substring(0, startChar);
    final Matcher m = trailingWordPattern.matcher(splitCandidate);
    // A candidate with no whitespace has no word boundary to break at.
    if (!m.find()) {
      return null;
    }
    final int cEnd = m.end(1);
    final int cNextStart = m.start(2);

    // For "hello big world" with the candidate "hello big wo", `cEnd` is 9 and `cNextStart` is 10,
    // so the remainder is "world", the head is "hello big", and the whitespace between them is
    // dropped.
    final String substring = text.substring(cNextStart);
    Element te = new TextElement(this, substring);
    te.setTag(getTag());
    // Pushed to the front of the queue so the remainder is laid out right after the returned head.
    drawingQueue.push(te);

    final String substring2 = text.substring(0, cEnd);
    te = new TextElement(this, substring2);
    te.setTag(getTag());

    return te;
  }

  @Override
  protected boolean isSplittable() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'isSplittable'");
    }

    return true;
  }

  @Override
  public boolean isBlock() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'isBlock'");
    }

    return false;
  }
}
