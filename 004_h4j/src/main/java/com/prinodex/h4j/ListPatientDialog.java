/*
 * Shows the patient directories as a sortable, multi-select table in a dialog and runs list
 * actions on the selected rows: open, delete, backup and HIS export, plus, in an FTP layout,
 * copying received recordings into patient directories or removing them. run() builds dialogs in a
 * loop, and the static _restart code tells each new dialog whether to show the normal or the FTP
 * layout; netScan sets that code and cancels to switch between them. ListPatientTableModel wraps
 * one PatientRowAdapter per directory and rereads each summary on every cell read, while a daemon
 * timer repaints the dialog every three seconds. FTPTableModel scans a directory once for accepted
 * .ini/.dat pairs and zip archives and keeps their parsed keys, which ftpCopy and ftpDel index by
 * selected row.
 */
package com.prinodex.h4j;

import com.prinodex.share.BackgroundOperation;
import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.CP;
import com.prinodex.share.DataDict;
import com.prinodex.share.EncryptionManager;
import com.prinodex.share.Feature;
import com.prinodex.share.Key;
import com.prinodex.share.LEio;
import com.prinodex.share.MDate;
import com.prinodex.share.MDialog;
import com.prinodex.share.PatientSummary;
import com.prinodex.share.RemoteUtils;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.UIDescription;
import com.prinodex.share.Variation;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.ZipFileReader;
import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ListPatientDialog extends MDialog {
  static Logger logger = Logger.getLogger(ListPatientDialog.class.getName());
  /**
   * Timer callbacks run off the event thread, so the timer hands this Runnable to
   * SwingUtilities.invokeLater and the repaint happens on the event thread.
   */
  Runnable repaintCall = new Runnable() {
    public void run() {
      repaint();
    }
  };
  /**
   * Header renderer for the patient table: copies the header's colours, font and cell border, and
   * takes its label and tooltip from the column's Symbol, ignoring aValue. The sort arrow is shown
   * as its icon.
   */
  private final class Renderer extends DefaultTableCellRenderer {
    private JTableHeader fTableHeader;

    Renderer(JTableHeader aTableHeader) {
      setHorizontalAlignment(CENTER);
      setForeground(aTableHeader.getForeground());
      setBackground(aTableHeader.getBackground());
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));

      fTableHeader = aTableHeader;
    }

    public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRowIdx, int aColumnIdx) {
      // The cast ties this renderer to tables whose model is a ListPatientTableModel, which is why
      // it is installed only on _table.
      ListPatientTableModel model = (ListPatientTableModel)aTable.getModel();
      Symbol sym = model.getColumnSymbol(aColumnIdx);

      setText(sym.getText());
      setToolTipText(sym.getHelpText());
      setFont(fTableHeader.getFont());
      return this;
    }
  }


  final String ErrNoRowsSelected = Symbol.Err_NoRowsSelected.getText();
  final static String F_FTPdir = "Patient.List.FTP.Dir";
  /**
   * 0 and 2 open the normal list and 1 opens the FTP layout; netScan sets 1 from the normal view
   * and 2 from the FTP view, and the constructor resets it to 0 after reading it.
   */
  static int _restart = 0; // restart after display of FTP list
  /**
   * Read once per dialog; it picks the "list" layout section over "LC", drops the ScanNo column,
   * and makes getSBackT read the FTP section.
   */
  final boolean _isFlash = Feature.REMOTE_RECEIVE_LEGACY.isActive();
  final ListPatientTableModel _normalTableModel;
  final JTable _table;
  /**
   * Smaller of the row count and the row cap chosen in the constructor; selectRow uses half of it
   * to centre the current row.
   */
  final int _numRowsVisible;
  FTPTableModel _ftpModel;
  JTable _tableFtp;
  boolean _isFTP;
  ImageIcon upIcon;
  ImageIcon downIcon;

  /**
   * Must run before any getRenderer call, since getRenderer casts the installed header renderer;
   * the constructor calls it before putting upIcon on column 0.
   */
  private void initHeaderRenderers() {
    URL upImageURL = ListPatientDialog.class.getResource("UpIcon.gif");
    URL downImageURL = ListPatientDialog.class.getResource("DownIcon.gif");


    upIcon = new ImageIcon(upImageURL);
    downIcon = new ImageIcon(downImageURL);

    for (int idx = 0; idx < _table.getColumnCount(); idx++) {

      TableColumn column = _table.getColumnModel().getColumn(idx);
      // Each column gets its own Renderer instance, so the icon set on one header does not appear
      // on the others.
      DefaultTableCellRenderer aRenderer = new Renderer(_table.getTableHeader());
      column.setHeaderRenderer(aRenderer);

      assert column.getHeaderRenderer() != null : "Header Renderer is null";
    }
  }

  private Renderer getRenderer(int aColumnIdx) {
    TableColumn column = _table.getColumnModel().getColumn(aColumnIdx);
    return (Renderer)column.getHeaderRenderer();
  }

  /**
   * Keeps the header arrow in step with ListPatientTableModel.sort, which the header listener
   * added in initKeyAndMouse calls on the same click: a repeat click flips both, and a new column
   * starts ascending with the up arrow.
   */
  private void initHeaderClickListener() {
    _table.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        int selectedIdx = _table.getColumnModel().getColumnIndexAtX(event.getX());
        // getColumnIndexAtX returns -1 for a click right of the last column; the guard skips it,
        // and sort also returns early for -1.
        if (isValidColumnIdx(selectedIdx)) {
          // Column selection changed

          if (selectedIdx != sortColumn)
            getRenderer(sortColumn).setIcon(null);

          sortColumn = selectedIdx;

          Renderer renderer = getRenderer(selectedIdx);
          Icon existingIcon = renderer.getIcon();


          // A column without an icon (null) gets upIcon, matching the ascending order sort picks
          // for a new column; clicking column 0 twice from the start goes up, then down, then up.
          renderer.setIcon(existingIcon == upIcon ? downIcon : upIcon);

          _table.getTableHeader().resizeAndRepaint();
        }
      }
    });
  }

  /**
   * Puts the same icon, or none for null, on every header.
   */
  private void setHeaderRendererIcons (ImageIcon pIcon) {
    for (int idx = 0; idx < _table.getColumnCount(); idx++) {
      Renderer aRenderer = getRenderer(idx);
      aRenderer.setIcon(pIcon);
    }
  }

  private boolean isValidColumnIdx(int aColumnIdx) {
    return (0 <= aColumnIdx) && (aColumnIdx <= _table.getColumnCount() - 1);
  }

  /**
   * The loop only runs again if _restart is above zero once the constructor returns, which netScan
   * arranges after the constructor has cleared it.
   */
  static void run() {
    do {
      new ListPatientDialog();
    } while (_restart > 0);
  }

  private ListPatientDialog() {
    logger.finest("ENTERING 'ListPatientDialog'");
    // One row per directory from Ini; the column list comes from getColumns, which reads _isFlash,
    // already set by its field initializer.
    _table = new JTable(_normalTableModel = new ListPatientTableModel(Ini.iniSingleton.dirs(), getColumns()));
    // Row cap is 40 when S.h() exceeds 850, else 30; _numRowsVisible is then min(cap, rows), so 25
    // directories under a cap of 30 give 25.
    double dmax = S.h() > 850 ? 40 : 30;
    int dirLength = _normalTableModel.getRowCount();
    double scrollSz = S.range(0, dmax, dirLength);
    _numRowsVisible = Math.min((int)dmax, dirLength);
    String sect;
    if (_restart == 0 || _restart == 2) {
      sect = (_isFlash ? "list" : "LC");
    } else {
      _isFTP = true;
      sect = "FTP";
      // Caps the size passed to getList at 9.95 in the FTP layout, so a value of 30 becomes 9.95.
      scrollSz = Math.min(scrollSz, 9.95); // ensure no more than 10 values if we have FTP
    }
    // getList writes scrollSz into the chosen layout section before defaultPanel builds the
    // controls, and init0 then finds the "list" scroll pane by name, so this must come first.
    defaultPanel(getList(scrollSz, sect)); // list of patient names
    init0();
    // Passing false lets a layout without the export button yield null; both branches below handle
    // that case.
    exportButton = _res.findButtonControl("hisexport", false);
    if (Variation.PRO.isAtLeast()) {
      exportButtonEnabler();
    } else if (null != exportButton) {
      exportButton.setVisible(false);
    }

    // Cleared here so run() stops looping unless netScan sets it again while this dialog is up.
    _restart = 0;
    // Aligns the dialog with the top frame's left edge only when that edge plus the layout width
    // stays below S.w().
    if (S.getTopFrame().getBounds().x + _res.winW() < S.w()) {
      setLocation(S.getTopFrame().getBounds().x, S.hl(5));
    }

    initHeaderClickListener();
    initHeaderRenderers();
    // Column 0 is always SN, the model's initial sort column, so the up arrow starts there.
    getRenderer(0).setIcon(upIcon);

    // A daemon timer, so it does not by itself keep the JVM running; the first delay and the
    // period are both 3000 ms, and each repaint makes the table reread every visible summary
    // through PatientRowAdapter.getField.
    timer = new Timer("ListPatientRefresh", true);
    long delay = 3000;
    timer.schedule(new TimerTask() {
      public void run() {
        SwingUtilities.invokeLater(repaintCall);
      }
    }, delay, delay);

    setVisible(true);

  }
  private JButton exportButton;

  /**
   * Enables export only when an HIS export command is configured and at least one row is selected.
   * It runs once from the constructor, after init0 has preselected the current patient's row, so
   * that preselection counts.
   */
  private void exportButtonEnabler() {
    if (exportButton == null) {
      return;
    }
    if (Ini.iniSingleton.isFieldSet(DataDict.HISExportCommand) && _table.getSelectedRowCount() > 0) {
      exportButton.setEnabled(true);
    } else {
      exportButton.setEnabled(false);
    }
  }

  /**
   * Order matters: the scroll pane must show _table before the current row is selected and
   * scrolled into view; listeners and widths follow, and FTP controls are set up only in the FTP
   * layout.
   */
  private void init0() { // finish
    TableColumnModel model = _table.getColumnModel();
    FontMetrics fm = _table.getFontMetrics(_table.getFont());
    JTableHeader hdr = _table.getTableHeader();
    String curDir = new File(Ini.iniSingleton.curDir()).getAbsolutePath();
    JScrollPane scroll = _res.scroll("list", true);
    initTableProperties(scroll);
    // Case-insensitive match on absolute paths; gives -1 when the current directory is not listed,
    // and selectRow then does nothing.
    int curRow = findCurrentlySelectedRow(curDir);
    selectRow(curRow);
    initKeyAndMouse(model, hdr, scroll);

    List<Column> columns = _normalTableModel.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);
      // Preferred width is the pixel width of the column's format string, e.g. "9999" for SN, so
      // each column fits a typical value.
      int dataWidth = fm.stringWidth(c.getFormat());
      model.getColumn(i).setPreferredWidth(dataWidth);
    }

    if (_isFTP) initFtp();
  }

  int sortColumn = 0;

  /**
   * Starts from every Column in declaration order, so SN stays first. ScanNo is dropped in basic
   * or legacy mode or when _isFlash; Transmit and BackupT are always dropped, so getSTransmit and
   * getSBackT are never reached through this table.
   */
  private List<Column> getColumns() {
    List<Column> columns = new ArrayList<Column>();
    Collections.addAll(columns, Column.values());
    if (Opt.optInstance.isBasic() || (Feature.OPTION_ZERO_LEGACY.isActive()) || _isFlash) {
      Column[] colM2 = {Column.SScanNo};
      Column[] colFl = {Column.SScanNo};
      Column[] colsToHide;

      colsToHide = _isFlash ? colFl : colM2;

      for (Column c : colsToHide) {
        columns.remove(c);
      }
    }
    columns.remove(Column.STransmit);
    columns.remove(Column.SBackT);
    return columns;
  }

  private void selectRow(int curRow) {
    if (curRow > -1) {
      _table.setRowSelectionInterval(curRow, curRow);
      // Scrolls to a row half a screen above the selection to centre it: with row 50 and 30
      // visible rows the target is row 35; Math.max keeps the target at row 0 near the top.
      _table.scrollRectToVisible(_table.getCellRect(Math.max(curRow - _numRowsVisible / 2, 0), 0, true));
    }
  }

  private void initTableProperties(JScrollPane scroll) {
    scroll.setViewportView(_table);
    scroll.setBorder(new EmptyBorder(Res.Inset0));
    _table.setToolTipText(Symbol.Patient_List.getHelpText());
    // Several rows may be selected, which del, hisExport and ftpCopy iterate over. Header
    // reordering is off, so the view column index always equals the model column index that
    // getRenderer and sort use.
    _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _table.setCellSelectionEnabled(false);
    _table.setColumnSelectionAllowed(false);
    _table.setRowSelectionAllowed(true);
    _table.getTableHeader().setReorderingAllowed(false);
    _table.setRequestFocusEnabled(false);
  }

  private int findCurrentlySelectedRow(String curDir) {
    int curRow = -1;
    for (int ia = 0; ia < _normalTableModel.getRowCount(); ia++) {
      if (_normalTableModel.getPatientDir(ia).equalsIgnoreCase(curDir)) {
        curRow = ia;
        break;
      }
    }
    return curRow;
  }

  /**
   * A double-click or Enter confirms via ok(). Arrow keys are handled by hand to move or grow a
   * contiguous selection, and the same listener is added to both the table and its scroll pane.
   */
  private void initKeyAndMouse(final TableColumnModel model, final JTableHeader hdr, final JScrollPane scroll) {
    _table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          ok();
        }
      }
    });

    KeyAdapter keyAdapter = new KeyAdapter() {
      public void keyTyped(KeyEvent k) {
      }

      public void keyReleased(KeyEvent k) {
      }

      public void keyPressed(KeyEvent k) {

        // Only an unmodified key, or one with Shift among its modifiers, is handled; Ctrl+Up
        // without Shift does nothing here.
        if (k.getModifiers() == 0) {
          if (k.getKeyCode() == KeyEvent.VK_ENTER) {
            ok();
          } else if (k.getKeyCode() == KeyEvent.VK_UP) {


            // getSelectedRow is the lowest selected row, or -1; the index > 0 test leaves the
            // selection alone at the top or when nothing is selected.
            int index = _table.getSelectedRow();

            if (index > 0) _table.setRowSelectionInterval(index - 1, index - 1);

          } else if (k.getKeyCode() == KeyEvent.VK_DOWN) {


            int index = _table.getSelectedRow();
            int count = _table.getSelectedRowCount();

            // With no selection, index is -1 and count becomes 1, so Down selects row 0; with rows
            // 5..7 selected, Down selects row 8 alone if it exists.
            if (count < 1) count = 1;
            if (index + count < _table.getModel().getRowCount()) _table.setRowSelectionInterval(index + count, index + count);

          }
        } else if ((k.getModifiers() & InputEvent.SHIFT_MASK) > 0) {
          if (k.getKeyCode() == KeyEvent.VK_UP) {

            int index = _table.getSelectedRow();
            int count = _table.getSelectedRowCount();


            // Grows the block one row upward: rows 5..7 (index 5, count 3) become 4..7.
            if (index > 0) _table.setRowSelectionInterval(index - 1, index + count - 1);
          } else if (k.getKeyCode() == KeyEvent.VK_DOWN) {

            int index = _table.getSelectedRow();
            int count = _table.getSelectedRowCount();
            // Grows the block one row downward: rows 5..7 become 5..8, and only if row 8 exists.
            if (index + count < _table.getModel().getRowCount()) _table.setRowSelectionInterval(index, index + count);
          }
        }

      }
    };

    _table.addKeyListener(keyAdapter);
    scroll.addKeyListener(keyAdapter);

    hdr.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        // Reorders the model's rows by the clicked column while the other header listener updates
        // the arrow; tableRefresh(false) repaints without rescanning FTP.
        _normalTableModel.sort(model.getColumnIndexAtX(e.getX()));
        tableRefresh(false);
      }
    });
  }

  /**
   * Builds a fresh FTPTableModel from the FtpGetDir setting on every call, which is how ftpRefresh
   * rescans. The directory is also shown in the text control that ftpRefresh reads back.
   */
  private void initFtp() {
    String dir = S.normalizePathSeparators(Ini.iniSingleton.set().fieldValue("FtpGetDir"));
    _tableFtp = new JTable(_ftpModel = new FTPTableModel(dir));
    TableColumnModel model = _tableFtp.getColumnModel();
    FontMetrics fm = _tableFtp.getFontMetrics(_tableFtp.getFont());

    _res.findTextControl(F_FTPdir).setText(dir);
    _res.scroll("ftp", true).setViewportView(_tableFtp);
    _tableFtp.setToolTipText(Symbol.Patient_List_FTP.getHelpText());
    _tableFtp.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _tableFtp.setCellSelectionEnabled(false);
    _tableFtp.setColumnSelectionAllowed(false);
    _tableFtp.setRowSelectionAllowed(true);

    // Preselects the first received recording; the copy and delete buttons are enabled only when
    // at least one recording was found.
    if (_ftpModel.getRowCount() > 0) {
      _tableFtp.setRowSelectionInterval(0, 0);
    }
    _res.findButtonControl("ftpcopy").setEnabled(_ftpModel.getRowCount() > 0);
    _res.findButtonControl("ftpdel").setEnabled(_ftpModel.getRowCount() > 0);

    // Widths come from digit strings: 10 digits for most columns, 20 for the name, 15 for notes,
    // and a date-time pattern for the date.
    model.getColumn(_ftpModel.SLoc).setPreferredWidth(fm.stringWidth(S.strSet('9', 10)));
    model.getColumn(_ftpModel.SUser).setPreferredWidth(fm.stringWidth(S.strSet('9', 10)));
    model.getColumn(_ftpModel.SName).setPreferredWidth(fm.stringWidth(S.strSet('9', 20)));
    model.getColumn(_ftpModel.SIDNo).setPreferredWidth(fm.stringWidth(S.strSet('9', 10)));
    model.getColumn(_ftpModel.SScanNo).setPreferredWidth(fm.stringWidth(S.strSet('9', 10)));
    model.getColumn(_ftpModel.SDate).setPreferredWidth(fm.stringWidth("9999/99/99 99:99"));
    model.getColumn(_ftpModel.SNotes).setPreferredWidth(fm.stringWidth(S.strSet('9', 15)));
  }

  /**
   * Loads the named section of the bundled list.ini and rewrites its second raw line: everything
   * from the first "xx" on is replaced by the size and " Scroll list -", so a sz of 9.95 ends that
   * line with "9.95 Scroll list -".
   */
  UIDescription getList(double sz, String sectName) {
    logger.finest("ENTERING 'getList' sectName=" + sectName);

    Key key = new Key(getClass().getResourceAsStream(S.getResourceLocator("list.ini")), "list.ini");
    Sect sect = key.getSection(sectName);
    String[] Result = sect.getRawLinesArray();
    int xxInd = Result[1].indexOf("xx");
    // The marker must start at index 10 or later; a missing marker gives -1 and also takes this
    // branch.
    if (xxInd < 10) {
      S.fatal("list.ini is broken with line 2");
    }
    Result[1] = Result[1].substring(0, xxInd) + sz + " Scroll list -";
    return new UIDescription(Result);
  }

  /**
   * repaint redraws the cells and revalidate also redoes the layout; refreshFtp additionally
   * rebuilds the FTP table.
   */
  public void tableRefresh(boolean refreshFtp) {
    _table.repaint();
    _table.revalidate();
    if (refreshFtp) {
      ftpRefresh();
    }
  }

  /**
   * Stores the directory typed in the text control into FtpGetDir before initFtp reads it, so
   * editing the field and refreshing scans the new directory. Does nothing outside the FTP layout,
   * where _tableFtp stays null.
   */
  private void ftpRefresh() {
    if (_tableFtp != null) {
      Ini.iniSingleton.set().setField("FtpGetDir", _res.findTextControl(F_FTPdir).getText());
      initFtp();
      _tableFtp.repaint();
      _tableFtp.revalidate();
    }
  }

  /**
   * Dispatches button commands; unknown commands are ignored, and true is returned for every
   * command.
   */
  public boolean action1(String cmd) {
    if (cmd.equals("refresh")) refr(true);
    else if (cmd.equals("backup")) backup();
    else if (cmd.equals("delete")) del();
    else if (cmd.equals("hisexport")) hisExport();
    else if (cmd.equals("netscan")) netScan();
    else if (cmd.equals("ftpcopy")) ftpCopy();
    else if (cmd.equals("ftpdel")) ftpDel();

    return true;
  }

  /**
   * Sets the restart code for the other layout and closes this dialog, so the loop in run() builds
   * the next one.
   */
  private void netScan() {
    _restart = _isFTP ? 2 : 1;
    cancel();
  }

  /**
   * Dropping the summaries leaves the table model unusable, so it must not be read after this.
   */
  public void dispose() {
    setVisible(false);
    _normalTableModel.dispose();
    super.dispose();
  }

  /**
   * Reopens the current patient and rereads every summary; sort(-1) returns at once, so the
   * current row order and direction are kept. v also rescans the FTP directory.
   */
  private void refr(boolean v) {
    Root.remove();
    if (PatientDialog.patDlgSingleton != null) PatientDialog.patDlgSingleton.close();
    Patient.patientSingleton.open();
    _normalTableModel.refresh();
    _normalTableModel.sort(-1);
    tableRefresh(v);
    StatusBar.t.dirRefresh();
  }

  private void backup() {
    Root.remove();

    // Root.remove() runs before the external "back" job, and refr then reopens the patient and
    // reloads the list.
    Exec.jexec(this, Symbol.Wait_back.getText(), "back", null);
    refr(false);
  }


  /**
   * Passes each selected directory to S.rmdir after confirmation. If one is the open patient, that
   * patient is closed first (checked until the first match) and the demo patient is opened once
   * the loop ends; the demo directory itself is skipped with an error.
   */
  private void del() {
    int[] rows = _table.getSelectedRows();
    if (rows.length < 1) {
      S.err(ErrNoRowsSelected);
      return;
    }
    if (!YesOrNoDialog.ask("$YN.Delete", false)) {
      return;
    }
    boolean currentPatientRemoved = false;
    for (int ia = 0; ia < rows.length; ia++) {
      int row = rows[ia];
      String dir = _normalTableModel.getPatientDir(row);

      if (!currentPatientRemoved && Patient.patientSingleton.isThisPatient(new File(dir))) {
        Root.remove();
        Patient.patientSingleton.close();
        currentPatientRemoved = true;
      }

      if (Patient.patientSingleton.isDemoPatient(dir)) {
        // the demo patient is never deleted
        S.err("$Err.Demo.NoDelete");
      } else {
        S.rmdir(dir, 0);
      }
    }
    _normalTableModel.refresh();
    _normalTableModel.sort(-1);
    tableRefresh(false);
    StatusBar.t.dirRefresh();
    if (currentPatientRemoved) Patient.patientSingleton.openDemoPatient();
  }

  /**
   * Paths without '#' are returned unchanged. Otherwise each '#' becomes a number counted from 0
   * until a name that does not exist is found, so "exp#.xml" tries exp0.xml, exp1.xml and so on;
   * after 100000 taken names it throws.
   */
  private File ensureUniquePath(String path) {
    if (!path.contains("#")) return new File(path);

    path = path.replace("#", "%d");
    int i = 0;
    for (; ;) {
      File f = new File(String.format(path, i++));
      if (!f.exists()) return f;
      if (i >= 100000) throw new RuntimeException("Out of patience error -- more than 100000 export files, assuming something is wrong");
    }

  }

  /**
   * Exports each selected patient in turn and switches the open patient to that row's directory
   * unless it is already open, so the last exported patient stays open. The list is then reloaded
   * to show the new export flags.
   */
  private void hisExport() {
    int[] rows = _table.getSelectedRows();
    if (rows.length < 1) {
      S.err(ErrNoRowsSelected);
      return;
    }
    Root.remove();
    for (int ia = 0; ia < rows.length; ia++) {
      int row = rows[ia];
      String dir = _normalTableModel.getPatientDir(row);

      if (Patient.patientSingleton.isPatientDir(dir)) {
        hisExportPatient(Ini.iniSingleton, Patient.patientSingleton);
      } else {
        Patient.patientSingleton.close();
        Patient.patientSingleton.changeDir(dir);
        Patient.patientSingleton.open();
        hisExportPatient(Ini.iniSingleton, Patient.patientSingleton);

      }
    }
    _normalTableModel.refresh();
    _normalTableModel.sort(-1);
    tableRefresh(false);
    StatusBar.t.dirRefresh();

  }

  /**
   * The export path template is filled from the patient, made unique, and given its parent
   * directories; the command's HISExportPath placeholder then gets the absolute file path. The
   * patient is marked exported only when the background process reports a normal run.
   */
  private void hisExportPatient(Ini ini, Patient pat) {
    String exportPath = ini.getFieldValue(DataDict.HISExportPath);
    String exportCommand = ini.getFieldValue(DataDict.HISExportCommand);
    File expandedPath = ensureUniquePath(pat.substitute(exportPath));
    expandedPath.getParentFile().mkdirs();
    String expandedCommand = Patient.substitute(exportCommand, "HISExportPath", expandedPath.getAbsolutePath());
    BackgroundOperation bo = new BackgroundProcessOperation(Symbol.HIS_Export_Window_Title.getText(), expandedCommand);
    if (bo.runNormally()) {
      pat.setHISExported(true);
    }
  }

  /**
   * Pairs selections by position, and both arrays are in ascending row order: with FTP rows {0, 2}
   * and patient rows {3, 4}, FTP row 0 goes to row 3 and row 2 to row 4. Counts must match. The
   * open patient is closed first, and refr reopens it at the end.
   */
  private void ftpCopy() {
    int[] rowsTo = _table.getSelectedRows();
    int[] rowsFrom = _tableFtp.getSelectedRows();
    if (rowsFrom.length < 1 || rowsTo.length < 1) {
      S.err(ErrNoRowsSelected);
      return;
    }
    if (rowsFrom.length != rowsTo.length) {
      S.err("$Err.List.RowsSelectedNoMatch");
      return;
    }
    if (!YesOrNoDialog.ask("$YN.List.FTP.Copy")) {
      return;
    }
    S.working(true, this);
    Root.remove();
    Patient.patientSingleton.close();
    for (int ia = 0; ia < rowsFrom.length; ia++) {
      int rowTo = rowsTo[ia];
      Key key = _ftpModel._list.get(rowsFrom[ia]);
      String patName = key.fname();
      // The .dat companion is the key's file name with its last four characters replaced, so
      // "/in/abc.ini" gives "/in/abc.dat"; it is used only for non-zip entries.
      String datName = patName.substring(0, patName.length() - 4) + ".dat";
      String toDir = _normalTableModel.getPatientDir(rowTo);
      String toPat = S.buildFileName(toDir, "pat.001");
      String toFlash = S.buildFileName(toDir, "flash.dat");
      S.rmdir(toDir, 0);
      // The copied key gets status 0 before it is written as pat.001 in the target directory, and
      // that file is then handed to Patient.receiveRemoteDataFile.
      key.getSectionZero().setField("status", 0L);
      key.write(toPat);
      Patient.receiveRemoteDataFile(toPat);
      // Zip archives supply their flash.dat entry, and plain pairs supply their .dat file; both
      // land as flash.dat in the target.
      if (key.fname().endsWith(".zip")) {
        ftpCopyZip(key.fname(), toFlash);
      } else {
        CP.cpSkip(datName, toFlash, 8192, 1000, CP.Warn);
      }
    }
    S.working(false);
    refr(false);
  }

  /**
   * Opens the archive through the Holter EncryptionManager's zip reader and streams its flash.dat
   * entry into oname using LEio's buffer. A missing entry or any exception is reported through
   * S.err.
   */
  private void ftpCopyZip(String zipFile, String oname) {
    try {
      ZipFileReader zf = EncryptionManager.getHolterManager().getZipFileReader(new File(zipFile));
      ZipEntry ze = zf.getEntry("flash.dat");
      byte[] buf = LEio.buf();
      int len;
      if (ze == null) {
        S.err("Not found in " + zipFile + ": " + "flash.dat");
        return;
      }
       InputStream istr =  zf.getInputStream(ze);
      FileOutputStream fos = new FileOutputStream(oname);
      len = 0;
      while ((len = istr.read(buf)) > 0) {
        fos.write(buf, 0, len);
      }
      fos.close();
    } catch (Exception e) {
      S.err(e.toString());
    }
  }

  /**
   * Removes each selected entry's file and, for .ini entries, its .dat companion; an archive is
   * removed on its own. The rescan afterwards rebuilds both the rows and _list.
   */
  private void ftpDel() {
    int[] rows = _tableFtp.getSelectedRows();
    if (rows.length < 1) {
      S.err(ErrNoRowsSelected);
      return;
    }
    if (!YesOrNoDialog.ask("$YN.Delete", false)) {
      return;
    }
    for (int ia = 0; ia < rows.length; ia++) {
      Key key = _ftpModel._list.get(rows[ia]);
      String patName = key.fname();
      String datName = patName.substring(0, patName.length() - 4) + ".dat";
      S.rm(patName);
      if (!patName.endsWith(".zip")) {
        S.rm(datName);
      }
    }
    ftpRefresh();
  }

  /**
   * Uses the first selected row only; the patient dialog is closed and shutdown called before the
   * patient directory is switched.
   */
  public void save() {
    int row = _table.getSelectedRows()[0];
    String dir = _normalTableModel.getPatientDir(row);
    if (PatientDialog.patDlgSingleton != null) PatientDialog.patDlgSingleton.close();
    shutdown();
    Patient.patientSingleton.changeDir(dir);
  }

  /**
   * Returns a pair: both "" without a Backup section, otherwise [type, marker]. A missing type
   * gives "U" in both slots; a type of "R" or "F" (any case) puts E.I_BackRep or E.I_BackFull in
   * the second slot, and other types put "U" there. A type of "r" gives ["r", E.I_BackRep].
   */
  static String[] backupType(Key key) {
    String[] Result = {"", ""};
    Sect sect = key.getSection("Backup", Key.SST.AllowNullResult);
    if (sect != null) {
      String type = sect.fieldValue("type", Sect.EFieldReturnBehavior.Null);
      Result[1] = "U";
      Result[0] = "U";
      if (type != null) {
        Result[0] = type;
        if (type.equalsIgnoreCase("R")) Result[1] = E.I_BackRep;
        else if (type.equalsIgnoreCase("F")) Result[1] = E.I_BackFull;
      }
    }
    return Result;
  }

  /**
   * Refuses confirmation with an error when no row is selected; save reads the first selected row.
   */
  public boolean valid() {
    if (_table.getSelectedRows().length < 1) {
      S.err(ErrNoRowsSelected);
      return false;
    }
    return true;
  }

  /**
   * Each column holds the summary field it reads, the format string whose pixel width sets its
   * preferred width, its value type, and the name that forms its Symbol key "Patient.List.Col." +
   * name. The declaration order gives the table's column order.
   */
  enum Column {SN("#", S.strSet('9', 4), Integer.class),
    SDir("Dir", S.strSet('M', 10), String.class),
    SName("PatientName", S.strSet('M', 12), String.class),
    SConfig(DataDict.ConfigurationDescription.getFieldName(), S.strSet('M', 12), String.class),
    SIdNo("IdNo", S.strSet('M', 8), String.class),
    SScanNo("ScanNo", S.strSet('M', 14), String.class),
    SDate("StatusDate", "9999/99/99", String.class),
    STot("TapeTimeTotal", "99:99:99", String.class),
    SEdit("IsEdit", "M", Boolean.class),
    SPrint("IsPrint", "M", Boolean.class),
    SDone("IsFinished", "M", Boolean.class),
    SLock("IsLock", "M", Boolean.class),
    SHISExport(DataDict.HISExportDate.name(), "M", Boolean.class),
    SBack("Backup", "M", Boolean.class),
    /**
     * Reads the same "Backup" field as SBack but takes its label from the "Transmit" symbol;
     * PatientRowAdapter computes its value from the FTP section instead.
     */
    STransmit("Backup", "Transmit", "M", Boolean.class),
    SBackT("BackupT", "MMMM", String.class);

    private String format;
    private String field;
    private Class<?> type;
    private String name;

    Column(String field, String format, Class<?> type) {
      this(field, field, format, type);
    }

    Column(String field, String name, String format, Class<?> type) {
      this.field = field;
      this.format = format;
      this.type = type;
      this.name = name;
    }

    Column() {
    }

    public String getFormat() {
      return format;
    }

    public String getField() {
      return field;
    }

    /**
     * Reached only for columns that PatientRowAdapter.getField does not handle itself, all of them
     * String or Boolean. A Boolean is TRUE only for the exact text "1", so "true" or "01" give
     * FALSE; other types throw.
     */
    public Object getValue(PatientSummary sum) {
      String value = sum.getField(getField());
      if (type == Boolean.class) {
        if (value.equals("1")) {
          return Boolean.TRUE;
        } else {
          return Boolean.FALSE;
        }
      } else if (type == String.class) {
        return value;
      }
      throw new IllegalStateException("Don't know how to process type " + type);
    }

    public Class<?> getType() {
      return type;
    }

    public String getName() {
      return name;
    }

    public String getDisplayName() {
      return getSymbol().getText();
    }

    public Symbol getSymbol() {
      return Symbol.ensureSymbol("Patient.List.Col." + getName());
    }


  }

  /**
   * Rows are built once in the constructor; _list keeps the accepted keys in the same order as
   * _data, so a selected row index addresses both.
   */
  class FTPTableModel extends AbstractTableModel {
    final int SLoc = 0;
    final int SUser = 1;
    final int SName = 2;
    final int SIDNo = 3;
    final int SScanNo = 4;
    final int SDate = 5;
    final int SNotes = 6;

    /**
     * Positions match the S* constants above, and each name forms the symbol key
     * "Patient.List.Col.Ftp." + name.
     */
    final String[] Cols = {"Loc", "User", "PatientName", "IdNo", "ScanNo", "Date", "Notes"};

    Object[][] _data;
    List<Key> _list = new ArrayList<Key>();
    final String _dir;

    public int getColumnCount() {
      return Cols.length;
    }

    public int getRowCount() {
      return _data.length;
    }

    public String getColumnName(int c) {

      return Symbol.ensureSymbol("Patient.List.Col.Ftp." + Cols[c]).getText();
    }

    /**
     * Takes the class of row 0's value, so the model needs at least one row when this is called.
     */
    public Class<?> getColumnClass(int c) {
      return getValueAt(0, c).getClass();
    }

    public Object getValueAt(int r, int c) {
      return _data[r][c];
    }

    public boolean isCellEditable(int r, int c) {
      return false;
    }

    /**
     * Scans dir once: an .ini file is kept if a .dat with the same base name exists and its key
     * passes testKey. A .zip is tried with the standard ZipFile reader first, and the new-style
     * reader is used only if that fails. Row order follows File.list, which is unspecified, and a
     * missing or unreadable directory gives an empty table.
     */
    FTPTableModel(String dir) {
      String[] files = new File(dir).list();
      _dir = dir;
      if (files != null) {
        for (int ia = 0; ia < files.length; ia++) {
          String file = files[ia].toLowerCase();
          if (file.endsWith(".ini")) {
            test(files, files[ia]);
          } else if (file.endsWith(".zip") && !testOldStyleZip(S.buildFileName(_dir, file))) {
            testNewStyleZip(S.buildFileName(_dir, file));
          }
        }
      }
      _data = new Object[_list.size()][getColumnCount()];
      for (int ia = 0; ia < _data.length; ia++) {
        Object[] data = _data[ia];
        Key key = _list.get(ia);
        Sect sftp = key.getSection("FTP"), s0 = key.getSectionZero();
        String
          date = s0.fieldValue("DateRecorded", Sect.EFieldReturnBehavior.Fake),
          time = s0.fieldValue("TapeTimeBeg", Sect.EFieldReturnBehavior.Fake);
        // Trims the start time to hours and minutes, so "12:34:56" becomes "12:34"; 11-character
        // dates are converted with MDate.sb2iso.
        if (time.length() > 5) time = time.substring(0, 5);
        if (date.length() == 11) date = MDate.sb2iso(date);
        // Joins Location and Counter with '-', so "A" and "7" give "A-7".
        data[SLoc] = sftp.fieldValue("Location", Sect.EFieldReturnBehavior.Fake)
          + '-' + sftp.fieldValue("Counter", Sect.EFieldReturnBehavior.Fake);
        data[SUser] = sftp.fieldValue("Initials", Sect.EFieldReturnBehavior.Fake);
        data[SName] = Patient.patName(s0);
        data[SIDNo] = s0.fieldValue("IdNo", Sect.EFieldReturnBehavior.Fake);
        data[SScanNo] = s0.fieldValue("ScanNo", Sect.EFieldReturnBehavior.Fake);
        data[SDate] = date + ' ' + time;
        data[SNotes] = s0.fieldValue("Notes", Sect.EFieldReturnBehavior.Fake);
      }
    }

    /**
     * Compares names case-insensitively, so "Rec1.INI" matches "rec1.dat". Returns after the first
     * matching .dat whose key passes testKey, which also adds the key to _list.
     */
    private void test(String[] files, String file) {
      String noext = file.toLowerCase().substring(0, file.length() - 4);
      for (int ia = 0; ia < files.length; ia++) {
        String fn = files[ia].toLowerCase();
        if (fn.endsWith(".dat")) {
          fn = fn.substring(0, fn.length() - 4);
          if (fn.equals(noext) && testKey(new Key(_dir, file))) return;
        }
      }
    }

    /**
     * Returns as soon as both pat.001 and flash.dat (any case) have been seen, giving testKey's
     * verdict on the parsed pat.001. An archive missing either entry, or one that fails to open,
     * gives false, and the finally block closes the archive on every path.
     */
    private boolean testOldStyleZip(String zipFile) {
      ZipFile zf = null;
      try {
        zf = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> zList = zf.entries();
        ZipEntry pat = null, flash = null;
        while (zList.hasMoreElements()) {
          ZipEntry entry = zList.nextElement();
          String name = entry.getName().toLowerCase();
          if (name.equals("pat.001")) {
            pat = entry;
          } else if (name.equals("flash.dat")) {
            flash = entry;
          }
          if (pat != null && flash != null) {
            Key key = new Key(zf.getInputStream(pat), zipFile);
            return testKey(key);
          }
        }
        zf.close();
        return false;
      } catch (Exception e) {
        // unreadable archive: not an FTP patient
      } finally {
        try {
          if (null != zf) zf.close();
        } catch (IOException e) {
          return false;
        }
      }
      return false;
    }


    /**
     * Same scan as testOldStyleZip, but the archive is opened with RemoteUtils.readZipFile; it is
     * tried only when the standard reader rejected the archive.
     */
    private boolean testNewStyleZip(String zipFile) {
      ZipFileReader zf = null;
      try {
        zf = RemoteUtils.readZipFile(zipFile);
        Enumeration<? extends ZipEntry> zList = zf.entries();
        ZipEntry pat = null, flash = null;
        while (zList.hasMoreElements()) {
          ZipEntry entry = zList.nextElement();
          String name = entry.getName().toLowerCase();
          if (name.equals("pat.001")) {
            pat = entry;
          } else if (name.equals("flash.dat")) {
            flash = entry;
          }
          if (pat != null && flash != null) {
            Key key = new Key(zf.getInputStream(pat), zipFile);
            return testKey(key);
          }
        }
        zf.close();
        return false;
      } catch (Exception e) {
        // unreadable archive: not an FTP patient
      } finally {
        try {
          if (null != zf) zf.close();
        } catch (IOException e) {
          return false;
        }
      }
      return false;
    }


    /**
     * Accepts a readable key whose FTP section has non-blank Date and Time and a true DR180 flag,
     * and appends it to _list as a side effect; every caller relies on that append to add the row.
     */
    private boolean testKey(Key key) {
      boolean Result = false;
      if (key != null && key.good()) {
        Sect sect = key.getSection("FTP", Key.SST.AllowNullResult);
        if (sect != null) {
          if (!S.isBlank(sect.fieldValue("Date", Sect.EFieldReturnBehavior.Null)) &&
            !S.isBlank(sect.fieldValue("Time", Sect.EFieldReturnBehavior.Null)) &&
            sect.booleanValue("DR180", Sect.EFieldReturnBehavior.Fake)) {
            _list.add(key);
            Result = true;
          }
        }
      }
      return Result;
    }
  }

  final static String newPat = E.I_NewPat;

  private Timer timer;


  /**
   * The row count _nr is fixed at construction; sorting only reorders summaries, and refresh
   * rereads each summary in place.
   */
  class ListPatientTableModel extends AbstractTableModel {

    int _nr;
    Column _sort = Column.SN;
    List<PatientRowAdapter> summaries;


    public ListPatientTableModel(String[] strings, List<Column> columns) {
      this.columns = columns;
      _nr = strings.length;
      summaries = new ArrayList<PatientRowAdapter>(_nr);
      // Row numbers start at 1 and follow the order of the directories given, so sorting on SN
      // restores the original order after other sorts.
      int count = 1;
      for (String s : strings) {
        summaries.add(new PatientRowAdapter(count++, s));
      }
    }

    public void dispose() {
      summaries = null;
    }

    public String getPatientDir(int row) {
      return getSummary(row).getPatientDir().getAbsolutePath();
    }

    public PatientSummary getSummary(int row) {
      return summaries.get(row).getPatientSummary();
    }

    private List<Column> columns;

    public List<Column> getColumns() {
      return columns;
    }

    /**
     * Read by Comp at compare time, so it must be updated before Arrays.sort runs.
     */
    boolean _descend = false;

    public int getColumnCount() {
      return columns.size();
    }

    public Class<?> getColumnClass(int c) {
      return columns.get(c).getType();
    }

    public int getRowCount() {
      return _nr;
    }

    /**
     * Values must be instances of the column's declared type, e.g. Integer for SN; a mismatch
     * throws instead of rendering the wrong kind of cell.
     */
    public Object getValueAt(int r, int c) {
      Column column = columns.get(c);
      Object field = summaries.get(r).getField(column);
      if (column.getType().isInstance(field)) {
        return field;
      }
      throw new RuntimeException("Field returned wrong type for col " + column);
    }

    public boolean isCellEditable(int r, int c) {
      return false;
    }

    public void setValueAt(Object v, int r, int c) {
      throw new UnsupportedOperationException();
    }

    public String getColumnName(int cindex) {
      Column col = columns.get(cindex);
      return col.getDisplayName();
    }

    public Symbol getColumnSymbol(int cindex) {
      Column col = columns.get(cindex);
      return col.getSymbol();
    }

    /**
     * Repeating the current sort column flips the direction, and a new column sorts ascending. A
     * negative index leaves both order and direction unchanged, which refr, del and hisExport use
     * after reloading.
     */
    private void sort(int col) {
      if (col < 0) return;
      PatientRowAdapter[] rows = summaries.toArray(new PatientRowAdapter[summaries.size()]);
      Column c = columns.get(col);
      if (c == _sort) {
        _descend = !_descend;
      } else {
        _sort = c;
        _descend = false;
      }
      Arrays.sort(rows, new Comp(c));
      summaries.clear();
      java.util.Collections.addAll(summaries, rows);
    }

    private void refresh() {
      for (PatientRowAdapter s : summaries) {
        s.refresh();
      }
    }

    class Comp implements Comparator<PatientRowAdapter> {
      private Column sort;

      Comp(Column sortColumn) {
        sort = sortColumn;
      }

      public int compare(PatientRowAdapter a1, PatientRowAdapter a2) {
        int Result = compareTo(a1, a2);
        if (_descend) Result *= -1;
        return Result;
      }

      private int compareTo(PatientRowAdapter a1, PatientRowAdapter a2) {
        // Total times can differ in length, so the shorter string gets one leading "0" before the
        // text compare: "9:59:59" against "10:00:00" becomes "09:59:59", which sorts first.
        if (sort == Column.STot) {
          String
            str1 = (String)a1.getField(sort),
            str2 = (String)a2.getField(sort);
          int
            s1 = str1.length(),
            s2 = str2.length();
          if (s1 > s2)
            str2 = "0" + str2;
          else if (s1 < s2)
            str1 = "0" + str1;
          return str1.compareTo(str2);
        } else if (sort.getType() == String.class) {
          String s1 = (String)a1.getField(sort);
          String s2 = (String)a2.getField(sort);
          return s1.compareTo(s2);
        } else if (sort.getType() == Boolean.class) {
          boolean b1 = (Boolean)a1.getField(sort);
          boolean b2 = (Boolean)a2.getField(sort);
          // Ascending order puts true before false.
          return b1 == b2 ? 0 : b1 ? -1 : 1;
        } else if (sort.getType() == Integer.class) {
          int b1 = (Integer)a1.getField(sort);
          int b2 = (Integer)a2.getField(sort);
          if (b1 == b2) {
            return 0;
          } else if (b1 > b2) {
            return 1;
          } else { // b1 < b2
            return -1;
          }
        }
        throw new RuntimeException("Unknown sort type for column " + sort);
      }
    }
  }


  /**
   * Holds one patient directory, its 1-based original row number and its PatientSummary.
   */
  class PatientRowAdapter {
    private PatientSummary patientSummary;
    private Integer index;
    private String dir;

    PatientRowAdapter(int index, String dir) {
      patientSummary = new PatientSummary(new File(dir));
      this.index = index;
      this.dir = dir;
    }

    public void refresh() {
      patientSummary.refresh();
    }

    public Object getField(Column column) {
      // Every cell read rereads the summary, which is how the timed repaint shows changes made
      // elsewhere.
      refresh();
      String patDir = patientSummary.getPatientDir().getName();
      if (patDir.equals("18")) {
        int i = 1;
      }
      switch (column) {
        case SN:
          return index;
        case SName:
          return getSName();
        case SDir:
          return dir;
        case SDate:
          return getSDate();
        case SBack:
          return getSBack();
        case STransmit:
          return getSTransmit();
        case SBackT:
          return getSBackT();
        case SHISExport:
          Object s = patientSummary.getField(Column.SHISExport.getField());
          // Any non-empty HIS export date counts as exported.
          if (s.equals("")) {
            return false;
          } else {
            return true;
          }
        case STot:
          String buf = (String)patientSummary.getField(Column.STot.getField());
          // Keeps hh:mm:ss: 9 characters when the first colon is at index 3 (three-digit hours),
          // else 8, so "123:45:67.8" gives "123:45:67" and "12:34:56.7" gives "12:34:56".
          int tot1 = buf.indexOf(':') == 3 ? 9 : 8;
          return buf.length() > tot1 ? buf.substring(0, tot1) : buf;
        default:
          return column.getValue(patientSummary);
      }
    }

    /**
     * A nameless patient with status 0 or below that has a flash file shows E.I_FlashFound instead
     * of an empty name.
     */
    private Object getSName() {
      String name = (String)patientSummary.getField(Column.SName.getField());
      if ((name == null || "".equals(name))) {
        int status = patientSummary.getStatus();
        if (status <= 0 && patientSummary.hasFlashFile()) {
          return E.I_FlashFound;
        }
      }
      return name;
    }

    private Object getSPatType() {
      return patientSummary.getPatientAnalysisType().toString();
    }

    /**
     * Status 0 or below shows the newPat marker; any other status shows the stored date converted
     * with MDate.sb2iso.
     */
    private Object getSDate() {
      int status = patientSummary.getStatus();
      if (status <= 0) {
        return ListPatientDialog.newPat;
      } else {
        return MDate.sb2iso((String)patientSummary.getField(Column.SDate.getField()));
      }
    }

    /**
     * In flash mode, shows the FTP section's Date and Time, with the time cut to hh:mm and three
     * spaces between. Otherwise a Backup type of R or F (any case) gives E.I_BackRep or
     * E.I_BackFull, and every other case yields "".
     */
    private Object getSBackT() {
      Sect sback = patientSummary.getSection(_isFlash ? "FTP" : "Backup", Key.SST.AllowNullResult);
      if (sback != null) {
        if (_isFlash) {
          String
            date = sback.fieldValue("Date", Sect.EFieldReturnBehavior.Fake),
            time = sback.fieldValue("Time", Sect.EFieldReturnBehavior.Fake);
          if (time.length() > 5) time = time.substring(0, 5);
          if (date.length() == 11) date = MDate.sb2iso(date);
          return date + "   " + time;
        } else {
          String[] Result = {"", ""};
          Sect sect = patientSummary.getSection("Backup", Key.SST.AllowNullResult);
          if (sect != null) {
            String type = sect.fieldValue("type", Sect.EFieldReturnBehavior.Null);
            Result[1] = "U";
            Result[0] = "U";
            if (type != null) {
              Result[0] = type;
              if (type.equalsIgnoreCase("R")) {
                return E.I_BackRep;
              } else if (type.equalsIgnoreCase("F")) {
                return E.I_BackFull;
              }
            }
          }
        }
      }
      return "";
    }

    /**
     * TRUE when a Backup section exists with a non-empty "date" field.
     */
    private Object getSBack() {
      Sect sback = patientSummary.getSection("Backup", Key.SST.AllowNullResult);
      if (sback != null) {
        String val = sback.fieldValue("date", Sect.EFieldReturnBehavior.Fake);
        if (val == null || (val.equals(""))) {
          return Boolean.FALSE;
        } else {
          return Boolean.TRUE;
        }
      } else {
        return Boolean.FALSE;
      }
    }

    /**
     * TRUE when an FTP section exists with a non-empty "Date" field.
     */
    private Object getSTransmit() {
      Sect sback = patientSummary.getSection("FTP", Key.SST.AllowNullResult);
      if (sback != null) {
        String val = sback.fieldValue("Date", Sect.EFieldReturnBehavior.Fake);
        if (val == null || (val.equals(""))) {
          return Boolean.FALSE;
        } else {
          return Boolean.TRUE;
        }
      } else {
        return Boolean.FALSE;
      }
    }

    public PatientSummary getPatientSummary() {
      return patientSummary;
    }
  }


}
