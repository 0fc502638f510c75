/*
 * A single-line text field whose content rules come from a Doc, built either from a maximum length
 * or from an option string. init gives the Doc a back-reference to the field and applies its
 * read-only and date/time picture settings. The accessors delegate to the Doc, and the field
 * records whether the latest key event was Backspace.
 */
package com.prinodex.share;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class MText extends JTextField {
    /**
     * Read only in init, so it must be set before a field is constructed to take effect.
     */
    public static boolean _selectAll;     // Select all text when the field gains focus

    private Doc _doc;
    private boolean _backspace;

    @SuppressWarnings("WeakerAccess")
    public MText(int max) {
        this(null, max);
    }

    @SuppressWarnings("WeakerAccess")
    public MText(String option) {
        this(null, option);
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

    @SuppressWarnings("WeakerAccess")
    public boolean valid(boolean prompt) {
        return _doc.valid(this, prompt);
    }

    public boolean backspace() {
        return _backspace;
    }

    @SuppressWarnings("WeakerAccess")
    public void setDoc(Doc doc) {
        _doc = doc;
        // init runs again so the new Doc gets its parent and its read-only or picture settings.
        setDocument(doc);
        init();
    }

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    public MText(String text, int max) {
        // A negative max is passed as zero columns, which lets the field size itself from its
        // text.
        super(new Doc(max), text, max < 0 ? 0 : max);
        init();
    }

    public MText(String text, String option) {
        super(Doc.makeDocument(option), text, 0);
        init();

        // init may have replaced the text with the date/time picture, so non-blank text is set
        // again afterwards.
        if (!S.isBlank(text)) {
            setText(text);
        }
    }

    private void init() {
        setFont(Settings.instance().getChineseFont(12));

        // The constructors leave _doc null, so it is taken from the document handed to super;
        // setDoc sets it before calling init.
        if (_doc == null) {
            _doc = (Doc) getDocument();
        }

        _doc.parent(this);
        if (_doc.isTypeDateOrTime()) setText(_doc.pic());

        if (_doc._readOnly) {
            setEditable(false);
        } else if (_selectAll) {
            addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent ev) {
                }

                public void focusGained(FocusEvent ev) {
                    if (ev != null && ev.getSource() instanceof JTextField) {
                        JTextField tf = (JTextField) ev.getSource();
                        tf.selectAll();
                    }
                }
            });
        }
    }

    @Override
    protected synchronized void processComponentKeyEvent(KeyEvent anEvent) {
        super.processComponentKeyEvent(anEvent);
        // Swing calls this before running the key bindings, so an edit driven by that key can
        // already see whether it came from Backspace.
        _backspace = (anEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE);
    }

    @Override
    protected synchronized void processInputMethodEvent(InputMethodEvent aEvent) {
        super.processInputMethodEvent(aEvent);
    }
}
