/*
 * Shows modal Yes/No and Yes/No/Cancel questions through JOptionPane and returns the user's
 * choice. Labels and keyboard mnemonics are set up once in static fields, and ync overwrites the
 * Cancel slot on every call. Both dialog methods accept a message given as "$" plus a symbol id,
 * strip carriage returns, attach bare-key shortcuts to the buttons, pick the default button, then
 * block on setVisible until a choice is made.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class YesOrNoDialog {

    private static String[] _yncOpt = new String[3];
    private static String _yncTitle;
    private static String _can;
    private static String[] _ynOpt;
    private static String _ynTitle;
    private static char[] _yncMnen = new char[3];
    private static char _canAnd;
    private static char[] _ynMnen;

    static {
        // Each mnemonic is read from Sect._and right after its own label's S.ifAnd call, so label
        // and mnemonic statements must stay paired in this order. The Yes and No labels are shared
        // by both option arrays.
        _ynOpt = new String[2];
        _ynMnen = new char[2];
        _yncTitle = _ynTitle = Symbol.Title_YN.getText();
        _yncOpt[0] = _ynOpt[0] = S.ifAnd("Text.Yes");
        _yncMnen[0] = _ynMnen[0] = Sect._and;
        _yncOpt[1] = _ynOpt[1] = S.ifAnd("Text.No");
        _yncMnen[1] = _ynMnen[1] = Sect._and;
        _yncOpt[2] = S.ifAnd("Text.Cancel");
        _yncMnen[2] = Sect._and;
        _can = _yncOpt[2];
        _canAnd = _yncMnen[2];
    }

    /**
     * Takes the message form accepted by ask(msg, yes) and starts with Yes as the initial choice;
     * askAssumingNo starts on No instead.
     */
    public static boolean ask(String id) {
        return ask(id,true);
    }

    public static boolean askAssumingNo(String id) {
        return ask(id,false);
    }

    /**
     * Returns 0 for Yes, 1 for No, 2 for Cancel, and 1 when the dialog is closed without a choice;
     * the ync argument picks the initial and default button by the same numbering.
     */
    public static int ync(String msg,String can, int ync) {
        // First set Cancel button
        if (can != null) {
            if (can.charAt(0) == '$')
                can = S.ifAnd(can.substring(1));
            else
                Sect._and = 0;
        }
        else {
            can = _can;
            Sect._and = _canAnd;
        }
        _yncOpt[2] = can;
        _yncMnen[2] = Sect._and;
        // The index is used on _yncOpt and on the button panel below, so it must fall within 0 to
        // 2.
        ync = S.range(0,_yncOpt.length,ync);

        // Take care of the message
        if (msg.startsWith("$"))
            msg = Symbol.ensureSymbol(msg.substring(1)).getText();
        if (msg.indexOf('\r') > -1)
            msg = S.delSlashR(msg);
        JOptionPane pane = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.YES_NO_CANCEL_OPTION,
                                           null,_yncOpt,_yncOpt[ync]);
        final JDialog dialog = pane.createDialog(S.getTopFrame(),_yncTitle);

        // Pad the preferred size slightly
        Dimension prefSize = pane.getPreferredSize();
        prefSize.width += 5;
        prefSize.height += 2;
        pane.setPreferredSize(prefSize);

        pane.selectInitialValue();

        // Get the panel with the buttons to give them Mnemonics
        JPanel panel = (JPanel)pane.getComponents()[1];
        final JButton yesB = (JButton)panel.getComponents()[0];
        final JButton noB = (JButton)panel.getComponents()[1];
        final JButton canB = (JButton)panel.getComponents()[2];
        
        // Create keyboard actions for each button that has a mnemonic
        if (_yncMnen[0] != 0) {
            ActionListener event = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    yesB.doClick();
                }
            };
            yesB.setMnemonic(_yncMnen[0]);
            yesB.registerKeyboardAction(event,KeyStroke.getKeyStroke(_yncMnen[0],0),
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        if (_yncMnen[1] != 0) {
            ActionListener event = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    noB.doClick();
                }
            };
            noB.setMnemonic(_yncMnen[1]);
            noB.registerKeyboardAction(event,KeyStroke.getKeyStroke(_yncMnen[1],0),
                                       JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        if (_yncMnen[2] != 0) {
            ActionListener event = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    canB.doClick();
                }
            };
            canB.setMnemonic(_yncMnen[2]);
            canB.registerKeyboardAction(event,KeyStroke.getKeyStroke(_yncMnen[2],0),
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
		// Set the default button (default default is Yes, because it is first)
        if (ync != 0) {
            JButton def = (JButton)panel.getComponents()[ync];
            yesB.setRequestFocusEnabled(false);
            dialog.getRootPane().setDefaultButton(def);
        }

        dialog.setLocationRelativeTo(S.getTopFrame());
        // createDialog returns a modal dialog, so this call blocks until the user answers or
        // closes it.
        dialog.setVisible(true);

        int result = 1;
        Object selectedValue = pane.getValue();
        if (selectedValue == null) {
            // Null value means the dialog was closed; treat as No
        }
        else for(int i = 0;i < _yncOpt.length;i++) {
            if (selectedValue.equals(_yncOpt[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static boolean ask(String msg, boolean yes) {
        return ask(msg, yes, S.getTopFrame());
    }

    /**
     * Returns true only when Yes was chosen; No or closing the window gives false. With yes false,
     * No is the initial value, gets focus and becomes the default button.
     */
    public static boolean ask(String msg, boolean yes, Component parent) {
        if (msg.startsWith("$"))
            msg = Symbol.ensureSymbol(msg.substring(1)).getText();
        if (msg.indexOf('\r') > -1)
            msg = S.delSlashR(msg);
        JOptionPane pane = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.YES_NO_OPTION,
                                           null,_ynOpt,_ynOpt[yes ? 0 : 1]);
        final JDialog dialog = pane.createDialog(parent,_ynTitle);

        // Pad the preferred size slightly
        Dimension prefSize = pane.getPreferredSize();
        prefSize.width += 5;
        prefSize.height += 2;
        pane.setPreferredSize(prefSize);

        pane.selectInitialValue();

        // Get the panel with the buttons to give them Mnemonics
        JPanel panel = (JPanel)pane.getComponents()[1];
        final JButton yesB = (JButton)panel.getComponents()[0];
        final JButton noB = (JButton)panel.getComponents()[1];

        // Create keyboard actions for each button that has a mnemonic
        if (_ynMnen[0] != 0) {
            ActionListener event = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    yesB.doClick();
                }
            };
            yesB.setMnemonic(_ynMnen[0]);
            yesB.registerKeyboardAction(event,KeyStroke.getKeyStroke(_ynMnen[0],0),
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        if (_ynMnen[1] != 0) {
            ActionListener event = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    noB.doClick();
                }
            };
            noB.setMnemonic(_ynMnen[1]);
            noB.registerKeyboardAction(event,KeyStroke.getKeyStroke(_ynMnen[1],0),
                                       JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        if (!yes) {
            yesB.setRequestFocusEnabled(false);
            noB.requestFocus();
            dialog.getRootPane().setDefaultButton(noB);
        }
        // pack resizes the dialog to the padded preferred size set above.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        Object selectedValue = pane.getValue();
        return selectedValue != null && selectedValue.equals(_ynOpt[0]);
    }
}
