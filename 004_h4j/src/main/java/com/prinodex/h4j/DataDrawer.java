/*
 * Maps data coordinates onto the pixels of a Graphics2D with the y axis pointing up, and draws
 * lines and strings there. The data ranges, pixel size and screen offset feed updateTransform,
 * which rebuilds one AffineTransform after every setter. Drawing methods push points through that
 * transform. Its inverse, cached until the next rebuild, converts pixel distances and font metrics
 * back into data units. Colour, paint, stroke and font calls pass straight to the wrapped
 * Graphics2D, which a clone shares.
 */
package com.prinodex.h4j;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * A class for drawing with scalable data coordinates
 */
public class DataDrawer {
      private int height;
      private int width;
      private Graphics2D g2;
      AffineTransform transform;
      private double minY, maxY, minX, maxX;
      private int screenZeroY;
      private int screenZeroX;
      /**
       * Lazily built inverse of transform; updateTransform resets it to null so it never lags
       * behind.
       */
      private transient AffineTransform invertedTransform = null;

      public DataDrawer(Graphics2D g2, Component c) {
       this(g2, c.getWidth(), c.getHeight());
      }
      /**
       * The ranges start as 0 to width and 0 to height, so one data unit is one pixel with y
       * flipped.
       */
      public DataDrawer(Graphics2D g2, int width, int height) {
         this.g2 = g2;
         this.width = width;
         this.maxX= width;
         this.height = height;
         this.maxY = height;
         this.updateTransform();
      }
      private DataDrawer(){

      }
      public void setXRange(double start, double end) {
         this.maxX=end;
         this.minX=start;
         this.updateTransform();
      }
      public void setYRange(double start, double end) {
         this.maxY=end;
         this.minY=start;
         this.updateTransform();
      }
      /**
       * Resulting mapping: screen x = screenZeroX + scaleX * (x - minX) and screen y = height -
       * (screenZeroY + scaleY * (y - minY)). For example, height 200, y range 0 to 100 and zero
       * offset put data y 25 at pixel row 150. The offsets act in the flipped frame, so a positive
       * screenZeroY moves the plot up.
       */
      private void updateTransform() {
         double yRange = maxY-minY;
         double xRange = maxX-minX;
         double scaleX = width / xRange;
         double scaleY = height / yRange;

         // An empty range would give an infinite scale, so the scale falls back to 1.
         if(xRange == 0) { scaleX = 1; }
         if(yRange == 0) { scaleY = 1; }

         transform = AffineTransform.getTranslateInstance(0, height);
         transform.scale(1,-1);   // invert y values
         transform.translate(screenZeroX, screenZeroY);
         transform.scale(scaleX, scaleY);// scale to view size
         transform.translate(-minX,-minY); // scale to data size
         invertedTransform = null;
      }
      public void moveScreenZeroPoint(int x, int y) {
         // Shifts accumulate, whereas setScreenZeroPoint replaces them.
         screenZeroX+=x;
         screenZeroY+=y;
         this.updateTransform();

      }
      public void setScreenZeroPoint(int x, int y) {
         screenZeroX=x;
         screenZeroY=y;
         this.updateTransform();
      }
      

      public void drawLine(double x0, double y0, double x1, double y1) {
         Point2D start = transform(x0,y0);
         Point2D end = transform(x1,y1);
         // Subtracting one pixel puts minY, which maps to row height, on the last visible row,
         // height - 1.
         g2.drawLine((int)start.getX(),(int)start.getY()-1,(int)end.getX(),(int)end.getY()-1);
      }
      private Point2D transform(double x0, double y0) {
         Point2D start = new Point2D.Double(x0,y0);
         transform.transform(start, start);
         return start;
      }
      /**
       * transform screen coordinate x0,y0 into data coordinates
       */
      public Point2D inverseTransform(double x0, double y0) {
         // A zero scale, as with zero width or height, makes the transform non-invertible, and the
         // origin is returned instead.
         try {
            Point2D start = new Point2D.Double(x0,y0);
            transform.inverseTransform(start, start);
            return start;
         } catch (NoninvertibleTransformException e) {
            return new Point2D.Double();
         }
      }
      public Color getBackground() {
         return g2.getBackground();
      }
      public Color getColor() {
         return g2.getColor();
      }
      public Paint getPaint() {
         return g2.getPaint();
      }
      public void setPaint(Paint paint) {
         g2.setPaint(paint);
      }
      public void setPaintMode() {
         this.g2.setPaintMode();
         }
      public void setStroke(Stroke s) {
         this.g2.setStroke(s);
         }
      public void setXORMode(Color c1) {
         this.g2.setXORMode(c1);
         }

