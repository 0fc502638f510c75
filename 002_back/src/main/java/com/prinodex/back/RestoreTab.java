/*
 * Provides the restore page: a table of backup archives found under the backup folder `_ini._dest`
 * (model `_tTo`, shared with `BackupTab`) and a table of target directories (model `_tFrom`), plus
 * a drive combo and view/restore/refresh buttons. Selecting an archive row enables viewing when
 * the zip holds a `.cmd` file or a `.pdf` that Acrobat can show. Restoring empties the chosen
 * directory and extracts the selected archive into it. The `_ready` flag is false while tables or
 * the combo are rebuilt, so `actionPerformed` ignores events fired during that work.
 */
package com.prinodex.back;

import com.prinodex.share.Nms;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.UIFile;
import com.prinodex.share.Unzip;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.ZfZe;
import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
   Restore panel.
*/
public class RestoreTab extends JPanel implements ActionListener {
   /**
    * Set by the constructor to the panel most recently built.
    */
   static RestoreTab t;
   BackIni _ini = BackIni.t;
   /**
    * Created anew by each `fields()` call; rows are target directories passed as the second
    * argument of `restore(String, String)`.
    */
   BackupTableModel _tFrom;
   /**
    * Same model object as `BackupTab.t._tTo`, so `BackupTab` must be constructed before this
    * panel; rows are archive names relative to `_ini._dest`.
    */
   BackupTableModel _tTo;
   JTable _from = null;
   JTable _to = null;
   /**
   Everything is prepared
   */
   boolean _ready = false;
   /**
    * Its size sets how many leading columns `fields()` copies widths for; `newCols()` reloads it
    * from `BackIni.t`.
    */
   StrList _vcols = _ini._vcols;
   Res _res;
   JComboBox _drive;
   JButton _viewB, _restB, _refrB;
   /**
    * Layout must precede the button lookups, and `_ready` is set last so combo events raised
    * inside `fields()` are ignored.
    */
   public RestoreTab() {
      super(true);
      t = this;
      UIFile uif = new UIFile(S.getResourceLocator("dialog.ini"));
      
      _res = new Res(this, uif.getUIDescription("rest"), true);
      _res.layoutAndFocus(this);
      _viewB = _res.findButtonControl("rest.view", false);
      _restB = _res.findButtonControl("rest.restore", false);
      _refrB = _res.findButtonControl("back.refresh", false);
      if (_viewB != null) {
         _viewB.setEnabled(false);
      }
      fields();
      
      _ready = true;
   }
/**
 * Hides the old tables before `fields()` builds new models, tables and combo in their place.
 */
void newCols() {
   _ready = false;
   _vcols = BackIni.t._vcols;
   _from.setVisible(false);
   _to.setVisible(false);
   fields();
   _ready = true;
}
   public void actionPerformed(ActionEvent evt) {
      if (_ready) {
         action1(evt.getSource());
      }
   }
   /**
    * Dispatches on the event source; a null source does nothing.
    */
   void action1(Object o) {
      if (o == null) {
      } else if (o == _viewB) {
         view();
      } else if (o == _restB) {
         restore();
      } else if (o == _refrB || o == _drive) {
         // A trailing "/" is appended and separators normalized so the root can be compared with
         // the form stored in `_ini._dest`.
         String drive = S.normalizePathSeparators(_drive.getSelectedItem().toString() + "/");
         final boolean valid = drive.equals(_ini._dest);
         // A combo event that picks the current folder does nothing; a new folder, or the refresh
         // button even with the same folder, stores the folder and refreshes. A new folder is
         // pushed into `BackupTab`'s combo; an unchanged one only calls `refrDest()` there.
         if (!valid || o != _drive) {
            _drive.setSelectedItem(drive);
            _ini._dest = drive;
            _tFrom.refresh();
            if (!valid) {
               BackupTab.t._drive.setSelectedItem(_ini._dest);
            } else {
               BackupTab.t.refrDest();
            }
         }
      }
   }
/**
 * Resyncs the combo to `_ini._dest` without `action1` reacting to the selection change.
 */
void newDrive() {
   _ready = false;
   _drive.setSelectedItem(_ini._dest);
   _tFrom.refresh();
   _tTo.refresh();
   fromToRepaint();
   _ready = true;
}
void newTables() {
   _ready = false;
   tableFromTo();
   fromToRepaint();
   _ready = true;
}
void fromToRepaint() {
   _from.repaint();
   _from.revalidate();
   _to.repaint();
   _to.revalidate();
}
   /**
    * The combo lists the file-system roots. If `_ini._dest` matches none of them and is not a
    * directory, the first root is selected.
    */
   void fields() {
      final File[] files = File.listRoots();
      final String[] roots = new String[files.length];
      _tFrom = new BackupTableModel(BackupMainFrame._key, true);
      _tTo = BackupTab.t._tTo;
      
      tableFromTo();
      TableColumnModel modelF = _from.getColumnModel();
      TableColumnModel modelT = _to.getColumnModel();
      // Widths are computed for the directory table; the loop below then overwrites the widths
      // `tableFromTo()` gave the archive table's first `_vcols.size()` columns.
      _tFrom.width(modelF, _from.getFontMetrics(_from.getFont()));
      // Backup table columns take the widths of the restore table
      for (int ia = 0; ia < _vcols.size(); ++ia) {
        modelT.getColumn(ia).setPreferredWidth(modelF.getColumn(ia).getPreferredWidth());
      }
      for (int ia = 0; ia < files.length; ++ia) {
         roots[ia] = files[ia].getAbsolutePath();
      }
      _drive = _res.combo("rest.source", roots, _ini._dest, true);
      if (_drive.getSelectedIndex() < 0 && !S.isDir(_ini._dest)) _drive.setSelectedIndex(0);
   }
   /**
    * Every selection change in the archive table re-runs `viewEnable()`, which reopens the zip.
    */
   void tableFromTo() {
      fromToSetup(_tFrom, "Patients");
      fromToSetup(_tTo, "Source");
      _tTo.width(_to.getColumnModel(), _to.getFontMetrics(_to.getFont()));
      _to.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            viewEnable();
         }
      });
   }
   /**
    * The help key names both the scroll pane taken from `Res` and the tooltip text. Matching the
    * grid colour to the background hides grid lines. Auto-resize is off with a permanent
    * horizontal bar, so columns keep their preferred widths. Which field receives the table is
    * chosen by model identity.
    */
   void fromToSetup(BackupTableModel t1, String help) {JTable table = new JTable(t1);
      JScrollPane scroll = _res.scroll(help, true);
      table.setGridColor(table.getBackground());
      table.setCellSelectionEnabled(false);
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionAllowed(true);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.getTableHeader().setReorderingAllowed(false);
      table.setToolTipText(S.help(help));
      scroll.setViewportView(table);
      scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
      scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      
      if (t1 == _tFrom) {
         _from = table;
      } else {
         _to = table;
      }
      BackupTab.setSort(table, t1);
   }
   /**
    * Needs a row in both tables, an existing backup folder and a "yes" answer; both selections are
    * cleared after the attempt.
    */
   void restore() {
      int from = _from.getSelectedRow();
      int to = _to.getSelectedRow();
      if (from < 0 || to < 0) {
         S.err("Err.NoRowsSelected");
      } else {
         if (!S.isDir(_ini._dest)) {
            S.err(Symbol.Err_DirNotFound.getText() + _ini._dest);
         } else {
            if (YesOrNoDialog.ask("$YN.Restore", false)) {
               // Displayed rows may be sorted by `setSort`, so `_ind` maps each row to its
               // `_goodDir` index.
               to = _tTo._ind[to];
               from = _tFrom._ind[from];
               restore(
                 _tTo._goodDir.get(to).toString()
                ,_tFrom._goodDir.get(from).toString()
               );
               _from.clearSelection();
               _to.clearSelection();
            }
         }
      }
   }
   /**
    * Starts disabled and stays so when nothing is selected or `ZfZe` yields no `ZipFile`. The
    * first entry ending in `.cmd` (case-insensitive), or `.pdf` when `Nms.acrobat("", 2)` returns
    * 0, enables the button. The zip is closed on both exits.
    */
   void viewEnable() {int row = _to.getSelectedRow();
      _viewB.setEnabled(false);
      if (row < 0) return;
      row = _tTo._ind[row];
      final ZfZe zz = new ZfZe(_ini._dest + _tTo._goodDir.get(row).toString(), 0, 0);
      final ZipFile zf = zz._zf;
      final int acro = (Nms.acrobat("", 2) == 0) ? 0 : -1;
      if (zf == null) return;
      final Enumeration<?extends ZipEntry> list = zf.entries();
      int ia = 0;
      while (list.hasMoreElements()) {
         final ZipEntry ze = list.nextElement();
         String buf = ze.getName().toLowerCase(Locale.US);
         if (buf.endsWith(".cmd")
           || (acro==0 && buf.endsWith(".pdf"))
         ) {
            _viewB.setEnabled(true);
            Unzip.close(zf);
            return;
         }
         ++ia;
      }
      Unzip.close(zf);
   }
   /**
    * Extracts one entry to a temp file deleted at JVM exit and opens it.
    */
   void view() {
      int row = _to.getSelectedRow();
      if (row < 0) {
         S.err("Err.NoRowsView");
         return;
      }
      
      row = _tTo._ind[row];
      final ZfZe zipfile = new ZfZe(_ini._dest + _tTo._goodDir.get(row).toString(), 0, 0);
      
      ZipFile zf = zipfile._zf;
      File tmp = null;
      // 0 - a pdf may be shown, 1 - a pdf is shown
      int acro = (Nms.acrobat("", 2) == 0) ? 0 : -1;
      if (zf == null) return;
      final Enumeration<?extends ZipEntry> list = zf.entries();
   
      String cmdPdf = null;
      int ia = 0;
      // A `.cmd` match keeps scanning, so the last one wins; an allowed `.pdf` stops the scan and
      // wins. Example: entries `a.cmd`, `b.pdf` with Acrobat available show `b.pdf`; without it,
      // `a.cmd` goes to `hview.exe`.
      while (list.hasMoreElements()) {
         final ZipEntry ze = list.nextElement();
         String buf = ze.getName().toLowerCase(Locale.US);
         if (buf.endsWith(".cmd")) {
            cmdPdf = ze.getName();
         } else if (acro==0 && buf.endsWith(".pdf")) {
            acro = 1;
            cmdPdf = ze.getName();
            break;
         }
         ++ia;
      }
      if (cmdPdf == null) {
         S.err("$Err.NoViewFile");
         return;
      }
      final ZipEntry ze = zf.getEntry(cmdPdf);
      try {
         tmp = File.createTempFile("tmp", null);
         tmp.deleteOnExit();
      } catch(IOException e) {
         S.err(e.toString());
         return;
      }
      if (!Unzip.unz(zf, ze, tmp.getAbsolutePath())) {
         tmp = null;
      }
      Unzip.close(zf);
      if (tmp == null) {
         Unzip.close(zf);
         S.err("Err.NoViewFile");
         return;
      }
      // A PDF goes to `Nms.acrobat` under a busy indicator with a 250 ms pause; anything else
      // launches `hview.exe` from the work directory with the quoted temp path.
      if (acro == 1) {
   S.working(true);
   S.sleep(250);
         Nms.acrobat(tmp.getAbsolutePath(), 0);
   S.working(false);
      } else {
         S.exec(S.dirWork() + "hview.exe", false,
            "-file \"" +
            tmp.getAbsolutePath() + '"'
         );
      }
   }
