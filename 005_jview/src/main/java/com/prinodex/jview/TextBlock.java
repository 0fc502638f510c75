/*
 * Lays out a horizontal row of chunks between a start and end x and draws them through one
 * ContentByteWrapper. Chunks are appended first and a justification is chosen. draw then sums the
 * chunk widths with getTextWidth, places the first chunk at the left edge, centred, or against the
 * right edge, and advances x by each chunk's width. A negative end x is replaced, once drawing is
 * done, by the x where the text finished.
 */
package com.prinodex.jview;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextBlock {
  static Logger logger = Logger.getLogger(TextBlock.class.getName());
  List<Chunk> chunks = new ArrayList<Chunk>();
  float startX;
  float startY;
  /**
   * A negative value marks an open right edge; draw overwrites it with the x after the last chunk.
   */
  float endX;
  float endY;

  private ContentByteWrapper cb;
  private Justification justification = Justification.LEFT;

  public enum Justification {
    LEFT, CENTER, RIGHT,
  }

  public TextBlock(final ContentByteWrapper cb, final float x, final float y, final float xEnd, final float yEnd) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'TextBlock'");
    }
    this.cb = cb;
    this.startX = x;
    this.startY = y;
    this.endX = xEnd;
    this.endY = yEnd;
  }

  public void addChunk(final Chunk chunk) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'addChunk'");
    }
    chunks.add(chunk);
  }

  public void setJustification(final Justification just) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'setJustification'");
    }
    this.justification = just;
  }

  public void addChunks(final List<Chunk> newChunks) {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'addChunks'");
    }
    chunks.addAll(newChunks);
  }

  public void draw() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'draw'");
    }
    float width = getTextWidth();
    float x;
    float y;

    x = startX;
    y = startY;

    switch (justification) {
    case CENTER:
      // Centres the text between the edges: startX 10, endX 110 and width 40 give x = (10 + 110 -
      // 40) / 2 = 40, leaving 30 on each side.
      x = (startX + endX - width) / 2;
      break;
    case LEFT:
      x = startX;
      break;
    case RIGHT:
      // Places the text so it ends exactly at endX.
      x = endX - width;
      break;
    }

    for (Chunk c : chunks) {
      c.draw(cb, x, y);
      // Each chunk starts where the previous one ended.
      x += c.getWidth(cb);
    }

    // Only runs after drawing, so a later getEndX returns the right edge of the drawn text.
    if (endX < 0) {
      endX = x;
    }
  }

  public float getTextWidth() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getTextWidth'");
    }
    float width = 0;
    for (Chunk c : chunks) {
      // An empty chunk list gives a width of 0.
      width += c.getWidth(cb);
    }
    return width;
  }

  public float getEndX() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getEndX'");
    }
    return endX;
  }

  public float getEndY() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getEndY'");
    }
    return endY;
  }

  public Justification getJustification() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getJustification'");
    }
    return justification;
  }

  public float getStartX() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getStartX'");
    }
    return startX;
  }

  public float getStartY() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'getStartY'");
    }
    return startY;
  }

  public void dispose() {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest("ENTERING 'dispose'");
    }
    // Delegates to the wrapper given at construction, which draw also uses.
    cb.dispose();
  }
}
