/*
 * Builds a 12-lead trends window from a toolbar and a drawing pane, and keeps the colors, the
 * display type and the hours choice as static state. `init` loads that state from the "h.12qt"
 * section, and the bar's combo boxes and the color lookups read it. The constructor stops early by
 * clearing `Root` when `Lead` has no records. `scrolling` connects the scroller to the pane. A
 * drag moves the shared current offset and either re-bases or scrolls the pane. A release keeps or
 * reverts the drag, and a change without a drag pages up or down.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

public class TwelveLeadTrends extends Mdi
{
	static TwelveLeadTrends t; // singleton

	//=============
	// color names
	//=============
	static final String Prefix = "Bar.L2.";
	/**
	 * Consecutive indices into `_color`; `C_zzz` ends up as 8 and sizes the array.
	 */
	static final int C_text = 0;
	static final int C_axis = C_text + 1;
	static final int C_qtc = C_axis + 1;
	static final int C_pr = C_qtc + 1;
	static final int C_qrs = C_pr + 1;
	static final int C_hr = C_qrs + 1;
	static final int C_st = C_hr + 1;
	static final int C_qtd = C_st + 1;
	static final int C_zzz = C_qtd + 1;
	static Color [] _color = new Color [C_zzz];
	/**
	 * In black-and-white mode every index gives black; otherwise it gives the value `init` loaded,
	 * which stays null until `init` runs.
	 */
	static Color color (int v) {return H4JFrame.isBW() ? Color.black : _color[v];}

	static int _type;
	static int getType () {return _type;}
	static void setType (int v) {_type = v;}
	static int _hours;
	static int getHours () {return _hours;}
	static void setHours (int v) {_hours = v;}

	private TwelveLeadTrendsBar _bar; // bench-marks/hours
	private TwelveLeadTrendsPanel _pane;
    TwelveLeadTrendsBar bar () {return _bar;}
    TwelveLeadTrendsPanel pane () {return _pane;}
	Br barx () {return _bar;}
	Graph panex () {return _pane;}
	/**
	 * Type 0 selects the expanded view; the bar treats the same value as bench-marks.
	 */
	boolean expand () {return _type == 0;}

	//========================
	// constructor
	// - don't add 0 records
	//========================
    TwelveLeadTrends ()
    {
        // With no records the window is not built: `Root` is cleared and the bar and pane stay
        // null.
        if (Lead.t.recordCount() < 1)
        {
            Root.set(null); // launch failed
            return;
        }
        _bar = new TwelveLeadTrendsBar(this);
        _pane = new TwelveLeadTrendsPanel(this, _bar);
        add(_bar, BorderLayout.NORTH);
        add(_pane, BorderLayout.CENTER);
        add(_scroll, BorderLayout.EAST);
        setReady();
    } // TwelveLeadTrends

    //========================
    // set defaults (combobox)
    //========================
    static void init ()
    {
        Sect s = Patient.patientSingleton.getSection("h.12qt");
        _color[C_text] = s.color("ColorText");
        _color[C_axis] = s.color("ColorAxis");
        _color[C_pr] = s.color("ColorPr");
        _color[C_qrs] = s.color("ColorQrs");
        _color[C_hr] = s.color("ColorHr");
        _color[C_st] = s.color("ColorSt");
        _color[C_qtc] = s.color("ColorQt");
        _color[C_qtd] = s.color("ColorQtd");

    	// Clamps the stored values: type to 0 or 1, and hours to a valid index of the `F_Hours`
    	// symbol's text list, so a list of 4 entries allows 0 to 3.
    	_type = S.range(0, 1, s.intValue("type"));
    	_hours = S.range(0, Symbol.ensureSymbol(TwelveLeadTrendsBar.F_Hours).getTextList().size()-1, s.intValue("hours"));
	} // init
    
	//==========================
	// retain position details
	//==========================
	void scrolling (boolean drag, int val, Off off)
	{
        if (drag)
        {
    		// During a drag, the shared current offset follows the thumb and is held at its
    		// minimum boundary.
    		Off._cur.set(off);
    		Off._cur.setMinBoundary();
    		// cannot advance past pane
    		if (off.lt(_pane.beg()) || off.gt(_pane.end()))
    		{
    			// Outside the visible span, the pane is re-based at `off` and marked old, so it
    			// rebuilds instead of scrolling.
    			_pane._beg.set(off);
    			_pane.setOld();
    		}
    		else
    		{
        		// Inside the span, the drag and its value are recorded so that the release and
        		// paging can compare against them.
        		_bar.setTime();
    			_scroll.setDrag(true);
    			_scroll.setPrev(val);
    			_pane.scroll();
    		}
        }
        else
        {
    		// On release after a drag, the dragged offset is kept only if it lies within the pane;
    		// otherwise the pane syncs back.
    		if (_scroll.wasDrag())
    		{
    			// do not wax late if beyond bounds
    			if (Off._cur.ge(_pane.beg()) && Off._cur.le(_pane.end()))
        		{
    				_pane.setDirty();
        		} 
        		else
        		{
        			_pane.sync(); // revert to offset scroller is on
        		}
    		}
    		else
    		{
    			// A change without a drag pages up when the value is below the previous one and
    			// down otherwise, so a previous value of 40 and a new value of 30 give PAGE_UP.
    			_pane.key(val < _scroll.getPrev() ?
    					KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, 0);
    		}
			// Clears the drag flag after every release or page step, so the next call is judged
			// afresh.
			_scroll.setDrag(false);
        }
	} // scrolling

} // TwelveLeadTrends
