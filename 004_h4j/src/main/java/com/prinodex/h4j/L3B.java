/*
 * Toolbar for the 12-lead graph pane. It holds a time display, a run button, an hours combo, ST
 * low/high limits with a gain combo, and a rotation panel with a view preset, a rotate button and
 * an angle, step and check box for each axis. Choices go to `TwelveLeadGraph` statics and to the
 * pane set by `setPane`, which must be set before `action` or `update` run. `shutdown` stores the
 * axis angles in the static `_xyzPrev` so the next toolbar starts from them instead of the view
 * preset. `south` builds a separate panel of 12 read-only ST values that `update` fills from the
 * pane's current item.
 */
package com.prinodex.h4j;

import com.prinodex.share.Doc;
import com.prinodex.share.MText;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class L3B extends Br {
    static final String F_Gain = "12st.Gain";
    static final String F_View = "12st.Vselect";
    static final String F_Hours = "12st.Hours";

    /**
     * Input rules for the text fields: angles -360..360, ST limits -99..99.
     */
    static final String Doc360 = "i,-360,360";
    static final String DocLoHi = "i,-99,99";

    static int[] _xyzPrev; // To remember between redraws if need be
    private L3P _pane;
    /**
     * Maps each of the 12 display slots to a lead index, used both for labels and for the ST
     * values.
     */
    private final int[] _l3i = TwelveLeadGraph._l3i;
    private final JComboBox _gain;
    private final JComboBox _hours;
    private final JComboBox _view;
    private final JButton _run;
    private final JButton _rot;
    private final MText _lo;
    private final MText _hi;
    private final MText[] _xyz = new MText[TwelveLeadGraph._rotB.length];
    private final MText[] _xyzR = new MText[_xyz.length];
    private final MText[] _st = new MText[12];
    private final JCheckBox[] _xyzC = new JCheckBox[_xyz.length];
    private final double[] _xyzD = new double[_xyz.length];

    void setPane(Object o) {
        _pane = (L3P) o;
    }

    int getHours() {
        return S.atoi((String) _hours.getSelectedItem());
    }

    MText[] getRot() {
        return _xyz;
    }

    L3B(Mdi parent) {
        super(parent);
        addTime();
        add(_run = Bar.button("Bar.L3.Run"));
//  Time scale
        add(_hours = Bar.combo(F_Hours, "Bar.L3.Hours", TwelveLeadGraph.getHoursInd()));
//  Gain / lo / hi
        newBorder();
        _border.add(new JLabel(Symbol.ensureSymbol("Bar.L3.STlevel").getText(), JLabel.LEFT));
        _border.add(new JSeparator());
        _border.add(_lo = Bar.text("999", "Bar.L3.Lo"));
        _border.add(_hi = Bar.text("999", "Bar.L3.Hi"));
        _border.add(_gain = Bar.combo(F_Gain, "Bar.L3.Gain", TwelveLeadGraph.getGain()));
        _lo.setDoc(new Doc(DocLoHi));
        _hi.setDoc(new Doc(DocLoHi));
        addBorder();
//  Rotations
        JPanel pan = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0));
        pan.setBorder(BorderFactory.createLoweredBevelBorder());
        _border = new JPanel(new GridLayout(2, 1));
        _border.add(_view = Bar.combo(F_View, null, TwelveLeadGraph.getView()));
        _border.add(_rot = Bar.button("Bar.L3.Rotate"));
        _rot.setHorizontalAlignment(JButton.LEFT);
        _rot.setMargin(new Insets(0, 2, 0, 1));
        pan.add(_border);
        // Two columns per axis: even `i` adds the axis label over its check box, and odd `i` adds
        // the angle over the step. `j = i / 2`, so i = 0 and 1 both build axis 0.
        for (int i = 0, j = 0; i < _xyz.length*2; i++, j = i / 2) {
            _border = new JPanel(new GridLayout(2, 1));
            if (i % 2 == 0) {
                JLabel label = new JLabel(Symbol.ensureSymbol("Bar.L3.XYZ" + j).getText());
                _border.add(label);
                _border.add(_xyzC[j] = new JCheckBox());
                label.setHorizontalAlignment(0);
                _xyzC[j].setHorizontalAlignment(0);
            }
            else {
                _border.add(_xyz[j] = Bar.text("9999", null));
                _border.add(_xyzR[j] = Bar.text("9999", null));
                _xyz[j].setDoc(new Doc(Doc360));
                _xyzR[j].setDoc(new Doc(Doc360));
            }
            pan.add(_border);
        }

        int[] rot = TwelveLeadGraph._rot;
        boolean[] rotB = TwelveLeadGraph._rotB;
        boolean remember = _xyzPrev != null;

        // A stored angle set from an earlier toolbar wins over the view preset.
        if (!remember) setView();
        setGain();
        // Fills exactly 3 axes, and takes the step values and check states from the graph's saved
        // rotation.
        for (int i = 0; i < 3; i++) {
            _xyzR[i].setText("" + rot[i]);
            _xyzC[i].setSelected(rotB[i]);
            if (remember) _xyz[i].setText("" + _xyzPrev[i]);
        }
        add(pan);
    }

    void shutdown() {
        if (_xyzPrev == null) _xyzPrev = new int[_xyz.length];
        for (int i = 0; i < _xyz.length; i++) {
            _xyzPrev[i] = S.atoi(_xyz[i].getText());
        }
    }

    JPanel south(Mdi parent) {
        // The south panel sends its events to the graph's current bar instead of handling them
        // itself.
        final Br Result = new Br(parent) {
            void action(ActionEvent e, Object main) {
                TwelveLeadGraph.t.bar().action(e, main);
            }
        };
        
        JLabel title = new JLabel(S.ifAnd("Menu.12.Graph"), JLabel.LEFT);
        title.setForeground(Color.black);
        Result.add(title);
        Result.add(new JSeparator());
        for (int i = 0; i < _st.length; i++) {
            Result.add(new JLabel(Lead.L3[_l3i[i]]));
            Result.add(_st[i] = Bar.readOnly("-99.99", null));
        }
        return Result;
    }

    void setGain() {
        // The low and high limits can be edited only when a gain other than index 0 is chosen.
        boolean lhEdit = _gain.getSelectedIndex() > 0; // Lo/Hi Gain
        _lo.setText("" + TwelveLeadGraph.getLo());
        _hi.setText("" + TwelveLeadGraph.getHi());
        _lo.setEditable(lhEdit);
        _hi.setEditable(lhEdit);
    }

    void action(ActionEvent e, Object src) {
        // Shared toolbar events are handled by `Bar` first and end here.
        if (Bar.event(e)) {
            return;
        }
        if (src == _hours) {
            TwelveLeadGraph.setHours(S.atoi((String) _hours.getSelectedItem()));
            _pane.paintInit();
            _pane.paintResize();
            _pane.setDynamic(true);
        }
        else if (src == _rot) {
            for (int i = 0; i < _xyzD.length; i++) {
                if (_xyzC[i].isSelected()) {
                    // Each checked axis moves by its step. A result past ±360 is reduced with
                    // Java's `%`, which keeps the sign: 350 + 20 = 370 gives 10, and -350 - 20 =
                    // -370 gives -10.
                    int val = S.atoi(_xyz[i].getText()) + S.atoi(_xyzR[i].getText());

                    if (Math.abs(val) > 360) {
                        if (val < 0) Math.abs(val + 360);
                        val = val % 360; // But assume modding will result in - if supposed to be
                    }
                    _xyz[i].setText("" + val);
                }
            }
            // Rotation and view changes call `setDynamic(false)`; hours, gain and run call
            // `setDynamic(true)`.
            _pane.setDynamic(false);
        }
        else if (src == _view) {
            TwelveLeadGraph.setView(_view.getSelectedIndex());
            setView();
            _pane.setDynamic(false);
        }
        else if (src == _gain) {
            TwelveLeadGraph.setGain(_gain.getSelectedIndex());
            setGain();
            _pane.setDynamic(true);
        }
        else if (src == _run) {
            _pane.setDynamic(true);
        }
    }

    void saveText() {
        TwelveLeadGraph.setLo(S.atoi(_lo.getText()));
        TwelveLeadGraph.setHi(S.atoi(_hi.getText()));
    }

    double[] xyzD() {
        for (int i = 0; i < _xyzD.length; i++) {
            // Refills and returns the same array on every call, so the values a caller holds
            // change on its next call.
            _xyzD[i] = S.atod(_xyz[i].getText());
        }
        return _xyzD;
    }

/*
        setView();  Call after change of View combo.
*/
    void setView() {
        // Loads the chosen preset's three angles into the angle fields.
        int[] xyz = TwelveLeadGraph._xyz[_view.getSelectedIndex()];
        for (int i = 0; i < 3; i++) {
            _xyz[i].setText("" + xyz[i]);
        }
    }

    void update() {
        setTime();
        short[] st = _pane.cur()._stValue;
        for (int i = 0; i < 12; i++) {
            final short val = st[_l3i[i]];

            // `Short.MIN_VALUE` marks a lead with no ST value and shows as "***".
            if (val != Short.MIN_VALUE) {
                double d = Lead.t.scale() * val;
                // Values scaled to 100 or more in size show as a truncated integer, so 123.7 shows
                // as 123. Smaller values show with two decimals.
                _st[i].setText(Math.abs(d) >= 100 ? "" + (int) d : S.dtoa(d, 2));
            }
            else {
                _st[i].setText("***");
            }
        }
    }
}
