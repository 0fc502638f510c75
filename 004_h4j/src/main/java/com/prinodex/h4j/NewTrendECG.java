/*
 * Draws a fixed window of 180 samples of every visible channel around the current beat, each
 * channel placed by its own transform. Layout must run before painting, because `doLayout` builds
 * `channelTransforms`, which `drawData` reads per channel. Placement comes either from percent
 * locations given to the second constructor or from even automatic spacing. The view observes the
 * current offset and the patient singleton. An offset change re-reads the beat record before the
 * repaint; any other notification only repaints.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Observable;
import java.util.Observer;

public class NewTrendECG extends NewGraph implements Observer {

	int beatRecordNumber = 0;
	int timeScale = 0;
	private Beat.BeatRecord beatRecord = Beat.BeatRecord.ZeroRecord;
	boolean useBeatRecord = true;
	int len = 60*3;
	AffineTransform[] channelTransforms;
	private int numberOfChannels;
	int[] percentLocations;
	int percentHeight;
	private int[] xCoordinates;

	public NewTrendECG(int height,int ... locations) 
	{
		this();
		percentLocations = locations;
		percentHeight = height;
		
		getInfo().dispayAxes = false;
	}
	public NewTrendECG() 
	{
		Off._cur.addObserver(this);
		Patient.patientSingleton.addObserver(this);
		
		// The channel count is read once here, so `percentLocations` and the `hideChan` array must
		// each hold at least this many entries.
		numberOfChannels = DC.t.nChansSt();
		
		initializeXData();
		
		updateBeat(Off._cur);
		
	}
	
	public void doLayout() {
		super.doLayout();
		onLayoutChange();
	}

	private void onLayoutChange() {
		 int windowScale = 2;
		 timeScale = 3*60 / windowScale;
		 
		 
		int width = getWidth();
		int height = getHeight();
		
		if(percentLocations != null) 
		{
			percentLayout(windowScale, width, height);
			return;
		} 
		autoLayout(windowScale, width, height);		
	}
	private void percentLayout(int windowScale, int width, int height) {
		channelTransforms = new AffineTransform[numberOfChannels];
		for(int i=0;i<numberOfChannels;i++) 
		{
			
			channelTransforms[i] = new AffineTransform();		
		
			// offset based on our parent size and our percentage locations
			double offsetRatio = (this.percentLocations[i]+percentHeight/2)/100.0;
			channelTransforms[i].translate(0.0, offsetRatio*height);
			// The translate is applied before the scale, so the offset stays in pixels. The scale
			// spreads the `len` samples across the width, flips y and halves the amplitude.
			channelTransforms[i].scale((float)width/len,-1/(float)windowScale);
			
		}
	}
	private void autoLayout(int windowScale, int width, int height) {
		AffineTransform scaledTx = new AffineTransform();
		// For height 400 and 3 channels, `channelHeight` is 100 and then -200. After the -1/2
		// y-scale, channel i sits at (i+1)*100 pixels: 100, 200 and 300.
		int channelHeight = height/ (numberOfChannels+1);
		channelHeight *= -windowScale;
		scaledTx.scale((float)width/len,-1/(float)windowScale);
		
		channelTransforms = new AffineTransform[numberOfChannels];
		for(int i=0;i<numberOfChannels;i++) 
		{
			channelTransforms[i]  = new AffineTransform(scaledTx);
			channelTransforms[i].translate(0, (i+1)*channelHeight);
		}
		
	}
	

	static int count = 0;
@Override
	protected void drawData(Graphics2D g2, GraphRenderer renderer,
			double fromX, double toX) {

		int width = getWidth();
		int height = getHeight();
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		// sample window around the current beat
		int offset = getOffset();
		NewDC dc = new NewDC(offset, len);
		DC.LeadsRecord[] r = dc.getLeadsRecords();
		
		drawGrid(g2, width, height);
		// Finds the beat at the window centre so that the label shows that beat's record.
		Beat.beatInstance.beat(offset+len/2);
		drawLabel(g2, Beat.beatInstance.r());
		// use 1 pixel per sample for time
		int[] py = new int[len];
		boolean[] hideChannel = Patient.patientSingleton.getHideChan();
		AffineTransform savedTransform = g2.getTransform();

		// for every channel
		for (int channel=0;channel<numberOfChannels;channel++)
		{	
			if(hideChannel[channel]) continue; // not visible
			int yCoord=0;
			// calculate the center y value of all the points in this channel
			for ( int ia=0; ia<len; ia++)
			{
				int val = r[ia]._chans[channel];
				yCoord += val;
				py[ia] = val;
			}

		AffineTransform traceTransform = new AffineTransform(channelTransforms[channel]);
		// Subtracts the integer mean of the channel's samples, which centres the trace on the
		// channel's baseline.
		traceTransform.translate(0, -yCoord/len);
		g2.transform(traceTransform);
			
		drawTrace(g2,dc.getBms(), len, xCoordinates, py);
		g2.setTransform(savedTransform);
			
		}

	}


private int getOffset() {
	int offset = 0;
	if(useBeatRecord) 
	{
		// The window is placed so the beat falls near its middle, shifted by 18 samples. For
		// `_off` 1000, the offset is 1000 - 90 + 18 = 928.
		offset = beatRecord._off - len/2 + 18;
	} else 
	{
		offset = Off._cur._v - len/2 + 18;
	}
	return offset;
}

private void drawLabel(Graphics2D g2, Beat.BeatRecord record) {
	g2.setColor(Patient.patientSingleton.cRRText());
	g2.setFont(E.FontLabel);
	FontMetrics fm = g2.getFontMetrics();
	int height = fm.getMaxDescent()+fm.getMaxAscent();
	g2.drawString(record.getLabel(), 0, height);
	
}
/**
 * Draw one channel trace, switching color per beat marker segment.
 */
