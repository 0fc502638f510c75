/*
 * Draws the ST trend for one channel. drawPlot draws three layers in order: the ST value bars, the
 * baseline polyline and the event marks. Each layer draws through its own clone of the drawer,
 * shifted left by _begX. The bars and the baseline take their x from iBuf2x and scale raw counts
 * by eight per grid unit.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Color;
import java.awt.Graphics;

public class TrendGraphST extends TrendGraphBase {
    private int channel;

    public TrendGraphST(Mdi _parent, TrendData _td, int _channel) {
        super(_parent, _td);
        channel = _channel;
        // The label is one-based, so channel 0 is shown as St1.
        myGrid = new Grid(9, -4, 1, 43, 17, "St" + (channel + 1), TrendWindow.st1Color());
    }

    protected void drawPlot(DataDrawer g) {
        drawSt(g, channel, myGrid);
        drawStBase(g, channel, myGrid);
        drawStEvents(g, channel, myGrid);
    }



    void drawSt(DataDrawer _g, int iChan, Grid _grCur) {
        DataDrawer g = _g.clone();
        g.moveScreenZeroPoint(-_begX, 0);

        Grid gr = _grCur;
        // Limits are in raw counts at eight per grid unit, so _y0Val -4 gives minVal -32, and
        // maxVal lies maxY(gr)*8 counts above that.
        int minVal = gr._y0Val * 8;
        int maxVal = maxY(gr) * 8 + minVal;

        double countsPerGridUnit = 8d;

        TrendData.Buf b;
        // Pass 0 draws each value pair as a vertical bar. Pass 1 then draws over it a short
        // two-pixel-wide tick at val1 in the second colour.
        for (int loop = 0; loop < 2; loop++) {
            if (H4JFrame.isBW()) {
                g.setColor(Color.black);
            } else {
                g.setColor(loop == 0 ? gr._color : TrendWindow.st2Color());
            }
            // Each buffer holds two value pairs per channel, so ip/2 selects the buffer and ip%2
            // picks the pair at indices 0-1 or 2-3, both drawn at the same x.
            for (int ip = 0; ip < _trendData._bufCnt; ip++) {
                b = _trendData.getBufAt(ip / 2);
                int val1 = b._st[iChan][(ip % 2) * 2];
                int val2 = b._st[iChan][(ip % 2) * 2 + 1];
                // A sample counts as an artifact if the hour flag in _cnts[0] or either value is
                // flagged, and artifact samples are skipped when drawing.
                boolean isArt = H.isArtHr(b._cnts[0]) || H.isArt(val1) || H.isArt(val2);
                if (isArt) {
                    val1 = maxVal;
                    val2 = maxVal - 1;
                } else {
                    if (loop == 1) {
                        // The second end moves one count from val1 toward val2, so val1 10 and
                        // val2 30 give 11, and the tick spans 1.25 to 1.375 grid units.
                        val2 = (val2 > val1 ? val1 + 1 : val1 - 1);
                    }
                    val1 = Math.max(minVal, Math.min(val1, maxVal));
                    val2 = Math.max(minVal, Math.min(val2, maxVal));
                }
                if (!isArt) {
                    int xpos = iBuf2x(ip / 2);
                    double y1 = val1 / countsPerGridUnit;
                    double y2 = val2 / countsPerGridUnit;
                    g.drawLine(xpos, y1, xpos, y2);
                    if (loop == 1) {
                        g.drawLine(xpos + 1, y1, xpos + 1, y2);
                    }
                }
            }
        }
    }



    void drawStBase(DataDrawer _g, int iChan, Grid _grCur) {
        DataDrawer g = _g.clone();
        g.moveScreenZeroPoint(-_begX, 0);
        Graphics gr = g.getGraphics();
        Grid gr1 = _grCur;
        int y0 = y0Pos(gr1);
        int minVal = gr1._y0Val * 8;
        int maxVal = maxY(gr1) * 8 + minVal;

        double countsPerGridUnit = 8d;

        TrendData.Buf b;

        gr.setColor(TrendWindow.stBaseLineColor());
        moveTo(_begX, y0);
        int lastX = 0;
        double lastY = 0;
        int yPrev = 0;
        for (int ip = 0; ip < _trendData._bufCnt / 2; ip++) {
            b = _trendData.getBufAt(ip);
            // The baseline for channel iChan is read from _cnts starting at offset 5.
            int y = b._cnts[5 + iChan];
            boolean isArt = H.isArt(y) || H.isArt(b._cnts[0]);
            // An artifact point repeats the last accepted level, which is 0 before any, so after a
            // gap the line restarts from that held level.
            y = isArt ? yPrev : S.range(minVal, maxVal, y);
            yPrev = y;
            int ptX = iBuf2x(ip);
            double ptY = y / countsPerGridUnit;
            if (isArt || ip == 0) { // пропускаем все точки до тех пор, пока не пошли первые нормальные точки.
                lastX = ptX;
                lastY = ptY;
            } else {
                // A segment is drawn only when it ends on a normal point after the first, so no
                // segment leads into an artifact point.
                g.drawLine(lastX, lastY, ptX, ptY);
                lastX = ptX;
                lastY = ptY;
            }
        }
    }

    void drawStEvents(DataDrawer _g, int iChan, Grid _grCur) {
        DataDrawer g = _g.clone();
        g.moveScreenZeroPoint(-_begX, 0);

        if (STevent.t.recordCount() < 1) {
            return;
        }

        // Event lines sit 2% above the top of the plot's y range.
        double y0 = g.getMaxY() * 1.02;
        STevent.R r = STevent.t.r();
        g.setColor(TrendWindow.stEventColor());
        int iRec = 0;
        // Records are walked from index 0 until get returns non-zero, and each record is read
        // through r.
        while (STevent.t.get(iRec) == 0) {
            if (r._channel == iChan) {
                int beg = Off.tenths(r.getOnset());
                int end = Off.tenths(r.getEnd());

                // Keeps events that start inside the window, end inside it, or span all of it.
                if ((beg >= _trendData.getBeg()._v && beg <= _trendData.getEnd()._v) || (end >= _trendData.getBeg()._v && end <= _trendData.getEnd()._v) || (beg < _trendData.getBeg()._v && end > _trendData.getEnd()._v)) {
                    beg = Math.max(0, beg - _trendData.getBeg()._v);
                    end = Math.min(_trendData.getEnd()._v, end - _trendData.getBeg()._v);
                    // Offsets from the window start are divided by _timeUnit with integer
                    // division, so a window start of 1000, an onset of 1200 and a unit of 10 give
                    // xPos(20).
                    int x0 = xPos(beg / _trendData._timeUnit);
                    int x1 = xPos(end / _trendData._timeUnit);

                    g.drawLine(x0, y0, x1, y0);
                }
            }
            iRec++;
        }
    }
}
