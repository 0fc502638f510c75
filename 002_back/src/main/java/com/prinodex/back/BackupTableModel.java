/*
 * Builds the Swing table of patient folders to back up, or of backup zips to restore from. When a
 * key is given, each line of its "Dir" section is checked by dirGood, and the allowed folders
 * become rows read from their pat.001 file. Without a key, refreshBack starts a cancel dialog with
 * this object as its Runnable, and run fills the rows from pat.001 inside each zip in the backup
 * destination. Every _data row carries its original index in an extra last column, and the table
 * reaches the rows through the _ind permutation that Comp sorts.
 */
package com.prinodex.back;

import com.prinodex.share.DeprecatedCancelDialog;
import com.prinodex.share.HolterLineNumberReader;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.Unzip;
import com.prinodex.share.ZfZe;
import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
    Backup table model.
*/
class BackupTableModel extends AbstractTableModel implements Runnable {
   
   final static String
PatFn = "pat.001"
  ,DatacFn = "datacard.dat"
  ,Backup = "backup"
  ,BackDate = "date"
  ,BackId = "id"
  ,BackTime = "time"
  ,BackType = "type"
  ,BackZip = "zip"
  ,BackDir = "dir"
  ,ReportFn = "out_01.cmd"
  ;
  
   /**
    * Folder lines of the key's "Dir" section, with blank lines removed; set only in folder mode.
    */
   String[] _dirs;
   /**
    * Set only for a backup in report-only mode; dirGood then flags just this folder as not backed
    * up.
    */
   String _curPatientDir;
   
   /**
    * One row per name in _goodDir, with one cell per column in _cols plus a last cell holding the
    * row's own index.
    */
   Object[][] _data;
   /**
    * Positions in _goodDir of the allowed folders that dirGood also flagged as not backed up.
    */
   List<Integer> _notBacked;
   List<String> _goodDir;
   StrList _cols;
   boolean _isDir,_isRest;
   /**
    * Display order: view row r shows _data[_ind[r]]; null while the data is rebuilt or when there
    * are no rows.
    */
   Integer[] _ind;
   /**
    * Sorted column and direction: 1 ascending, -1 descending.
    */
   int _sort;
   int _sortOrd = 1;
   JLabel _label;
   public int getColumnCount() {
      return _cols.size();
   }
   
   public Class<?> getColumnClass(int c) {
      // Takes the class from the first row, so it follows whatever that row holds.
      return getValueAt(0, c).getClass();
   }
   public int getRowCount() {
      return _goodDir.size();
   }
   
   public boolean isCellEditable(int r, int c) { return false; }
   public void setValueAt(Object o, int r, int c) { _data[r][c] = o; }
   public String getColumnName(int c) {
      // Header text is looked up by key, e.g. the first column in restore mode uses "Pat.zip".
      return Symbol.ensureSymbol("Pat." + _cols.getS(c)).getText();
   }

   /**
    * A non-null key selects folder mode, and the first column is then "dir" instead of "zip",
    * ahead of the configured columns.
    */
   BackupTableModel(Key key, boolean isRest) {
      super();
      _isRest = isRest;
      _isDir = key != null;
      _cols = new StrList(BackIni.t._vcols);
      _cols.add(0, _isDir ? BackDir : BackZip);
      if (_isDir) {
         Sect sect = key.getSection("Dir");
         sect.removeBlankLines(true);
         _dirs = sect.getLines();
         _goodDir = new StrList(_dirs.length);
         _notBacked = new ArrayList<Integer>(_dirs.length);
         if (!isRest && BackupMainFrame._reportOnly) {
            _curPatientDir = key.getSection("Current").fieldValue("PatDir");
         }
      } else {
         _goodDir = new StrList(10);
      }
      refresh();
   }

   /**
    * Until _ind covers row r, only the name shows, in column 0, and the other cells are blank.
    */
   public Object getValueAt(int r, int c) {
      return _ind != null && r < _ind.length
      ? _data[_ind[r]][c]
      : c == 0
         ?_goodDir.get(r)
         : ""
   ;
   }

   /**
    * col -1 re-sorts with the current settings; choosing the sorted column again flips the order,
    * so two clicks on column 2 give ascending, then descending.
    */
   void sort(int col) {
      if (_goodDir.size() < 1) return;
      if (col > -1) {
         if (_sort == col) {
            _sortOrd *= -1;
         } else {
            _sortOrd = 1;
            _sort = col;
         }
      }
      Arrays.sort(_ind, new Comp());
   }

