/*
 * Draws apnea data on the trend timeline, with shaded sleep periods and their labels beneath the
 * data and hour-aligned time labels. It watches Globals for changes to window hours, width and
 * start offset. X values are milliseconds from the start of the data, and labels are converted to
 * sample offsets at 180 samples per second.
 */
package com.prinodex.h4j;

import com.prinodex.share.MTimeUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Apnea Graph class for Trend graphs */
public class TrendApneaGraph extends ApneaGraph implements Observer 
{
	static int[] hoursStupidityCompensation = {1, 2, 4, 8, 16, 24};

	class SleepPeriod
	{
		/**
		 * Start and stop in the graph's x units of milliseconds; the second constructor leaves the
		 * stop for calculateSleepPeriods to fill in.
		 */
		int sleepStart;
		int sleepStop;
		boolean isSleep;
		String startLabel;
		String stopLabel;
		
		public SleepPeriod(int startTime, int stopTime, boolean isSleep)
		{
			sleepStart = startTime;
			sleepStop = stopTime;
			this.isSleep = isSleep;
		}
		public SleepPeriod(int startTime)
		{
			sleepStart = startTime;
		}
	}
	
	/** Construct the ApneaGraph with the source data
	 * @param data */
	public TrendApneaGraph(ApneaData data)
	{
		super(data);
		//Modify the default data value
		
		GraphInfo info = getInfo();
        info.dragColor = Patient.patientSingleton.cDrag();
		info.gridColor = TrendWindow.stBaseLineColor();
		info.backgroundColor = Patient.patientSingleton.cBack();
		info.textColor = TrendWindow.textColor();

        /** Get notification for new window sizes etc. */
		Globals.getInstance().addObserver(this);

        // Applies the current window setting once, and later changes arrive through update().
        setWindowHours(Globals.getInstance().getTrendWindowHours());
	}
            
    @Override
    protected void drawData(Graphics2D graphics, GraphRenderer gr, double min, double max)
    {
        // Shading is drawn first so the selection underlay and then the data are painted on top of
        // it.
        drawSleepPeriods(graphics, gr, min, max);
        drawSelectionUnderlay(graphics, gr);
        super.drawData(graphics, gr, min, max);
    }

    private void drawSleepPeriods(Graphics2D g2, GraphRenderer gr, double min, double max)
    {
        gr.setColor( Color.blue);

        FontMetrics fm = g2.getFontMetrics();
        int height = fm.getHeight();
        int centerOfGraph = gr.yDataToScreenValue(0.5);
        double displayStart = gr.getXDisplayStart();
        // Labels never start left of one space's width past the visible start; the start and end
        // labels sit on separate lines, so they do not overlap.
        int smallestX = gr.xDataToScreenValue(displayStart) + fm.stringWidth(" "); //Don't allow the label to be cropped.

        List<SleepPeriod> sleepPeriods = calculateSleepPeriods(min, max);
        for (SleepPeriod p : sleepPeriods)
        {
            gr.setColor( Color.blue);
            // Each period fills the band from y 0 to 1, the full height when the data range is 0
            // to 1.
            gr.graphRectangle(p.sleepStart, 0, p.sleepStop, 1);
            gr.setColor(info.textColor);
            String startLabel = getXValueLabel(p.sleepStart);
            String endLabel = getXValueLabel(p.sleepStop);
            int startXLoc = gr.xDataToScreenValue(p.sleepStart) - (fm.stringWidth(startLabel)/2);
            int endXLoc = gr.xDataToScreenValue(p.sleepStop) - (fm.stringWidth(endLabel)/2);
            if (startXLoc < smallestX)
                startXLoc = smallestX;
            if (endXLoc < smallestX)
                endXLoc =smallestX;
            
            g2.drawString(startLabel, startXLoc, centerOfGraph);
            g2.drawString(endLabel, endXLoc, centerOfGraph - height);
        }
    }

