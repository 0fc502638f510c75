/*
 * Shows a non-modal progress dialog built from an ini panel description. The constructor fills the
 * start-time, elapsed and source fields and makes the dialog visible at once. Callers write status
 * text through status() and can poll _quit, which a press of the stop button sets.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/** Progress dialog:
 * status line, start time and elapsed time,
 * source file name and a stop button.
 */
public class AnalRun extends MDialog {
    final JTextField _time;
    final JTextField _elapse;
    final JTextField _status;
    final JButton _stop;
    /**
     * Set only by the stop button and never cleared here.
     */
    boolean _quit;

    void status(String buf) {
        _status.setText(buf); }

    @Override
    public void cancel() {
        }

    AnalRun(String from) {
        defaultPanel("$app/anal.ini");
        // Closing the window from its frame is ignored.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        _time = _res.text("Anal.time", "00:00:00-1", true);
        _elapse = _res.text("Anal.elapsed", "00:00:00", true);
        _status = _res.findTextControl("Anal.status");
        _stop = _res.findButtonControl("Anal.stop");
        _res.text("Anal.From", from, true);
        _stop.setEnabled(false);
        setModal(false);
        setVisible(true);
        }


    @Override
    public boolean action1(Object o) {
        if (o == _stop) {
                _quit = true;
                _stop.setEnabled(false);
                }

        return true;
        }

    }
