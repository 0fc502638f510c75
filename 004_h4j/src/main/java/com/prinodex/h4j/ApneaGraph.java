package com.prinodex.h4j;

import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.event.MouseInputListener;

/**
 * The ApneaGraph object contains the graph for the apnea data
 * 
 */
public class ApneaGraph extends NewGraph 
    implements MouseInputListener, SelectionSource, Observer
{
    ApneaData data;
    ApneaData.DataValue[] values;
    /** The separation of the apnea data values in milliseconds */
    int dataSeparation = 30000;
    /** The range of the apnea data values in milliseconds (8 hours until data is set up) */
    int   dataRange      = 60 * 60 * 1000 * 8;
    boolean dragging = false;
    private DateFormat format;

    /**
     * @param data
     */
    public ApneaGraph(ApneaData data)
    {
        super("Apnea");
        this.data = data;
        setPreferredSize(new Dimension(800, 100));
        format = new SimpleDateFormat("HH:mm");
        setupFromData(data);

        addMouseMotionListener(this);
        addMouseListener(this);
        // Registered after setupFromData, so values are set before any update can arrive.
        data.addObserver(this);
    }

    /**
     * Set up from the data object
     */
    private void setupFromData(ApneaData data)
    {
        this.values = data.getValues();
        // One bar per value, 30000 ms apart, so 960 values give 28,800,000 ms (8 hours). No values
        // gives a range of 0.
        dataRange = dataSeparation * values.length;
        setRange(dataRange, 1);
    }

    /**
     * Get the y label from the y value.  These are just single points (in double)
     * 
     * @param y
     * @return The label for that y value
     */
    @Override
    protected String getYValueLabel(double y)
    {
        return String.format("%.1f", y);
    }

    /**
     * Get the time label from the x value.  These are in milliseconds
     * 
     * @param x The value of the time to be displayed
     * @return The value of this as a time
     */
    @Override
    protected String getXValueLabel(double x)
    {
        return formatTime(format, (int) x);
    }

    /**
     * Format the time value, which is a number of milliseconds.
     * @param format The format to use
     * @param xValue The time value
     * @return the string label
     */
    private String formatTime(DateFormat format, int xValue)
    {
        // Hours are not wrapped at 24, so 5,400,000 ms gives "01:30" and 90,000,000 ms gives
        // "25:00".
        int totalSeconds = xValue / 1000;
        int hours = totalSeconds / 3600;
        totalSeconds %= 3600;
        int minutes = totalSeconds / 60;
        String str = String.format("%02d:%02d", hours, minutes);
        return str;
    }

    /**
     * The main drawing routine
     * @param g2
     * @param gr
     * @param min
     * @param max
     */
    @Override
    protected void drawData(Graphics2D g2, GraphRenderer gr, double min, double max)
    {
        // Bar i sits at i * dataSeparation; time advances even for bars outside the visible
        // window.
        int time = 0;
        for (ApneaData.DataValue value : values)
        {
            if (value.apnea)
                gr.setColor(Color.red);
            else
                gr.setColor(Color.green);
            // Strict bounds, so a bar exactly at min or max is not drawn.
            if (time > min && time < max)
                gr.graphVerticalBar(time, value.value);
            time += dataSeparation;
        }
    }

    /**
     * Draw the graph decorations for the axis and title
     * @param g2
     * @param gr
     */
    @Override
    protected void drawGraphDecoration(Graphics2D g2, GraphRenderer gr)
    {
        super.drawGraphDecoration(g2, gr);
        AffineTransform tx = g2.getTransform();
        // Draw the label in device pixels rather than graph coordinates; the graph transform is
        // restored at the end.
        g2.setTransform(g2.getDeviceConfiguration().getDefaultTransform());
        
        double dAhi = data.getAhi();
        
        String sAhi = Symbol.apnea_AHIEquals.getText() + dAhi;
        // The re-run message wins over any number; the range test also catches NaN, negative and
        // infinite AHI values.
        if (!data.isAHIUpToDate())
            sAhi = Symbol.apnea_AHIReRun.getText();
        else if (!(dAhi >= 0 && dAhi < Double.MAX_VALUE))
            sAhi = Symbol.apnea_AHINan.getText();
        FontMetrics fm = g2.getFontMetrics();
        // Baseline at ascent plus leading, so the text's top touches the top edge.
        int height = fm.getHeight() - fm.getDescent();            
        int width = fm.stringWidth(sAhi);
        g2.setColor(info.textColor);
        int x = (getWidth() - width) / 2;
        g2.drawString(sAhi, x, height);
        g2.setTransform(tx);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        Point p = e.getPoint();
        // The start is only null here after a click cleared it, so this drag starts a new
        // selection.
        if (this.selectionStartPoint == null)
        {
            setSelectionStart(p);
        }
        else
        {
            setSelectionEnd(p);
        }
        fireSelectionChanged();
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        // Ignore
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // A click with no drag clears the whole selection.
        this.selectionStartPoint = null;
        this.selectionEndPoint = null;
        selectionStartValue = null;
        selectionEndValue = null;
        fireSelectionChanged();
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Ignore
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // Ignore
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        Point p = e.getPoint();
        setSelectionStart(p);
        // A press starts a new selection; with the end cleared, hasSelection stays false until a
        // drag.
        this.selectionEndPoint = null;
        selectionEndValue = null;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // Ignore
    }

    /**
     * A listener added twice is notified once; notification order is not defined.
     */
    private Set<SelectionChangeListener> listeners = new HashSet<SelectionChangeListener>();
    
    @Override
    public void addSelectionChangeListener(SelectionChangeListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Is there a selection active
     * @return true if there is an active selection
     */
    @Override
    public boolean hasSelection()
    {
        if (selectionStartPoint != null && selectionEndPoint != null)
            return true;
        return false;
    }
    
    /**
     * Fire this when there is a selection change
     */
    private void fireSelectionChanged()
    {
        for (SelectionChangeListener l : listeners)
        {
            l.selectionChanged(this);
        }
    }

    public void updateSleep(int i, boolean b)
    {
        if (i > 0 && i < values.length)
            values[i].setSleepPeriod(b);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Re-reads the values and range whenever the data object reports a change.
        setupFromData(data);
        repaint();
    }
    
}