/**
@param from backup zip name
@param to patient directory
*/
void restore(String from, String to) {
   
   // `beatstr.001` is removed first; if that fails the directory counts as in use and nothing else
   // is deleted.
   final String inUse = Symbol.Err_DirInUse.getText();
    String beats = S.buildFileName(to, "/beatstr.001");
    if (S.isFile(beats) && !S.rm(beats)) {
      S.err(inUse);
      return;
   }
   final String[] list = new File(to).list();
   
   // Removes every entry; the first failure aborts with the directory partly emptied.
   for (int ia = 0; ia < list.length; ++ia) {
      if (!S.rm(to + "/" + list[ia])) {
         S.err(inUse+ " (" + S.buildFileName(to, list[ia]) + ")"
      );
      return;
    }
   }
   
   final ZfZe zz = new ZfZe(_ini._dest + from, 0, 0);
   final ZipFile zf = zz._zf;
   if (zf == null) return;
   Enumeration<?extends ZipEntry> en = zf.entries();
   S.working(true);
   int ia = 0;
   while (en.hasMoreElements()) {
      final ZipEntry ze = en.nextElement();
      // Entries resolving outside `to` are skipped and logged. Extraction stops at the first entry
      // `Unzip.unz` fails on.
      if (!isInsideDir(to, ze.getName())) {
         S.debug("Skipped: " + ze.getName());
         ++ia;
         continue;
      }
      if (!Unzip.unz(zf, ze, to + "/" + ze.getName())) {
         break;
      }
      ++ia;
   }
   S.working(false);
   Unzip.close(zf);
   // Re-runs the refresh-button path, then refreshes `BackupTab`'s own `_tFrom`.
   action1(_refrB);
   BackupTab.t._tFrom.refresh();
}
/**
@param dir target directory
@param name entry name relative to dir
@return true if the entry resolves to a location within dir
*/
private static boolean isInsideDir(String dir, String name) {
   // Canonical paths resolve "..". The appended separator keeps a sibling such as `/d/p1x` from
   // matching base `/d/p1`. Example: dir `/d/p1`, name `../p2/f` gives `/d/p2/f`, which is false;
   // `sub/x` gives `/d/p1/sub/x`, which is true.
   try {
      String base = new File(dir).getCanonicalPath();
      final String path = new File(dir, name).getCanonicalPath();
      if (!base.endsWith(File.separator)) base += File.separator;
      return path.startsWith(base);
   } catch(IOException e) {
      // An unresolvable path counts as outside, so the entry is skipped.
      return false;
   }
}
}