      public void setColor(Color c) {
         this.g2.setColor(c);
         }
      public Graphics2D getGraphics() {
         return g2;
         }
      /**
       * The copy draws on the same Graphics2D; its transform is a separate copy, and its inverse
       * cache starts empty.
       */
      public DataDrawer clone() {
         DataDrawer dd = new DataDrawer();
         dd.height = height;
         dd.width = width;
         dd.g2 = g2;
         dd.maxY = maxY;
         dd.minY = minY;
         dd.maxX = maxX;
         dd.minX = minX;
         dd.screenZeroX = screenZeroX ;
         dd.screenZeroY = screenZeroY;
         dd.transform = (AffineTransform) this.transform.clone();
         return dd;
      }
      public void setFont(Font font) {
         g2.setFont(font);
      }
      public void drawString(String str, double x, double y) {
         Point2D p = transform(x,y);
         g2.drawString(str, (int)p.getX(), (int)p.getY());
      }

      public double getMinY() {
         return minY;
      }
      public double getMaxY() {
         return maxY;
      }
      public AffineTransform getTransform() {
         // Returns a copy, so callers can alter it without affecting this drawer.
         return (AffineTransform) transform.clone();
      }
      /**
       * converts height of fonts to height in data units.
       * This gives the apparent height, not the height in pixels
       */
      public double lineHeight() {
         int lineHeight = g2.getFontMetrics().getHeight();
         // Because y is flipped, the result has the opposite sign to the pixel count: at 2 pixels
         // per unit, a 12-pixel line gives -6.
         return pixelsToY(lineHeight);
      }
      public double pixelsToY(int pixels) {
         AffineTransform tx = getInvertedTransform();
         // deltaTransform ignores translations, so only scale and flip act on the distance;
         // pixelsToX likewise turns 10 pixels at 2 pixels per unit into 5.
         double y = tx.deltaTransform(new Point2D.Double(0,pixels), null).getY();
         return y;
      }

   private AffineTransform getInvertedTransform()   {
      if(invertedTransform != null) {
         return invertedTransform;
      }
      
      // Inverts a copy, so the forward transform stays unchanged.
      AffineTransform tx = getTransform();
      try {
         tx.invert();
      } catch (NoninvertibleTransformException e) {
         e.printStackTrace();
      }
      invertedTransform = tx;
      return invertedTransform;
   }
      public double pixelsToX(int pixels) {
         AffineTransform tx = getInvertedTransform();
         double x = tx.deltaTransform(new Point2D.Double(pixels,0), null).getX();
         return x;
      }
      public double stringWidth(String s) {
         int stringWidth = g2.getFontMetrics().stringWidth(s);
         return pixelsToX(stringWidth);
      }
      public Stroke getStroke() {
         return g2.getStroke();
         }
      public double getMinX() {
         return minX;
      }
      public double getMaxX() {
         return maxX;
      }
      public int getScreenZeroY() {
         return screenZeroY;
      }
      public int getScreenZeroX() {
         return screenZeroX;
      }
      public Point getZeroLocation() {
         return new Point(screenZeroX,screenZeroY);
      }
      public int getHeight() {
         return height;
      }
      public void setHeight(int height) {
         // The data ranges are kept, so resizing only changes the scale.
         this.height = height;
         this.updateTransform();
      }
      public int getWidth() {
         return width;
      }
      public void setWidth(int width) {
         this.width = width;
         this.updateTransform();
      }
}