    private List<SleepPeriod> calculateSleepPeriods(double min, double max)
    {
        // Starts one step early so the first value gets time 0 and value i gets i *
        // dataSeparation.
        int time = - dataSeparation;
        List<SleepPeriod> periods = new ArrayList<SleepPeriod>();
        SleepPeriod p = null;
        for (ApneaData.DataValue value : values)
        {
            time += dataSeparation;
            int lastTime = time;
            if (time < min) continue;
            // Past max an open period is closed at this out-of-range time and the scan stops; with
            // no open period the loop keeps going.
            if (time > max)
            {
                if (p != null)
                {
                    p.sleepStop = lastTime;
                    p = null;
                    break;
                }
                continue;
            }
            if (value.isSleepPeriod())
            {
                if (p == null)
                {
                    p = new SleepPeriod(time);
                    periods.add(p);
                }
            }
            else
            {
                if (p != null)
                {
                    // A period ends at the first non-sleep sample; for example, with a separation
                    // of 1000 and flags F T T F it runs from 1000 to 3000.
                    p.sleepStop = lastTime;
                    p = null;
                }
            }
            if (p != null)
                p.sleepStop = lastTime;
        }
        return periods;
    }

	/**
	 * Set amount of data window
	 * @param hours width in hours
	 */
	public void setWindowHours(int hours)
	{
		// Hours become milliseconds, so 8 hours gives 28,800,000.
		setWindowWidth(hours * 3600 * 1000);
	}

    
    /**
     * INTERFACE: OBSERVER
     *
     * We will want to resize the windows.*/
    public void update(Observable o, Object arg)
    {
        super.update(o, arg);
        
        if(arg instanceof Globals.Variable)
        {
            switch((Globals.Variable) arg)
            {
                case TrendWindowHours:
                    setWindowHours(Globals.getInstance().getTrendWindowHours());
                break;

                case TrendWindowWidth:
                    getInfo().graphWidth =  Globals.getInstance().getTrendWindowWidth();
                    autoresize();
                break;

                case setTrendBeginningOffset:
                    int trendBeginningOffset = Globals.getInstance().getTrendBeginningOffset();
                    setWindowStart(offsetToTime(trendBeginningOffset));
                break;

            }
        }
    
    }

    private int offsetToTime(int trendBeginningOffset)
    {
        // Divides before multiplying, so fractions of a second are dropped: 450 samples give 2,
        // that is 2000 ms.
        int val = trendBeginningOffset / 180;
        val *= 1000;
        return val;

    }



    //These override ApneaGraph
    @Override
    protected String getXValueLabel(double x)
    {
        int Rate = 180;
        //Convert milliseconds to a sample offset.
        long value = (long) ((x / 1000) * Rate);
        return MTimeUtils.off2str(value + data.getBeginTimeOffset(), Rate, 14);
    }

     @Override
    protected void drawXLabels(Graphics2D g2, GraphRenderer gr, FontMetrics fm, int count) {
        // A label is always drawn at x = 0.
        drawXValueLabel(g2, gr, fm, 0);

        int SamplesPerSecond = 180;
        int mEvenIncrement = (60 * 60 * 1000); //1HR
        long mOffset = 0;
        long rBeginning = data.getBeginTimeOffset();
        long mBeginning = (rBeginning * 1000) / SamplesPerSecond;
        // Gap from the data start to the next whole hour; a start at 30 minutes past gives
        // 1,800,000, and a start exactly on the hour gives a full hour, not 0.
        mOffset = mEvenIncrement - (mBeginning % mEvenIncrement); //Get offset to next time value.
        //Draw every 2nd label
        for (long xValue = mOffset + (2 * mEvenIncrement); xValue < gr.getMaxX() - mEvenIncrement  + 1; xValue += ( 2 * mEvenIncrement))
        {
            drawXValueLabel(g2, gr, fm, xValue);
        }
    }
}