private void drawTrace(Graphics g,DC.BM[] bms,int len, int[] px, int[] py) {
	int last = 0;
	Color lastColor = bms[0]._color;
	int lastX = 0;
	int lastY = 0;
	int bmIndex = 0;
	g.setColor(lastColor);
	
	for(int i=last;i<len;i++) 
	{
		DC.BM bm = bms[bmIndex];
		
		// Skips marker segments that end before sample i, which requires `bms` to be ordered by
		// position. A colour change takes effect only after the line into sample i is drawn.
		while(bm._pos + bm._len < i) {
			bmIndex ++;
			bm = bms[bmIndex];
		}
		Color thisColor = bm._color;
		
		// On the first pass this draws from (0,0) in the channel's transformed space to the first
		// sample.
		g.drawLine(lastX, lastY, px[i],py[i]);
		
		lastX = px[i];
		lastY = py[i];
		
		if(thisColor != lastColor) 
		{
			g.setColor(bm._color);
			lastColor = bm._color;
		}
	}
}
private void drawGrid(Graphics2D g2,int width, int height) {
	int wGrid = 36;
	int hGrid = 20;
	g2.setColor(Patient.patientSingleton.cEcgGrid());
	// Each (w,h) pair draws a vertical line from the top to h and a horizontal line from the left
	// edge to w, which yields cells of 36 by 20 pixels.
	for(int w = 0; w<width; w+= wGrid) 
	{
		for(int h = 0; h<height; h+= hGrid) 
		{
			g2.drawLine(w, 0, w, h);
			g2.drawLine(0, h, w, h);
		}
	}
}
@Override
public Dimension getPreferredSize() {
	return new Dimension(200,200);
}
public void update(Observable o, Object arg) {
	if(o == Off._cur) 
	{
		updateBeat(Off._cur);
	}
	
	repaint();
}

private void updateBeat(Off off) {
	beatRecordNumber = Beat.beatInstance.beat(off);
	beatRecord = Beat.beatInstance.r();
	
}
protected int getTimeSampleCount() {
	// Returns 3*60, the same value as the default `len`.
	return 3*60;
}
private void initializeXData() {
xCoordinates = new int[len];
for ( int ia=0; ia<len; ia++)
{
	xCoordinates[ia] = ia;
}

}

}
