/*
 * Label whose text and tool tip come from a Symbol: every ampersand is removed from the symbol
 * text, so "&Name" shows as "Name", and a non-null help text becomes the tool tip.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import javax.swing.JLabel;

/**
 * Label text is taken from symbol text with any ampersand removed
 */
public class NMLabel extends JLabel {
    public static final NMButton nullButton = new NMButton(Symbol.Null);
    
    public NMLabel(Symbol sym) {
        setText(sym);
    }
    public void setText(Symbol sym) {
        String text = sym.getText();
        int i = text.indexOf('&');
        if (i > -1) {
            text = text.replace("&", "");
        }
        setText(text);
        
        String help = sym.getHelpText();
        // A null help text leaves any earlier tool tip in place.
        if (null != help) {
            setToolTipText(help);
        }
    }
}
