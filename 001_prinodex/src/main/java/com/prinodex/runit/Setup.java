/*
 * Shows an editable table of launcher entries taken from Run.t, with browse, delete and move
 * buttons from the setup.ini dialog layout. The T1 model keeps one Object[] per row and shows at
 * least 16 rows, padding with blank defaults. On save, S.tableEditSave runs, rows with a blank Exe
 * are dropped, and Run.t.save rewrites the ini. Then S.jexec is called with the application and
 * its arguments, and the process exits.
 */
package com.prinodex.runit;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.TableRow;
import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class Setup extends MDialog {
    /**
     * Column positions shared by the table model, the column widths and Run.R's row constructor.
     * Their order must match Cols in T1.
     */
    static int Exe=0, Args=1, Text=2, Enable=3, Wait=4, Exit=5, Just=6;
    private final String[] _just=Run.JustS;
    private final RunitIni _ini=RunitIni.t;
    private final T1 _t1=new T1();
    private final JTable _table=new JTable(_t1);
    private final JButton _browseB, _delB, _upB, _downB;

    public Setup() {
        super();

        defaultPanel("$app/setup.ini", null, _ini);
        _delB = _res.findButtonControl("del");
        _upB = _res.findButtonControl("up");
        _downB = _res.findButtonControl("down");
        _browseB = _res.findButtonControl("browse");

        TableColumnModel model = _table.getColumnModel();
        FontMetrics fontM = _table.getFontMetrics(_table.getFont());
        JScrollPane scroll = _res.scroll("table", true);
        // Widths are multiples of the width of "M" in the table font: 15 for Exe and Args, 5 for
        // Text, and 1 for the check-box and Justify columns.
        int w1 = fontM.stringWidth("M");

        scroll.setViewportView(_table);
        _table.getTableHeader().setReorderingAllowed(false);
        _table.setCellSelectionEnabled(true);
        TableRow.setColumn(_table, scroll, _t1.NR);
        model.getColumn(Exe).setPreferredWidth(w1*15);
        model.getColumn(Args).setPreferredWidth(w1*15);
        model.getColumn(Text).setPreferredWidth(w1*5);
        model.getColumn(Enable).setPreferredWidth(w1*1);
        model.getColumn(Wait).setPreferredWidth(w1*1);
        model.getColumn(Exit).setPreferredWidth(w1*1);
        model.getColumn(Just).setPreferredWidth(w1*1);

        // Justify is edited through a combo of the JustS labels, so the cell holds a label that
        // Run.R can look up again.
        model.getColumn(Just).setCellEditor(new DefaultCellEditor(new JComboBox(_just)));
        setVisible(true);
    }

    /**
     * S.tableEditSave runs before the model save, so the model is read only after it.
     */
    public void save() {
        S.tableEditSave(_table);
        _t1.save();
        // After the ini is written, S.jexec is called with S.app() and S.argv(), and the JVM exits
        // with status 0.
        S.jexec(S.app(), false, S.argv());
        System.exit(0);
    }

    public boolean action1(Object o) {
        int[] selectedRows = _table.getSelectedRows();
        // row is the first selected row, or -1 when nothing is selected.
        int row = (selectedRows.length) > 0 ? selectedRows[0] : -1;

        // Every button except OK and Cancel needs a selected row. Browse and move act on the first
        // selected row only.
        if (selectedRows.length == 0 && (o != _res.getOKButton() && o != _res.getCancelButton())) {
            S.err("$Err.NoRowsSelected");
            return false;
        }

        if (o == _browseB) {
            String exe = (String)_t1.getValueAt(row, Exe);
            String res = browse(exe);
            if (res != null) {
                // Starts editing the row's Args cell, then stores the chosen path in Exe through
                // the model, which fires a cell update.
                _table.editCellAt(row, Args);
                _t1.setValueAt(res, row, Exe);
            }
        } else if (o == _delB) {
            // Removes from the highest index down, since JTable reports selected rows in ascending
            // order and each removal shifts later rows up.
            for (int ia=selectedRows.length-1; ia > -1; ia--) {
                _t1._data.remove(selectedRows[ia]);
            }
            // Pads _data back to NR rows with blank defaults, because getRowCount stays at NR.
            _t1.clear();
            _table.repaint();
        } else if (o == _upB || o == _downB) {
            _t1.upDn(row, o == _upB);
            _table.repaint();
        }
        return true;
    }

    /**
     * Table model over _data, one Object[] per row in Setup column order. The row count is fixed
     * at NR, and clear keeps _data at least that long.
     */
    class T1 extends AbstractTableModel {
       final String[] Cols = { "Exe", "Args", "Text", "Enable", "Wait", "Exit", "Justify" };
       final ArrayList<Object> _data = new ArrayList<Object>();
       final Run.R[] _rec;
       final int NR;
       public int getColumnCount() { return Cols.length; }
       public String getColumnName(int c) { return Symbol.ensureSymbol("Settings.Col."+Cols[c]).getText(); }
       /**
        * Uses row 0's value class, so Boolean columns show check boxes. This depends on row 0
        * being filled, which the padding in clear ensures.
        */
       public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }
       public int getRowCount() { return NR; }
       public boolean isCellEditable(int r, int c) { return true; }
       void clear() { if (_data.size() < NR) clear(NR - 1); }

       T1() {
           _rec = Run.t._rec;
           // Shows at least 16 rows; e.g. 3 entries give 3 filled rows and 13 blank ones.
           NR = Math.max(16, _rec.length);

           for (int ia=0; ia < _rec.length; ia++) {
            Object d[] = new Object[Cols.length];
               Run.R r = _rec[ia];
            d[Exe] = r._exe;
               d[Args] = r._args0;
               d[Text] = r._text;
               d[Enable] = new Boolean(r._enable);
               d[Wait] = new Boolean(r._wait);
               d[Exit] = new Boolean(r._exit);
               d[Just] = _just[r._just];
            _data.add(d);
        }
        clear();
       }

       /**
        * For r past the end, appends rows until index r exists, and the recursive call on the last
        * index resets each new row. Otherwise row r is reset: empty texts, Enable on, Wait and
        * Exit off, and the first Justify label. E.g. with size 3 and r 15, rows 3 to 15 are added.
        */
       void clear(int r) {
           if (r >= _data.size()) {
               while (r >= _data.size()) {
                   _data.add(new Object[Cols.length]);
                   clear(_data.size()-1);
               }
           } else {
            Object[] d = (Object[]) _data.get(r);
            int exeCol = Exe, argsCol = Args;
            d[Text] = ""; d[argsCol] = ""; d[exeCol] = "";
            d[Enable] = new Boolean(true);
            d[Wait] = d[Exit] = new Boolean(false);
            d[Just] = _just[0];
            _data.set(r, d);
           }
       }

       public Object getValueAt(int r, int c) { Object d[] = (Object[])_data.get(r); return d[c]; }

       public void setValueAt(Object o, int r, int c) {
        Object d[] = (Object[])_data.get(r); d[c] = o;
            _data.set(r, d);
            fireTableCellUpdated(r, c);
       }

       void upDn(int r, boolean up) {
           // Moving the first row up or the last row down does nothing.
           if ((up && r == 0) || (!up && r == _data.size() - 1))
               return;
           int r1 = r + (up ? -1 : 1);
        Object d0[] = (Object[]) _data.get(r), d1[] = (Object[]) _data.get(r1);
           _data.set(r1, d0); _data.set(r, d1);
           _table.repaint();
       }

       /**
        * Drops rows whose Exe is blank, stepping ia back so the row that slides into the freed
        * index is checked too. Padded blank rows go this way, and Run.t.save receives only the
        * rows that remain.
        */
       void save() {
           for (int ia = 0; ia < _data.size(); ia++) {
            Object d[] = (Object[])_data.get(ia);
            String exe = (String)d[Exe];
            if (S.isBlank(exe))
                _data.remove(ia--);
           }
        Run.t.save(_data);
        }
    }

    /**
     * Lets the user pick a program file, starting from the location in cmd. Returns the file's
     * absolute path, or null when the dialog is closed without approving a file.
     */
    String browse(String cmd) {
        final String txt = "Settings.Approve";
        class F1 extends FileFilter {
            public String getDescription() { return Symbol.Settings_Browse_Exe.getText(); }

            /**
             * Accepts any name ending in exe, in any case, plus folders so the user can move
             * through directories.
             */
            public boolean accept(File f) {
                String name = f.getName().toLowerCase(Locale.US);
                return name.endsWith("exe") || f.isDirectory();
            }
        }
        F1 f1=new F1();
        String Result=null;
        JFileChooser fc = S.isBlank(cmd) ? new JFileChooser() : new JFileChooser(new File(cmd));
        fc.addChoosableFileFilter(f1);
        fc.setFileFilter(f1);
        fc.setApproveButtonToolTipText(S.help(txt));
        // Preselects cmd only when it names an existing file.
        if (S.isFile(cmd)) {
                fc.setSelectedFile(new File(cmd));
            }
        // Sect._andFound and Sect._and are read right after S.ifAnd and decide the approve
        // button's mnemonic.
        String approve = S.ifAnd(txt);
        if (Sect._andFound) {
                fc.setApproveButtonMnemonic(Sect._and);
        }
        // Approving without an existing file, e.g. with a folder selected, reopens the dialog;
        // only a real file ends the loop with a path.
        while (fc.showDialog(this, approve) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if(file == null || !file.isFile())
                continue;
                Result = fc.getSelectedFile().getAbsolutePath();
            break;
        }
        return Result;
    }
}
