/*
 * Toolbar above Sig's upper pane, holding the time field, scan, expand, keep, a sort combo and an
 * STevent button, plus a notice label when the patient has atrial fibrillation. action() gives
 * Bar.event first claim on each event, then sends it by source to sort, expand, scan or STevent
 * handling. The combo's second entry switches between run and tod text to follow
 * SigT._cur.isRun().
 */
package com.prinodex.h4j;

import com.prinodex.share.StrVect;
import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SigB extends Br {
    static final String F_Sort = "Sig.Sort";

    static final int RunTodInd = 1;

    private SigP _pane;

    private final StrVect _sortStr = new StrVect(Symbol.ensureSymbol(F_Sort).getTextList());

    /**
     * The tod text is taken from index 1 at construction, so sortRunTod() can put it back after
     * the run text has replaced it.
     */
    private final String _sortTod = _sortStr.getS(RunTodInd);

    private final String _sortRun = Symbol.Sig_Sort_Run.getText();

    private final JComboBox _sort;

    private final JButton _stEvent;

    void setPane(Object o) {
        _pane = (SigP) o;
    }

    void update() {
        setTime();
    }

    JButton getStEvent() {
        return _stEvent;
    }

    SigB(Mdi parent) {
        super(parent);
        addTime();
        add(scanButton());
        add(expandButton());
        addKeep();
        add(_sort = Bar.combo(F_Sort, _sortStr, "Bar.Sig.Sort", Sig.sort()));
        // In enhanced mode the combo is hidden, so sortRunTod() returns at once and its text never
        // changes.
        if (Opt.optInstance.isEnhanced()) {
            _sort.setVisible(false);
            Bar.labelText().setVisible(false);
        }
        sortRunTod();
        add(_stEvent = Bar.button("Bar.Sig.STevent"));
        if (Patient.patientSingleton.isAfib())
            add(new JLabel(Symbol.Bar_Sig_SVPB_Disabled.getText()));
    }

    void action(ActionEvent e, Object src) {
        if (Bar.event(e))
            return;

        if (src == _sort) {
            sort();
        } else if (src == _expand) {
            setExpand();
        } else if (src == _scan) {
            Graph.setAuto(_scan, _pane);
        } else if (src == _stEvent) {
            stEvent();
        }
    }

    void sort() {
        Sig.t.sort(_sort.getSelectedIndex());
    }

    void setExpand() {
        expandXOR();
        // The lower pane receives the inverted flag, just as Sig.south() does when it builds it.
        Sig.t.pane1().setExpand(!expand());
    }

    void sortRunTod() {
        if (_sort == null || !_sort.isVisible())
            return;
        _sortStr.set(RunTodInd, SigT._cur.isRun() ? _sortRun : _sortTod);
        if (_sort.getSelectedIndex() == -1)
            _sort.setSelectedIndex(RunTodInd);
    }

    private void stEvent() {
        // Points the dialog at the ST table before opening it, then re-reads the maximum deviation
        // and redraws after it closes.
        IntervalTablesDialog._listHin = Hin.TableSt;
        IntervalTablesDialog.run(true);
        STevent.t.getMaxDevTime();
        SigT.relabelDone(false);
        _pane.setOld();
    }
}
