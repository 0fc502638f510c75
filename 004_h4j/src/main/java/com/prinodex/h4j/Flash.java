/*
 * Lets the user pick the directory that holds flash.dat. A table lists a first row with the
 * current or a custom path, then one row per queryable drive after c:, showing its size and
 * whether flash.dat is there. The table model reads a flat list with two entries per row: the
 * constructor fills it, refresh() updates it and edits to row 0 change it. On OK, valid() turns
 * the selected row into a directory and stores that path plus flash.dat in the ini file.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.UIDescription;
import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class Flash extends MDialog {
    /**
     * Flat pairs: entry 2r is row r's path and entry 2r+1 is its size, or "-" for row 0.
     */
    private final List<String> _list;
    private final JTable _table;
    private final JButton _refreshB;
    private FlashTable _tableModel;
    private String _flashFn;
    /**
     * Filled by Nms.freeSpace; only element 0 is read here.
     */
    private long[] _totalFree = new long[2];

    Flash() {
        _list = new ArrayList<String>(10);
        final String curFlash = S.normalizePathSeparators(Ini.iniSingleton.setF("PcmciaFlashPath"));
        int cur = 0;

        File[] drives = File.listRoots();
        String fParent = new File(curFlash).getParent();

        if (fParent == null) {
            fParent = "";
        }

        // A three-character parent such as a drive root means the file sits on a drive listed
        // below, so row 0 becomes a custom entry and row 1 is the provisional selection.
        if (fParent.length() == 3) {
            cur = 1;
            _list.add(Symbol.ensureSymbol("Flash.Custom").getText());
        } else {
            _list.add(curFlash);
        }
        _list.add("-");

        for (int ia = 0; ia < drives.length; ia++) {
            String drive = drives[ia].getAbsolutePath();

            char letter = Character.toLowerCase(drive.charAt(0));

            // ignore drives a: to c:
            if (letter <= 'c' && drive.length() > 1
                    && drive.charAt(1) == ':')
                continue;

            // ignore drives that could not be queried
            Nms.freeSpace(drive, _totalFree);

            if (!Nms.isDriveFound())
                continue;

            long total;
            // Divided by 1000 here and again below, so 64,000,000,000 becomes 64000.
            total = _totalFree[0] / 1000;
            if (fParent.equalsIgnoreCase(drive)) {
                // Before the add, size/2 is the row this drive will occupy: with row 0 and D:
                // already present the size is 4, so E: lands in row 2.
                cur = _list.size() / 2;
            }
            _list.add(drive);
            _list.add(new Long(total / 1000).toString());
        }
        if (_list.size() == 0) {
            S.err("$Err.Flash.Zero.NoneFound");
            _table = null;
            _refreshB = null;
            return;
        }

        // Keeps the selection inside the table, for example row 0 when no drive was added.
        cur = Math.min(cur, _list.size() / 2 - 1);
        defaultPanel(getDlgSelect());
        _refreshB = _res.findButtonControl("refresh", false);
        _table = new JTable(_tableModel = new FlashTable());
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setCellSelectionEnabled(false);
        _table.setColumnSelectionAllowed(false);
        _table.setRowSelectionAllowed(true);
        _table.setRowSelectionInterval(cur, cur);
        TableColumnModel model = _table.getColumnModel();
        FontMetrics fontM = _table.getFontMetrics(_table.getFont());
        JScrollPane scroll = _res.findScrollPaneControl("table");

        final int driveSz = 8;  // "8 chars"
        scroll.setViewportView(_table);
        // Each column is as wide as eight M characters in the table font.
        model.getColumn(_tableModel.Drive).setPreferredWidth(fontM.stringWidth(S.strSet('M', driveSz)));
        model.getColumn(_tableModel.Size).setPreferredWidth(fontM.stringWidth(S.strSet('M', 8)));
        model.getColumn(_tableModel.Found).setPreferredWidth(fontM.stringWidth(S.strSet('M', 8)));

        setVisible(true);
        }


    @Override
    public boolean action1(Object o) {
        if (o == _refreshB) {
            this.refresh();
            }
        return true;
        }

        private UIDescription getDlgSelect() {
            // The scroll field's height is the row count plus one, which leaves room for the
            // header.
            final String[] Result = {
                "Title = Flash.Title.Select",
                "Field =   2    2  30 " + (_list.size() / 2 + 1) + " Scroll table -",
                "Field = 0 +1.5 e 2.2 Border - -",
                "Field =  12 --.20 10 1 Button Ok  $Flash.Select",
                "Field = +.5    +0 10 1 Button Can $Text.Cancel",
                };
            return new UIDescription(Result);
        }

    private void refresh() {
        // Converts the selected table row into the index of its path in the flat list.
        int row = _table.getSelectedRow() * 2;
        final String drive = _list.get(row);
        Nms.freeSpace(drive, _totalFree);
        // Uses the same one-million divisor as the constructor, so sizes stay in one unit.
        _list.set(row + 1, new Long(_totalFree[0] / 1000000).toString());
        _table.revalidate();
        _table.repaint();
    }

    @Override
    public boolean valid() {
        int row = _table.getSelectedRow();
        // Commits a pending edit of row 0 before its text is read.
        S.tableEditSave(_table);

        String flashFn = _list.get(row * 2);

        // Row 0 may name a file or a directory; a file is replaced by its parent, and the result
        // must pass S.isDir or the dialog stays open.
        if (row == 0) {
            File file = new File(flashFn);
            String path = file.getPath();

            if (S.isFile(flashFn)) {
                path = file.getParent();
            } else {
                path = file.getPath();
            }
            if (S.isBlank(path))
                path = flashFn;

            if (!S.isDir(path, 2))
                return false;
            flashFn = path;
        }

        // Stores the chosen directory joined with flash.dat and writes the ini file at once.
        Ini.iniSingleton.set().setField("PcmciaFlashPath", S.normalizePathSeparators(flashFn + "/" + "flash.dat"));
        Ini.iniSingleton.write();
        return true;
    }

    class FlashTable extends AbstractTableModel {
        final String[] Cols = {"drive", "size", "found"};
        final int Drive = 0;

        final int Size = 1;
        final int Found = 2;

        @Override
        public int getColumnCount() {
            return Cols.length;
        }

        @Override
        public int getRowCount() {
            return _list.size() / 2;
        }

        @Override
        public String getColumnName(int c) {
            return Symbol.ensureSymbol("Flash.Table.Col." + Cols[c]).getText();
        }

        /** Column class is taken from the value in the first row. */
        @Override
        public Class<?> getColumnClass(int c) {
            // Row 0 always exists, giving String for the first two columns and Boolean for found.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            // Only the path cell of row 0 is editable; drive rows come from the file system.
            return (r == 0 && c == 0);
        }

        public void setValueAt(String v, int r, int c) {
            // The column is ignored because only row 0, column 0 can be edited.
            _list.set(r * 2, v);
        }

        @Override
        public void setValueAt(Object v, int r, int c) {
            setValueAt(String.valueOf(v), r, c);
        }

        /** Two list entries per row: drive name, then size. */
        @Override
        public Object getValueAt(int r, int c) {
            Object Result = null;


            int row = r * 2;
            switch (c) {
                case Drive:
                    Result = _list.get(row);
                    break;
                case Size:
                    Result = _list.get(row + 1);
                    break;
                case Found:
                    // Checked on each call, so the mark follows the file system without a refresh.
                    Result = new Boolean(S.isFile(_list.get(row), "flash.dat"));
                    break;
                default:
                    S.fatal("" + c);
                }
            return Result;
            }
        }

    /** Reports a flash write error for status -1 or -2. */
    void writeErr(final int status) {
        String buf = "";
        // Status -1 and -2 map to message keys ending WriteM1 and WriteM2; any other status is
        // fatal.
        switch (status) {
        default: S.fatal("" + status);
            break;
        case -2:
            case -1:


            buf = Symbol.ensureSymbol("Err.Flash.Zero.WriteM" + Math.abs(status) ).getText()
                + _flashFn;

            S.err(buf);
            break;
            }
        }


    }
