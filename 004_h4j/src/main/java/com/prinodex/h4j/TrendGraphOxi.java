/*
 * Draws the oximeter saturation trend against a fixed event threshold from Oxi.instance. drawGrids
 * adds a horizontal threshold line with its value as a label. drawPlot maps the visible time span
 * onto oximeter records and draws one vertical min-to-max bar per record. Each bar is coloured by
 * where it lies relative to the threshold.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Color;

public class TrendGraphOxi extends TrendGraphStandardData {
	TrendGraphOxi( Mdi parent, TrendData td) {
		super(parent, td, 0);
		myGrid = new Grid(7, 40, 10, 75, 23, "Oxi", TrendWindow.oxiColor());
	}

	protected void drawGrids(DataDrawer gd) {
		super.drawGrids(gd);
		// The threshold line runs from x 0 to the x of the last buffer.
		int lastX = xPos(_trendData._bufCnt - 1);
		int event = Oxi.instance.event();
		String buf = Format.sprintf("%3d", new Parameters()
				.add(event));
		gd.drawLine(0, event, lastX,
				event);
		gd.setFont(E.Font10);

		gd.setColor(TrendWindow.oxiEventColor());
		// Thresholds that are multiples of five get a smaller left offset: an event of 90 uses 2.5
		// label widths, while 88 uses 4.0.
		int xPos = (event % 5 == 0) ? S.labelWidth(2.5) : S.labelWidth(4.0);
		gd.drawString(buf, -xPos, event + th2(gd));
	}
	
	
	protected void drawPlot(DataDrawer gd) {
			Grid gr = myGrid;
			int event = Oxi.instance.event();
			// Desaturation marks are single points placed 1% above the top of the plot.
			double desatY = gd.getMaxY() * 1.01;
			int nSamps = _trendData.getEnd()._v - _trendData.getBeg()._v;
			// The start offset in minutes is multiplied by 60/6, so a start at minute 3 gives
			// record index 30.
			int index = (_trendData.getBeg()._v / Off.M1._v) * 60 / 6;
			int nMax = Off.hours(_trendData.hours()) / Oxi.OffPerRec;
			// nRecs is limited both by the records left after index and by the window's sample
			// span divided by OffPerRec.
			int nRecs = Math.min(Oxi.instance.recordCount() - index, nSamps
					/ Oxi.OffPerRec);
			Oxi.Record r = Oxi.instance.r();
			// The loop also stops at the first record for which get does not return 0.
			for (int iRec = 0; iRec < nRecs
			&& Oxi.instance.get(index + iRec) == 0; iRec++) {
				// x is scaled against nMax, the record count for the whole hour span, so a short
				// recording fills only part of the width.
				int x = iRec * _adjustedWindowWidth / nMax;
				short rMin = r.getMin();
				short rMax = r.getMax();
				if (r.isDesat()) {
					gd.setColor(TrendWindow.oxiEventColor());
					gd.drawLine(x, desatY, x, desatY);
				}
				// Artifact records draw nothing except a possible desaturation mark.
				if (!r.isArt()) {
					if (r.isBadPulse()) {
						gd.setColor(Morph.Artifact.color());
						gd.drawLine(x, rMin, x, rMax);
					} else if (rMin < event && rMax < event || rMin > event && rMax > event) {
						if (H4JFrame.isBW())
							gd.setColor( Color.black );
						else if (rMin < event)
							gd.setColor(TrendWindow.oxiEventColor());
						else
							gd.setColor(gr._color);
						gd.drawLine(x, rMin, x, rMax);
					} else {
						if (H4JFrame.isBW())
							gd.setColor( Color.black );
						else
							gd.setColor(gr._color);
						gd.drawLine(x, rMax, x, event);
						gd.setColor(TrendWindow.oxiEventColor());
						gd.drawLine(x, event, x, rMin);
					}

				}
			}
		}
}
