/*
 * Opens a non-modal, read-only table of the backup log; when file2array gives null, it reports the
 * missing file instead.
 */
package com.prinodex.back;

import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
   View - Log: the backups appended to log.csv, one row a zip.
*/
public class ViewLog {
  static void run() {
    String fn = BackupMainFrame.t.csvFn();
    String[] lines = S.file2array(fn, true, false);
    if (lines == null) {
      S.fileNotFound(fn, 2);
      return;
    }
    JTable to = BackupTab.t._to; // the log rows are rows of the destination table
    // The log has the destination table's columns plus two more, serial number and volume, so a
    // destination with 5 columns gives 7.
    int nCols = to.getColumnCount() + 2;
    String[] cols = new String[nCols];
    for (int iCol = 0; iCol < nCols - 2; iCol++)
      cols[iCol] = to.getColumnName(iCol);
    cols[nCols - 2] = Symbol.Column_Sn.getText();
    cols[nCols - 1] = Symbol.ViewLog_Volume_Col.getText();
    String[][] rows = new String[lines.length][nCols];
    for (int iRow = 0; iRow < lines.length; iRow++) {
      // Each line is split on tabs, and quotes are stripped from each value; cells past a short
      // line's last value are left empty.
      String[] vals = lines[iRow].split("\t");
      for (int iCol = 0; iCol < nCols; iCol++) // "val"
        rows[iRow][iCol] = iCol < vals.length ? vals[iCol].replace("\"", "") : "";
    }
    JTable table = new JTable(rows, cols);
    table.setEnabled(false);
    JDialog dlg = new JDialog(S.getTopFrame(), Symbol.View_Log_Title.getText(), false);
    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dlg.getContentPane().add(new JScrollPane(table));
    S.centerWin(dlg, 1000, S.hl(20));
    dlg.setVisible(true);
  }
}
