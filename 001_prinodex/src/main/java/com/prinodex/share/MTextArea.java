/*
 * Wraps a Doc built from an option string in a word-wrapping text area, links the Doc back to the
 * area and honours its read-only flag; the accessors delegate to the Doc, and the Backspace flag
 * follows the key events.
 */
package com.prinodex.share;

import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

public class MTextArea extends JTextArea {
    private Doc _doc;
    private boolean _backspace;

    public MTextArea(String str, String option) {
        super(new Doc(option));  // The Doc must be in place before init
        init();

        // Blank or null text leaves the new document as it is.
        if (!S.isBlank(str)) setText(str);

        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public int maxLen() {
        return _doc.maxLen();
    }

    public Doc doc() {
        return _doc;
    }

    public long def() {
        return _doc.def();
    }

    public int type() {
        return _doc.type();
    }

    public boolean backspace() {
        return _backspace;
    }

    public int getRowH() {
        return getRowHeight();
    }

    private void init() {
        _doc = (Doc) getDocument();
        _doc.parent(this);

        if (_doc._readOnly) {
            setEditable(false);
        }
    }

    @Override
    protected synchronized void processComponentKeyEvent(KeyEvent anEvent) {
        super.processComponentKeyEvent(anEvent);
        // Recorded for every key event, so it resets on the next key that is not Backspace.
        _backspace = (anEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE);
    }

    @Override
    protected synchronized void processInputMethodEvent(InputMethodEvent aEvent) {
        super.processInputMethodEvent(aEvent);
    }
}
