/*
 * Edits the patient's diary as a two-column table of times and symptom text, loaded from the Diary
 * section of the patient key and written back there by save. The dialog builds the table after
 * defaultPanel, with a time-field editor for column 0 and an editable combo of sorted entries from
 * the h.Diary section for column 1. valid checks every complete time against the recording range;
 * save turns complete rows into "time text" lines; saveStrips drops near-duplicate entries and,
 * when AutoStripDiary is set, turns the entries into strips and reloads the ECG view if it is
 * open.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Doc;
import com.prinodex.share.MDialog;
import com.prinodex.share.MText;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.TableRow;
import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Diary extends MDialog
{
  static final String S_Diary = "Diary";
  T1       _t1;
  Tbl      _table;
  JButton  _del;
  MText    _mtime  = new MText("", Doc.Type[15]);

  /**
   * Counts as empty while the stored Diary section holds fewer than two raw lines, so a section
   * with a single line is still empty.
   */
  static boolean isEmpty() {
    return Patient.patientSingleton.key().getSection(S_Diary).getRawLinesList(false).size()
           < 2; }

  /**
   * Cancel goes through ok(), so closing the dialog takes the same path as confirming it.
   */
  @Override public void cancel() {
    ok();
  }

  /**
   * custom runs after defaultPanel because it looks up the list scroll pane and the delete button
   * in _res, and before setVisible so the table is in place when the dialog appears.
   */
  public Diary() {
    defaultPanel("$app/patient.ini", "diary", Patient.patientSingleton.key());
    custom();
    setVisible(true);
  }

  private void custom()
  {
    final StrList dlist = Patient.patientSingleton.key()
                             .getSection("h.Diary")
                             .getRawLinesList(false);
    String    sorted[]  = dlist.toArrayS();
    JScrollPane sp = _res.scroll("list", true);
    // The delete button starts disabled; the selection listener added at the end of custom enables
    // it only while rows are selected.
    if ((_del = _res.findButtonControl("del", false)) != null) {
      _del.setEnabled(false);
    }

    Arrays.sort(sorted);
    JComboBox<String> combo = new JComboBox<String>(sorted);
    // S.range keeps the visible drop-down rows between 1 and 8, so an empty list still shows one
    // row and a longer one scrolls after eight.
    combo.setMaximumRowCount(S.range(1,8,dlist.size()));
    combo.setEditable(true);
    // Constructing Tbl assigns both _t1 and _table as a side effect, and the lines that follow
    // rely on both.
    new Tbl();
    FontMetrics fontM = _table.getFontMetrics(_table.getFont());

    // The time column is made as wide as twelve 'M' characters or its header text, whichever is
    // wider.
    int len  = Math.max(
                  fontM.stringWidth(S.strSet('M',12)),
                  fontM.stringWidth(_t1.getColumnName(0)));
    TableColumn col = _table._model.getColumn(0);
    col.setPreferredWidth(len);
    col.setCellEditor(new DefaultCellEditor(_mtime));

    col = _table._model.getColumn(1);
    col.setPreferredWidth(fontM.stringWidth(S.strSet('M',30)));
    col.setCellEditor(new DefaultCellEditor(combo));

    sp.setViewportView(_table);
    TableRow.setColumn(_table, sp, _t1.getRowCount());
    _table.getTableHeader().setReorderingAllowed(false);
    _table.getSelectionModel().addListSelectionListener(
                               new ListSelectionListener() {
      @Override public void valueChanged(ListSelectionEvent e) {
        _del.setEnabled(_table.getSelectedRows().length > 0); } });
  }

  /**
   * Delete blanks rows instead of removing them, because the model has a fixed 400 rows: each
   * selected row's time is reset to the blank picture and its text cleared. Editing is moved to
   * the last row before the cells are overwritten, then back to the first cleared row.
   */
  @Override public boolean action1(Object o) {
    if (o == _del) {
      int rows[] = _table.getSelectedRows();
      if (rows.length == 0) return true;

      _table.focus(_t1.getRowCount() -1, 0);
      for (int ia = 0; ia < rows.length; ia ++) {
        _t1.setValueAt(_t1._pic, rows[ia], 0);
        _t1.setValueAt("",       rows[ia], 1);
      }
      _table.focus(rows[0], 0);
    }
    return true;
  }

  /**
   * Accepts only when every row with a complete time is valid and lies within [beg, end]; rows
   * with an incomplete time are skipped. Without analysis the range is 0 to 72 hours.
   */
  @Override public boolean valid() {
    final int beg = Patient.patientSingleton.isAnalyzed() ? Patient.patientSingleton.beg()._v : 0;
    final int end = Patient.patientSingleton.isAnalyzed() ? Patient.patientSingleton.end()._v : Off.hours(72);

    // Pending cell edits are saved into the model first, so the check reads what was last typed.
    S.tableEditSave(_table);

    for (int ia = 0; ia < _t1.getRowCount(); ia ++) {
      String col1 = (String)_t1.getValueAt(ia, 0);

      if (MTimeUtils.incomplete(col1) == false) {
        if (MTimeUtils.valid(col1, false, true) == false) return false;
        int off = Off.str2off(col1);

        // The first out-of-range time stops validation with an error naming the patient's begin,
        // end and the offending time.
        if (off < beg || off > end) {
          final String buf =
            Format.sprintf(
               Symbol.Err_Diary_Range.getText(),
               new Parameters()
                     .add(Patient.patientSingleton.beg().str(15))
                     .add(Patient.patientSingleton.end().str(15))
                     .add(Off.toStr(off, 15)));
          S.err(buf);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Builds one "time text" line per row with a complete time, converting the local time with
   * MTimeUtils.loc2sb and storing "-" for blank text, so every stored line has a token after the
   * space.
   */
  @Override public void save()
  {
    final StrList repl = new StrList();
    final StrList old  = _t1._old;

    for (int ia = 0; ia < _t1.getRowCount(); ia ++)
    {
      final String col1 = (String)_t1.getValueAt(ia, 0);
      if (MTimeUtils.incomplete(col1) == false) {
              String col2 = (String)_t1.getValueAt(ia, 1);
              col2 = S.trimR(col2, 31);
              repl.add(
                       MTimeUtils.loc2sb(col1) + " " +
                       (S.isBlank(col2) ? "-" : col2.trim()));
      } // not incomplete
    }

    // The list counts as changed if its size differs or any line differs at the same position from
    // the loaded lines; this runs before sorting, so rows left in their loaded order compare
    // equal.
    boolean dirty = repl.size() != old.size();
    for (int ia = 0; ia < repl.size() && dirty == false; ia ++) {
      dirty = !repl.getS(ia).equals(old.getS(ia));
    }

    // Only a changed list is sorted and written into the Diary section, while saveStrips and
    // _key.write() run on every save.
    if (dirty) {
      Collections.sort(repl);
            _key.getSection(S_Diary).setRawLines(repl); }
      // saveStrips receives repl itself, which dupes clears and refills in sorted, deduplicated
      // order.
      Diary.saveStrips(repl, true);
            _key.write();
  }

  /**
   * Sorts the lines and rebuilds the list in place. A line is kept only if it is the first one
   * kept, its text differs from the last kept line, or its time is at least two seconds after that
   * line; lines without a space are dropped. Because prevOff moves only on kept lines, "Pain"
   * entries at 0 s, 1 s and 2 s keep the first and the third.
   */
  private static void dupes(final StrList list)
  {
    if (list == null || list.size() < 1) return;
    String  argv[]  = list.toArrayS();
    int     prevOff = -1;
    String  prevTxt = null;

    Arrays.sort(argv);
    list.clear();

    for (int ia = 0; ia < argv.length; ia ++) {
      String buf = argv[ia].trim();
      int    pos = buf.indexOf(' ');
      if (pos >= 0) {
         int off = Off.str2off(buf.substring(0, pos));
         String txt = buf.substring(pos + 1).trim();
         if (list.size() <= 0 || !txt.equals(prevTxt)
                              || off - prevOff >= Off.secs(2)) {
            prevOff = off;
            prevTxt =  txt;
            list.add(buf);
         }
      }
    }
  }

  static void saveStrips(StrList  list,
                         boolean  deleteOld
                         )
  {
    // Does nothing unless the recording is analyzed; a null list falls back to the saved Diary
    // section.
    if (Patient.patientSingleton.isAnalyzed() == false) return;
    if (list == null) list = Patient.patientSingleton.key().getSection(S_Diary).getRawLinesList(false);

    dupes(list); // drop duplicate entries

    // Deduplication happens even when AutoStripDiary is off; only strip creation depends on that
    // setting.
    if (Patient.patientSingleton.sectionZero().booleanValue("AutoStripDiary") == false) return;
    final String argv[] = list.toArrayS();
    final int    beg   = Patient.patientSingleton.beg()._v;
    // An entry becomes a strip only if its offset from the recording start lies in [0, tot), where
    // tot is the total length minus Off.StripPrintStd, so the final stretch of that length gets no
    // strip.
    final int    tot   = Patient.patientSingleton.tot()._v - Off.StripPrintStd._v;

    final List<Strip.R> rList = new ArrayList<Strip.R>(argv.length);
                  for (int ia = 0; ia < argv.length; ia ++) {
                    final String buf = argv[ia].trim();
                    final int    pos = buf.indexOf(' ');
                    if (pos >= 0) {
                       final int off = Off.str2off(buf.substring(0, pos)) - beg;
                       if (off >= 0 && off < tot) {
                         // Each strip carries the heart rate at its offset, taken from Min, and is
                         // marked 6 in both _original and _saved, the same value passed to
                         // Strip.t.add.
                         final Strip.R r = new Strip.R();
                         r._hr     = Min.minuteInstance.getHeartRateAt(off);
                         r._off    = off;
                         r._original = 6;
                         r._saved    = 6;

                         S.str2c(buf.substring(pos + 1).trim(),
                                 r._text);
                         rList.add(r);
                       }
                    }
                  }
    final Strip.R rs[] = rList.toArray(new Strip.R[rList.size()]);

    Strip.t.add(rs, deleteOld, (short)6);

    // The ECG view is reloaded only if it is already loaded, so it shows the new strips.
    if (Root.isLoaded(ECmd.CmdEcg)) Root.reload();
  }

  /**
   * Fixed model of 400 rows whose cells are never null: unused rows hold the blank time picture
   * and empty text, which lets getColumnClass read row 0.
   */
  class T1 extends AbstractTableModel
  {
    String    _cols[] = {"Time", "Symptom"};
    String    _pic;
    @Override public int getColumnCount()        { return _cols.length; }
    @Override public String getColumnName(int c) { return Symbol.ensureSymbol("Diary.Col." + _cols[c]).getText(); }
    @Override public Class<?> getColumnClass(int c) {
      return getValueAt(0,c).getClass();
    }

    @Override public int getRowCount()         { return _data.length; }
    @Override public Object getValueAt(int r, int c) {
      return _data[r][c];
    }
    @Override public boolean isCellEditable(int r, int c) { return true; }

    /**
     * _old keeps the lines as loaded; it fills the rows here and lets save detect changes.
     */
    StrList    _old = Diary.this._key.getSection("Diary").getRawLinesList(false);
    Object     _data[][] = new Object[400][_cols.length];

    T1() {
      // Only the first 400 saved lines are loaded into rows.
      int n   =  Math.min(_data.length, _old.size());

      // The blank picture is the time field's picture with its first "SS" replaced by "00".
      _pic    = Diary.this._mtime.doc().pic();
      int ss  = _pic.indexOf("SS");
      if (ss > -1) _pic = _pic.substring(0, ss) + "00" +
                               _pic.substring(ss+2);

      for (int ia = 0; ia < n; ia ++) {
        // The first whitespace token becomes the displayed local time; everything after the first
        // space is the symptom, or empty when the line holds only a time. Blank lines become blank
        // rows.
        String      buf = _old.get(ia).toString().trim();
        StringTokenizer st      = new StringTokenizer(buf);

        if (st.hasMoreTokens()) {
            _data[ia][0] = MTimeUtils.sb2loc(st.nextToken(),
                                             Diary.this._mtime.type(), true);
            if (st.hasMoreElements()) {
                _data[ia][1] = buf.substring(
                                  buf.indexOf(' ') + 1).trim();
            } else {
                _data[ia][1] = "";
            }
        } else {
          zeroRow(ia);
        }
      }
      for (int ia = n; ia < _data.length; ia ++) {
        zeroRow(ia);
      }
    }

    @Override public void setValueAt(Object v, int r, int c) {
      // Writes past row 400 are ignored and negative indexes are clamped to 0; the cell-updated
      // event repaints the change.
      if (r < _data.length) { r = Math.max(r, 0);
                              c = Math.max(c, 0);
                              _data[r][c] = v;
                              fireTableCellUpdated(r, c); }
    }
    void zeroRow(int row) {
      _data[row][0] = _pic;
      _data[row][1] = "";
    }
  }
  /**
   * JTable over T1 that opens the time editor on a single click or on Tab.
   */
  class Tbl extends JTable implements KeyListener
  {
    TableColumnModel _model;

    Tbl()
    {
      // T1 is created in the super call and stored in _t1, and _table is set here, so Diary.custom
      // can use both right after new Tbl().
      super(_t1 = new T1());

      _table = this;
      _model = getColumnModel();
      setToolTipText(Symbol.Patient_Diary.getHelpText());
      setCellSelectionEnabled(true);
      setColumnSelectionAllowed(true);
      addKeyListener(this);
      addMouseListener(new MouseAdapter() {
        @Override public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 1) {
            focus(getSelectedRow(), getSelectedColumn());
          }
        }
      });
    }
    @Override public void keyPressed(KeyEvent k)  {}
    @Override public void keyReleased(KeyEvent k) {}

    @Override public void keyTyped(KeyEvent k)
    {
      if (k.getKeyChar() == '\t') focus(getSelectedRow(), getSelectedColumn());
    }

    /**
     * Starts editing a time cell and focuses its text field; column 1 and negative indexes, as
     * when nothing is selected, are ignored. The caret is moved to the start through invokeLater,
     * so the move runs after events already queued.
     */
    void focus(int r, int c)
    {
      if (c == 1 || r < 0 || c < 0) return;
      editCellAt(r, c);
      final Component comp =
             getCellEditor(r, c).
               getTableCellEditorComponent(this,
                            _t1.getValueAt(r, c),
                            true,
                            r, c);
      if (c == 0) { comp.requestFocus();

        SwingUtilities.invokeLater(new Runnable() {
          @Override public void run() {
            ((JTextField)comp).moveCaretPosition(0);
          }});
      } else {
        SwingUtilities.invokeLater(new Runnable() {
          @Override public void run() {
            final JComboBox combo = (JComboBox)comp;
            final JTextField jt = (JTextField)combo.getEditor().getEditorComponent();

            jt.requestFocus();
            jt.moveCaretPosition(0);
          }});
      }
    }
  }
}
