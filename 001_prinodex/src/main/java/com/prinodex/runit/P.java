/*
 * Fills the panel with one button per enabled run record and runs the matching record when a
 * button is pressed. A button's action command is its ordinal among the enabled records only. Both
 * the constructor and action count enabled records in the same order to map a button to its
 * record.
 */
package com.prinodex.runit;

import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.UIDescription;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class P extends JPanel implements ActionListener {
    static P t;
    public void actionPerformed(ActionEvent ae) {
        action(ae.getActionCommand());
    }

    private final Run.R[] _rec = Run.t._rec;
    private final Res _res;

    P() {
        setLayout(new BorderLayout());
        t = this;
        int cnt = Run.t.enableCount();
        String[] args=new String[cnt];
        Font font = new Font("helvetica", Font.BOLD, 20);
        if (cnt > 0) {
            args[0] = "Field = 4 .10 100 4 button 0 -";
            // Line ia describes the control that findButtonControl later looks up by the text of
            // that same index.
            for (int ia=1; ia < cnt; ia++)
                args[ia] = "Field = 4 +1 100 4 button "+ia+" -";
            _res = new Res(this, new UIDescription(args));
            // ia walks every record while ib counts only the enabled ones, so with enable flags
            // false, true, true, records 1 and 2 get buttons "0" and "1".
            for (int ia=0, ib=0; ia < _rec.length; ia++) {
                Run.R r = _rec[ia];
                if (_rec[ia]._enable) {
                    String act = ""+ib++,
                        text = Sect.f2And(r._text),
                        exe = (r._exe +" "+ r._args).trim();
                    JButton b = _res.findButtonControl(act);
                    // A record with blank text shows its command line instead.
                    b.setText(S.isBlank(r._text)?exe:text);
                    b.setFont(font);
                    b.setRequestFocusEnabled(false);
                    b.setActionCommand(act);
                    b.setToolTipText(exe);
                    // These shared static fields are read right after f2And runs on this record's
                    // text.
                    if (Sect._andFound)
                            b.setMnemonic(Sect._and);
                    b.setHorizontalAlignment(Run.Just[r._just]);
                }
            }
            _res.layoutAndFocus(this);
        } else {
            // With no enabled records the panel stays empty and no Res is built.
            _res = null;
        }
    }

    void action(String cmd) {
        if (!S.isNumber(cmd))
            return;
        int idx = S.atoi(cmd);
        // This bound uses all records, so an index at or past the enabled count passes here, but
        // the loop then finds no button and runs nothing.
        if (idx < 0 || idx >= _rec.length)
            return;
        for (int ri=0, ibutton=0; ri < _rec.length; ri++)
            if (_rec[ri]._enable && ibutton++ == idx) {
                _rec[ri].run();
                break;
            }
    }
}
