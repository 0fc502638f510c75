/*
 * Builds a dialog that shows one of several per-interval tables: hourly rows, ST events, oximetry
 * summaries and tables read through Ann.t.table, chosen from a side list. Picking a list entry
 * runs columnSetup, which swaps in a new table model and row header and then reselects a
 * remembered row. Selecting a row moves the shared current time in Off._cur, so the table and
 * other views follow the same position. Edit, zero, add and delete buttons open editors or change
 * STevent records and then rebuild the view. Printing walks every selected list entry, rebuilding
 * the table for each and drawing it in 70-row pages.
 */
package com.prinodex.h4j;

import com.prinodex.share.IntList;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.MDialog;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.MultilineHeaderRenderer;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.TableRow;
import com.prinodex.share.UIDescription;
import com.prinodex.share.symbol.Symbol;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class IntervalTablesDialog extends MDialog implements Printable {

  /**
   * Codes stored in _oxiType; each one also indexes a row of TOxi.Cols and selects which row
   * builder the TOxi constructor runs.
   */
  static final int OxiSatHr = 0, OxiSat = 1, OxiHr = 2, OxiDesat = 3;
  /**
   * Control names looked up in the UI description; a button the description lacks stays null, and
   * every later use checks for null first.
   */
  static final String F_Edit = "edit", F_Zero = "zero", F_Add = "add", F_Del ="del";
  /**
   * Index into Hin._list and Hin._tables of the shown table; being static, it carries the last
   * choice into the next dialog, and the constructor resets it to 0 when it no longer fits the
   * list.
   */
  static int _listCur = 0;
  /**
   * One-shot request: when set before construction, the constructor selects the list entry whose
   * table is this same array and then clears it.
   */
  static Hin[] _listHin = null;

  /**
   * Read once at construction; a locked patient hides every edit button in columnSetup.
   */
  final boolean _isLock = Patient.patientSingleton.isLock();
  final int _beg = Patient.patientSingleton.beg()._v;
  final JTable _table;
  final JTable _totTab = null;
  /**
   * Suffix appended to a list label to mark a table with no data, as initOxi does for
   * desaturations.
   */
  final String _empty = (' ' + Symbol.Hour_Table_Empty.getText());
  final String _totTxt = Symbol.Hour_Table_Col_Total.getText();

  int _curRow = 0;
  int _oxiType, _medType;  //_medType is index in Hin.TableMed
  /**
   * Rows to reselect when the hour or ST table is shown again; seeded from the current time in
   * initTable and saved from the outgoing model in columnSetup.
   */
  int _prevHourRow;
  int _prevStRow;

  String[] _colH;

  JList _list;
  JScrollPane _scroll, _totScr;
  IntList _desat;
  Pr _pr;
  TableRow _tableRow;

  JButton _edit, _zero, _add, _del;

  /**
   * Set by add and delete; shutdown saves the ST events once if it is set.
   */
  boolean _stDirty;

  /**
   * Reads the "Table" section of hour.ini and rewrites the scroll and list field lines so their
   * heights fit the data before the panel is built. The buttons must be found before initTable,
   * because it checks _edit before adding the double-click handler.
   */
  private IntervalTablesDialog(final boolean modal) {
    InputStream rsc = getClass().getResourceAsStream(S.getResourceLocator("hour.ini"));
    Key key = new Key(rsc, "hour.ini");
    String[] dlg = key.getSection("Table").getRawLinesArray();

    // removeRowSelectionInterval is made a no-op, so calls to it leave the selected row in place.
    _table = new JTable() {
                 public void removeRowSelectionInterval(int x, int y) {}
               };

    // Hin.init gets the empty-marker suffix before Hin.read loads the data.
    Hin.init(_empty);

    // Non-modal dialogs register with Root; shutdown removes them again.
    if(!modal)
      Root.set(this);
    Hin.read();

    // Scroll height in rows: needed = max(list entries + 4, hour records + 2), capped by max.
    // Example: 24 records, 12 entries and a screen height of 1080 give min(26, 28) = 26.
    int max = S.h() > 2000 ? 50 : 28;
    int min = Math.max(Hin._list.length + 4,
      Hour.t.recordCount()  + 2
    );

    for(int i = 0; i < dlg.length; i++)
      if(dlg[i].indexOf("scroll") > -1) {
        // Heights under 10 rows get 5% extra, e.g. 8 becomes 8.4.
        double fudge = 1.0;
        if(Math.min(min, max) < 10)
          fudge += 0.05;
        dlg[i] = "Field = 2 2 80 " + fudge * Math.min(min, max) +" Scroll  scroll -";
        break;
      }

    for(int i = 0; i < dlg.length; i++)
      if(dlg[i].indexOf("list") > -1) {
        // The list field is sized to its entry count plus 2.
        dlg[i] = "Field = 83 3 14 " + (Hin._list.length + 2) + " List  list -";
        break;
      }

    defaultPanel(new UIDescription(dlg));

    _edit = _res.findButtonControl(F_Edit, false);
    _zero = _res.findButtonControl(F_Zero, false);
    _add = _res.findButtonControl(F_Add, false);
    _del = _res.findButtonControl(F_Del, false);

    initColH();
    initTable();
    initOxi();
    if(!modal) {
      H4JFrame.h4jSingleton.addRightButton(_table);
    }

    // The scroll pane must exist before columnSetup, since the col* methods attach row headers to
    // it.
    _scroll = _res.scroll("scroll", true);
    _scroll.setViewportView(_table);

    if(_listHin != null) {
      for(int i = 0; i < Hin._tables.length; i++)
        if(Hin._tables[i] == _listHin) {
          _listCur = i;
          break;
        }
      _listHin = null;
    }
    else if(_listCur >= Hin._list.length)
      _listCur = 0;
    // The list opens on the remembered entry. The listener rebuilds only when a real index differs
    // from _listCur, so reselecting the same entry or clearing the selection changes nothing.
    _list = _res.list("list", Hin._list, Hin._list[_listCur], true);
    _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _list.addListSelectionListener(new ListSelectionListener(){
                                     public void valueChanged(ListSelectionEvent e) {
                                       if(_list.getSelectedIndex() > -1 && _listCur != _list.getSelectedIndex())
                                         columnSetup();
                                     }});
    // Builds the first table explicitly.
    columnSetup();
    H4JFrame.h4jSingleton.centerBelowToolbar(this);
    // For a modal dialog, setVisible blocks until it closes.
    setModal(modal);
    setVisible(true);
  }

  static void run(boolean modal) {
    new IntervalTablesDialog(modal);
  }

  //===================================================SECTION Procedures
  void initTable() {
    // One whole row at a time can be selected; the column order is fixed because models map
    // columns by index.
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _table.setCellSelectionEnabled(false);
    _table.setColumnSelectionAllowed(false);
    _table.setRowSelectionAllowed(true);
    _table.getTableHeader().setReorderingAllowed(false);
    _table.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
    _table.setRequestFocusEnabled(false);

    Hour.R r;
    // Scans the hour records from the last one backwards for the last record starting at or before
    // the current time. Example: starts 0, 36000 and 72000 with the current time at 50000 give row
    // 1. r() is fetched once and read after each get(i), as everywhere in this file.
    for(int i = Hour.t.recordCount() - 1; i > -1; i--) {
      r = Hour.t.r();
      Hour.t.get(i);
      if(Off._cur._v >= r._timeBeg) {
        _prevHourRow = i;
        break;
      }
    }

    STevent.R rst;
    // Picks the first ST event whose onset-to-end span, in tenths, contains the current time; if
    // none does, _prevStRow keeps its value.
    for(int i = 0; i < STevent.t.recordCount(); i++) {
      rst = STevent.t.r();
      STevent.t.get(i);
      if(Off._cur._v >= Off.tenths(rst.getOnset()) &&
          Off._cur._v <= Off.tenths(rst.getEnd()) ) {
        _prevStRow = i;
        break;
      }
    }

    // Any row selection, including the one columnSetup makes, moves the current time through
    // tableRowChanged.
    _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e){
        tableRowChanged(_table.getSelectedRow());
      }
    });

    // Double-click editing is added only when an edit button exists and the patient is not locked.
    if(_edit != null && !_isLock)
      _table.addMouseListener(new MouseAdapter() {
                                public void mouseClicked(MouseEvent e){
                                  if(e.getClickCount() == 2)
                                    editZero(true);
                                }
                              });
  }

  void hackStEmpty() {
    // Replaces the current list label with the plain ST label, dropping any empty marker.
    Hin._list[_listCur] = Symbol.Hour_List_St.getText();
    _list.repaint();
  }

  void initOxi() {
    // _desat holds begin/end pairs, so its size is twice the number of desaturation intervals.
    if(!Oxi.instance.hasData())
      return;
    _desat = Oxi.instance.getDesat();
    if(_desat.size() < 1) {
      // Index 3 is used if no list entry holds the desaturation table; that entry gets the empty
      // marker.
      int ind = 3;
      for(int i = 0; i < Hin._list.length; i++)
        if(Hin._tables[i] == Hin.TableOxiDesat) {
          ind = i;
          break;
        }
      Hin._list[ind] += _empty;
    }
  }

  /**
   * Moves the current time to the selected row. This happens only for hour and ST models; other
   * models and negative rows are ignored.
   */
  void tableRowChanged(int row) {
    if(row < 0)
      return;
    TableModel model = _table.getModel();
    if(!(model instanceof THour) && !(model instanceof TStevent))
      return;

    int beg, end;
    Hour.R r;
    if(model instanceof THour) {
      r = Hour.t.r();
      // The hour table's extra totals row, at index recordCount, has no record and is ignored.
      if(row >= Hour.t.recordCount())
        return;
      Hour.t.get(row);
      // A row spans from its start to one tick before the next record's start, or to Off._max for
      // the last record. The time moves only if it lies outside that span. Example: starts 36000
      // and 72000 give 36000..71999; 50000 stays, while 80000 becomes 36000.
      beg = r._timeBeg;
      end = Off._max._v;
      if(row < Hour.t.recordCount() - 1) {
        Hour.t.get(row + 1);
        end = r._timeBeg - 1;
      }

      if(Off._cur._v < beg || Off._cur._v > end)
        Off._cur.set(beg);
    }

    else if(model instanceof TStevent) {
      // An ST row always moves the time to the event onset, even when the current time is already
      // inside the event.
      if(row >= STevent.t.recordCount())
        return;
      STevent.R rst = STevent.t.r();
      STevent.t.get(row);
      beg = Off.tenths(rst.getOnset());
      Off._cur.set(beg);
    }
  }

  public void shutdown() {
    // For the desaturation table, closing moves the current time to the selected interval's begin,
    // found at _desat index row*2.
    if(Opt.optInstance.isBasicWithOxiData() && _oxiType == OxiDesat && _table.getModel() instanceof TOxi) {
      int[] rows = _table.getSelectedRows();
      if(rows.length > 0)
        Off._cur.set(_desat.getInt(rows[0] * 2));
    }
    // Saves ST changes before super.shutdown; non-modal dialogs are then removed from Root.
    if(_stDirty)
      AnalSave.stEvents(null);
    super.shutdown();
    if(!isModal())
      Root.removeDialog();
  }

  //=============================================SECTION Procedures================================
  private void initColH() {
    // Row-header labels are a 3-digit sequence number plus the start time shifted by _beg, with
    // the totals text last. The length is records + 1, which THour uses as its row count.
    int recCnt = Hour.t.recordCount();
    Hour.R r = Hour.t.r();

    _colH = new String[recCnt + 1];
    for(int i = 0; i < recCnt; i++) {
      Hour.t.get(i);
      _colH[i] = S.ltoa(i + 1, 3) + "  " + Off.toStr(r._timeBeg + _beg, 14);
    }
    _colH[recCnt] = _totTxt;
  }

  void columnSetup() {
    boolean setEdit = false, isHour = false, isOxi = false;
    // _tableRow is null only before the first setup; after that, the outgoing hour or ST row is
    // saved so switching back restores it.
    if(_tableRow != null) {
      TableModel model = _table.getModel();
      int row = _table.getSelectedRow();
      if(model instanceof TStevent)
        _prevStRow = row;
      else if(model instanceof THour)
        _prevHourRow = row;
    }
    _listCur = _list.getSelectedIndex();
    // Tables are told apart by array identity. Oxi and Ann tables are one-element arrays holding a
    // dummy entry, and the exact array picks the subtype or index.
    Hin[] table = Hin._tables[_listCur];
    if(table == Hin.TableSt)
      colStevent();
    else if(table.length == 1 && table[0] == Hin.OxiDummy) {
      if(table == Hin.TableOxiSatHr)
        _oxiType = OxiSatHr;
      else if(table == Hin.TableOxiSat)
        _oxiType = OxiSat;
      else if(table == Hin.TableOxiHr)
        _oxiType = OxiHr;
      else if(table == Hin.TableOxiDesat)
        _oxiType = OxiDesat;
      isOxi = true;
      colOxi();
    }
    else if(table.length == 1 && table[0] == Hin.MedDummy) {
      for(int i = 0; i < Hin.TableMed.length; i++)
        if(Hin.TableMed[i] == table) {
          _medType = i;
          initMed();
          break;
        }
    }
    else
      colHour();

    colTot();
    // Reselecting fires the selection listener, so the current time follows the restored row.
    // setEdit and isHour come only from hour and ST models that have rows.
    if(_table.getRowCount() > 0) {
      TableModel model = _table.getModel();
      if(model instanceof TStevent || model instanceof THour) {
        int row = model instanceof TStevent ? _prevStRow : _prevHourRow;
        isHour = model instanceof THour;
        setEdit = true;
        row = S.range(0, _table.getRowCount() - 1, row);
        _table.setRowSelectionInterval(row, row); //Notify listeners to update the graph
      }
    }
    // Edit shows unless the patient is locked or the table is oximetry; for hour tables it also
    // needs rows. Zero shows only on an hour table with rows. Add and delete show only on the ST
    // table.
    if(_edit != null)
      _edit.setVisible(!_isLock && !isOxi && (!isHour || setEdit));
    if(_zero != null)
      _zero.setVisible(!_isLock && isHour && setEdit);
    if(_add != null)
      _add.setVisible(!_isLock && table == Hin.TableSt);
    if(_del != null)
      _del.setVisible(!_isLock && table == Hin.TableSt);
  }

  void colTot() {
    if(_totTab == null)
      return;
    // The totals strip shows only when a row header exists and the last header label is the totals
    // text.
    if(_scroll.getRowHeader() == null || _colH.length < 2
        || !_colH[_colH.length-1].equals(_totTxt)) {
      _totTab.setVisible(false);
      return;
    }
    _totTab.setVisible(true);
    // Column 0 of the totals strip stands for the row header, so main column i-1 sets the width of
    // strip column i.
    _totTab.setModel(new TTot(_table.getColumnCount() + 1)); //plus row header
    TableColumnModel model0 = _table.getColumnModel();
    TableColumnModel model1 = _totTab.getColumnModel();
    FontMetrics fontM = _totTab.getFontMetrics(_totTab.getFont());
    model1.getColumn(0).setPreferredWidth(fontM.stringWidth(_colH[_colH.length - 1])); //Row header
    for(int i = 1; i < _totTab.getColumnCount(); i++)
      model1.getColumn(i).setPreferredWidth(model0.getColumn(i - 1).getPreferredWidth());
  }

  void colHour() {
    _tableRow = TableRow.setColumn(_table, _scroll, _colH);
    // The hour model has _colH.length rows: one per record plus the totals row.
    _table.setModel(new THour(_colH.length));
    TableColumnModel model = _table.getColumnModel();
    FontMetrics fm = _table.getFontMetrics(_table.getFont());
    int w1 = fm.stringWidth("9");
    int w8 = w1 * 8;

    Hin[] htable = Hin._tables[_listCur];
    for(int i = 0; i < _table.getColumnCount(); i++) {
      String colName = _table.getColumnName(i);
      int wcol = fm.stringWidth(colName) + w1 * 3;
      TableColumn column = model.getColumn(i);
      column.setHeaderRenderer(new MultilineHeaderRenderer(colName));
      // Comment columns get at least 25 digit widths. Example: a "9" of 7 px gives max(56, 175) =
      // 175 px. Other columns only get the multi-line header renderer.
      if(htable[i] == Hin.Comment) {
        wcol = w1 * 25;
        column.setPreferredWidth(Math.max(w8, wcol));
      }
    }
  }

  void colStevent() {
    int recCnt = STevent.t.recordCount();
    // The row header keeps at least one row when there are no events.
    _tableRow = TableRow.setColumn(_table, _scroll, Math.max(1, recCnt));
    // TStevent copies the events when it is built, so every add, edit or delete must call this
    // again.
    _table.setModel(new TStevent());
    TableColumnModel model = _table.getColumnModel();

    for(int i = 0; i < _table.getColumnCount(); i++) {
      String colName = _table.getColumnName(i);
      TableColumn column = model.getColumn(i);
      column.setHeaderRenderer(new MultilineHeaderRenderer(colName));
    }
  }

  void colOxi() {
    // Only the sat/HR summary gets Min, Avg and Max row labels; the distribution tables drop the
    // row header; desaturations get a numbered header when they have rows.
    if(_oxiType == OxiSatHr) {
      String[] cx = {"Min", "Avg", "Max"};
      String[] cols = new String[cx.length];
      for(int i = 0; i < cx.length; i++)
        cols[i] = Symbol.ensureSymbol("Oxi.Table.Row." + cx[i]).getText();
      _tableRow = TableRow.setColumn(_table, _scroll, cols);
    }
    else
      _scroll.setRowHeaderView(null);

    _table.setModel(new TOxi());
    if(_oxiType == OxiDesat && _table.getRowCount() > 0)
      _tableRow = TableRow.setColumn(_table, _scroll, _table.getRowCount());
  }

  void initMed() {

    // Each line loses everything up to its first comma (the row number). The first line is the
    // header; the rest are data rows, the last of them being totals.
    String[] rows = S.file2array(Ann.t.table(_medType), true, false);
    Parse[] p = new Parse[rows.length - 1];
    Parse head = null;

    boolean multiCol = false;
    for(int i = 0; i < rows.length; i++) {
      String line = rows[i];
      int ind = line.indexOf(',');
      Parse par = new Parse(line.substring(ind + 1), ",");
      if(i == 0)
        head = par;
      else
        p[i - 1] = par; //First col is row#
    }

    // Headers wrap onto several lines if any contains a backtick, or if there are more than 5
    // columns and one is longer than 9 characters. Example: six columns, one of them "Systolic
    // pressure", trigger wrapping.
    if(head.buf().indexOf('`') > -1)
      multiCol = true;
    else if(head.cnt() > 5) {
      for(int i = 0; i < head.cnt(); i++)
        if(head.get(i).length() > 9) {
          multiCol = true;
          break;
        }
    }

    _table.setModel(new TMed(p, head, multiCol));
    _tableRow = TableRow.setColumn(_table, _scroll, _colH);

    // Without wrapping, the default header renderer stays.
    if(!multiCol)
      return;

    TableColumnModel model = _table.getColumnModel();
    for(int i = 0; i < head.cnt(); i++) {
      String colName = _table.getColumnName(i);
      TableColumn column = model.getColumn(i);
      column.setHeaderRenderer(new MultilineHeaderRenderer(colName));
    }
  }

  //=====================================ACTION
  public boolean action1(Object o) {
    // Dispatches on the source control; the result is true for every source.
    if(o == _edit)
      editZero(true);
    else if(o == _zero)
      editZero(false);
    else if(o == _add)
      stAdd();
    else if(o == _del)
      stDel();
    return true;
  }

  private void editZero(boolean edit) {
    // getSelRow has already reported the cases with no usable row.
    int row = getSelRow();
    TableModel model = _table.getModel();

    if(row > -1) {
      if(edit) {
        // ST rows open STedit with this dialog; hour rows open HourEdit or HourZero.
        if(model instanceof TStevent)
          new STedit(row, this);
        else
          new HourEdit(row);
      }
      else
        new HourZero(row);

      requestFocus();  //From edit dialog

      // Only a saved edit refreshes. ST data is copied again through colStevent, while hour cells
      // read Hin live, so Hin.read is enough. The row is then reselected.
      if(saved()) {
        if(model instanceof TStevent)
          colStevent();
        else
          Hin.read();
        _table.repaint();
        _table.revalidate();  //Must revalidate since cols may change
        _table.setRowSelectionInterval(row,row);
      }
    }
  }

  private void stAdd() {
    // Row -1 asks STedit for a new event; after a save, the last row is selected.
    new STedit(-1, this);
    requestFocus();  //From edit dialog
    if(saved()) {
      colStevent();
      _stDirty = true;
      _table.repaint();
      _table.revalidate();  //Must revalidate since cols may change
      _table.setRowSelectionInterval(_table.getRowCount() - 1, _table.getRowCount() - 1);
    }
  }

  /**
   * Returns -1 with an error if nothing is selected. On hour tables the last row is totals and
   * returns -1 with a beep; e.g. 24 records give 25 rows, so row 24 is refused.
   */
  private int getSelRow() {
    int Result = _table.getSelectedRow();
    TableModel model = _table.getModel();
    if(Result < 0)
      S.err("$Err.Hour.NoRowsSelected");
    else if(model instanceof THour && Result >= _table.getRowCount() - 1) {
      Result = -1;
      S.beep();
    }
    return Result;
  }

  private void stDel() {
    int row = getSelRow();
    if(row > -1) {
      // After deleting, the same index is reselected, or the new last row when the last one was
      // removed; an empty table is left with no selection.
      STevent.t.del(row);
      colStevent();
      _stDirty = true;
      _table.repaint();
      _table.revalidate();
      row = Math.min(row, _table.getRowCount() - 1);
      if(row > -1)
        _table.setRowSelectionInterval(row, row);
    }
  }


  //===================================SECTION
  class THour extends AbstractTableModel {
    /**
     * Cells come straight from Hin.read for the list's column entries, so the model holds no copy
     * of the data. The heart-rate thresholds are read once from the patient's section zero.
     */
    static final String ColPref = "Hour.Table.Col.";
    final Hin[] _table = Hin._tables[_listCur];
    final int _hrVTAC = Patient.patientSingleton.sectionZero().intValue("HRateVTAC");
    final int _hrSVT = Patient.patientSingleton.sectionZero().intValue("HRateSVT");
    final int _nr;

    public int getColumnCount() {
      return _table.length;
    }
    public Class<?> getColumnClass(int c) {
      // The column class is taken from the value in row 0.
      return getValueAt(0, c).getClass();
    }
    public int getRowCount() {
      return _nr;
    }
    public Object getValueAt(int r, int c) {
      return Hin.read(r, _table[c]);
    }
    public boolean isCellEditable(int r, int c) {
      return false;
    }
    THour(int recCnt) {
      _nr = recCnt;
    }

    public String getColumnName(int c){
      String Result = Symbol.ensureSymbol(ColPref + _table[c]._desc).getText();
      // For the Srun and Vrun tables, columns 0-4 get an HRlt prefix and later ones an HRge
      // prefix, then the threshold and a newline. Example: a threshold of 120 on column 2 gives
      // "<HRlt>120\n<name>".
      if(_table == Hin.TableSrun || _table == Hin.TableVrun) {
        int hr = _table == Hin.TableSrun ? _hrSVT : _hrVTAC;
        Result = Symbol.ensureSymbol(ColPref + (c <= 4 ? "HRlt" : "HRge")).getText() + hr
          + '\n' + Result;
      }
      return Result;
    }
    public void setValueAt(Object v, int r, int c) {  //May come from last one, Totals
      // Writes into Hin._obj at the column entry's _enum slot, then recomputes totals and
      // repaints.
      Hin._obj[r][_table[c]._enum] = v;
      Hin.totals();
      repaint();
    }
  } //Model

  class TStevent extends AbstractTableModel {
    /**
     * Fixed column keys; the text shown is looked up under ST.Table.Col. plus the key.
     */
    final String[] Cols = {"Ch", "Onset", "End", "Duration", "MaxHr", "MaxDevTime", "MaxDevHr",
      "MaxDevStDev", "MaxDevIso", "MaxDevSlope", "Integral"
    };

    static final String ColPref = "ST.Table.Col.";
    final int _nr = STevent.t.recordCount();
    Object[][] _obj;

    public int getColumnCount() {
      return Cols.length;
    }
    public Class<?> getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }
    public int getRowCount() {
      return _nr;
    }
    public Object getValueAt(int r, int c) {
      return _obj[r][c];
    }
    public boolean isCellEditable(int r, int c) {
      return false;
    }

    /**
     * Formats every event once. With no events _obj stays null and the row count is 0.
     */
    TStevent() {
      if(_nr == 0)
        return;
      STevent.R r = STevent.t.r();
      _obj = new Object[_nr][getColumnCount()];

      int onset, end, maxDevTime;
      int cnt = 0;
      double maxDevSt, maxDevIso, integral;
      for(int i = 0; i < _nr; i++) {
        STevent.t.get(i);
        // Deviations are divided by 8 and cut toward zero to two decimals. Example: -13 gives
        // -162.5, then -162, then -1.62. The integral uses the absolute value: 13 gives 1.62.
        maxDevSt = 100.0 * r._maxDevSt / 8.0;
        maxDevIso = 100.0 * r._maxDevIso / 8.0;
        integral = Math.floor(100.0 * Math.abs(r._eventInt) / 8.0) / 100.0;
        maxDevSt = maxDevSt < 0. ? Math.ceil(maxDevSt) / 100. : Math.floor(maxDevSt) / 100.;
        maxDevIso = maxDevIso < 0. ? Math.ceil(maxDevIso) / 100. :Math.floor(maxDevIso) / 100.;

        onset = Off.tenths(r.getOnset());
        end = Off.tenths(r.getEnd());
        maxDevTime = Off.tenths(r.getMaxDevTime());
        _obj[i][cnt++] = String.valueOf(r.channel2ch());
        _obj[i][cnt++] = Off.toStrRel(onset, 14);
        _obj[i][cnt++] = Off.toStrRel(end, 14);
        _obj[i][cnt++] = Off.toStr(end - onset,7);
        _obj[i][cnt++] = new Integer(r._maxHr);
        _obj[i][cnt++] = Off.toStrRel(maxDevTime, 14);
        _obj[i][cnt++] = new Integer(r._maxDevHr);
        _obj[i][cnt++] = S.dtoa(maxDevSt, 2);
        _obj[i][cnt++] = S.dtoa(maxDevIso, 2);
        _obj[i][cnt++] = String.valueOf(r.slope2ch());
        _obj[i][cnt++] = S.dtoa(integral, 2);
        // The column cursor is reset for the next row.
        cnt = 0;
      }
    }

    public String getColumnName(int c){
      String Result = Symbol.ensureSymbol(ColPref + Cols[c]).getText();
      return Result;
    }
    public void setValueAt(Object v, int r, int c) {
      _obj[r][c] = v;
      IntervalTablesDialog.this.repaint();
    }
  }

  class TOxi extends AbstractTableModel {
    /**
     * One column set per _oxiType, in the order of the OxiSatHr..OxiDesat constants.
     */
    final String[][] Cols =
      new String[][] {{"Spo2", "HR"},
      {"Spo2", "Time", "Pct"},
      {"HR", "Time", "Pct"},
      {"Disp.Beg", "Disp.End", "Disp.Length"}  //tenths
      };

    static final String ColPref = "Oxi.Table.Col.";
    final int _nr;
    Object[][] _obj;

    public int getColumnCount() {
      return Cols[_oxiType].length;
    }
    public Class<?> getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }
    public int getRowCount() {
      return _nr;
    }
    public Object getValueAt(int r, int c) {
      return _obj[r][c];
    }
    public boolean isCellEditable(int r, int c) {
      return false;
    }
    public void setValueAt(Object v, int r, int c) {}
    public String getColumnName(int c){
      return Symbol.ensureSymbol(ColPref+ Cols[_oxiType][c]).getText();
    }

    TOxi() {
      Sect sect = null;
      int max;
      Integer[] range = null;

      // Collects the "V = n" lines from the O2Sat or O2Hr section and sorts them ascending. There
      // is one row per threshold plus a final row below the lowest.
      if(_oxiType == OxiSat || _oxiType == OxiHr) {
        List<Integer> al = new ArrayList<Integer>();
        sect = Patient.patientSingleton.getSection(_oxiType == OxiSat ? "O2Sat" : "O2Hr");
        for(int i = 0; i < sect.length(); i++) {
          Parse p = new Parse(sect.findFieldLine(i));
          if(p.cnt() == 3 && p.get(0).equalsIgnoreCase("V") && p.get(1).equals("="))
            al.add(Integer.valueOf(S.atoi(p.get(2))));
        }
        range = al.toArray(new Integer[al.size()]);
        Arrays.sort(range);
        _nr = range.length + 1;  //By desc < min
      }
      else if(_oxiType == OxiDesat)
        _nr = _desat.size() / 2;
      else
        _nr = 3;  //min, avg, max
      if(_nr > 0)
        _obj = new Object[_nr][getColumnCount()];

      // Three rows: SpO2 minimum, average and maximum from Oxi, with heart-rate values from the
      // totals row of Hin._obj.
      if(_oxiType == OxiSatHr) {
        Oxi.MinMaxAvg mm = Oxi.instance.spo2Avg(false);
        int last = Hin._obj.length - 1; //Totals
        _obj[0][0] = new Integer(mm._min);
        _obj[1][0] = new Integer(mm._avg);
        _obj[2][0] = new Integer(mm._max);
        _obj[0][1] = Hin._obj[last][Hin.HrMin._enum];
        _obj[1][1] = Hin._obj[last][Hin.HrAvg._enum];
        _obj[2][1] = Hin._obj[last][Hin.HrMax._enum];
        return;

      }
      else if(_oxiType == OxiSat || _oxiType == OxiHr) {
        max = _oxiType == OxiSat ? 100 : 300;
        Oxi.Pct[] op = Oxi.instance.getPct(_oxiType == OxiSat);

        // Walks the thresholds from highest to lowest. op is indexed by max - value - 1, and each
        // row takes the difference from the previous index, so op is treated as cumulative.
        // Example: sat thresholds 80 and 90 give "100 - 90" = op[9], "90 - 80" = op[19]-op[9], "<
        // 80" = op[99]-op[19].
        int cur, prev = max, cur0;
        int off;
        double pct;
        for(int i = 0; i <= range.length; i++) {
          cur = cur0 = 0;
          if(i < range.length) {
            cur0 = cur = range[range.length - i - 1];
            _obj[i][0] = S.ltoa(prev) + " - " + cur;  //Desc
          }
          else
            _obj[i][0] = "< " + prev; //Last

          cur = max - cur - 1;
          prev = max - prev - 1;
          off = op[cur]._off - (i == 0 ? 0 : op[prev]._off);
          pct = op[cur]._pct - (i == 0 ? 0 : op[prev]._pct);
          prev = cur0; //The number
          _obj[i][1] = Off.toStr(off, 7);
          _obj[i][2] = S.dtoa(pct, 2, 6);
        }
      }

      else if(_oxiType == OxiDesat) {
        // Each row shows a begin/end pair from _desat and the length between them.
        int beg, end;
        for(int i = 0; i < _nr; i++) {
          beg = _desat.getInt(i * 2);
          end = _desat.getInt(i * 2 + 1);
          _obj[i][0] = Off.toStrRel(beg, 15);
          _obj[i][1] = Off.toStrRel(end, 15);
          _obj[i][2] = Off.toStr(end - beg, 7);
        }
      }
    }
  }

  //==========================================================================================================================================================
  class TMed extends AbstractTableModel {
    final Parse[] _p;
    final Parse _head;
    final int _nr, _nc;
    final Object[][] _obj;
    final boolean _multiCol;

    public int getColumnCount() {
      return _nc;
    }
    public Class<?> getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }
    public int getRowCount() {
      return _nr;
    }
    public Object getValueAt(int r, int c) {
      return _obj[r][c];
    }
    public boolean isCellEditable(int r, int c) {
      return false;
    }
    public void setValueAt(Object v, int r, int c) {}

    TMed(Parse[] p, Parse head, boolean multiCol) {
      _p = p;
      _head = head;
      // Rows are capped at records + 1. The last row always comes from the final parsed line
      // (totals). Example: 30 lines and 24 records give rows 0-23 from p[0..23] and row 24 from
      // p[29].
      _nr = Math.min(_p.length, Hour.t.recordCount() + 1);
      _nc = _head.cnt();
      _obj = new Object[_nr][_nc];
      _multiCol = multiCol;

      for(int i = 0; i < _nr - 1; i++)
        for(int j = 0; j < _p[i].cnt(); j++)
          _obj[i][j] = new Integer(S.atoi(_p[i].get(j)));

      int i = p.length - 1;  //Last row is totals
      for(int j = 0; j < _p[i].cnt(); j++)
        _obj[_nr - 1][j] = new Integer(S.atoi(_p[i].get(j)));
    }

    /**
     * Backtick headers put each backtick piece on its own line. Otherwise words are gathered until
     * the line passes 9 characters. Example: "Mean arterial pressure" gives "Mean arterial
     * \npressure ".
     */
    public String getColumnName(int c) {
      String Result = _head.get(c).trim();
      boolean forceCR = Result.indexOf('`') > -1;
      if(forceCR || (_multiCol && Result.length() > 9)) {
        StringBuffer sb = new StringBuffer(), sb0 = new StringBuffer();
        Parse p = forceCR ? new Parse(Result, "`") : new Parse(Result);
        for(int i = 0; i < p.cnt(); i++) {
          String buf = p.get(i);
          sb0.append(buf + ' ');
          if(sb0.length() > 9 || forceCR) {
            sb.append(sb0.toString());
            if(i < p.cnt() - 1)
              sb.append("\n");
            sb0.setLength(0);
          }
        }
        sb.append(sb0.toString());
        Result = sb.toString();
      }
      return Result;
    }
  } //TMed

  //=================================PRINTING
  static class Pr {
    /**
     * Rows per printed page; the page count here and the row slicing in print both use it.
     */
    static final int Sz = 70;
    final int[] _sel;
    final int _tot;

    int _ind, _pg;

    Pr(IntervalTablesDialog h) {
      _sel = h._list.getSelectedIndices();
      // _ind of -1 and _pg of -10 make the first print call see a far row offset, which makes it
      // advance to the first selected table.
      _ind = -1;
      _pg = -10;
      // Page count: an ST table takes 1 + events/70 pages, an oximetry table 1, others 1 + header
      // labels/70. Example: 150 events give 3; 24 records give 1.
      int per = 1 + h._colH.length / IntervalTablesDialog.Pr.Sz;
      Hin[] table;
      int tot = 0;
      for(int i = 0; i < _sel.length; i++) {
        table = Hin._tables[_sel[i]];
        if(table == Hin.TableSt)
          tot += (1 + (STevent.t.recordCount() / Sz));
        else if(table[0] == Hin.OxiDummy)
          tot++;
        else
          tot += per;
      }
      _tot = tot;
    }
  }

  public int print1() {
    PrinterJob pj = PrinterJob.getPrinterJob();
    final PageFormat pf = pj.defaultPage();
    Paper pp = pf.getPaper();
    _pr = new Pr(this);
    // The paper is given no margins; print adds its own 36-point margin.
    pp.setImageableArea(0., 0., pp.getWidth(), pp.getHeight());  //No margins
    pj.setPrintable(this);
    pf.setPaper(pp);
    pj.setPageable(new Pageable() {
                     public int getNumberOfPages() {
                       return _pr._tot;
                     }
                     public Printable getPrintable(int pi) throws IndexOutOfBoundsException {
                       return IntervalTablesDialog.this;
                     }
                     public PageFormat getPageFormat(int pi) throws IndexOutOfBoundsException {
                       return pf;
                     }
                   });
    // Returns 1 only when printing throws; a cancelled dialog also returns 0.
    if(pj.printDialog())
      try { pj.print(); } catch (Exception e) { e.printStackTrace(System.out); S.err(e.toString()); return 1; }
    requestFocus();
    return 0;
  }

  public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
    TableModel tbl = _table.getModel();
    int numRows = tbl.getRowCount();
    // pg is the page number within the current table. When its first row passes the table's row
    // count, the next selected list entry is selected and rebuilt, and this page index is recorded
    // as that table's first page.
    int pg = pi - _pr._pg;
    int curRow = pg * Pr.Sz;
    if(curRow > numRows) {  //Advance and init
      if(++_pr._ind >= _pr._sel.length)
        return Printable.NO_SUCH_PAGE;
      _list.setSelectedIndex(_pr._sel[_pr._ind]);
      columnSetup(); //Sets the table
      tbl = _table.getModel();
      numRows = tbl.getRowCount();
      _pr._pg = pi;
      curRow = 0;
    }

    Graphics2D g2 = (Graphics2D) g;
    FontMetrics fm = g2.getFontMetrics();
    JViewport viewp = _scroll.getRowHeader();

    int[] cols = new int[tbl.getColumnCount()];
    int[] rows = new int[Math.min(numRows - curRow, Pr.Sz)];
    int margin = 36, hdrRows = 0, y = 0, maxw = 0;
    ListModel col0 = null;
    double pw = pf.getImageableWidth() - margin * 2;
    // The page is scaled so the dialog's width fills the printable width inside the margins.
    double scale = pw / getWidth();

    g2.translate(margin, margin); //Before scaling
    g2.scale(scale, scale);
    int w = getWidth();
    g2.drawString(E.Print_Page + " " + (pi + 1) + " " + E.Print_Of + " " + _pr._tot +
                  "    " + _list.getSelectedValue() + "   " + Symbol.ensureSymbol(".PatientName").getText() + ": " +
                  Patient.patientSingleton.patName() + "     " + Symbol.ensureSymbol(".IdNo").getText() + ": " +
                  Patient.patientSingleton.sectionZero().fieldValue("IdNo") + "     " + E.Print_Date + " " +
                  MDate.iso() + "  " + MTimeUtils.iso(), 0, y);
    if(Ann.data()) {
      String rel = AnnFind.releases();
      g2.setFont(E.Font8);
      g2.drawString(rel, w - fm.stringWidth(rel), 0);
    }

    g2.setFont(_table.getFont().deriveFont(Font.BOLD));
    int fh = fm.getHeight();
    int row, col;

    if(viewp != null) {  //time column
      // When a row header exists, the first data column starts after a sample time label.
      cols[0] = fm.stringWidth("999 12:34AM-5  ");
      if(viewp.getView() instanceof JList)
        col0 = ((JList)viewp.getView()).getModel();
    }

    y += fh;
    // Each column starts after the previous one plus its widest header line and three spaces; maxw
    // ends as the right edge of the last column.
    for(col = 0; col < cols.length; col++) {
      StringTokenizer st = new StringTokenizer(tbl.getColumnName(col), "\n");
      int max = 0, lineIdx = 0;
      hdrRows = Math.max(hdrRows, st.countTokens());
      while(st.hasMoreElements()) {
        String buf = st.nextToken();
        max = Math.max(max, fm.stringWidth(buf + "   "));
        lineIdx++;
      }
      maxw = cols[col] + max;
      if(col < cols.length - 1)
        cols[col + 1] = maxw;
    }

    // Leftover width, less a 1/20 reserve, is spread over the column gaps. Example: w=1000,
    // maxw=600 and 5 columns give (1000-600-50)/4 = 87 extra per gap.
    int more = cols.length < 2 ? 0 : Math.max(0, (w - maxw - w / 20) / (cols.length - 1));
    maxw += more * (cols.length - 1);
    for(col = 0; col < cols.length; col++) {
      StringTokenizer st = new StringTokenizer(tbl.getColumnName(col), "\n");
      cols[col] += more * col;
      int lineIdx = 0;
      while(st.hasMoreElements()) {
        String buf = st.nextToken();
        g2.drawString(buf, cols[col], y + lineIdx++ * fh);
      }
    }

    y += hdrRows * fh + 2;
    g2.drawLine(0, y - fh, maxw, y - fh);

    // Row labels come from the JList row header, offset by the page's first row.
    if(col0 != null)
      for(row = 0; row < Math.min(rows.length, col0.getSize() - curRow); row++) {  //Free moving row header
        String val = (String)col0.getElementAt(row + curRow);
        rows[row] = y + row * fh;
        g2.drawString(val, 0, rows[row]);
      }

    g2.setFont(_table.getFont().deriveFont(Font.PLAIN));
    fh = fm.getHeight();

    if(col0 == null)
      for(row = 0; row < rows.length; row++)
        rows[row] = y + row * fh;

    Object o;
    String val;
    for(row = 0; row < rows.length; row++) {
      for(col = 0; col < cols.length; col++) {
        o = _table.getValueAt(row + curRow, col);
        val = null;
        val = o.toString();
        g2.drawString(val, cols[col], rows[row]);
      }
    }

    // On the hour table's last page a line is drawn above the totals row.
    if(rows.length > 1 && rows.length + curRow == numRows && _table.getModel() instanceof THour)
      g2.drawLine(0, rows[rows.length-2] + 2, maxw, rows[rows.length-2] + 2); //Line above the totals row
    return Printable.PAGE_EXISTS;
  }

  class TTot extends AbstractTableModel {
    final int _nc;
    /**
     * The model has no rows; its column headers show the totals.
     */
    final Object[][] _obj = new Object[0][0];

    public int getColumnCount() {
      return _nc;
    }
    public Class<?> getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }
    public int getRowCount() {
      return 0;
    }
    public Object getValueAt(int r, int c) {
      return _obj[r][c];
    }
    public boolean isCellEditable(int r, int c) {
      return false;
    }
    public void setValueAt(Object v, int r, int c) {}

    TTot(int nc) {
      _nc = nc;
    }

    /**
     * Headers copy the main table's last row: column 0 takes the matching row label, and column c
     * takes main column c-1.
     */
    public String getColumnName(int c){
      int rc = _table.getRowCount();
      Object o;
      if(rc == 0)
        return "-";
      if(c == 0)
        return _colH[rc - 1];
      o = _table.getValueAt(rc - 1, c - 1);
      return o.toString();
    }
  } //Model

} //Dl
