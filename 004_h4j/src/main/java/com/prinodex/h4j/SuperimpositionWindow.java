/*
 * Builds an MDI child window with a toolbar at the top, a drawing pane in the centre and a
 * vertical scrollbar on the right, and keeps the scrollbar and the pane's position in step. Two
 * display flags are static Bool objects that init() loads from the "h.Super" settings section, so
 * init must run before any instance reads them. The bar reads those flags through the static t
 * reference while it is being built. A scroll drag moves the shared current offset and re-syncs
 * the pane. A click that is released without dragging pages the pane instead.
 */
package com.prinodex.h4j;

import com.prinodex.share.Bool;
import com.prinodex.share.Off;
import com.prinodex.share.Sect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

public class SuperimpositionWindow extends Mdi
{
    static SuperimpositionWindow t;
    static final String Prefix = "Bar.Sup.";
    static Color _text, _hash;

    private static Bool _arr, _st;
    boolean arr()          	{ return _arr.value(); }
    boolean arr(boolean v) 	{ _arr.setValue(v); return arr(); }
    boolean st()           	{ return _st.value(); }
    boolean st(boolean v)  	{ _st.setValue(v); return st(); }

    private SuperimpostionBar _bar      = new SuperimpostionBar(this);
    private SuperimpositionPane _pane   = new SuperimpositionPane(this, _bar);

    SuperimpostionBar bar() 	{ return _bar; }
    SuperimpositionPane pane() 	{ return _pane; }

    @Override 			Br barx() 			{ return _bar; }
    @Override 			Graph panex() 		{ return _pane; }

    SuperimpositionWindow()
    {
        _scroll.setBlockIncrement(60);
        // The scroll range covers every beat record, so a scrollbar value maps directly onto a
        // record position.
        _scroll.setMaximum(Beat.beatInstance.recordCount());
        add(_bar, BorderLayout.NORTH);
        add(_pane, BorderLayout.CENTER);
        add(_scroll, BorderLayout.EAST);
        setManyReady(_pane);
        // Clicking scan here routes through the bar's action handler, so a new window starts in
        // the same state a user's scan click would give.
        _bar.scan();
    }

    static void init()
    {
        Sect s 	= Patient.patientSingleton.getSection("h.Super");
        _arr 	= new Bool(s.booleanValue("rr"));
        _st 	= new Bool(s.booleanValue("markers"));

        _text = s.color("text", Sect.EFieldReturnBehavior.Fake);
        _hash = s.color("hash", Sect.EFieldReturnBehavior.Fake);
    }

    @Override void scrollSet()
    {
        // During a drag the scrollbar already holds the position the user chose, so copying the
        // pane's cursor back would fight the drag.
        if (!_scroll.wasDrag()) {
            _scroll.setVal(_pane.cur());
        }
    }

    @Override void scrolling(boolean drag, int val, Off off)
    {
        if (drag) {
            // The offset is set before sync so the pane redraws at the dragged position, and the
            // previous value is kept for the release test.
            Off._cur.set(off);
            _scroll.setDrag(true);
            _scroll.setPrev(val);
            _pane.sync();
            _pane.setOld();
        } else {
            if (!_scroll.wasDrag()) { // released without dragging: page in the click direction
                _pane.key(val < _scroll.getPrev() ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, 0);
            }
            // Clearing the flag lets the next scrollSet follow the pane again.
            _scroll.setDrag(false);
        }
    }


}
