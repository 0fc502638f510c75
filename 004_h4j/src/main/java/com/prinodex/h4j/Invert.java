/*
 * Shows a per-channel table of two check boxes, invert and hide, and writes the choices back to
 * the open patient. The field initializers read the patient's invert and hide arrays before
 * building the model, because T1's constructor copies those arrays into its rows. Edits stay in
 * the model's `_data` until `save` copies them back into the same arrays. `save` then hands the
 * arrays to `Ecg`, the patient (which writes itself out) and the strip store, and marks the
 * current view as old.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.MDialog;
import com.prinodex.share.TableRow;
import com.prinodex.share.symbol.Symbol;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class Invert extends MDialog {
    final boolean[] _invert = Patient.patientSingleton.getInvert();
    final boolean[] _hideChan = Patient.patientSingleton.getHideChan();
    /**
     * Must stay below `_invert` and `_hideChan`, since T1's constructor reads both while this
     * field is being set.
     */
    final T1 _t1 = new T1();
    final JTable _table = new JTable(_t1);

    private Invert() {
        final String FN = "$app/invert.ini";
        final String scrollO = "scroll";
        // One row label per table row, so the labels follow the channel count that T1 used.
        final String[] S = new String[_table.getRowCount()];
        final String fmt = Symbol.Channel_Long.getText();

        defaultPanel(FN);
        JScrollPane scroll = _res.scroll(scrollO, true);
        scroll.setViewportView(_table);
        _table.setToolTipText(Symbol.Invert_Chan.getHelpText());
        _table.setCellSelectionEnabled(true);
        for (int i = 0; i < S.length; i++) {
            // Labels are 1-based, so row 0 gets the channel text formatted with 1.
            S[i] = Format.sprintf(fmt, new Parameters().add(i + 1));
        }
        TableRow.setColumn(_table, scroll, S);
        setVisible(true);
    }

/*      Invert lead(s)   */

    static void run() {
        // The dialog opens only in calibration mode or for an analyzed patient, and never while
        // the patient is locked.
        if (!Root.isCal() && !Patient.patientSingleton.isAnalyzed()) {
            return;
        }
        if (Patient.patientSingleton.isLock()) {
            Patient.patientSingleton.showLockMessage();
            return;
        }
        new Invert();
    }

    public void save() {
        Component cur = Root.cur();

        // Row i of the model maps to channel i of both arrays: column 0 is invert and column 1 is
        // hide.
        for (int i = 0; i < _t1._data.length; i++) {
            Object[] d = _t1._data[i];

            _invert[i] = ((Boolean) d[0]).booleanValue();
            _hideChan[i] = ((Boolean) d[1]).booleanValue();
        }
        Ecg._hideChan = _hideChan;
        Patient.patientSingleton.setInvert(_invert);
        Patient.patientSingleton.setHideChan(_hideChan);
        Patient.patientSingleton.write();
        // After the patient file is written, the strip store is marked dirty and an MDI view's
        // pane is marked old.
        DC.t.setDirty();
        if (cur instanceof Mdi) {
            ((Mdi) cur).panex().setOld();
        }
    }

    /*------------------------------  t1   ------------------------------*/

    class T1 extends AbstractTableModel {
        /**
         * One row per channel reported by `nChansSt`, with two Boolean columns.
         */
        final Object[][] _data = new Object[DC.t.nChansSt()][2];

        public int getColumnCount() {
            // The column count and column classes are read from row 0, so the model needs at least
            // one channel.
            return _data[0].length;
        }

        public Class<?> getColumnClass(int c) {
            // Column classes come from the stored Booleans, which makes JTable draw each cell as a
            // check box.
            return getValueAt(0, c).getClass();
        }

        public int getRowCount() {
            return _data.length;
        }

        public Object getValueAt(int r, int c) {
            return _data[r][c];
        }

        public boolean isCellEditable(int r, int c) {
            return true;
        }

        public void setValueAt(Object v, int r, int c) {
            _data[r][c] = v;
            fireTableCellUpdated(r, c);
        }

        public String getColumnName(int c) {
            return Symbol.ensureSymbol("Invert." + c).getText();
        }

        /*------------------------------  constructor   ------------------------------*/

        public T1() {
            for (int i = 0; i < _data.length; i++) {
                Object[] d = _data[i];
                d[0] = new Boolean(_invert[i]);
                d[1] = new Boolean(_hideChan[i]);
            }
        }
    } /*  end t1    */
}
