package com.prinodex.h4j;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public abstract class NewGraph extends JPanel implements ComponentListener 
{
	// Basic graph fields
	String label = null;
	GraphInfo info = new GraphInfo();
	private GraphRenderer gr;
	

	// events
	private boolean grAutosize;
	public void autoresize() { grAutosize = true; repaint(); }

	// Constructors
	public NewGraph() {
		gr = new GraphRenderer();
		gr.setInvert(true);
		addComponentListener(this);
		repaint();
	}

	public void setRange(int x,int y)
	{
		gr.setMaxValues(x, y);
	}
	public void setWindowWidth(double v){gr.setXWindowWidth(v);repaint();};
	public void setWindowStart(double v){gr.setXWindowStart(v);repaint();};
	

	public NewGraph(String string) {
		this();
		label = string;
	}

	public final void paint(Graphics g) 
	{
		try 
		{
			Graphics2D g2= (Graphics2D) g;
			
			
			g2.setBackground(info.backgroundColor);
			g2.clearRect(0, 0, getWidth(), getHeight());
			
			if(grAutosize) {
				autosizeGr(g2);
				grAutosize = false;
			}
			gr.setG2(g2);
			drawSelectionUnderlay(g2,gr);
			drawGraphLabel(g2);
			
			double displayMinX = gr.getXDisplayStart();
			double displayMaxX = gr.getXDisplayWidth()+displayMinX;
			
			if(info.dispayAxes) {
				drawAxes(gr, displayMinX, displayMaxX);
				drawAxisLabels(g2, gr, displayMinX, displayMaxX);
			}
			
			drawData(g2,gr, displayMinX, displayMaxX);
			drawSelectionOverlay(g2,gr);
			drawGraphDecoration(g2,gr);

		} catch(Throwable e) { throw(e); }
	}
	
	 protected void drawGraphDecoration(Graphics2D g2,GraphRenderer gr) {
		
	}

	protected void drawData(Graphics2D graphics2, GraphRenderer renderer, double fromX, double toX)
	{
		
	}

	public int getFirstSelected() {
		if(selectionStartValue == null) return -1;
		return (int) selectionStartValue.doubleValue();
	}
	public int getLastSelected() {
		if(selectionEndValue == null) return -1;
		return (int) selectionEndValue.doubleValue();
		
	}

	Point selectionStartPoint = null;
	Point selectionEndPoint = null;
	Double selectionStartValue = null;
	Double selectionEndValue = null;
	
	protected void drawSelectionUnderlay(Graphics2D g2,GraphRenderer gr) {
		
		if(selectionStartValue == null || selectionEndValue == null) return;
		
		double startValue = selectionStartValue;
		double endValue = selectionEndValue;
		if(startValue > endValue) {
			startValue = selectionEndValue;
			endValue = selectionStartValue;
		}

		g2.setColor(info.dragColor);
		if(startValue < 0) startValue = 0;
		Point startX = gr.getXAxisPoint(startValue);
		Point endX = gr.getXAxisPoint(endValue);
		
		int width = endX.x-startX.x;
		int offsetY = gr.getOffsetY();

		g2.fillRect(startX.x, offsetY, width, gr.getHeight());
		
		g2.setPaintMode();

	}
	protected void drawSelectionOverlay(Graphics2D g2,GraphRenderer gr) {
		
		// show the segments values if they are not null, and show segment values is desired
		if(! info.showSelectionValues) return;
		if(selectionStartValue == null || selectionEndValue == null) return;
		
		double selectionStart = selectionStartValue;
		double selectionEnd = selectionEndValue;
		if(selectionStart > selectionEnd) {
			selectionStart = selectionEndValue;
			selectionEnd = selectionStartValue;
		}

		g2.setColor(info.dragColor);
		if(selectionStart < 0) selectionStart = 0;
		
		double maxX = gr.getMaxX();
		if(selectionEnd > maxX) selectionEnd = maxX;
		
		Point startX = gr.getXAxisPoint(selectionStart);
		Point endX = gr.getXAxisPoint(selectionEnd);
		
		//-- draw the segment values
		g2.setPaintMode();
		g2.setColor(info.textColor);
		
		FontMetrics fm = g2.getFontMetrics();
		int height = fm.getHeight();
		int centerOfGraph = gr.yDataToScreenValue(.5);
		int textLocation = centerOfGraph - height/2;
		
		String startLabel = getXValueLabel(selectionStart);
		String endLabel = getXValueLabel(selectionEnd);
		
		g2.drawString(startLabel, startX.x - fm.stringWidth(startLabel)/2, textLocation);
		g2.drawString(endLabel, endX.x - fm.stringWidth(endLabel)/2, textLocation-height);
		
	}
	/**
	 * Auto resize the graph renderer
	 * @param g2
	 */
	private void autosizeGr(Graphics2D g2) {
		int width = getGraphWidth();
				
		int height = getHeight();
		
		if(info.axisEndLocation > 0) {
			width = info.axisEndLocation;
		} 

		// flexible position of y-axis label
		FontMetrics titleFM = g2.getFontMetrics(info.TitleFont);
		FontMetrics labelFm = g2.getFontMetrics();
		String yLabelMax = getYValueLabel(gr.getMaxY());
		int stringWidthYLabel = labelFm.stringWidth(yLabelMax);
		
		int xOffset = (int) (titleFM.getHeight()*1.4) + titleFM.getLeading() + stringWidthYLabel;
		
		// flexible width of x-axis label
		String xLabelMax = getXValueLabel(gr.getMaxX());
		int stringWidthXLabel = labelFm.stringWidth(xLabelMax);
		
		
		int xWidth = width-xOffset;
		if (info.axisEndLocation > 0) {
			xWidth += stringWidthXLabel;
		}
		
		int yOffset = labelFm.getMaxAscent();
		int labelHeight = labelFm.getHeight();
		int yHeight = height-yOffset-labelHeight;
		
		gr.setOffset(xOffset, yOffset);
		gr.setSize(xWidth, yHeight);
	}
	private int getGraphWidth() {
		int width = getWidth();
		return Math.min(width, info.graphWidth);
	}
	

	protected void drawAxes(GraphRenderer renderer, double minX,double maxX) {
		renderer.setColor(info.gridColor);
		renderer.axisLine(0, 0, 0, renderer.getMaxY());
		renderer.graphLine(minX, (double) 0, maxX, (double) 0);
	}

	private void drawGraphLabel(Graphics2D g2) {
		if(label == null) return;
		Font f = g2.getFont();
		g2.setColor(info.textColor);
		AffineTransform tx = g2.getTransform();
		g2.setFont(info.TitleFont);
		String string = label;
		FontMetrics fm = g2.getFontMetrics();
		int width = fm.stringWidth(string);
		int height = fm.getMaxAscent();
		int leftMargin = 2;
		g2.translate(height+leftMargin, (getHeight()+width)/2);
		g2.rotate(-Math.PI/2);
		
		g2.drawString(string,0,0);
		g2.setTransform(tx);
		g2.setFont(f);
		
	}
	/**
	 * Draw the axis labels on the graph.
	 * subclasses which override either DrawXLabels and/or DrawYLabel 
	 * will determine what labels need to be drawn.
	 * @param g2 graphics2D drawing context
	 * @param gr renderer app
	 * @param minX 
	 * @param maxX 
	 */
	protected void drawAxisLabels(Graphics2D g2, GraphRenderer gr,
			double minX, double maxX) {
		FontMetrics fm = g2.getFontMetrics();
			g2.setColor(info.textColor);
			g2.setPaintMode();
		int count = 10;
		if(info.dispayXLabels)
			drawXLabels(g2, gr, fm, count);
		if(info.dispayYLabels)
			drawYLabels(g2, gr, fm);
	}

	/**
	 * Draw X value labels.
	 * @param g2 graphics drawing context
	 * @param gr renderer application
	 * @param fm FontMetrics for this drawing context
	 * @param count number of labels after the zero label
	 */
	protected void drawXLabels(Graphics2D g2, GraphRenderer gr, FontMetrics fm,int count) {
		long xValue;
		
		drawXValueLabel(g2, gr, fm, 0);			
			double maxx = gr.getXDisplayWidth();
		double min = gr.getXDisplayStart();
		
		for (int i = 1; i <= count; i++) 
		{
			xValue = (int) (maxx*i/count + min);		// associated x value
			drawXValueLabel(g2, gr, fm, xValue);
		}
		
	}

	/**
	 * Draw Y value labels.
	 * @param g2 graphics drawing context
	 * @param gr renderer application
	 * @param fm FontMetrics for this drawing context
	 */
	protected void drawYLabels(Graphics2D g2, GraphRenderer gr, FontMetrics fm) {
		int count = 2;

		for (int i = 0; i <= count; i++) {
			double yValue = (float)i/count;
			Point p = gr.getYAxisPoint(yValue);		// where to draw label for this sample res
			String yLabel = getYValueLabel(yValue);
			int width = fm.stringWidth(yLabel);
			int xloc = p.x-width-4;
			g2.drawLine(p.x-2,p.y,p.x+2,p.y);
			g2.drawString(yLabel, xloc, p.y);
		}
	}

	/**
	 * Draw one X value label.
	 * Override this to draw grids or other details.
	 * @param g2 graphics drawing context
	 * @param gr renderer application
	 * @param fm FontMetrics for this drawing context
	 * @param sample x value to label
	 */
	protected void drawXValueLabel(Graphics2D g2, GraphRenderer gr,FontMetrics fm, long sample) {
		Point p = gr.getXAxisPoint(sample);
		g2.drawLine(p.x, p.y-2, p.x, p.y+2);
		String xLabel = getXValueLabel(sample);
		g2.drawString(xLabel, p.x, p.y+fm.getMaxAscent());
	}
	/**
	 * Convert an x value into its visual string representetion on the graph
	 * @param x x value
	 * @return String representation
	 */
	protected String getXValueLabel(double x) {
		return Double.toString(x);
	}
	/**
	 * convert a y value into its string representation on the graph
	 * This allows a sub class to display actual name instead of index value
	 * @param y y sample value
	 * @return String representation
	 */
	protected String getYValueLabel(double y) {
		return Double.toString(y);
		}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public GraphInfo getInfo() {
		return info;
	}
	/**
	 * Respond to changes in our size
	 */
	public void componentResized(ComponentEvent e) {
		if (e.getComponent() == this) {
			grAutosize = true;
			repaint();
		}
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
	public void setInfo(GraphInfo info) {
		this.info  = info;
		repaint();
		
	}
	protected void setSelectionEnd(Point p) {
		selectionEndPoint = p;
		selectionEndValue = gr.getXAxisLocation(p);
		repaint();
	}
	protected void setSelectionStart(Point p) {
		selectionStartPoint = p;
		selectionEndPoint =null;
		selectionStartValue = gr.getXAxisLocation(p);
		selectionEndValue = null;
	}
	public void clearSelection() {
		selectionStartPoint = selectionEndPoint = null;
		selectionStartValue = selectionEndValue = null;
	}
}
