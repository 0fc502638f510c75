/*
 * Swing button whose label, mnemonic, tooltip and action command all come from one Symbol, set in
 * the constructor and again by any later setText call.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import javax.swing.JButton;

/**
 * Button title is taken from symbol text where ampersand indicates mnemonic key
 */
public class NMButton extends JButton {
    public static final NMButton nullButton = new NMButton(Symbol.Null);
    
    public NMButton(Symbol sym) {
        setText(sym);
    }
    public void setText(Symbol sym) {
        String text = sym.getText();
        int i = text.indexOf('&');
        if (i > -1) {
            // For text "&Save", the character after the first ampersand, 'S', upper-cased, becomes
            // the mnemonic, and every ampersand is then removed, leaving "Save".
            int c = Character.toUpperCase(text.charAt(i+1));
            setMnemonic(c);
            text = text.replace("&", "");
        }
        setText(text);
        
        String help = sym.getHelpText();
        // With no help text, any earlier tooltip stays in place.
        if (null != help) {
            setToolTipText(help);
        }
        // Action events carry the symbol's name as their command.
        setActionCommand(sym.name());
    }
    public void setMnemonic(int mnemonic) {
        super.setMnemonic(mnemonic);
    }
}
