/*
 * Edits the list of 12-lead entries. Each row holds a read-only time, a description with an
 * editable combo of preset labels, a delete flag and a hidden offset. T1 loads one row per LeadH
 * record. If none of those records belongs to the current lead record, T1 first inserts a new row
 * 0 at the current offset. Jump, by button or double click, moves the current offset to the
 * selected row's hidden offset and syncs the 12-lead strip pane. `save` ends any pending cell edit
 * and then hands the dialog to `LeadH.t.editSave`.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class L1E extends MDialog {
    final T1 _t1;
    final JTable _table;
    final JButton _jump;

    public L1E() {
        final String FN = "$app/12edit.ini", panel = "table", tableO = "table", jumpO = "jump";

        defaultPanel(FN, panel, null);
        _jump = _res.findButtonControl(jumpO);
        _table = new JTable(_t1 = new T1());
        _res.scroll(tableO, true).setViewportView(_table);

        TableColumnModel model = _table.getColumnModel();

        // Column widths are given in widths of "M": 11 for time, 5 for delete and 38 for the
        // description.
        FontMetrics fontM = _table.getFontMetrics(_table.getFont());
        int charW = fontM.stringWidth("M");
        Sect sect = Patient.patientSingleton.getSection("h.12label");
        // Blank lines are removed from the patient's label section before its lines become the
        // combo's choices.
        sect.removeBlankLines(true);
        JComboBox combo = new JComboBox<String>(sect.getRawLinesArray());
        combo.setEditable(true);

        model.getColumn(_t1.Time).setPreferredWidth(charW * 11);
        model.getColumn(_t1.Del).setPreferredWidth(charW *  5);
        model.getColumn(_t1.Desc).setPreferredWidth(charW * 38);
        model.getColumn(_t1.Desc).setCellEditor(new DefaultCellEditor(combo));
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selects either the existing record of the current lead or the inserted new row, since
        // `_curRow` stays 0 in that case.
        _table.setRowSelectionInterval(_t1._curRow, _t1._curRow);
        if (LeadH.t.recordCount() > 0) {
            _table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        action1(_jump);
                    }
                }
            });
        }
        else {
            // With no records only the inserted row exists, so jump is hidden and double click is
            // never wired.
            _jump.setVisible(false);
        }
        setVisible(true);
    }

    public boolean action1(Object o) {
        if (o == _jump) {
            int row = _table.getSelectedRow();

            if (row > -1) {
                Object[] rowVals = _t1._data[row];
                // Reads the hidden `Fake` column, which holds the offset as an Integer.
                int off = (Integer)rowVals[_t1.Fake];
                Off._cur.set(off);
                TwelveLeadStrips.t.pane().sync();
            }
        }
        return true;
    }

    @Override
    public void save() {
        // Ends a pending cell edit first, so the typed value is in the model before `editSave`
        // reads it.
        S.tableEditSave(_table);
        try {
            LeadH.t.editSave(this);
        } catch (IOException e) {
            S.err(e.toString());
        }
    }

//-----------------------------  inner class t1 -----------------------------

    class T1 extends AbstractTableModel {
        /**
         * Column indexes into each `_data` row. `Fake` is past the visible columns and carries the
         * offset.
         */
        final int Time = 0;
        final int Desc = 1;
        final int Del = 2;
        final int Fake = 3;

        final String[] Cols = new String[]{
                "Time",
                "Desc",
                "Del",
                ""
        };
        final Object[][] _data;
        final boolean _add;
        int _curRow;

        public int getColumnCount() {
            // Leaves out the last name, so `Fake` is never shown.
            return Cols.length - 1;
        }

        public String getColumnName(int c) {
            return Symbol.ensureSymbol("L12.Edit.Col." + Cols[c]).getText();
        }

        public Class<?> getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public int getRowCount() {
            return _data.length;
        }

        public Object getValueAt(int r, int c) {
            return _data[r][c];
        }

        boolean isDel(int r) {
            return ((Boolean) (_data[r][Del])).booleanValue();
        }

        public boolean isCellEditable(int r, int c) {
            // The time column is read-only; the description and delete columns can be edited.
            return c > Time;
        }

        public void setValueAt(Object v, int r, int c) {
            if (r < _data.length) {
                // A negative row or column index is clamped to 0, and a row index past the end is
                // ignored.
                if (r < 0) r = 0;
                if (c < 0) c = 0;
                _data[r][c] = v;
                fireTableCellUpdated(r, c);
            }
        }

        T1() {
            int recCnt = LeadH.t.recordCount();
            boolean add = true;
            // `r` is the table's shared record, which each `LeadH.t.get(i)` refills. The loop
            // therefore compares every record's lead record number with the current lead.
            final LeadH.R r = LeadH.t._r;

            for (int i = 0; i < recCnt; i++) {
                LeadH.t.get(i);
                if (r._leadRecNo == Lead.t._cur._recNo) {
                    add = false;
                    _curRow = i;
                    break;
                }
            }
            _add = add;
            // Adds one extra row at the front when no record matches the current lead.
            _data = new Object[recCnt + (add ? 1 : 0)][Cols.length + 1];
            if (add) {
                Object[] d = _data[0];

                d[Time] = Off._cur.strRel(15);
                d[Desc] = Symbol.L12_Edit_New.getText();
                d[Del] = new Boolean(false);
                d[Fake] = new Integer(Off._cur._v);
            }

            // `i` walks table rows and `j` walks records, so with an inserted row record j lands
            // in row j+1.
            for (int i = add ? 1 : 0, j = 0; i < _data.length; i++, j++) {
                Object[] d = _data[i];

                LeadH.t.get(j);
                // Time and hidden offset both come from the lead record that this LeadH record
                // points to.
                d[Time] = Off.toStrRel(Lead.t._records[r._leadRecNo].toOff(), 15);
                d[Desc] = r.d2str();
                d[Del] = new Boolean(false);
                d[Fake] = new Integer(Lead.t._records[r._leadRecNo].toOff());
            }
        }
    } // *** end t1
}
