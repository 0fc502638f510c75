/*
 * Maps data coordinates onto pixel positions of a Graphics2D area and draws lines, bars and filled
 * rectangles there. Every setter that changes size, data bounds or the x window calls updateScale,
 * which derives the scale factors and horizontal window shift that the private offset helpers
 * apply. offsetX/offsetY move the whole plot on the canvas and invert flips the y direction.
 * graphLine, graphRectangle and getXAxisPoint use the window-shifted x mapping, while axisLine and
 * getYAxisPoint do not, so axes stay put when the window scrolls. getXAxisLocation runs the x
 * mapping backwards to turn a screen point into a data value.
 */
package com.prinodex.h4j;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class GraphRenderer {

    private Graphics2D g2;
    private int width;
    private int height;
    /**
     * When true, y is measured up from the bottom edge (offsetY + height), so larger values sit
     * higher on screen.
     */
    boolean invert;

    private int offsetX;
    private int offsetY;
    private double maxX = 1;
    private double maxY = 1;
    private double minX = 0;
    private double minY = 0;
    private boolean useWindowWidth = false;
    /**
     * Data width spread across the pixel width, but only used as the x range once setXWindowWidth
     * has set the flag.
     */
    private double windowWidthX = Double.MAX_VALUE ;
    /** smallest x value that should be visible on the scaled graph */
    private double windowStartX  = -Double.MAX_VALUE ; 

    private double scaleX;
    private double scaleY;
    /**
     * Pixel shift that brings max(minX, windowStartX) to the left edge at offsetX.
     */
    private int windowPixelOffsetX = 0;

    /**
     * @return the invert
     */
    public boolean isInvert() {
        return invert;
    }
    /**
     * @param invert the invert to set
     */
    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * Nothing here clears the flag, so after this call changes to minX or maxX no longer alter the
     * x scale, though minX still bounds the window start.
     */
    public void setXWindowWidth(double width) {
        windowWidthX = width;
        useWindowWidth = true;
        updateScale();
    }

    public void setXWindowStart(double start) {
        windowStartX = start;
        updateScale();
    }
    
    
    /**
     * Same start value updateScale uses for the shift; with the default start of -Double.MAX_VALUE
     * this is just minX.
     */
    public double getXDisplayStart() {
        return Math.max(windowStartX, minX);
    }
    
    public double getXDisplayWidth() {
        return rangeX;
    }
    
    /**
     * Leaves g2 null and the scales at zero, so setG2 and a size or bounds setter must run before
     * anything is drawn.
     */
    public GraphRenderer() {
    }

    public GraphRenderer(Graphics2D g2, int width, int height) {
        this.g2 = g2;
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateScale();
    }

    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
        updateScale();
    }
    /**
     * @return the offsetX
     */
    public int getOffsetX() {
        return offsetX;
    }
    /**
     * @param offsetX the offsetX to set
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
    /**
     * @return the offsetY
     */
    public int getOffsetY() {
        return offsetY;
    }
    /**
     * @param offsetY the offsetY to set
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
        updateScale();
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setMaxX(double range) {
        this.maxX = range;
        updateScale();
    }

    public void setMaxY(double range) {
        this.maxY = range;
        updateScale();
    }
    
    public double getMaxX() {
        return maxX;
    }
    
    public double getMaxY() {
        return maxY;
    }
    
    public void setMaxValues(double x, double y) {
        this.maxX = x;
        this.maxY = y;
        updateScale();
    }
    
    public void setMinValues(double x, double y) {
        // Double.MIN_VALUE is the smallest positive double, so this rejects only an exact zero of
        // either sign.
        if(Math.abs(x) < Double.MIN_VALUE) {
            String msg = "X value must be non-zero: " + x;
            throw new IllegalArgumentException(msg);
        } else if(Math.abs(y) < Double.MIN_VALUE) {
            String msg = "Y value must be non-zero: " + y;
            throw new IllegalArgumentException(msg);

        }
        this.minX = x;
        this.minY = y;
        updateScale();
    }

    /**
     * Example: width 400, minX 0, maxX 100 gives scaleX 4; with setXWindowWidth(50) and
     * setXWindowStart(20), scaleX becomes 8 and windowPixelOffsetX -160, so data x 25 lands at 200
     * - 160 = 40 plus offsetX.
     */
    private void updateScale() {
        double range = 0;
        if(useWindowWidth) {
            range = windowWidthX;
        } else {
            range = (maxX-minX);
        }
        rangeX = range;
        scaleX = width/range;
        windowPixelOffsetX = (int) -(Math.max(minX, windowStartX) * scaleX);
        // The y scale depends on maxY alone; minY is never read, so data y 0 always maps to the
        // baseline.
        scaleY = height/maxY;
    }

    public void graphLine(double x1, double y1, double x2, double y2) {
        g2.drawLine(xDataToScreenValue(x1), yDataToScreenValue(y1),
                    xDataToScreenValue(x2), yDataToScreenValue(y2));
    }

    public int xDataToScreenValue(double x1) {
        return dataOffsetX(x1*scaleX);
    }
    
    public int yDataToScreenValue(double y1) {
        return dataOffsetY(y1*scaleY);
    }
    
    /**
     * Uses offsetX rather than dataOffsetX, so axis lines ignore the x window shift.
     */
    public void axisLine(double x1, double y1, double x2, double y2) {
        g2.drawLine(offsetX(x1*scaleX), offsetY(y1*scaleY),
                    offsetX(x2*scaleX), offsetY(y2*scaleY));
    }

    public void graphVerticalBar(double x, double y) {
        graphLine(x, 0, x, y);
    }
    private double rangeX;

    /**
     * The top-left corner comes from y2 and the height is posY1 - posY2, which is positive when
     * invert is on and y2 is above y1.
     */
    public void graphRectangle(int x1, int y1, int x2, int y2) {


        int posX1 = dataOffsetX(x1*scaleX);
        int posY1 = dataOffsetY(y1*scaleY);
        
        int posX2 = dataOffsetX(x2*scaleX);
        int posY2 = dataOffsetY(y2*scaleY);
        
        int rectWidth = posX2 - posX1;
        int rectHeight = posY1 - posY2;
        
        g2.fillRect(posX1, posY2,
                    rectWidth, rectHeight);
    }
    
    public Point getYAxisPoint(double y) {
        return new Point(offsetX(0), yDataToScreenValue(y));
    }
    public Point getXAxisPoint(double x) {
        return new Point(xDataToScreenValue(x), offsetY(0));
    }
    
    /**
     * Converts the x position of a screen point to its x data value.
     */
    public double getXAxisLocation(Point pt) {
        // Inverse of xDataToScreenValue: screen 40 plus offsetX with shift -160 and scaleX 8 gives
        // (40 + 160) / 8 = 25; the forward int cast truncates, so a round trip can drift by under
        // one pixel's worth of data.
        double v= (pt.x-offsetX-windowPixelOffsetX);
        return (v)/scaleX;
    }
    
    public void setColor(Color c) {
        g2.setColor(c);
    }

    private int offsetX(double x) { return offsetX + (int)x; }
    private int dataOffsetX(double x) { return  windowPixelOffsetX + offsetX(x); }
    private int dataOffsetY(double y) { return  offsetY(y); }

    /**
     * Example: height 200, maxY 10 gives scaleY 20; y 5 becomes 100, drawn at offsetY + 100 when
     * inverted, and y 10 at offsetY, the top edge.
     */
    private int offsetY(double y) {
        if (invert)
            return offsetY + height - (int)y;
        else
            return offsetY + (int)y;
    }

    /**
     * @return the g2
     */
    public Graphics2D getG2() {
        return g2;
    }

    /**
     * @param g2 the g2 to set
     */
    public void setG2(Graphics2D g2) {
        this.g2 = g2;
    }
    /**
     * @return the minX
     */
    public double getMinX() {
        return minX;
    }
    /**
     * @param minX the minX to set
     */
    public void setMinX(double minX) {
        this.minX = minX;
        updateScale();
    }
    /**
     * @return the minY
     */
    public double getMinY() {
        return minY;
    }
    /**
     * @param minY the minY to set
     */
    public void setMinY(double minY) {
        // No rescale is needed here because updateScale never reads minY.
        this.minY = minY;
    }

}
