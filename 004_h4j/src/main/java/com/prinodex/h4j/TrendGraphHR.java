/*
 * Draws the heart-rate trend graph by reusing the standard data drawing and adding two optional
 * layers. When the oximeter reports heart rate, drawText adds a vertical oximeter heart-rate label
 * and drawPlot overlays data index 8 in the oximeter heart-rate colour. The AF line is drawn last,
 * and only when the three-argument constructor asked for it.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class TrendGraphHR extends TrendGraphStandardData {

	/**
	 * Read once as each graph is built, so a later change to the oximeter heart-rate setting is
	 * not seen by an existing graph.
	 */
	boolean hasOxiHR = Oxi.instance.isHr();

	private boolean drawAFLine;

	TrendGraphHR(Mdi parent, TrendData td) {
		super(parent, td, 0);
		String label = "HRarr";
		myGrid = new Grid(6, 0, 50, 19, 19, label, TrendWindow.hrPlotColor());
	}
	
	TrendGraphHR(Mdi parent, TrendData td, String label) {
		super(parent, td, 0);
		myGrid = new Grid(6, 0, 50, 19, 19, label, TrendWindow.hrPlotColor());
	}
	
	public TrendGraphHR(Mdi parent, TrendData td, boolean drawAFLine) {
		this(parent, td);
		this.drawAFLine = drawAFLine;
	}



	@Override
	protected void drawText(DataDrawer g2) {
		super.drawText(g2);		
		if (hasOxiHR ) {
			Graphics g = g2.getGraphics();
			Graphics2D g2d = (Graphics2D) g;
			g.setColor(TrendWindow.oxiHrColor());
			g.setFont(E.FontSideSmall);
			FontMetrics f = g.getFontMetrics();
			String text = Symbol.ensureSymbol("Trend.OxiHR").getText();
			// The label's pixel width is passed to drawVert as its y position.
			int yPos = f.stringWidth(text);
			float x = S.labelWidth(2);
			drawVert(g2d, text, yPos, x);
		}

	}
	protected void drawPlot(DataDrawer g) {
		super.drawPlot(g);
		if (hasOxiHR ) {
			// Drawn after the base plot so the oximeter trace lies on top of it.
			drawPlot(g, 8, TrendWindow.oxiHrColor());
		}
		if (drawAFLine)
			drawAFLine(g);
	}
}