   public void width(TableColumnModel model, FontMetrics fontM) {
      final int nCols = getColumnCount();
      final int w1 = fontM.stringWidth("M");
      for (int iCol = 0; iCol < nCols; ++iCol) {final String name = getColumnName(iCol);
         // With an "M" 10 pixels wide, a column whose name S.inStr finds in _wide gets 200 pixels,
         // and any other gets 120.
         final int w2 = w1 * (S.inStr(name, BackIni.t._wide, true) > -1 ? 20 : 12);
         model.getColumn(iCol).setPreferredWidth(w2);
      }
   }

   public void refresh() {
      _ind = null; // until _data is whole: refreshBack fills it in a thread of its own while the table may paint
      if (_isDir) {refreshDir();} else {refreshBack();}
      // With no rows _ind stays null, so getValueAt serves only names.
      if (_goodDir.size() < 1) return;
      _ind = new Integer[_data.length];
      // Starts from the identity order, which sort then rearranges.
      for (int ia = 0; ia < _data.length; ++ia) _ind[ia] = new Integer(ia);
      BackupTableModel.this.sort(-1); // Post first sort;
   }
   private void refreshDir() {
      _goodDir.clear();
      _notBacked.clear();
      for (int ia = 0; ia < _dirs.length; ++ia) {final boolean[] good = dirGood(_dirs[ia]);
         if (good[0]) {
            _goodDir.add(_dirs[ia]);
            if (good[1]) {
               _notBacked.add(new Integer(_goodDir.size() - 1));
            }
         }
      }
      final int rowCount = getRowCount();
      // At least one row is allocated so that _data[0] exists for the index of the last cell.
      _data = new Object[Math.max(rowCount, 1)][getColumnCount() + 1];
      final int last = _data[0].length - 1;
      // For all rows
      for (int ia = 0; ia < _data.length; ++ia) _data[ia][last] = new Integer(ia);
      for (int iRow = 0; iRow < rowCount; ++iRow) {
         refreshDir(iRow);
      }
   }
/**
 * Reads pat.001 straight from the folder, not from a zip.
 */
void refreshDir(int row) {refreshRow(new Key(_goodDir.get(row) + "/" + PatFn, Key.KST.KnoZip), row);}
/**
 * An unreadable key fills the row with its parent folder and "***" in every other cell.
 */
public void refreshRow(Key key, int row) {if (!key.good()) {
      _data[row][0] = new File(key.fname()).getParent();
      for (int iCol = 1; iCol < getColumnCount(); ++iCol) {
         _data[row][iCol] = "***";
      }
      return;
   }
   final Sect sect = key.getSectionZero();
   // The Backup section may be absent; the backup cell then stays blank.
   final Sect sectF = key.getSection(Backup, Key.SST.AllowNullResult);
   // For all columns
   for (int iCol = 0; iCol < getColumnCount(); ++iCol) {
      String val = "";
      final String col = _cols.getS(iCol);
      if (col.equalsIgnoreCase(BackZip) || col.equalsIgnoreCase(BackDir)) {
         val = _goodDir.get(row);
      } else {
         if (col.equalsIgnoreCase(Backup)) {
            if (sectF != null) {
               // Shows the last backup as "date time/id type", with the date passed through
               // sb2iso.
               val = MDate.sb2iso(sectF.fieldValue(BackDate, Sect.EFieldReturnBehavior.Fake))
               + " " + sectF.fieldValue(BackTime, Sect.EFieldReturnBehavior.Fake)
               + "/" + sectF.fieldValue(BackId, Sect.EFieldReturnBehavior.Fake)
               + " " + sectF.fieldValue(BackType, Sect.EFieldReturnBehavior.Fake)
            ;
            }
         } else {
            // Any column whose key contains "date", in any case, is converted by sb2iso.
            if (col.toLowerCase(Locale.US).indexOf("date") > -1) {
               val = MDate.sb2iso(sect.fieldValue(col, Sect.EFieldReturnBehavior.Fake));
            } else {
               val = sect.fieldValue(col, Sect.EFieldReturnBehavior.Fake);
            }
         }
      }
      _data[row][iCol] = val;
   }
}

/**
@return {allowed, allowed but not backed up}
*/
public boolean[] dirGood(String dir) {final boolean[] Result = {false, false};
   // Restoring accepts every folder unchecked, and never flags one as not backed up.
   if (_isRest) {
      Result[0] = true;
   } else {
      // Backup needs a folder name without "demo", both pat.001 and datacard.dat, and out_01.cmd
      // too when what2save() returns 1.
      if (dir.toLowerCase(Locale.US).indexOf("demo") < 0 && 
          S.isFile(dir, PatFn) && S.isFile(dir, DatacFn) &&
          (BackIni.t.what2save() != 1 || S.isFile(dir, ReportFn))
      ) {
         final Key key = new Key(dir, PatFn, Key.KST.Kfatal);
         Result[0] = true;
         // A folder with no Backup section in its pat.001 counts as not backed up.
         Result[1] = key.getSection(Backup, Key.SST.AllowNullResult) == null;
         Status.t.textNow(key.fname());
         // In report-only mode, the flag marks only the current patient folder instead.
         if (BackupMainFrame._reportOnly && _curPatientDir != null) {
            Result[1] = dir.equalsIgnoreCase(_curPatientDir);
         }
      }
   }
   Status.t.blank();
   return Result;
}

