/*
 * Lets the user pick where the flash file lives: the constructor builds the flat string list
 * `_list` as pairs (path, size), with row 0 holding the configured path and the rest holding
 * filesystem roots. The inner table model T1 shows each pair as one row, with a computed "found"
 * column. The refresh button recomputes the size of the selected row. When the dialog is accepted,
 * valid() turns the chosen row into a directory and stores that directory plus "/flash.dat" as
 * PcmciaFlashPath in the ini, then writes the ini.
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

public class FindFlashDialog extends MDialog {

	/**
	 * Even index holds a path and the next odd index its size text, so table row r reads entries
	 * 2r and 2r+1.
	 */
	private final List<String> _list = new ArrayList<String>();
	private final JTable _table;
	private final JButton _refreshB;

	private T1 _t1;
	private String _flashFn;
	/**
	 * Filled by Nms.freeSpace; only index 0 is read here, scaled by 1,000,000 for display.
	 */
	private long[] _totalFree = new long[2];

	FindFlashDialog() {
		final String curFlash;
		String drive;
		String fParent;
		char letter;
		int cur;


    // Create list of drives, skipping A: through C:.
    // The list holds pairs of entries: path, size in MB.

    cur = 0;
    curFlash = S.normalizePathSeparators(Ini.iniSingleton.setF("PcmciaFlashPath"));
    final File[] drives = File.listRoots();
    fParent = new File(curFlash).getParent();
    if (fParent == null)
    	fParent = "";
    // For example, a configured "E:\flash.dat" has parent "E:\", so row 0 shows the custom label
    // and selection starts on the first drive row unless a matching drive is found below.
    if (fParent.length() == 3){ // Parent is a 3-character drive root.
      cur = 1;
      _list.add(Symbol.Flash_Custom.getText());
    } else
      _list.add(curFlash);
    // Size placeholder for row 0, keeping the pair layout intact.
    _list.add("-");

    for (int ia = 0; ia < drives.length; ia ++){
      drive = drives[ia].getAbsolutePath();
      letter = Character.toLowerCase(drive.charAt(0));
      // Skips roots "A:" to "C:" but keeps any root not in "X:" form, such as "/" (length 1).
      if (letter > 'c' || drive.length() <= 1 || drive.charAt(1) != ':'){
        Nms.freeSpace(drive, _totalFree);
        if (Nms.isDriveFound()){
          final long total = _totalFree[0] / 1000L;
          // The size is taken before adding, so it equals the index of the row about to be added;
          // the first drive found becomes row 1.
          if (fParent.equalsIgnoreCase(drive))
            cur = _list.size() / 2;
          _list.add(drive);
          _list.add(new Long(total / 1000L).toString());
        }
      }
    }

    if (_list.size() == 0){
      S.err("$Err.Flash.Zero.NoneFound");
      _table = null;
      _refreshB = null;
      return;
    }

    // Clamps the selection to an existing row, for example cur 1 with only row 0 present becomes
    // 0.
    cur = Math.min(cur, _list.size() / 2 - 1);

  	this.defaultPanel(this.getDlgSelect());

 		this._refreshB = _res.findButtonControl("refresh", false);


    _table = new JTable(_t1 = new T1());
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _table.setCellSelectionEnabled(false);
    _table.setColumnSelectionAllowed(false);
    _table.setRowSelectionAllowed(true);
    _table.setRowSelectionInterval(cur, cur);
    final TableColumnModel model = _table.getColumnModel();
    final FontMetrics fontM = _table.getFontMetrics(_table.getFont());
    final JScrollPane scroll = _res.findScrollPaneControl("table");
    final int driveSz = 8;

    scroll.setViewportView(_table);

    // Each column is made as wide as eight 'M' characters in the table font.
    model.getColumn(_t1.Drive).setPreferredWidth(fontM.stringWidth(S.strSet('M', driveSz)));
    model.getColumn(_t1.Size).setPreferredWidth(fontM.stringWidth(S.strSet('M', 8)));
    model.getColumn(_t1.Found).setPreferredWidth(fontM.stringWidth(S.strSet('M', 8)));


    this.setVisible(true);

	}


	@Override
	public boolean action1(final Object o) {

  	if (o == _refreshB)
  		refresh();

		return true;
	}


	private UIDescription getDlgSelect() {
		final String[] Result = {

    "Title = Flash.Title.Select",
    "Field =   2    2  30 " + (_list.size() / 2 + 1) + " Scroll table -",
    "Field = 0 +1.5 e 2.2 Border - -",
			"Field =  12 --.20 10 1 Button Ok  $Flash.Select",
			"Field = +.5    +0 10 1 Button Can $Text.Cancel" };

		return new UIDescription(Result);
	}

	private void refresh() {
		// Converts the table row to the list index of its path; the size sits at the next index.
		final int row = _table.getSelectedRow() * 2;
		final String drive = _list.get(row);

    Nms.freeSpace(drive, _totalFree);
    _list.set(row + 1, new Long(_totalFree[0] / 1000000L).toString());
    _table.revalidate();
    _table.repaint();
	}

	@Override
	public boolean valid() {
		final int row = _table.getSelectedRow();
		// save edits
		S.tableEditSave(_table);

		String flashFn = _list.get(row * 2);

		// Only row 0 can hold a user-typed path; a path naming a file is reduced to its parent
		// directory, and if that is blank the text is used as typed.
		if (row == 0) {
			final File file = new File(flashFn);
			String path = file.getPath();
			if (S.isFile(flashFn))
				path = file.getParent();
			else
				path = file.getPath();
			if (S.isBlank(path))
				path = flashFn;

			// An invalid directory returns false and nothing is saved to the ini.
			if (!S.isDir(path, 2))
				return false;
			flashFn = path;
		}

		// Drive rows pass through unchanged, so "E:\" becomes "E:\/flash.dat" before separator
		// normalisation.
		Ini.iniSingleton.set().setField("PcmciaFlashPath", S.normalizePathSeparators(flashFn + "/" + "flash.dat"));
		Ini.iniSingleton.write();

		return true;
	}

	class T1 extends AbstractTableModel {
		final String[] Cols = { "drive", "size", "found" };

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

		@SuppressWarnings("synthetic-access")
		@Override
		public String getColumnName(final int c) {

			return Symbol.ensureSymbol("Flash.Table.Col." + Cols[c]).getText();
		}

		@Override
		public Class<?> getColumnClass(final int c) {
			// Types come from row 0: drive and size are String, found is Boolean, which Swing
			// draws as a checkbox.
			return getValueAt(0, c).getClass();
		}

		@Override
		public boolean isCellEditable(final int r, final int c) {
			// Only the path cell of row 0 is editable, which is why setValueAt can ignore the
			// column.
			return r == 0 && c == Drive;
		}

		@Override
		public void setValueAt(final Object v, final int r, final int c) {

			_list.set(r * 2, (String) v);
		}

		@Override
		public Object getValueAt(final int r, final int c) {
			Object Result;

			Result = null;
			final int row = r * 2;
			switch (c) {
			case Drive:
				Result = _list.get(row);
				break;
			case Size:
				Result = _list.get(row + 1);
				break;
			case Found:
				// Checked on every read, so the column reflects the disk at each repaint.
				Result = new Boolean(S.isFile(_list.get(row), "flash.dat"));
				break;
			default:
				S.fatal(c + "");
			}
			return Result;
		}

	}

  // Report error for status -2 or -1, else fatal.
 
  void writeErr(final int status){
  	String buf;
  	
  	buf = "";
  	switch (status){
  	case -2:
    case -1:
    	// Status -1 selects message key suffix "WriteM1" and -2 selects "WriteM2"; the text is
    	// followed by `_flashFn`.
    	buf = Symbol.ensureSymbol("Err.Flash.Zero.WriteM" + Math.abs(status)).getText() + _flashFn;
    	S.err(buf);
    	break;
    default:
    	S.fatal(status + "");
  	}
  }

}
