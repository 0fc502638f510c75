/*
 * Plots RR minimum-to-maximum bars for each trend buffer, then draws the AF line. Values are
 * scaled against maxY times 180. Artifact or out-of-range readings reuse the last accepted values.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;

import java.awt.Color;
import java.awt.Graphics;

public class TrendGraphRR extends TrendGraphBase {

	TrendGraphRR(Mdi parent, TrendData td) {
		super(parent, td);		
		myGrid = new Grid(3, 0, 1, 7, 10, "RR", TrendWindow.rrPlotColor());
	}

	protected void drawPlot(DataDrawer g) {
		drawRR(g, myGrid);
		drawAFLine(g);
	}

	void drawRR(DataDrawer dd, Grid gr) { // graph RR
		Graphics g = dd.getGraphics();
		int h = getHeight();
		int y0 = y0Pos(gr);
		int maxVal = maxY(gr) * 60 * 3;
		int bar = 2;
		dd.setColor(H4JFrame.isBW() ? Color.black : gr._color);
		int p1=0, p2=0;
		// The loop covers half of _bufCnt, and the last index is not drawn because it has no next
		// x.
		for (int ip = 0; ip < _trendData._bufCnt / 2; ip++) {
			TrendData.Buf buf = _trendData.getBufAt(ip);
			boolean isArt = H.isArtHr((int) buf._cnts[0]);
			int p3 = buf._rrMin;
			int p4 = buf._rrMax;
			// Artifact buffers draw nothing and leave p1 and p2 unchanged.
			if (isArt) {
				p3 = p1;
				p4 = p2;
			} else {
				// An out-of-range reading falls back to the previous accepted value, which starts
				// at 0.
				if (p3 < 0 || p3 > maxVal)
					p3 = p1;
				if (p4 < 0 || p4 > maxVal)
					p4 = p2;
				p1 = p3;
				p2 = p4;
				if (ip < _trendData._bufCnt / 2 - 1) {
					int y1 = y0 - h * p3 / maxVal;
					// When the minimum equals the maximum, bar - 1 adds one pixel so that a flat
					// range stays visible.
					int y2 = y0 - h * p4 / maxVal
							+ (p3 == p4 ? bar - 1 : 0);
					int x1 = iBuf2x(ip);
					int x2 = iBuf2x(ip + 1);
					// The loop fills every column from x1 up to x2 and draws at least one column,
					// even when x2 is not past x1.
					do {
						 y1 = y0 - h * p3 / maxVal;
						 y2 = y0 - h * p4 / maxVal
								+ (p3 == p4 ? bar - 1 : 0);
						g.drawLine(x1, y1, x1, y2);
					} while (++x1 < x2);
				}
			}
		}
	}
}
