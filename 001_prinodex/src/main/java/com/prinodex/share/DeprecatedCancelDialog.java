/*
 * Shows a modal dialog that runs a supplied task on a new thread and lets the user ask it to stop.
 * The constructor builds the controls through Res, records itself in the static
 * CancelDialogInstance, and queues the thread start before the blocking setVisible(true).
 * actionPerformed routes the cancel button to handleCancel. Cancelling only sets a flag that the
 * task itself must poll through shouldCancel or wasCanceled.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DeprecatedCancelDialog extends JDialog implements ActionListener {
    public static DeprecatedCancelDialog CancelDialogInstance;
    private boolean _quit;
    private JLabel  _msg;
    private JButton _can;
    private Thread  _thread;

    public void setMessage(String buf) {
        _msg.setText(buf);
    }

    public boolean shouldCancel() {
        return _quit;
    }

    public JLabel getMessageLabel() {
        return _msg;
    }

    public JButton getCancelButton() {
        return _can;
    }

    public Thread getThread() {
        return _thread;
    }

    public DeprecatedCancelDialog(final String msg, final Runnable run) {
        super(S.getTopFrame(), msg, true);
        UIDescription uid = UIDescription.standardOKCancel();

        JPanel pane = new JPanel(new BorderLayout());
        Res    res  = new Res(this, uid, false);

        CancelDialogInstance = this;

        _can = res.findButtonControl("can");
        _msg = res.findLabelControl("msg");

        // The window's close control is ignored, so the cancel button is the user's only way to
        // ask the task to stop.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        res.layoutAndFocus(pane);
        res.center();

        getContentPane().add(pane, BorderLayout.CENTER);

        // Queued because setVisible(true) on a modal dialog blocks this constructor; the start
        // runs on the event thread once the modal loop is pumping, so getThread returns null until
        // then.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                _thread = new Thread(run);
                _thread.start();
            }
        });
        this.setVisible(true);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e != null) {
            if (e.getSource() == _can) {
                handleCancel();
            }
        }
    }

    /**
     * Does not interrupt the thread; disabling the button stops repeat clicks.
     */
    public void handleCancel() {
        // Flag the cancellation and disable the button
        _quit = true;
        _can.setBackground(Color.red);
        _can.setEnabled(false);

    }

    public boolean wasCanceled() {
        return _quit;
    }


}
