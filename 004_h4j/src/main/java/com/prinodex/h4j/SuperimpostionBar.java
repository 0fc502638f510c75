/*
 * Provides the toolbar for the superimposition window, showing the time and the heart rate for the
 * current offset, with a scan button and two checkboxes that are built but kept hidden. The
 * checkboxes copy their state into the window's static flags and then ask the pane to refresh.
 * Because _pane starts as null, setPane must be called before action, arr or st can run.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class SuperimpostionBar extends Br
{
    private SuperimpositionPane _pane;
    private final JTextField _hr;
    private final JCheckBox  _arr, _st;
    /**
     * Minute records are captured once at construction, so update indexes into this snapshot.
     */
    private final Min.MinuteRecord[] _mins = Min.minuteInstance.records();

    void setPane(Object o) 	{ _pane = (SuperimpositionPane) o; }
    void scan() 				{ _scan.doClick(); }

    SuperimpostionBar(Mdi parent)					
    {
        super(parent);
        addTime();
        add(scanButton());
    	add(_hr = Bar.readOnly("999", "Bar.Sup.Hr"));
        add(_arr = Bar.check("Bar.Sup.Arr", true, SuperimpositionWindow.t.arr()));
        add(_st  = Bar.check("Bar.Sup.St", true, SuperimpositionWindow.t.st()));
        //
        // hide non-operational items
        //
        _arr.setVisible(false);
        _st.setVisible(false);
    }
    @Override void action(ActionEvent e, Object src)
    {
        // Shared bar events are handled first; when Bar.event reports the event as handled, none
        // of the local sources are checked.
        if (Bar.event(e)) {
            return;
        } else if (src == _arr) {
    		arr();
    	} else if (src == _st) {
    		st();
    	} else if (src == _scan) {
    		Graph.setAuto(_scan, _pane);
    	}
    }
    void update()
    {
        // The current offset divided by the one-minute offset gives a minute index, for example a
        // quotient of 2 selects _mins[2]. An offset past the last minute is clamped to the final
        // record.
        int off = Off._cur._v / Off.M1._v;
        int ind = Math.min(off, _mins.length -1);
        Min.MinuteRecord hr = _mins[ind];
        _hr.setText(E.hr2a(hr._hr));
        setTime();
    }
    void arr()
    {
    	// The window flag is updated before the pane reacts, so _pane.arr() reads the new value.
    	SuperimpositionWindow.t.arr(_arr.isSelected());
    	_pane.arr();
    	_pane.setOld();
    }
    void st()
    {
    	SuperimpositionWindow.t.st(_st.isSelected());
    	// Unlike arr, this toggle only marks the pane for redraw.
    	_pane.setOld();
    }
}
