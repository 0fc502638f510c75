/*
 * Abstract Swing panel that paints a trend graph from a TrendData model and repaints whenever that
 * model notifies its observers. paint clears the panel, then leaves a 5% margin top and bottom and
 * squeezes the plot into the remaining 90%. It recomputes the pixel x of every buffer slot in
 * paintResize and hands a DataDrawer scaled to the grid's y range to draw. draw runs the grid, the
 * subclass's drawPlot, the vertical label and the axis numbers, in that order. The x positions are
 * stored in TrendData and read back by xPos, x2buf and iBuf2x, so paintResize must run first in
 * each paint. Yes/no actions mark oximetry or minute records as artifact or desaturation, then
 * call setOld to clear the current buffer index and repaint.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

public abstract class TrendGraphBase extends JPanel implements Observer {
	/**
	 * Y axis description: count of labelled values, first value, step between values, label text
	 * looked up under the symbol "Trend."+id, and a colour.
	 */
	class Grid {
		public float yWeight = 1;

		Grid(int yValues, int y0v, int yIncrement, int _yincr2, int nMarks, String id, Color color)
		{
			_yVals = yValues; _y0Val = y0v; _y0Incr = yIncrement; _text = Symbol.ensureSymbol("Trend."+id).getText();_color = color;
			// Every Grid ends with yWeight 100; the field initializer's 1 is replaced here.
			yWeight = 100;
		}
		final int _yVals; final int _y0Val; final int _y0Incr; final String _text; final Color _color;
	}

	static final int OxiMin = 40;
	static final int OxiMax = 100;
	protected boolean _wasDrag;
	protected TrendData _trendData;
	protected int _begX;
	private TrendWindow.Type _type;
	protected int _adjustedWindowWidth;
	protected int _h0;
	protected Grid myGrid;

	private int _moveX;

	private int _moveY;

	private int graphWidth;

	private int maxXValue;

	public TrendGraphBase(Mdi parent, TrendData td)
	{
		_trendData = td;
		_trendData.addObserver(this);
	}
		
	public Dimension getPreferredSize() {
		return new Dimension( 10000, 10000 );
	}
	
	protected TrendWindow.Type filterType(TrendWindow.Type type) {
		return type;
	}
	
	/**
	 * Keeps the begin and end offsets in TrendPanel statics; if either is missing, both are reset
	 * to -1.
	 */
	void shutdown()
	{
		if ( _trendData.getBeg() == null || _trendData.getEnd() == null) {
			reset();
		} else {
			TrendPanel._pBeg = _trendData.getBeg()._v;
			TrendPanel._pEnd = _trendData.getEnd()._v;			
		}
	}
	
	static void reset() {
		TrendPanel._pEnd =  TrendPanel._pBeg = -1;		
	}

	/**
	 * True when the current buffer index is odd.
	 */
	boolean is30() { return _trendData.getBufCur() % 2 != 0; }
	
	static final double aflinePosition = .96;

	int y0Pos(Grid gr) { return getHeight(); }
	void setOld()	{ _trendData.setBufCur(-1); repaint();	}
	/**
	 * Span of the axis above its first value, e.g. 7 values stepping by 10 give 60.
	 */
	int maxY(Grid gr) {	return gr._y0Incr*(gr._yVals-1); }
	int bufCur() { return _trendData.getBufCur(); }
	Off end() { return _trendData.getEnd(); }
	/**
	 * Buffer index ip maps to x slot 2*ip; drawAFLine relies on this when walking half of _bufCnt.
	 */
	int iBuf2x(int iBuf) { return xPos(iBuf*2); };

	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		drawCommon(g2);
		// Shifting down 5% and then scaling by 0.9 keeps 5% free at the bottom too; the background
		// was already cleared at full size.
		g2.translate(0, getHeight() * 0.05);
		g2.scale(1, 0.9);
		// Must precede getDrawer, which reads _begX set here.
		paintResize();
		DataDrawer dd = getDrawer(g);
		draw(dd);
	}

	/*
	 * get a drawer with y and x axis values and suitable scaling factor
	 */
	private DataDrawer getDrawer(Graphics g)
	{
		DataDrawer dd = new DataDrawer((Graphics2D) g, this);
		int yStart = myGrid._y0Val;
		// E.g. first value 40, step 10, 7 values gives a range of 40 to 100.
		int yEnd = yStart + myGrid._y0Incr * (myGrid._yVals - 1);
		dd.setYRange(yStart, yEnd);
		// Drawer x 0 sits at _begX on screen, so callers subtract _begX from stored slot
		// positions.
		dd.moveScreenZeroPoint(_begX, 0);
		return dd;
	}

	/**
	 * all subclasses of TrendGraphBase have basically similar draw methods so
	 * that it can be written once in the base class and called by subclasses.
	 * Each of the standard methods should be customised in the subclass
	 * as required.
	 * @param g 
	 */
	protected void draw(DataDrawer g)
	{
		drawGrids(g);

		// slight problem.  The standard transform established
		// by the DataDrawer is modified by the plot drawer.
		// save it and restore to not mess up other drawing
		AffineTransform save = g.getGraphics().getTransform();
		try {
			drawPlot(g);
		} finally {
			g.getGraphics().setTransform(save);
		}
		drawText(g);
		drawNumbers(g);
	}

	/**
	 * Draws from the pen position left by moveTo or the previous lineTo, so moveTo must come
	 * first.
	 */
	protected void lineTo(Graphics g, int x, int y)
	{
		g.drawLine(_moveX, _moveY, x, y);
		_moveX = x;
		_moveY = y;
	}

	protected void drawText(DataDrawer g2)
	{
		Graphics g =  g2.getGraphics();
		Graphics2D g2d = (Graphics2D) g;
		g.setColor(TrendWindow.textColor());
		g.setFont(E.FontSideLg);
		FontMetrics f = g.getFontMetrics();
		String text = myGrid._text;
		// Rotated text runs upward from its start point, so the start is pushed below centre, e.g.
		// height 400 and width 80 give 200+60=260.
		int yPos = getHeight() / 2 + f.stringWidth(text) * 3 / 4;
		float x = S.labelWidth(2);
		drawVert(g2d, text, yPos, x);
	}

	protected void drawVert(Graphics2D g, String text, int yPos, float x)
	{
		AffineTransform save = g.getTransform();
		// Rotating about the draw point keeps the string's start anchored there.
		AffineTransform rotation = AffineTransform.getRotateInstance(
						-Math.PI / 2, x, yPos); // rotate counterclockwise
		g.transform(rotation);
		g.drawString(text, x, yPos);
		g.setTransform(save);
	}

	protected void drawGrids(DataDrawer gd)
	{
		// Pixel x of the last filled slot; xPos clamps the index to _bufCnt.
		int lastX = xPos(_trendData._bufCnt - 1);
		gd.setColor(Patient.patientSingleton.cEcgGrid());
		for (double i = gd.getMinY(); i <= gd.getMaxY(); i += myGrid._y0Incr) {
			gd.drawLine(0, i, lastX - _begX, i);
		}
		gd.setColor(TrendWindow.gridColor());
		// Axis lines: vertical at the drawer's x 0 and horizontal at data value 0.
		gd.drawLine(0, gd.getMinY(), 0, gd.getMaxY());
		gd.drawLine(0, 0, lastX - _begX, 0);
	}

	/**
	 * 30% of the font line height using integer maths, e.g. height 13 gives 39/10 = 3.
	 */
	int th2(Graphics g) {return g.getFontMetrics().getHeight() * 3 / 10;}
	
	double th2(DataDrawer dd) {return dd.lineHeight() * 3 / 10;}
	
	protected void drawNumbers(DataDrawer g)
	{
		Graphics gr = g.getGraphics();
		gr.setColor(TrendWindow.textColor());
		gr.setFont(E.Font10);
		int th = th2(gr);
		Grid gd = myGrid;
		int y0Val = gd._y0Val;
		int y0Incr = gd._y0Incr;
		double yPos = getHeight();
		double yIncr = getHeight();
		yIncr /= gd._yVals - 1;
		for (int iCnt = 0; iCnt < gd._yVals; iCnt++) {
			int adjust = 0;
			if (iCnt == 0)
				adjust = (int) (-th * 1.5);
			else if (iCnt == gd._yVals - 1)
				adjust = (int) (th * 1.5);
			Format.sprintf(	"%3d", new Parameters().add(y0Val));
			y0Val += y0Incr;
			yPos -= yIncr;
		}
		double yLineHeight = g.lineHeight();
		double xWidth = g.pixelsToX(S.labelWidth(2.5));
		double xLineWidth = g.pixelsToX(S.labelWidth(.5));
		// Exclusive bound one step past the top value: 40, step 10, 7 values gives 110, so labels
		// 40 to 100 are drawn.
		int yMax = gd._y0Val + gd._yVals * gd._y0Incr;
		for (int i = gd._y0Val; i < yMax; i += gd._y0Incr) {
			String buf = Format.sprintf("%3d", new Parameters().add(i));
			// The label sits left of the axis, lowered a quarter line to centre on its tick.
			g.drawString(buf, -xWidth, i - Math.abs(yLineHeight) / 4);
			g.drawLine(-xLineWidth, i, -1, i);
		}
	}
	
	/**
	 * this is broken out so different plotting conventions can be used
	 * @param g
	 */
	protected abstract void drawPlot(DataDrawer g);
	
	protected class DragInfo {	
		int _off1,_off2,_off1a,_off2a;
		int _oxiRec1,_oxiRec2;
		String _beg1,_beg2;
		boolean _eof;

	}
	protected void drawCommon(DataDrawer dd) {
		drawCommon(dd.getGraphics());
		
	}
	private void drawCommon(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
	    g2.setBackground(Patient.patientSingleton.cBack());
	      
	    g.clearRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * A negative pos means the current buffer, e.g. -1 with bufCur 12 reads getX(12); any pos
	 * above _bufCnt is clamped.
	 */
	protected int xPos(int pos) {
		return _trendData.getX( Math.min( pos < 0 ? _trendData.getBufCur() : pos,
							_trendData._bufCnt ));
	}
	/**
	 * Linear scan for the first slot whose x is not left of mouseX, capped at _bufCnt-1; a click
	 * left of all slots gives 0.
	 */
	protected int x2buf(int mouseX)
	{
		int Result = 0;
		while (Result < _trendData._bufCnt-1 && _trendData.getX(Result) < mouseX)
			Result++;	
		return Result;
	}
	protected void paintResize()
	{
		final int labelNo = 5;
		_begX = S.labelWidth(labelNo);
		// At least 1 pixel wide, with one label width kept free on the right.
		_adjustedWindowWidth = Math.max(1, getWidth()-_begX-S.labelWidth(1f));	
		_h0 = getHeight();
		maxXValue = _trendData._bufMax;
		for (int ia=0; ia<maxXValue; ia++)	{
			// Evenly spaced, e.g. width 1000 and _bufMax 1440 put slot 720 at _begX+500.
			_trendData.setX(ia,_begX+(ia*_adjustedWindowWidth/_trendData._bufMax));
		}
		// Slots from _bufMax up to 2880 are pinned to the right edge.
		for (int ia=_trendData._bufMax; ia < 2880; ia++) {
								// set the coordinate to the last coordinates on the screen.
			_trendData.setX(ia,_begX+_adjustedWindowWidth);
		}
		
		setGraphWidth(getWidth());
	}
	public int getAdjustedWindowWidth() {
		return _adjustedWindowWidth;
	}
	public int getGraphWidth() {
		return graphWidth;
	}
	public void setGraphWidth(int graphWidth) {
		// The end location is only published when there is at least one buffer.
		if ( _trendData._bufCnt > 0 )
			Globals.getInstance().setTrendTimeEndLocation( xPos( _trendData._bufCnt-1));
		this.graphWidth = graphWidth;
	}
	
	protected void moveTo(int x, int y){
		_moveX = x;
		_moveY = y;
	}

	void artifactSPO2() {
		String buf;
		DragInfo 
		d = new DragInfo(); 
		if (d._off1 != d._off2)		
			buf = Format.sprintf(Symbol.YN_SPO2TrendArtifactDrag.getText(),new Parameters().add(d._beg1).add(d._beg2));
		else
			buf = Format.sprintf(Symbol.YN_SPO2TrendArtifact.getText(),new Parameters().add(d._beg1));
		if (YesOrNoDialog.askAssumingNo(buf)) {
			StatusBar.t.working();
			Rel.setDirty();	
			if ( Oxi.instance.hasData() ) {
				Oxi.Record r = Oxi.instance.r();
				// Walks the record range; a get returning 0 lets the record be flagged and written
				// back, and any other result stops the walk.
				for ( int rec1 = d._oxiRec1; rec1 < d._oxiRec2; rec1++ ) {
					if ( Oxi.instance.get(rec1) == 0 ) {
						r.setArtifact(true);
						Oxi.instance.put(rec1);
					} else {
						break;
					}
				}
			}
			StatusBar.t.blank();
			setOld();
		}
	}
	void artifact() {
		// Oximetry graphs use the SpO2 variant instead.
		if (_type == TrendWindow.Type.Oxy) {artifactSPO2(); return;}
		DragInfo d = new DragInfo();
		String buf;	
		if (d._off1 != d._off2)	
			buf = Format.sprintf(Symbol.YN_TrendArtifactDrag.getText(),new Parameters().add(d._beg1).add(d._beg2));
		else
			buf = Format.sprintf(Symbol.YN_TrendArtifact.getText(),new Parameters().add(d._beg1));
		if (YesOrNoDialog.askAssumingNo(buf)) {
			StatusBar.t.working();
			Rel.setDirty();
			// Offsets are turned into beat indices, and the inclusive count b2-b1+1 is relabelled.
			int b1 = Beat.beatInstance.beat(d._off1a);
			int b2 = Beat.beatInstance.beat(d._off2a);
			Beat.beatInstance.relabel(b1, Morph.Artifact, b2 - b1 + 1);
			// Steps one minute of offset at a time, zeroing each minute's counters and writing
			// them back, and stops at the first read that does not return 0.
			for (int o1 = d._off1a; o1 < d._off2a; o1 += Off.M1._v) {
				if (Min.minuteInstance.getOff(o1) == 0) {
					Min.MinuteRecord r = Min.minuteInstance.currentRecord();
					r._hr = 0;
					r._svt = 0;
					r._vtac = 0;
					r._svpb = 0;
					r._vpb = 0;
					r._rrMax = 0;
					r._rrMin = 0;
					Min.minuteInstance.put();
				} else
					break;

			}
			StatusBar.t.blank();
			setOld();
		}
	}
	void desat (boolean on) {
		DragInfo d = new DragInfo();
		String buf;	
		boolean drag = d._off1 != d._off2;
		// Key built from the flags, e.g. "YN.TrendDesatOnDrag" or "YN.TrendDesatOff".
		String fmt = Symbol.ensureSymbol("YN.TrendDesat"+(on?"On":"Off")+(drag?"Drag":"")).getText();
		if (drag)	
			buf = Format.sprintf(fmt,new Parameters().add(d._beg1).add(d._beg2));
		else
			buf = Format.sprintf(fmt,new Parameters().add(d._beg1));
		if (YesOrNoDialog.askAssumingNo(buf)) {
			Oxi.Record r = Oxi.instance.r();
			for ( int rec1 = d._oxiRec1; rec1 < d._oxiRec2; rec1++ ) {
				if ( Oxi.instance.get(rec1) == 0 ) {
					r.setDesat(on);
					Oxi.instance.put(rec1);
				} else {
					break;
				}
			}
			Oxi.instance.getDesat();
			setOld();
		}
		
		
	}
	private void labelAFLine(Graphics g) {

		// 96% of the panel height, shared with drawAFLine so the label lines up with the bar.
		int y0 = (int) (getHeight() * aflinePosition);
		int x0 = S.labelWidth(2);
		g.setColor(TrendWindow.stEventColor());
		g.setFont(E.Font10Bold);
		g.drawString("AF", x0 - 14, y0);
	}
	protected void drawAFLine(DataDrawer dd) {
		Graphics2D g = dd.getGraphics();
		labelAFLine(g);
		int y0 = (int) (getHeight() * aflinePosition);
		int x1 = -1, x2 = 0;
		g.setColor(TrendWindow.stEventColor());
		// Builds runs of consecutive flagged buffers: x1 holds a run's start and x2 its end, and a
		// gap draws the run and clears x1.
		for (int ip = 0; ip < _trendData._bufCnt / 2; ip++) {
			TrendData.Buf buf = _trendData.getBufAt(ip);
			int mask2 = buf._mask;
			// bit 2 of the mask marks AF
			if ((mask2 & 2) != 0) {
				if (x1 < 0)
					x1 = x2 = iBuf2x(ip);
				else
					x2 = iBuf2x(ip);
			} else if (x1 > 0) {
				g.drawLine(x1, y0, x2, y0);
				x1 = -1;
			}
		}
		// Closes a run that reaches the last buffer.
		if (x1 > 0)
			g.drawLine(x1, y0, x2, y0);
	}

	/**
	 * Any notification from the model triggers a full repaint.
	 */
	public void update(Observable o, Object arg) {
		repaint();
	}
}
