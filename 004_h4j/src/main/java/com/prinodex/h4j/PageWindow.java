/*
 * Builds the page view of a recording: a bar on top, a graph pane in the centre, the shared scroll
 * bar on the right, and, when the expand flag is set, a lower panel holding a second bar and pane.
 * Channel, zoom, relative mode and expanded-view length are held in static fields that init loads
 * from the patient's settings, so init has to run before a window is built or zoomOff is called.
 * The scroll bar and the pane are kept in step through scrollSet and scrolling.
 */
package com.prinodex.h4j;

import com.prinodex.share.Bool;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class PageWindow extends Mdi
{

// Data Members.

	static final String Prefix = "Bar.Page.";
	/**
	 * Shared by every window; init clamps chan to 0..2, zoom to 0..6 and relMode to 0..1.
	 */
	private static int _chan,_zoom,_relMode,_secInd;
	private static Bool _exp;
	private static Off _secs = new Off();
	static PageWindow t;
	private PageBar _bar;
	private PagePanel _pane;
	private ExpB _bar1;
	private ExpP _pane1;

// Accessors.

	PageBar bar(){return _bar;}
	PagePanel pane(){return _pane;}
	ExpB bar1(){return _bar1;}
	ExpP pane1(){return _pane1;}
	@Override
	Br barx(){return _bar;}
	@Override
	Br barx1(){return _bar1;}
	@Override
	Graph panex(){return _pane;}
	@Override
	Ecg ecg(){return _pane;}

	// Statics.

	static int chan(){return _chan;}
	static int chan(int ind)
	{
		_chan = ind;
		return _chan;
	}

	static int zoom(){return _zoom;}
	static int zoom(int ind)
	{
		_zoom = ind;
		return _zoom;
	}

	static int zoomMins(){return (1 << _zoom);}
	static int relMode(){return _relMode;}
	static Off secs(Off set)
	{
		_secs.set(set);
		return _secs;
	}
	static Off secs(){return _secs;}
	static int secInd(){return _secInd;}

	// Setters.

	static void setRelMode(int v)
	{
		_relMode = v;
	}


// Constructor.

	PageWindow()
	{
		Strip.t.sortTime();
		// _exp is only assigned in init, so this copy is null if init has not run yet.
		_expand = _exp;
		add(Bar.addRel(_bar = new PageBar(this)),BorderLayout.NORTH);
		add(_pane = new PagePanel(this,_bar),BorderLayout.CENTER);
		add(_scroll,BorderLayout.EAST);
		if(expand())
		{
			add(south(),BorderLayout.SOUTH);
		}
		setReady();
	}
	JPanel south()
	{
		JPanel Result = new JPanel(new BorderLayout())
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				d.height = H4JFrame._cont.getHeight() * 62 / 100;
				return d;
			}
		}
		;
		Result.add(_bar1 = new ExpB(this),BorderLayout.NORTH);
		Result.add(_pane1 = new ExpP(this,_bar1),BorderLayout.CENTER);
		// The top bar takes its info from the lower bar, so this must come after _bar1 is created.
		_bar.setInfo(_bar1.info());
		return Result;
	}
	static void init()
	{
		Sect s = Patient.patientSingleton.getSection("h.Page");
		_chan = S.range(0,2,s.intValue("Chan"));
		_zoom = S.range(0,6,s.intValue("Zoom"));
		_relMode = S.range(0,1,s.intValue("RelMode"));
		_exp = new Bool(s.booleanValue("Expand"));
		s = Patient.patientSingleton.getSection("h.PageExpand");
		secs(s.intValue("Seconds"));
	}
	static Off secs(int set)
	{
		Parse p = new Parse(E.Secs[set]);
		// Seconds are stored at 180 units each: an entry whose first field is 2.5 gives 450;
		// anything under one second falls back to the Off.S7P5 value.
		int secs = (int)(S.atod(p.get(0)) * 180);
		_secInd = set;
		if(secs < 180)
		{
			secs = Off.S7P5._v;
		}
		_secs.set(secs);
		return _secs;
	}
	static int zoomOff()
	{
		// Span in the same 180-per-second units: zoom 2 gives 4 minutes, 4*180*60 = 43200, halved
		// to 21600 when _exp is true.
		int Result = zoomMins() * 180 * 60;
		if(_exp.value()) Result /= 2;
		return Result;
	}

	// Overrides.

	@Override
	void scrollSet()
	{
		if(!_scroll.wasDrag())
		{
			double val = _scroll.getMaximum() - 1;
			// On the last page the thumb is pinned to the end; otherwise it sits in proportion,
			// e.g. maximum 1001, beg 3000 of a 12000 total gives 250.
			boolean lastPg = _pane.beg()._v + zoomOff() >= Patient.patientSingleton.tot()._v;
			if(!lastPg) val = (val * _pane.beg()._v) / Patient.patientSingleton.tot()._v;
			_scroll.setVal(val);
		}
	}
	@Override
	void scrolling(boolean drag,int val,Off off)
	{
			if(drag)
			{
				Off._cur.set(off);
				_scroll.setDrag(true);
				_scroll.setPrev(val);
				_pane.sync();
			}
			else
			{
				// A release with no drag is read as a click on the track: a value below the last
				// recorded position pages up, otherwise down.
				if(!_scroll.wasDrag()) _pane.key(val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN,0);
				_scroll.setDrag(false);
			}
	}
}
