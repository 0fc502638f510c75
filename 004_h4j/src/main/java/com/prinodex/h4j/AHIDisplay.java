/*
 * A Swing component draws an AHI scale as coloured bands (green to 5, yellow to 15, red to 30)
 * with tick numbers and band labels, plus a marker at the current AHI. It observes the ApneaData
 * it is given and repaints on each notification, and every paint reads the background colour from
 * info and the AHI from data.
 */
package com.prinodex.h4j;

import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

public class AHIDisplay extends JComponent implements Observer {

	GraphInfo info = new GraphInfo();
	
	public GraphInfo getInfo() {
		return info;
	}

	public void setInfo(GraphInfo info) {
		this.info = info;
	}

	public double getAhiValue() {
		return data.getAhi();
	}

	/**
	 * Each band runs from the previous region's max to its own max, so regions must be added in
	 * ascending max order.
	 */
	class Region{
		public Region(Color color, Symbol sym, int max) {
			super();
			this.color = color;
			this.label = sym;
			this.max = max;
		}

		Color color;
		Symbol label;
		int max;
		public String getLabel() {
			return label.getText();
		}
	}

	
	float margin = .10f;
	int start = 0;
	List<Region> regions;

	/**
	 * The largest region max, which sets how many scale units the drawn width is divided into.
	 */
	private int max = 0;
	
	private float ahiWidth = .01f;

	private ApneaData data;
	
	public AHIDisplay(ApneaData data) {
		super();

		this.data = data;
		
		regions = new ArrayList<Region>();
		
        regions.add(new Region(Color.green, Symbol.apnea_noOSA, 5));
        regions.add(new Region(Color.yellow, Symbol.apnea_possibleOSA,15));
        regions.add(new Region(Color.red,  Symbol.apnea_highProbabilityOSA,30));
		
		this.setPreferredSize(new Dimension(800,100));
		
		// Registering here means any notification from data triggers update and so a repaint.
		data.addObserver(this);
		
		computeMax();
	}
        
	private void computeMax() {
		for (Region r : regions) {
			max = Math.max(max, r.max);
		}
	}


	@Override 
	public void paint(Graphics g)
	{
		//paint background
		Dimension me = this.getSize();
		
		Graphics2D g2 = (Graphics2D) g;

		g2.setBackground(info.backgroundColor);
		g2.clearRect(0,0, this.getWidth(), this.getHeight());

		//work out size of item to be drawn in
		
		int width = (int)((me.width * (1f-(2 * margin))));
		int height = (int)(me.height * (1f - (2 * margin))); 
		

		
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight() + fm.getLeading();
		
		// Integer division leaves a remainder unused: at 800 px wide, width is 640 and with max 30
		// each unit is 21 px, so the scale spans 630 px.
		int divisionWidth = width/max;
		
		int x = (int) (me.width * margin);
		int y = (me.height/2) - lineHeight;
			
		int last = start;
		int startOfNext = x;
		
		
		
		for (Region r: regions) {
			g.setColor(r.color);
			
			// A band starts where the previous one ended, because last holds the previous region's
			// max.
			int startX = x + ((last) * divisionWidth);
			int rectWidth = ((r.max-last) * (divisionWidth));
			int endX = startX + rectWidth; 
				
			g.fillRect(startX,
					   y - (2*lineHeight),
					   rectWidth,
					   (4*lineHeight));
			
			g.setColor(Color.black);
			
			
			//scale numbers
			for (int i = last; i <= r.max; i++) {

				String str = Integer.toString(i);
				int strWidth = fm.stringWidth(str);
				
				g.drawString(str, x + (i*divisionWidth) - (strWidth/2), (int)(y + (1.5 * lineHeight)));
			}
			
			int strWidth = fm.stringWidth(r.getLabel());
						
			g.drawString(r.getLabel(),
					startX + (rectWidth/2) - (strWidth/2) ,
					(y - (lineHeight/2)));
			
			startOfNext = startOfNext + (r.max * divisionWidth);
			
			last = r.max;
		}
		

		
		
		//we now paint the actual ahi measure
		//based on colour of section, draw a pink vertical
		//bar

		g.setColor(Color.black);
		g.drawLine(x,y,x+(divisionWidth * max),y);
		
		//only display AHI value if AHI has been calculated
		if (isAHIValid()) {
			double ahiValue = getAhiValue();
			if (!Double.isNaN(ahiValue)) {
			
				// XOR mode makes the marker stand out against whichever band colour lies beneath
				// it.
				g.setXORMode(Color.pink);
			
				// An AHI of 10 with 21 px units lands 210 px right of x, and values above 30 fall
				// past the red band.
				int ahiLocation = (int)(ahiValue * divisionWidth); 
				int ahiMarkerWidth = (int)(width * ahiWidth);
			
				g.fillRect(x + ahiLocation - (ahiMarkerWidth/2), y, (ahiMarkerWidth), (2*lineHeight));
			}
		}
		
	}

	private boolean isAHIValid() {
		return data.isAHIUpToDate();
	}

	@Override
	public void update(Observable o, Object arg) {
		// This only schedules a repaint, so paint later reads fresh values from data.
		repaint();
		
	}


}
