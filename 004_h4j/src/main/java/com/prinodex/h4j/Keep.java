/*
 * Edits the description and heart rates of one or more ECG strips, and from `run` can keep the
 * strips at the current offset or at the selected views. The constructor builds the dialog and
 * blocks in `setVisible`. `save` then writes the edited fields into the first strip only.
 * `saveStrips` copies that strip's text onto the other strips when "multiple" was chosen and adds
 * them to the strip store. The "multiple" button sets `_saveMult` and then goes through `ok()`, so
 * `save` runs before `saveStrips` reads the flag.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class Keep extends MDialog {
    final Strip.R[] _rx;
    final Strip.R _r;
    final JTextField _hr;
    final JTextField _hr2;
    final JComboBox _combo;
    final JButton _mult;
    final int _secs;
    final boolean _keep;

    /**
     * Edits an existing sorted strip: one strip, one second, its own description, not in keep
     * mode.
     */
    Keep(Strip.Sort s) {
        this(1, s, s._desc, false);
    }

    Keep(int secs, Strip.R r, String desc, boolean keep) {
        this(secs, new Strip.R[]{r}, desc, keep);
    }

    Keep(int secs, Strip.R[] rx, String desc, boolean keep) {
        final String FN = "$app/strip.ini";
        final String defO = "Edit";
        final String basicO = "Keep";
        final String hrO = "Bar.Ss.HR";
        final String hr2O = "Bar.Ss.HR2";
        final String multO = "Strip.Edit.Multiple";
        // Uses the "Edit" panel only when not keeping and not in basic mode, and the "Keep" panel
        // otherwise.
        final boolean basic = !keep && !Opt.optInstance.isBasic();

        defaultPanel(FN, basic ? defO : basicO);
        _rx = rx;
        _r = _rx[0];
        // The seconds count applies only to a single strip; with several strips it is forced to 1.
        _secs = _rx.length == 1 ? secs : 1;
        _keep = keep;
        if (desc != null) desc = desc.trim();
        _hr = _res.text(hrO, null, false);
        _hr2 = _res.text(hr2O, null, false);
        _combo = _res.combo("Strip.Edit.Desc", Patient.patientSingleton.labelsSort(), desc, true);
        _combo.setMaximumRowCount(20);
        if (_hr != null) _hr.setText(S.ltoa(_r._hr));
        // With one strip the multiple-save button is hidden. With several, it is labelled with the
        // count, becomes the default button and relabels OK as single-save. The HR field is also
        // hidden, because one rate cannot fit every strip.
        if ((_mult = _res.findButtonControl(multO, false)) != null) {
            if (rx.length == 1) {
                _mult.setVisible(false);
            } else {
                String buf = Format.sprintf(Symbol.ensureSymbol(multO).getText(),
                        new Parameters().add(_rx.length));
                _mult.setText(buf);
                getRootPane().setDefaultButton(_mult);
                _res.getOKButton().setText(Symbol.Strip_Edit_Single.getText());
                if (_hr != null) {
                    _hr.setVisible(false);
                    _res.labelO(hrO).setVisible(false);
                }
            }
        }
        if (Opt.optInstance.isBasic() && !_keep) setTitle(Symbol.Title_Strip_Edit.getText()); // Basic only
        if (_hr2 != null) {
            _hr2.setText(S.ltoa(_r._hr2));
            // HR2 is shown only for a single strip outside basic mode.
            if (Opt.optInstance.isBasic() || rx.length > 1) {
                _hr2.setVisible(false);
                _res.labelO(hr2O).setVisible(false);
            }
        }
        if (_secs > 1) {
            _res.getOKButton().setText("" + _secs + " " + Symbol.Strip_Edit_Seconds.getText());
        }
        setVisible(true);
    }

    void saveStrips() {
        // Without `_saveMult` only `_rx[0]` is stored, even when several strips were built.
        int cnt = _saveMult ? _rx.length : 1;

        for (int i = 0; i < cnt; i++) {
            if (i > 0) {
                // `save` writes the text into `_rx[0]` only, so each further strip gets a copy of
                // it before it is added.
                System.arraycopy(_rx[0]._text, 0, _rx[i]._text, 0, _rx[0]._text.length);
            }
            Strip.t.add(_rx[i], 1);
        }
        if (Root.cmd() == ECmd.CmdSig) {
            Sig.t.keep();
        }
    }

    boolean _saveMult = false;

    public boolean action1(Object o) {
        if (o == _mult) {
            _saveMult = true;
            ok();
        }
        return true;
    }

    public void save() {
        String desc = (String) _combo.getSelectedItem();

        if (_hr != null) _r._hr = (short) S.atoi(_hr.getText());
        if (_hr2 != null) _r._hr2 = (short) S.atoi(_hr2.getText());
        // Keeps one slot of `_text` free: with a 40-char buffer the text is cut to 39 chars. A
        // blank description becomes "-".
        if (desc.length() > _r._text.length - 1) desc = desc.substring(0, _r._text.length - 1);
        if (S.isBlank(desc)) desc = "-";
        S.str2c(desc, _r._text);
        if (_r instanceof Strip.Sort) {
            ((Strip.Sort)_r)._desc = desc;
        }
    }

    static void run() {
        Mdi mdi = (Mdi)Root.cur();
        Ecg ecg = null;
        // Takes the ECG from the primary pane, or else from the secondary pane.
        if (mdi.panex() instanceof Ecg) {
            ecg = (Ecg)mdi.panex();
        }
        else if (mdi.panex1() != null && mdi.panex1() instanceof Ecg) {
            ecg = (Ecg)mdi.panex1();
        }
        Strip.R[] rx;
        if (ecg != null && ecg.isMany() && ecg.manySelCnt() > 1) {
            Ecg[] many = ecg.many();

            rx = new Strip.R[ecg.manySelCnt()];
            // `j` is not reset between strips, so each new strip takes the next selected, unhidden
            // view after the one the previous strip used.
            for (int i = 0, j = 0; i < rx.length; i++) {
                Strip.R r;
                rx[i] = r = new Strip.R();
                for (; j < many.length; j++) {
                    if (many[j]._m._select && !many[j]._m._hide) {
                        r._off = many[j++]._m._off;
                        break;
                    }
                }
                r._hr = Min.minuteInstance.getHeartRateAt(r._off);
                // Called for its effect of finding the closest beat; the `label()` read below
                // comes from the last such call.
                Beat.beatInstance.beat(r._off); // Get closestBeat
            }
        }
        else {
            rx = new Strip.R[1];
            Strip.R r;
            rx[0] = r = new Strip.R();
            r._off = Off._cur._v;
            r._hr = Min.minuteInstance.getHeartRateAt(r._off);
            Beat.beatInstance.beat(r._off); // Get closestBeat
        }
        // Blocks until the dialog closes; strips are stored only if it was saved.
        Keep keep = new Keep(1, rx, Beat.beatInstance.label(), true); // Label, Keep
        if (MDialog.saved()) {
            keep.saveStrips();
        }
    }
}