   public void refreshBack() {
      _goodDir.clear();
      // A missing destination folder leaves the table with no rows.
      if (!S.isDir(BackIni.t._dest)) return;
      new DeprecatedCancelDialog(S.ifAnd("Backup.Cancel"), this);
   }
   public void run() {
      // Reads the patient file of every zip in the destination
      final File f = new File(BackIni.t._dest);
      final String[] list = f.list();
      final DeprecatedCancelDialog cancel = DeprecatedCancelDialog.CancelDialogInstance;
      ZfZe zf;
      final ArrayList<Key> pats = new ArrayList<Key>();
      _label = cancel.getMessageLabel();
      for (int ia = 0; ia < list.length; ++ia) {
         final String fname = list[ia].toLowerCase(Locale.US);
         if (fname.endsWith(".zip")) {
            // _ze is null when the zip holds no pat.001, and such zips get no row.
            zf = new ZfZe(BackIni.t._dest + fname, PatFn, 0);
            if (zf._ze != null) {
               try {
                  final InputStream is = zf._zf.getInputStream(zf._ze);
                  final HolterLineNumberReader lr = HolterLineNumberReader.newReader(is);
                  final Key key = new Key(lr, PatFn);
                  pats.add(key);
                  _goodDir.add(fname);
                  _label.setText(fname + " (" + (ia + 1) + "/" + list.length + ")");
               } catch(IOException e) {S.debug(e.toString());}
            }
            // The zip is closed whether or not its entry could be read.
            if (zf._zf != null) {
               try {
                  zf._zf.close();
               } catch(Exception e) {
                  S.debug(e.toString());
               }
            }
         }
         // On every tenth entry (0, 10, 20…) the thread yields and checks for a cancel, keeping
         // the keys read so far.
         if (ia % 10 == 0) {
            S.sleep(0);
            if (cancel.shouldCancel()) break;
         }
      }
      /**
      Table if any.
      */
      if (_goodDir.size() > 0) {
         final int size = _goodDir.size();
         /**
         No cancel in execution
         */
         cancel.getCancelButton().setVisible(false);
         // Rows are built only from the keys gathered before any cancel, in the same order as
         // _goodDir.
         _data = new Object[size][getColumnCount() + 1];
         final int last = _data[0].length - 1;
         // For all rows
         for (int ia = 0; ia < _data.length; ++ia) _data[ia][last] = new Integer(ia);
         for (int iRow = 0; iRow < size; ++iRow) {
            refreshRow(pats.get(iRow), iRow);
            _label.setText(_goodDir.get(iRow) + " (" + (iRow + 1) + "/" + size + ")");
         }
      }
      // The dialog closes whether or not any rows were found.
      cancel.setVisible(false);
      cancel.dispose();
   }

   
   /**
    * Adds only the zip's file name; refreshBack(int) reads its pat.001 by that name from the
    * destination.
    */
   void addBack(String zname) {
      final File f = new File(zname);
      _goodDir.add(f.getName());
   }

/**
 * Re-reads one row from pat.001 inside its zip in the destination, and leaves the row as it is
 * when the reader is null.
 */
public void refreshBack(int row) {
   final String zname = _goodDir.get(row);
   final HolterLineNumberReader lr = Unzip.lr(BackIni.t._dest + zname, PatFn, 0);
   if (lr != null) {
      refreshRow(new Key(lr, PatFn), row);
      Unzip.close(null);
   }
}

/** Comparator */
class Comp implements Comparator<Integer> {
   /**
    * Column 0 compares original row indices, which keeps the list order; other columns compare
    * lower-cased strings, and _sortOrd -1 reverses either.
    */
   public int compare(Integer o1, Integer o2) {final int i1 = o1; final int i2 = o2;
      // o1 and o2 are data row indices
      return
      _sort == 0 ? (i1 - i2) * _sortOrd :
      _sortOrd * ((String) _data[i1][_sort]).toLowerCase().compareTo(
      ((String) _data[i2][_sort]).toLowerCase()
   )
   ;}
}

}
