/*
 * Base for trend graphs that draw one counter slot of the trend buffers as a connected line; a
 * subclass passes the slot index and sets myGrid, whose colour and top value drawPlot then uses.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;

import java.awt.Color;

public abstract class TrendGraphStandardData extends TrendGraphBase {
    int cnt;

    public TrendGraphStandardData(Mdi _parent, TrendData _td, int _cnt) {
        super(_parent, _td);
        cnt = _cnt;
    }

    protected void drawPlot(DataDrawer g) {
        drawPlot(g, cnt, myGrid._color);
    }

    protected void drawPlot(DataDrawer _g, int dataIndex, Color color) {
        // Works on a copy so the origin shift and colour stay off the caller's drawer.
        DataDrawer g = _g.clone();
        g.moveScreenZeroPoint(-_begX, 0);
        double maxVal = maxY(myGrid);
        g.setColor(H4JFrame.isBW() ? Color.black : color);

        double lastX = 0, lastY = 0;
        int yPrev = 0;
        for (int ip = 0; ip < _trendData._bufCnt / 2; ip++) {
            TrendData.Buf b = _trendData.getBufAt(ip);
            int y = b._cnts[dataIndex];
            boolean isArt = H.isArt(y);
            // Artifact and negative samples repeat the previous value (0 before any), and other
            // samples are capped at the grid maximum; e.g. samples 5, art, 7 give heights 5, 5, 7,
            // and only the 5 to 7 segment is drawn.
            y = (int) (isArt || y < 0 ? yPrev : Math.min(y, maxVal));
            yPrev = y;
            double ptX = iBuf2x(ip);
            double ptY = y;

            if (isArt || ip == 0) { // пропускаем все точки до тех пор, пока не пошли первые нормальные точки.
                lastX = ptX;
                lastY = ptY;
            } else {
                g.drawLine(lastX, lastY, ptX, ptY);
                lastX = ptX;
                lastY = ptY;
            }
        }
    }
}
