/*
 * Trend graph that draws only the common frame and a time axis; its drawPlot is empty, so no data
 * curve is drawn.
 */
package com.prinodex.h4j;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class TrendGraphTime extends TrendGraphBase {

    TrendGraphTime(Mdi parent, TrendData td) {
        super(parent, td);
        myGrid = new Grid(6, 0, 50, 19, 19, "HRarr", TrendWindow.hrPlotColor());
    }

    protected void draw(DataDrawer g) {
        drawCommon(g);
        drawTime(g);
    }

    protected void drawPlot(DataDrawer g) {
    }

    void drawTime(DataDrawer g) {
        Graphics gr = g.getGraphics();
        gr.setFont(E.FontRR);
        // The axis covers buffer values from first to last inclusive, over x from _begX to the
        // last buffer's position; the final flag is true for trends of 180 minutes or less.
        new DrawTime(getWidth(), (Graphics2D) gr, E.FontRR, TrendWindow.textColor(), TrendWindow.textColor(), _trendData.getBeg()._v, _trendData.getEnd()._v - _trendData.getBeg()._v + 1, _begX, xPos(_trendData._bufCnt - 1), gr.getFontMetrics().getHeight() * 100 / 35, true, _trendData.mins() <= 180);
    }

    public Dimension getPreferredSize() {
        return new Dimension(10000, 3000);
    }
}
