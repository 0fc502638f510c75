/*
 * Opens a modal dialog that edits a StrList through a table model. The "del" command blanks every
 * cell of the selected rows rather than removing the rows. Saving runs S.tableEditSave on the
 * table, commits the model, copies the model's _new into the static field and then closes the
 * dialog. Cancelling simply calls ok().
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.StrList;

import javax.swing.JTable;

public class TableEdit extends MDialog
{
    /**
     * Being static, this field keeps the last saved result available after the dialog has shut
     * down.
     */
    static StrList _new;

    SummaryPhrasesTableModel _tm1;
    JTable _table;

    public void doCancel() 	{ ok(); }

    public TableEdit(String title, String col, StrList array, int nr, int tableW, String help)
    {
        super(S.getTopFrame(), title, true);
        defaultPanel("$app/tableedit.ini", S.ltoa(tableW));
        _tm1 = new SummaryPhrasesTableModel(col, array, nr);
        _table = new JTable(_tm1);
        _table.setToolTipText(help);
        _res.scroll("list", true).setViewportView(_table);
        setVisible(true);
    }
    @Override public boolean action1(String cmd)
    {
        if (cmd.equals("del")) {
            int[] rows = _table.getSelectedRows();
        	int ncols = _tm1.getColumnCount();
            for (int nr=0; nr<rows.length; nr++) {
                for (int nc=0; nc<ncols; nc++) {
        			_tm1.setValueAt("", rows[nr], nc);
                }
            }
        }
        // Every command, recognised or not, reports true.
        return true;
    }
    @Override public void save()
    {
        // This runs before the model is saved, so the model's contents are read only after that
        // step.
        S.tableEditSave(_table);
        saved(_tm1.save());
        _new = _tm1._new;
        shutdown();
    }
}
