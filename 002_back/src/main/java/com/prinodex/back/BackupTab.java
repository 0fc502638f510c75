/*
 * Lets the user pick patient directories and zip each one to a chosen destination drive, with a
 * modal progress dialog they can cancel. The constructor lays out the panel from the "back"
 * section of dialog.ini, then fields() builds the source table, the destination table, the drive
 * combo and the space readout. backup() opens Copy, whose worker thread starts a Backup thread.
 * Backup zips each selected directory into a temp file, copies it to the destination and records
 * the backup in the directory's pat.001. Once the dialog closes, the tables are refreshed and a
 * line is appended to the csv file for each zip made.
 */
package com.prinodex.back;

import com.prinodex.share.ButtonPanelUtility;
import com.prinodex.share.CP;
import com.prinodex.share.DT;
import com.prinodex.share.Key;
import com.prinodex.share.NEMDialogBase;
import com.prinodex.share.Nms;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.UIDescription;
import com.prinodex.share.UIFile;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class BackupTab extends JPanel implements ActionListener, ClipboardOwner { // Tab in Backup
  /**
   * Set by the constructor to the last panel built, so other classes can reach this tab; refrDest
   * relies on RestoreTab.t in the same way.
   */
  static BackupTab t;

  Res _res;

  /**
   * Action commands are lowercased with Locale.US before they are compared, so these constants
   * must stay lowercase or they will never match.
   */
  static final String BackF = "back.backup";
  static final String DestF = "back.dest";
  static final String ExpF  = "back.export";
  static final String RefrF = "back.refresh";
  static final String SaveF = "back.save";
  static final String UsedF = "back.used";

  BackIni _ini = BackIni.t;
  /**
   * A decimal megabyte, so sizes are shown as bytes / 1,000,000, not / 1,048,576.
   */
  static final long MB = 1000000;
  BackupTableModel _tFrom, _tTo;
  JTable _from = null, _to = null;

  boolean _ready = false; // ignore actions while fields are being built

  /**
   * Names of the visible columns; entry i is drawn in table column i+1.
   */
  StrList _vcols = _ini._vcols;
  String _dVol, _dSn;
  /**
   * Free bytes on the destination, clamped at zero by used() and checked against each zip before
   * it is copied.
   */
  long   _free; // free space
  JComboBox _drive;
  JLabel _labelDirs;

  public BackupTab() {
    super(true);
    t = this;
    UIDescription uid = new UIFile(S.getResourceLocator("dialog.ini")).getUIDescription("back");
    _res = new Res(this, uid, true);
    _res.layoutAndFocus(this);
    fields();
    _ready = true;
  }
  
  /**
   * Rebuilds both tables and the controls after a column change; _ready is cleared so that events
   * fired while the combo is rebuilt do not trigger actions.
   */
  void newCols() { // columns have changed
    _ready = false;
    _vcols = BackIni.t._vcols;
    _from.setVisible(false);
    _to.setVisible(false);
    fields();
    _ready = true;
  }

  public void actionPerformed(ActionEvent evt) {
    if (_ready)
      actionPerformed(evt.getActionCommand().toLowerCase(Locale.US));
  }

  public void actionPerformed(String cmd) {
    if (cmd.equals(BackF)) {
      backup();
    }
    else if (cmd.equals(ExpF)) {
      export();
    }
    else if (cmd.equals(DestF) || cmd.equals(RefrF)) {
      // A trailing "/" is added and separators are normalised, so a combo root and the stored
      // _ini._dest compare as equal strings.
      String drive = S.normalizePathSeparators(_drive.getSelectedItem().toString() + "/");
      boolean changed = !drive.equals(_ini._dest);
      // Selecting the same drive again does nothing, but a refresh command always reloads the
      // tables and the space readout.
      if (!changed && cmd.equals(DestF))
        return;
      _ini._dest = drive;
      _drive.setSelectedItem(drive);
      refrDest();
    }
  }

  /**
   * Also updates the restore tab's drive and tables, so RestoreTab.t must already exist when this
   * runs.
   */
  void refrDest() { // refresh displayed dest links
    _tFrom.refresh();
    _tTo.refresh();
    fromToRepaint();
    used();
    RestoreTab.t._drive.setSelectedItem(_ini._dest);
    RestoreTab.t.fromToRepaint();
  }

  void fromToRepaint() { // repaint from and to table, version displayed
    _from.repaint();
    _from.revalidate();
    _to.repaint();
    _to.revalidate();
    // The save-mode text is looked up in the Set.Save text list by the index that what2save()
    // returns.
    _res.findTextControl(SaveF).setText(Symbol.ensureSymbol("Set.Save").getTextList().getS(_ini.what2save()));
  }

  void columnWidths() { // set column widths
    TableColumnModel modelF = _from.getColumnModel();
    TableColumnModel modelT = _to.getColumnModel();
    _tFrom.width(modelF, _from.getFontMetrics(_from.getFont()));
    _tTo.width(modelT, _to.getFontMetrics(_to.getFont()));
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }

  /**
   * Puts the destination table on the clipboard as tab-separated, double-quoted text; an empty
   * table leaves the clipboard untouched.
   */
  void export() { // copy dest to clipboard
    int nRows = _to.getRowCount();
    int nCols = _to.getColumnCount();
    if (nRows < 1)
      return;
    Clipboard clip = getToolkit().getSystemClipboard();
    StringBuffer sb = new StringBuffer();
    String q = "\"";
    // Optional header row: each column name, then the serial and volume labels.
    if (BackIni.t.clipHdr()) {
      for (int iCol = 0; iCol < nCols; iCol++)
        sb.append(q + _to.getColumnName(iCol) + q + "\t");
      sb.append(Symbol.Column_Sn.getText() + "\t" + Symbol.Column_Vol.getText() + "\n");
    }
    for (int iRow = 0; iRow < nRows; iRow++)
      sb.append(exportRow(iRow) + "\n");
    StringSelection ss = new StringSelection(sb.toString());
    clip.setContents(ss, this);
    S.msg(Symbol.Back_Export.getText(), 250);
  }
  
  /**
   * Builds one row as each table value, then _dSn, each wrapped in quotes and followed by a tab;
   * with 3 columns the loop runs iCol 0 to 4 and appends 4 fields, because iCol 4 fails the nCols
   * + 1 test.
   */
  String exportRow(int row) { // backup csv row
    StringBuffer Result = new StringBuffer();
    int nCols = _to.getColumnCount();
    String q = "\"";
    for (int iCol = 0; iCol < nCols + 2; iCol++) {
      String val;
      if (iCol < nCols)
        val = _to.getValueAt(row, iCol).toString();
      else
        val = (iCol == nCols) ? _dSn : _dVol;
      if (iCol < nCols + 1)
        Result.append(q + val + q + "\t");
    }
    return Result.toString();
  }

  /**
   * Called with _ready false, so selecting combo items here fires no action.
   */
  private void fields() { // all fields
    File[] files = File.listRoots();
    String[] roots = new String[files.length];
    _tFrom = new BackupTableModel(BackupMainFrame._key, false);
    _tTo = new BackupTableModel(null, false);
    tableFrom();
    tableTo();
    for (int i = 0; i < files.length; i++)
      roots[i] = files[i].getAbsolutePath();
    _drive    = _res.combo(DestF, roots, _ini._dest, true);
    _labelDirs = _res.findLabelControl("Dirs");
    JTextField saveF = _res.findTextControl(SaveF);
    // If the stored destination is neither one of the file system roots nor an existing directory,
    // the first root is selected instead.
    if (_drive.getSelectedIndex() < 0 && !S.isDir(_ini._dest))
      _drive.setSelectedIndex(0);
    _res.findTextControl(UsedF).setEditable(false);
    _res.findTextControl(SaveF).setEditable(false);
    saveF.setBackground(Color.green);
    saveF.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
    saveF.setText(Symbol.Set_Save.getTextList().getS(_ini.what2save()));
    used();
  }

  void tableFrom() { // backup from table
    _from = new JTable(_tFrom);
    
    _from.setGridColor(_from.getBackground());
    _from.setCellSelectionEnabled(false);
    _from.setColumnSelectionAllowed(false);
    _from.setRowSelectionAllowed(true);
    _from.setToolTipText(Symbol.Patients.getHelpText());
    _from.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    _from.getTableHeader().setReorderingAllowed(false);
    
    // Rows that the model reports as not yet backed up start out selected, so a plain Backup click
    // saves exactly those.
    for (int i = 0; i < _tFrom._notBacked.size(); i++) {
      int row = _tFrom._notBacked.get(i);
      _from.addRowSelectionInterval(row, row);
    }
    
    DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer() {  // Create a cell renderer for "backup"
      public void setValue(Object value) {
        setForeground(Color.blue);  // set color to blue
        setText((String) value);  // set text of table cell
      }
    };
    

    TableColumnModel model = _from.getColumnModel();
    JScrollPane scroll = _res.scroll("patients", true);
    // Columns whose _vcols name is "backup" get the blue renderer; the offset of one skips the
    // leading column, which has no _vcols entry.
    for (int i = 0; i < _vcols.size(); i++)
      if (_vcols.getS(i).equalsIgnoreCase("backup"))
        model.getColumn(i+1).setCellRenderer(colorRenderer);
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scroll.setViewportView(_from);
    scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    setSort(_from, _tFrom);
  }

  void tableTo() { // backup to table
    _to = new JTable(_tTo);
    
    _to.setGridColor(_to.getBackground());
    _to.setCellSelectionEnabled(false);
    _to.setColumnSelectionAllowed(false);
    _to.setRowSelectionAllowed(false);
    _to.setToolTipText(Symbol.Dest.getHelpText());
    _to.getTableHeader().setReorderingAllowed(false);
    
    DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer() { // Create a cell renderer for "backup"
      public void setValue(Object value) {
        setForeground(Color.blue);  // set color to blue
        setText((String) value);  // set text of table cell
      }
    };
    
    TableColumnModel model = _to.getColumnModel();
    JScrollPane scroll = _res.scroll("dest", true);
    for (int i = 0; i < _vcols.size(); i++)
      if (_vcols.getS(i).equalsIgnoreCase("backup"))
        model.getColumn(i+1).setCellRenderer(colorRenderer);
    scroll.setViewportView(_to);
    scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    _to.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    columnWidths();
    setSort(_to, _tTo);
  }

  /**
   * Clicking a header sorts by that column while keeping the same records selected; rows are
   * tracked by the Integer id held in the last data column, because view row numbers change with
   * the sort.
   */
  static void setSort(final JTable table, final BackupTableModel tableModel) { // table column sort
    JTableHeader hdr = table.getTableHeader();
    final TableColumnModel model = table.getColumnModel();
    table.setToolTipText(Symbol.Table_Sort.getHelpText());
    hdr.addMouseListener(new MouseAdapter() { // listen mouse click to sort
      public void mouseClicked(MouseEvent e) {
        if (tableModel.getRowCount() < 1)
          return;
        // record selected rows
        Object[][] data = tableModel._data;
        int[] rows = table.getSelectedRows();
        // The last column of each data row holds that record's id; the view row is mapped to a
        // data row through _ind before the id is read.
        int last = data[0].length - 1;
        Integer[] ind = tableModel._ind;
        for (int i = 0; i < rows.length; i++) {
          int irow = ind[rows[i]];
          rows[i] = (Integer) data[irow][last];
        }
        // The clicked x position is turned into a column index, so the column that is sorted is
        // the one under the mouse.
        tableModel.sort(model.getColumnIndexAtX(e.getX())); // sort
        table.repaint();
        table.revalidate();
        // sync selected rows
        table.clearSelection();
        for (int i = 0; i < rows.length; i++) {
          int row = rows[i];
          // For each saved id, the view rows are scanned through _ind until the row holding that
          // id is found and reselected; the scan is linear, so restoring n selections costs up to
          // n times the row count.
          for (int j = 0; j < data.length; j++) {
            int irow = ind[j];
            if (((Integer) data[irow][last]).intValue() == row) {
              table.addRowSelectionInterval(j, j);
              break;
            }
          }
        }
      }
    });
  }

  /**
   * totalFree receives total and free bytes; for example, 500,000,000,000 total and
   * 200,000,000,000 free is shown as "300000/200000". A missing destination is shown as "***".
   */
  void used() { // Available space
    JTextField field = _res.findTextControl(UsedF);
    String label = Symbol.Label_Dirs.getText() + " - " + Symbol.Set_Save.getTextList().get(BackIni.t.what2save()).toString();
    _labelDirs.setText(label);
    field.setText("-");
    if (S.isDir(_ini._dest)) {
      long[] totalFree = new long[2];
      Nms.freeSpace(_ini._dest, totalFree);
      long used = totalFree[0] - totalFree[1];
      _free = Math.max(totalFree[1],  0);
      _dSn = "";
      _dVol = "";
      field.setText(S.ltoa(used / MB) + "/" + _free / MB);
    } else
      field.setText("***");
  }

  /**
   * The Copy constructor blocks on its modal dialog until the backup thread finishes or is
   * cancelled, so by the time it returns every zip has been written.
   */
  void backup() { // run backup
    if (_from.getSelectedRow() < 0) {
      S.err("Err.NoRowsSelected");
    }
    else if (!S.isDir(_ini._dest)) {
      S.err(Symbol.Err_DirNotFound.getText() + _ini._dest);
    }
    else {
      // dialog, run long task
      Copy copy = new Copy(Symbol.Msg_Copy.getText());
      StrList fnList = copy._backedFn;
      // Refreshing first puts the new zips into the destination table, so the loop below can find
      // their rows by file name in column 0.
      actionPerformed(RefrF);
      if (fnList.size() < 1)
        return;
      try {
        // Add backedup files to csv file
        FileOutputStream out = S.fos(BackupMainFrame.t.csvFn(),  true);
        PrintWriter pw = new PrintWriter(out);
        for (int i = 0; i < fnList.size(); i++) {
          String fn = fnList.getS(i);
          // Only names that match a destination row, ignoring case, produce a csv line; a name
          // with no matching row is skipped.
          for (int j = 0; j < _to.getRowCount(); j++) {
            String fn1 = (String)_to.getValueAt(j, 0);
            if (fn1.equalsIgnoreCase(fn)) {
              pw.println(exportRow(j));
              break;
            }
          }
        }
        pw.close();
      } catch (Exception e) {
        S.stackTrace(e, 1);
      }
    }
  }

  /**
   * Modal progress dialog. Closing the window, pressing Escape or clicking the button all go
   * through can().
   */
  public class Copy extends JDialog implements ActionListener, Runnable { // copy dialog
    /**
     * _can is set by the user or by the backup thread on failure and is polled while copying;
     * _quit is set by the backup thread when it finishes and ends the wait loop in run().
     */
    boolean  _can = false, _quit = false;
    StrList  _backedFn = new StrList();
    JLabel   _msg = null;
    Thread   _thread;
    JButton  _but;
    
    public void text(String buf) {
      _msg.setText(buf);
    }
    
    public Copy(String msg) {
      super(S.getTopFrame(), msg, true);
      // any close is cancel
      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          can();
        }
      });
      ActionListener esc = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          can();
        }
      };
      getRootPane().registerKeyboardAction(esc, NEMDialogBase._esc, JComponent.WHEN_IN_FOCUSED_WINDOW);
      panels();
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // The thread is started before setVisible(true), because that call blocks on the modal loop
      // until run() hides the dialog.
      _thread = new Thread(this);
      _thread.start();  
      setVisible(true);
    }

    /**
     * Only raises the flag; the backup thread notices it between read buffers and stops, deleting
     * its temp files.
     */
    public void can() {
      _but.setEnabled(false);
      _can = true;
      text(ButtonPanelUtility.TextCan.getText());
    }

    public void panels() {
      UIDescription uid = new UIDescription();
      uid.addControl("2  0    40 1   Label  msg - left");
      uid.addControl("0 +1     e 2.2 Border  - -");
      uid.addControl("16 --.20 12 1   Button Can " + ButtonPanelUtility.TextCan.getText());
      JPanel pane = new JPanel(new BorderLayout());
      Res res = new Res(this, uid, false);
      _but = res.findButtonControl("can");
      _msg = res.findLabelControl("msg");
      res.layoutAndFocus(pane);
      res.center();
      getContentPane().add(pane, BorderLayout.CENTER);
    }

    /**
     * Launches the backup, then polls _quit once a second, so closing can lag the end of the work
     * by up to one second.
     */
    public void run() {
      new Backup(this);
      while (!_quit) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
          S.stackTrace(e, 1);
        }
      }
      SwingUtilities.invokeLater(new Runnable() { // after the modal loop has started, however late the event thread shows it
        public void run() {
          Copy.this.setVisible(false);
        }
      });
    }
    
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      if (cmd.equals("can"))
        can();
    } 
    
  }

  /**
   * Starts itself from its constructor and works through the rows selected in the source table.
   */
  class Backup extends Thread { // backup thread
    final int _compress = _ini.compress();
    /**
     * A 64 KB copy buffer reused for every file.
     */
    final byte[] _buf = new byte[65536];
    final Copy _copy;
    
    boolean isBackFull() 
      { return _ini.what2save() == 0; }
    
    Backup(Copy copy) {
      _copy = copy;
      start();
    }
    
    /**
     * Stops at the first directory that fails or is cancelled; each directory that succeeds is
     * deselected and its source row refreshed.
     */
    public void run() {
      int[] rows = _from.getSelectedRows();
      Integer[] ind = _tFrom._ind;
      for (int i = 0; i < rows.length; i++) {
        int row = rows[i];
        // The selected view row is mapped through _ind to the model row that holds its directory
        // path.
        int row1 = ind[row];
        if (!backupDir(_tFrom._goodDir.get(row1).toString()))
          break;
        _from.removeRowSelectionInterval(row, row);
        _tFrom.refreshDir(row);
        _from.repaint();
      }
      _copy._quit = true;
    }
    
    /**
     * Writes one directory into a temp zip, checks free space, copies the zip to its final name,
     * then updates the directory's pat.001; returns false on cancel or any failure.
     */
    boolean backupDir(String patDir) { // backup dir, return sucess
      // The zip name comes from the ini counter, given the zips already listed at the destination;
      // the counter is advanced only after a successful copy.
      String zname = _ini.nextPat(_tTo._goodDir); // full pathname .zip
      String tmpDir = S.buildFileName(S.dirWork(), "tmp");
      String tmpPat = S.buildFileName(tmpDir, "pat.001"); // tmp/pat.001
      String pat = S.buildFileName(patDir, "pat.001"); // pdir/pat.001
      String[] list = new File(patDir).list();
      String[] dt   = DT.dt();
      File tmp;
      // The backup section is written into a temp copy of pat.001, so the patient's own file
      // changes only after the zip has been copied.
      Key key = new Key(pat,  Key.KST.Kfatal);
      Sect sect = key.getSection("backup",  Key.SST.AddIfMissing);
      try {
        tmp = File.createTempFile("tmp", null, new File(tmpDir));
      } catch (IOException e) { // no tmp dir
        _copy.can();
        S.stackTrace(e, 1);
        return false;
      }
      // create backup section,
      sect.setField("date", dt[0]);
      sect.setField("time", dt[1].substring(0, 5));
      // Strips the destination prefix and the four-character ".zip" suffix: with _dest "E:/" and
      // zname "E:/B0007.zip" the id is "B0007".
      sect.setField("id", zname.substring(_ini._dest.length(), zname.length() - 4)); // get .zip name w/o .zip
      sect.setField("type", isBackFull() ? "F" : "R");
      // For a partial backup the copy stored in the zip carries Status 0; Status 1 is written only
      // to the pat.001 that goes back to the patient directory.
      if (!isBackFull())
        key.getSectionZero().setField("Status", 0L);
      key.write(true,  tmpPat); // tmp/pat.001
      // create zip file
      try {
        FileOutputStream os = new FileOutputStream(tmp);
        ZipOutputStream out = new ZipOutputStream(os);
        out.setLevel(_compress);
        for (int i = 0; i < list.length; i++) {
          String from = list[i];
          // A full backup takes every file; a partial one takes only pat.001 and files ending in
          // .pdf or .cmd. Subdirectories are always skipped by the isFile test.
          if (isBackFull() || from.equalsIgnoreCase("pat.001") || from.toLowerCase(Locale.US).endsWith(".pdf") || from.toLowerCase(Locale.US).endsWith(".cmd")) {
            String inF = S.buildFileName(patDir, from);
            ZipEntry entry = new ZipEntry(from);
            if (S.isFile(inF)) {
              FileInputStream in;
              // pat.001 is read from the temp copy, so the zip holds the file with the new backup
              // section.
              if (from.equalsIgnoreCase("pat.001"))
                in = new FileInputStream(tmpPat);
              else
                in = new FileInputStream(inF);
              _copy.text(inF + " -->" + S.normalizePathSeparators(zname) + " ...");
              out.putNextEntry(entry);
              int len = 0;
              // Cancel is checked after each buffer; the current entry is still closed before the
              // loop exits.
              while ((len = in.read(_buf)) > 0 && !_copy._can)
                out.write(_buf, 0, len);
              out.closeEntry();
              in.close();
              if (_copy._can)
                break;
            }
          }
        }
        out.close();
      } catch(Exception e) {
        _copy.can();
        S.err(e.toString());
      }
      // check canceled
      if (!_copy._can) {
        // The finished temp zip must fit in the free space measured by used(), otherwise the
        // backup is cancelled with a drive-full message.
        if (tmp.length() > _free) {
          _copy.can();
          S.err(Symbol.Err_DriveFull.getText() + " " + tmp.length() / MB + "/" + _free / MB);
        } else
          if (CP.cp(tmp.getAbsolutePath(), zname, CP.Warn) != 0) {
            _copy.can();
            S.rm(zname);
          } else {
            if (!isBackFull()) {
              key.getSectionZero().setField("Status", 1L); // done
              key.write(true, tmpPat);
            }
            CP.cp(tmpPat,  pat, CP.Fatal); // update pat.001
            _copy._backedFn.add(new File(zname).getName());
            _tTo.addBack(zname); // fix table
            _to.repaint();
            _to.revalidate();
            _ini.nextPatSave();
          }        
      }
      // Both temp files are removed in every path that reaches here, whether it succeeded or was
      // cancelled.
      S.rm(tmp.getAbsolutePath());
      S.rm(tmpPat);
      return !_copy._can; // true unless canceled
    }
  }
}
