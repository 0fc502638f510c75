/*
 * A modal dialog that shows a read-only message above a Close button and is centred on screen once
 * packed. The constructor builds the button panel, then the message panel, stacks them in a border
 * layout and calls updateLayout. createButtonPanel is protected, so a subclass can supply its own
 * panel; the default one sets okButton and wires it to CloseAction.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class MessageDialog extends JDialog {
    private JTextArea text;

    /**
     * Width in pixels of the empty border on the outer edges; the gap between the text and the
     * button is only the button panel's top inset of 5.
     */
    private int padding = 20;

    protected JPanel buttonPanel;
    protected JPanel contentPanel;
    protected JButton okButton;

    MessageDialog(String title, String message) {
        setTitle(title);

        buttonPanel = createButtonPanel();
        contentPanel = createContentPanel(message);

        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(contentPanel, BorderLayout.CENTER);
        outerPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(outerPanel);
        setModal(true);
        updateLayout();
    }

    /**
     * Public so a caller that changes the content can repack and recentre the dialog;
     * setLocationRelativeTo(null) centres it on the screen.
     */
    public void updateLayout() {
        invalidate();
        pack();
        setLocationRelativeTo(null);
    }

    private JPanel createContentPanel(String message) {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(padding, padding, 0, padding));
        text = new JTextArea(message);
        text.setEditable(false);
        contentPanel.add(text, BorderLayout.CENTER);
        return contentPanel;
    }

    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(5, padding, padding, padding));
        okButton = new JButton("Close");
        buttonPanel.add(okButton);
        CloseAction closeAction = new CloseAction();
        okButton.addActionListener(closeAction);
        return buttonPanel;
    }

    class CloseAction implements ActionListener {
        //close the window.
        public void actionPerformed(ActionEvent e) {
            // Disposing the dialog ends the caller's modal wait in setVisible(true).
            dispose();
        }
    }

    class MoreInfoDialog extends JDialog {
    }
}
