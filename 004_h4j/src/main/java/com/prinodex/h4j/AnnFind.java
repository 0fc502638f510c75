/*
 * A non-modal dialog for searching annotation results, built from four tables: enabled equations,
 * result hits, log entries and errors. Picking a row in the result, log or error table moves the
 * shared cursor (Off._cur) to that entry's beat via setTime, and sync scrolls each table back
 * toward a cursor window without feeding the move back into setTime. Log rows can be edited, added
 * or toggled for deletion or keeping, and the new edits are written to AnnLog.t as they happen. A
 * text report built from the device log and the annotation log can be saved or printed. On
 * shutdown the Search choices are written back, and marks made during the session are applied.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.DT;
import com.prinodex.share.Doc;
import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.MText;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.TableRow;
import com.prinodex.share.symbol.Symbol;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AnnFind extends MDialog implements KeyListener
{
	/**
	 * PageMax is the line budget per printed report page, and print1st and print2nd compare their
	 * running line count against it.
	 */
	static final int PageMax = 77, KeyNext = KeyEvent.VK_Q, KeyPrev = KeyEvent.VK_W, KeyAdd = KeyEvent.VK_A;
	/**
	 * Command strings that action1 matches, and also the names used to look up controls in the
	 * dialog resource, such as the on/off checkbox and the prev, next and rr buttons.
	 */
	static final String Cadd = "add", Ckeep = "keep", Cdel = "del", ConOff = "onoff",
	 Cprev = "prev", Cnext = "next", Crr = "rr", Pad = "    ";
	/**
	 * The one open instance: the constructor sets it, shutdown clears it, and run uses it to
	 * refocus instead of opening a second dialog.
	 */
	static AnnFind t;

	private final Font _font = E.Font9;
	/**
	 * The row counts are captured once, when the dialog is built. _t3nr is not final because
	 * logAdd adds a record and recounts it.
	 */
	private final int _t1nr = Ann.Equ.numChecked(), _t2nr = AnnEq.t.recordCount(),
	 _t4nr = Ann.t._err.length; int _t3nr = AnnLog.t.recordCount();
	private T1 _t1 = new T1(); private T2 _t2 = new T2();
	private T3 _t3 = new T3(); private T4 _t4 = new T4();
	private JTable _tEqu = new JTable(_t1), _tRes = new JTable(_t2),
	 _tLog = new JTable(_t3), _tErr = new JTable(_t4);
	private JScrollBar _resBar, _logBar, _errBar;
	/**
	 * _sortLog and _keep record that a delete toggle, keep toggle or time edit happened, so
	 * shutdown knows to sort the log or export kept entries. The _ch* flags each suppress one
	 * listener callback after a programmatic row selection.
	 */
	private boolean _sortLog, _keep, _chRes, _chLog, _chErr;
	private JButton _rr;

	/**
	 * Places the equation table in the dialog's unnamed scroll pane and caps each column's width
	 * by the rendered width of a run of 'M' characters in the table font.
	 */
	void panelEqu()
	{
	 TableColumnModel m = _tEqu.getColumnModel();
	 JScrollPane scroll = _res.scroll("", true);

	 _tEqu.addKeyListener(this);
	 _tEqu.setFont(_font);
	 FontMetrics fontM = _tEqu.getFontMetrics(_font);
	 scroll.setViewportView(_tEqu);
	 _tEqu.getTableHeader().setReorderingAllowed(false);
	 _tEqu.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	 m.getColumn(0).setMaxWidth(fontM.stringWidth( S.strSet('M', 5)));
	 m.getColumn(1).setMaxWidth(fontM.stringWidth("999999"));
	 m.getColumn(2).setMaxWidth(fontM.stringWidth( S.strSet('M', 75)));
	 TableRow.setColumn(_tEqu, scroll, _t1nr);
	}

	/**
	 * Sets up the result table. When there are no results it hides the result pane, and also the
	 * equation pane when there are no equations, plus the on/off, prev and next controls, then
	 * returns. In that case _resBar stays unset.
	 */
	void panelRes()
	{
	 TableColumnModel m = _tRes.getColumnModel();
	 JScrollPane scroll = _res.scroll("res", true);

	 if (_t2nr < 1) {scroll.setVisible(false); if (_t1nr < 1) _res.findScrollPaneControl("").setVisible(false);
	  _res.findCheckBoxControl( ConOff).setVisible(false);
	  _res.findButtonControl(   Cprev).setVisible(false);
	  _res.findButtonControl(   Cnext).setVisible(false);
	  return;}

	 _tRes.addKeyListener(this);
	 _tRes.setFont(_font);
	 FontMetrics fontM = _tRes.getFontMetrics(_font);
	 _resBar = scroll.getVerticalScrollBar();
	 scroll.setViewportView(_tRes);
	 _tRes.getTableHeader().setReorderingAllowed(false);
	 _tRes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	 // Row 0 is selected here, before the listener is attached below, so this first selection does
	 // not move the cursor.
	 _tRes.setRowSelectionInterval( 0, 0);
	 m.getColumn(0).setMaxWidth(fontM.stringWidth( S.strSet('M', 8)));
	 m.getColumn(1).setMaxWidth(fontM.stringWidth( S.strSet('M', 5)));
	 m.getColumn(2).setMaxWidth(fontM.stringWidth( S.strSet('M', 75)));
	 TableRow.setColumn(_tRes, scroll, _t2nr);

	 // User selections move the cursor to the selected result's offset. When _chRes was set by
	 // sync, this one event is used up by clearing the flag, so a scroll caused by the cursor does
	 // not send the cursor somewhere else.
	 ListSelectionListener listenList = new ListSelectionListener()
	 {public void valueChanged( ListSelectionEvent e)
	  {if (_chRes) _chRes = false; else setTime( AnnEq.t.offs()[_tRes.getSelectedRow()]);}};
	 _tRes.getSelectionModel().addListSelectionListener( listenList);
	}

	/**
	 * Builds the log table with editors: a masked time field for Time, and editable combo boxes
	 * for Label and Desc. It also stores the rr button used by rrTest. logAdd calls it again after
	 * replacing the model and table.
	 */
	void panelLog()
	{
	 TableColumnModel m = _tLog.getColumnModel();
	 JScrollPane scroll = _res.scroll("log", true);
	 // The description combo starts with the first label's description list. The listener below
	 // swaps in the matching list whenever a label is chosen.
	 JComboBox comboLabel = new JComboBox(AnnShr.t._logLabel);
	 JComboBox comboDesc = new JComboBox( AnnShr.t._logDesc[0]);
	 MText mtime = new MText("", Doc.Type[15]);

	 comboLabel.setEditable(true); comboDesc.setEditable(true);
	 _tLog.setFont(_font); comboLabel.setFont(_font);
	 comboDesc.setFont(_font); mtime.setFont(_font);
	 FontMetrics fontM = _tLog.getFontMetrics(_font);
	 _logBar = scroll.getVerticalScrollBar(); _rr = _res.findButtonControl( Crr);
	 scroll.setViewportView(_tLog);
	 _tLog.getTableHeader().setReorderingAllowed(false);
	 _tLog.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	 // Unlike the other tables, the log may be empty, so row 0 is selected only when at least one
	 // record exists.
	 if (_t3nr > 0) _tLog.setRowSelectionInterval( 0, 0);

	 m.getColumn( _t3.Comment).setMaxWidth(fontM.stringWidth( S.strSet('M', 9)));
	 m.getColumn( _t3.Status) .setMaxWidth(fontM.stringWidth( S.strSet('M', 4)));
	 TableColumn column = m.getColumn(_t3.Time);
	 column.setMaxWidth(fontM.stringWidth( S.strSet('M', 9)));
	 // Time edits go through the masked text field. T3.setValueAt then validates the text and
	 // rejects times outside the recording.
	 column.setCellEditor(new DefaultCellEditor( mtime));
	 column = m.getColumn(_t3.Label); column.setCellEditor(new DefaultCellEditor( comboLabel));
	 column.setMaxWidth(fontM.stringWidth(S.strSet('M', 16)));
	 column = m.getColumn(_t3.Desc); column.setCellEditor(new DefaultCellEditor( comboDesc));
	 column.setMaxWidth(fontM.stringWidth(S.strSet('M', 13)));
	 TableRow.setColumn(_tLog, scroll, _t3nr);

	 ListSelectionListener listenList = new ListSelectionListener()
	 {public void valueChanged(ListSelectionEvent e)
	  {if (_chLog) _chLog = false; else setTime( AnnLog.t.offs()[_tLog.getSelectedRow()]);}};
	 _tLog.getSelectionModel().addListSelectionListener( listenList);

	 // Matches the chosen label case-insensitively against the known labels and loads the
	 // description list at the same index. A typed label that matches none leaves the current list
	 // in place.
	 comboLabel.addActionListener(new ActionListener()
	 {public void actionPerformed( ActionEvent e)
	  {String val = (String) comboLabel.getSelectedItem();
	   for (int i = 0; i < AnnShr.t._logLabel.length; ++i)
	    if (val.equalsIgnoreCase(AnnShr.t._logLabel[i]))
		 comboDesc.setModel(new DefaultComboBoxModel( AnnShr.t._logDesc[i]));}});
	}

	/**
	 * Sets up the error table from the error array and hides its pane when there are no errors. As
	 * with the result table, the first row is selected before the listener is added.
	 */
	void panelErr()
	{
	 TableColumnModel m = _tErr.getColumnModel();
	 JScrollPane scroll = _res.scroll("err", true);

	 if (_t4nr < 1) {scroll.setVisible(false); return;}

	 _tErr.addKeyListener(this);
	 _tErr.setFont(_font);
	 _errBar = scroll.getVerticalScrollBar();
	 FontMetrics fontM = _tErr.getFontMetrics(_font);
	 scroll.setViewportView(_tErr);
	 _tErr.getTableHeader().setReorderingAllowed(false);
	 _tErr.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	 _tErr.setRowSelectionInterval( 0, 0);

	 ListSelectionListener listenList = new ListSelectionListener()
	 {public void valueChanged( ListSelectionEvent e)
	  {if (_chErr) _chErr = false; else setTime( Ann.t._errOff[_tErr.getSelectedRow()]);}};
	 _tErr.getSelectionModel().addListSelectionListener( listenList);

	 m.getColumn( 0).setMaxWidth(fontM.stringWidth( S.strSet('M', 8)));
	 m.getColumn( 1).setMaxWidth(fontM.stringWidth( S.strSet('M', 10)));
	 m.getColumn( 2).setMaxWidth(fontM.stringWidth( S.strSet('M', 70)));
	 TableRow.setColumn(_tErr, scroll, _t4nr);
	}

	/**
	 * Dispatches button and checkbox commands by name. Delete and keep toggle mode bits 8 and 4 on
	 * the selected log rows, "repsave" saves the report without printing, and rr opens the RR/PP
	 * editor. It returns true for any command, including unknown ones.
	 */
	public boolean action1( String cmd)
	{
	 if (cmd.equals( ConOff))
	 {boolean b = _res.findCheckBoxControl( ConOff).isSelected();
	  // The on/off checkbox copies its state into the Search column of every equation row, then
	  // repaints.
	  for (int i = 0; i < _t1nr; ++i) _t1.setValueAt( new Boolean(b), i, _t1.Search);
	  _tEqu.repaint();}
	 else if (cmd.equals( Cprev) || cmd.equals( Cnext)) prevNext( cmd.equals( Cnext));
	 else if (cmd.equals( Cdel)) {_sortLog = true; _t3.mode( _tLog.getSelectedRows(), 8);}
	 else if (cmd.equals( Ckeep)) {_keep = true; _t3.mode( _tLog.getSelectedRows(), 4);}
	 else if (cmd.equals( Cadd)) logAdd();
	 else if (cmd.equals( "repsave"))
	  report( false);
	 else if (cmd.equals( Crr)) RRf.run();
	 return true;
	}

	/**
	 * Brings each table's selection into the cursor window beg..end. Stored offsets are in doubled
	 * units, so the window is scaled by 2: for example, beg 100 and end 150 check offsets 200 to
	 * 300. A table is scrolled only when its selected row falls outside that window.
	 */
	void   sync(int beg, int end)
	{int mBeg = beg * 2, mEnd = end * 2, off, ind;
	 if (_t2nr > 0)
	 {off = AnnEq.t.offs()[_tRes.getSelectedRow()];
	  // Only when the current selection is outside the window does it search for an entry inside
	  // it. The _ch flag is set before scrolling so that the resulting selection event does not
	  // call setTime.
	  if (off < mBeg || off > mEnd)
	  if ((ind = AnnEq.t.search(  beg, end)) > -1) {_chRes = true; scrollRes(ind);}}
	 if (_t3nr > 0)
	 {off = AnnLog.t.offs()[_tLog.getSelectedRow()];
	  if (off < mBeg || off > mEnd)
	  if ((ind = AnnLog.t.search( beg, end)) > -1) {_chLog = true; scrollLog(ind);}}
	 // Errors have no search helper, so this takes the first error offset inside the window by a
	 // linear scan.
	 if (_t4nr > 0)
	 {off = Ann.t._errOff[_tErr.getSelectedRow()];
	  if (off < mBeg || off > mEnd)
	  {int[] offs = Ann.t._errOff;
	   for (int i = 0; i < offs.length; ++i)
	   if (offs[i] >= mBeg && offs[i] <= mEnd) {_chErr = true; scrollErr(i); break;}}}
	}

	/**
	 * Jumps to the next or previous result after the cursor position p whose equation has Search
	 * ticked. A result's time is snapped to a beat with beatLe before it is compared with p.
	 */
	void prevNext(boolean next)
	{int i, off, p = Off._cur._v; int[] check = _t1._check; AnnEq.R[] big = AnnEq.t.big();
	 Object[][] data = _t1._data;
	 // The labelled break leaves i at the match. If nothing matches, the loop runs out with i
	 // equal to big.length (next) or -1 (previous), which the range check below reports as an
	 // error.
	 if (next)
	 {l1:
		for (i = 0;          i < big.length;  ++i)
		if ((off = Beat.beatInstance.beatLe( big[i]._off / 2)) > p)
		for (int j = 0; j < data.length; ++j)
		if (((Boolean) data[j][_t1.Search]).booleanValue() && big[i]._equ == check[j]) break l1;}
	 else
	 {l2:
		for (i = big.length - 1; i > -1; --i)
		if ((off = Beat.beatInstance.beatLe( big[i]._off / 2)) < p)
		for (int j = 0; j < data.length; ++j)
		if (((Boolean) data[j][_t1.Search]).booleanValue() && big[i]._equ == check[j]) break l2;}
	 // The index into big is used as a result-table row, because T2 builds its rows from big in
	 // the same order.
	 if (i >= 0 && i < big.length) scrollRes( i); else S.err("$Err.Ann.Find.None");
	}

	/**
	 * Selects result row i and scrolls proportionally: for example, row 50 of 200 with a bar
	 * maximum of 1000 gives value 250. Reselecting the current row fires no selection event, so
	 * setTime is called directly in that case.
	 */
	void scrollRes(final int i)
	{int max = _resBar.getMaximum(), val = i * max / _t2nr;
	 if (i == _tRes.getSelectedRow())   setTime( AnnEq.t.offs()[i]);
	 else                             _tRes.setRowSelectionInterval( i, i);
	 // The scroll value is set on a later event-queue pass so that it comes after the selection
	 // change has been laid out. Any exception from it is ignored.
	 SwingUtilities.invokeLater( new Runnable(){public void run() {try {_resBar.setValue( val);} catch (Exception ex) {}}});
	}

	void scrollLog(final int i)
	{int max = _logBar.getMaximum(), val = i * max / _t3nr;
	 _tLog.setRowSelectionInterval( i, i);
	 SwingUtilities.invokeLater( new Runnable( ){public void run() {try {_logBar.setValue( val);} catch (Exception ex) {}}});
	}

	void scrollErr(final int i)
	{int max = _errBar.getMaximum(), val = i * max / _t4nr;
	 _tErr.setRowSelectionInterval( i, i);
	 SwingUtilities.invokeLater( new Runnable( ){public void run() {try {_errBar.setValue( val);} catch (Exception ex) {}}});
	}

	/**
	 * Converts a stored, doubled offset into a beat-snapped cursor position. It updates the cursor
	 * and resyncs the main view only when the position actually changes, and always re-checks the
	 * rr button.
	 */
	void setTime(int off)
	{off = Beat.beatInstance.beatLe( off / 2);
	 if (off != Off._cur._v)
	 {Off._cur.set( off); if (Root.cur() instanceof Mdi) ((Mdi) Root.cur()).panex().sync();}
	 rrTest();
	}

	/**
	 * Adds a log record at the current cursor with mode 2, using the label of the beat there. It
	 * then rebuilds the log model and table and reruns panelLog so the new row shows.
	 */
	void   logAdd()
	{AnnLog.R r = new AnnLog.R(); int off = Off._cur._v, row = 0; Beat.beatInstance.beat(off);
	 r._off = off * 2; r._label = Beat.beatInstance.label(); r._mode = 2; AnnLog.t.add( r);
	 // A new T3 is built because its data array is sized from _t3nr when it is created.
	 _t3nr = AnnLog.t.recordCount(); _t3 = new T3(); _tLog = new JTable( _t3); panelLog();
	 setTime( off);
	 // Finds the first record whose offset equals the new one. If none matches, row 0 is selected.
	 for (int i = 0; i < _t3nr; ++i) {AnnLog.t.get(i); if (AnnLog.t.r()._off == off * 2) {row = i; break;}}
	 scrollLog( row);
	}

	/**
	 * Writes the log section of the report. Each record becomes one line: time, label,
	 * description, comment, then induced, RR and PP for records where isExp is true, or blanks
	 * otherwise, and then the status. It returns the next page number, or pgNum unchanged when the
	 * log is empty.
	 */
	int    print2nd(PrintStream os, int pgNum, String hdr)
	{if (_t3nr < 1) return pgNum;
	 AnnLog.R r = AnnLog.t.r(); StrList l = new StrList(); int lc;
	 String
	  fmt1 = "%-15.15s %-16.16s %-13.13s %-9.9s",
	  fmt2 = fmt1   +  " %-5.5s %5.5s %5.5s %-4.4s",
	  fmt3a = " %-5.5s %5d %5d",
	  fmt3b = " %-5.5s %5.5s %5.5s",
	  dash = S.strSet('-', 80);
	 // Each get(i) is followed by reads from r, the record taken from AnnLog.t.r() before the
	 // loop.
	 for (int i = 0; i < _t3nr; ++i)
	 {AnnLog.t.get(i);
	  String buf = Format.sprintf(fmt1, new Parameters()
	.add( Off.toStrRel( r._off / 2) ).add( r._label ).add( r._desc ).add( r._comment ));
	  if (r.isExp()) buf += Format.sprintf(fmt3a, new Parameters()
	.add( r.induced()   ).add( r._rr    ).add( r._pp )); else buf
	+= Format.sprintf(fmt3b, new Parameters().add( "" ).add( "" ).add( "" ));
	  l.add( buf + ' ' + r.status());}
	 // Each page starts with a header and column headings, charged as 6 lines, or 7 on page 1,
	 // which also prints the release line.
	 for (int i = 0; i < l.size();)
	 {lc = 6; if (pgNum == 1) ++lc;
	  printHdr(os, pgNum++, hdr);
	  os.println(Pad + Format.sprintf(    "Telem loss (ms): %s  Telem found (ms): %s\n",
  new Parameters().add( Ann.t._set.fieldValue("SaveOff")).add( Ann.t._set.fieldValue("SaveOn"))));
	  os.println(Pad + Format.sprintf(fmt2, new Parameters()
  .add( "Time"   ).add( "Label" ).add( "Desc"  ).add( "Comment" ).add( "" )
  .add( "RR"     ).add( "PP"    ).add( "Mode"  )));
	  os.println(Pad + Format.sprintf(fmt2, new Parameters()
  .add( dash     ).add( dash      ).add( dash     ).add( dash       ).add( dash )
  .add( dash     ).add( dash      ).add( dash     )));
	  for (; i < l.size();)
	  {os.print(Pad + l.getS( i));
	   // A page ends with a form feed after PageMax lines or after the last record. The inner
	   // break skips the ++i, so the outer ++i moves on to the next record.
	   if (++lc >= PageMax || i == l.size() - 1) {os.println('\f'); break;} os.println(); ++i;}
	  ++i;}
	 return pgNum;
	}

	/**
	 * Writes the first report section from the device log file and the save-to-disk parameter
	 * file. When both are empty or missing, it prints nothing and returns pgNum unchanged.
	 * Otherwise it returns pgNum + 1, so the next section starts on a new page.
	 */
	int    print1st(PrintStream os, int pgNum, String hdr)
	{StrList list = new StrList();
	 Key devLog = new Key( Ini.iniSingleton.fname( "devlog.001"), Key.KST.KnoZip);
	 String[] s2d = S.file2array(Ini.iniSingleton.fname("ann1s2d.txt"), true, true);
	 if (devLog.empty() && (s2d == null || s2d.length < 1)) return pgNum; int lc = 2;
	 printHdr(os, pgNum, hdr); ++lc;
	 if (!devLog.empty())
	 {Sect s = devLog.getSectionZero(); int telBeg = 0, telEnd = Patient.patientSingleton.tot()._v;
	  // Sect._default is switched to Fake for the device-log field reads and set back to Fatal
	  // once they are done.
	  AnnLog.R r = AnnLog.t.r(); Sect._default = Sect.EFieldReturnBehavior.Fake;
	  String comment = s.fieldValue("comment");
	  // The telemetry start is the first log record not labelled "#Telem lost", or 0 if there is
	  // none. The end is the recording total unless the last record is a loss marker.
	  for (int i = 0; i < _t3nr; ++i) {AnnLog.t.get( i); if (!r._label.equals("#Telem lost")) {telBeg = r._off / 2; break;}}
	  AnnLog.t.get( _t3nr - 1);   if ( r._label.equals("#Telem lost")) {telEnd = r._off / 2;}

list.add( Format.sprintf(       "Patient name:      %s", new Parameters().add( s.fieldValue("patientname"))));
list.add( Format.sprintf(       "Patient ID:        %s", new Parameters().add( s.fieldValue("patientid"))));
list.add( Format.sprintf(       "Physician:         %s", new Parameters().add( s.fieldValue("physician"))));
list.add( Format.sprintf(       "Recorded:          %s %s", new Parameters().add( s.fieldValue("daterecorded")).add( s.fieldValue("tapetimebeg"))));
list.add( Format.sprintf(       "Holter:            %s %s through %s", new Parameters().add( "          ").add( Patient.patientSingleton.beg().str(15)).add( Patient.patientSingleton.end().str(15))));
list.add( Format.sprintf(       "Telemetry:         %s %s through %s", new Parameters().add( "          ").add( Off.toStrRel(telBeg, 15)).add( Off.toStrRel(telEnd, 15))));
list.add( Format.sprintf(       "Model:             %s", new Parameters().add( s.fieldValue("devmodel"))));
list.add( Format.sprintf(       "Recording ID:      %s", new Parameters().add( s.fieldValue("recid"))));
list.add( Format.sprintf(       "Logged:            %s", new Parameters().add( s.fieldValue("logged"))));
list.add( Format.sprintf(       "Analyst:           %s", new Parameters().add( s.fieldValue("analyst"))));
list.add( Format.sprintf(       "Clinical ID:       %s", new Parameters().add( s.fieldValue("clinicalid"))));
list.add( Format.sprintf(       "Medtronic Rep:     %s", new Parameters().add( s.fieldValue("medtronicrep"))));
list.add( Format.sprintf(       "Recorder No:       %s", new Parameters().add( s.fieldValue("recorderno"))));
list.add( Format.sprintf(       "Purpose:           %s", new Parameters().add( s.fieldValue("purpose"))));
list.add( Format.sprintf(       "Center:            %s", new Parameters().add( s.fieldValue("center"))));
list.add( Format.sprintf(       "Save to disk:      %s", new Parameters().add( s.fieldValue("savetodisk"))));
list.add( Format.sprintf(       "Last session:      %s %s", new Parameters().add( s.fieldValue("sessiondate")).add( s.fieldValue("sessiontime"))));
list.add( Format.sprintf(       "Serial No:         %s", new Parameters().add( s.fieldValue("serialno"))));

	  // The lead table is printed only when at least one "Lead" section exists. It then lists
	  // every section with that name, in file order.
	  if (devLog.getSection("Lead", Key.SST.AllowNullResult) != null)
	  {list.add("");
	   list.add( Format.sprintf(       "%-10s %-10s %s", new Parameters().add( "Model").add( "Location").add( "Description")));
	   list.add( Format.sprintf(       "%-10s %-10s %s", new Parameters().add( "-----").add( "--------").add( "-----------")));
	   for (int i = 0; i < devLog.getSectionCount(); ++i)
	   if (devLog.getSection(i).getName().equalsIgnoreCase("Lead"))
	   {Sect s1 = devLog.getSection( i);
	    list.add( Format.sprintf(       "%-10s %-10s %s", new Parameters().add( s1.fieldValue("Model")).add( s1.fieldValue("Location")).add( s1.fieldValue("Desc"))));}}
	  list.add("");
list.add( Format.sprintf(       "%-10s %-10s %-10s %s", new Parameters().add( "Signal").add( "Source").add( "Range").add( "Quality")));
list.add( Format.sprintf(       "%-10s %-10s %-10s %s", new Parameters().add( "------").add( "------").add( "-----").add( "-------")));
list.add( Format.sprintf(       "%-10s %-10s %-10s %s", new Parameters().add( s.fieldValue("sig1")  ).add( s.fieldValue("src1")).add( s.fieldValue("range1")        ).add( s.fieldValue("qual1")       )));
list.add( Format.sprintf(       "%-10s %-10s %-10s %s", new Parameters().add( s.fieldValue("sig2")  ).add( s.fieldValue("src2")).add( s.fieldValue("range2")        ).add( s.fieldValue("qual2")       )));
list.add( Format.sprintf(       "%-10s %-10s %-10s %s", new Parameters().add( s.fieldValue("sig3")  ).add( s.fieldValue("src3")).add( s.fieldValue("range3")        ).add( s.fieldValue("qual3")       )));
list.add("");
	  if (!S.isBlank( comment))
	  {list.add("Recording Summary"); list.add("-----------------");
	   // wrap the summary at the last blank before the line width
	   int width = 80, begin = 0, space = -1, len = comment.length(), i = 0;
	   for (; i < len; ++i)
	   {if (comment.charAt( i) == ' ') space = i;
	    // A line is cut once it grows past 80 characters, or at the end of the text. The cut is at
	    // the last space seen when there is one after begin. Otherwise the raw chunk up to i is
	    // taken.
	    if (i - begin > width || i == len - 1)
		 if (i == len - 1 || space <= begin) {list.add( comment.substring(begin, i + 1)); begin = i + 1;}
		 else                                {list.add( comment.substring(begin, space));
												  begin = space + 1;
													 // Skips the run of spaces after the cut, so the next
													 // line starts at a non-blank character.
													 while (begin < len && comment.charAt( begin) == ' ') i = ++begin;}}
	   list.add("");}
	  Sect._default = Sect.EFieldReturnBehavior.Fatal;
	  for (int i = 0; i < list.size(); ++i) os.println(Pad + list.getS( i)); lc += list.size() + 1; list.clear();}
	 // Each parameter line is split with Parse. Missing second or third fields print as empty
	 // columns.
	 if (s2d != null && s2d.length > 0)
	 {lc += 2; os.println(Format.sprintf(       "%s%s\n%s%s", new Parameters().add( Pad ).add( "Save to disk parameters").add( Pad ).add( "-----------------------")));
	  for (int i = 0; i < s2d.length; ++i)
	  {Parse p = new Parse( s2d[ i]); int cnt = p.cnt();
	   String arg3 = cnt < 3 ? "" : p.get( 2);
	   String arg2 = cnt < 2 ? "" : p.get( 1);
	   list.add( Format.sprintf(    "%-20s %-10s %s", new Parameters().add( p.get(0)).add( arg2).add( arg3)));}
	  // All lines but the last are printed here, and a new page with a header starts when the line
	  // count reaches PageMax. The last line is printed below with the closing form feed.
	  for (int i = 0; i < list.size() - 1; ++i)
	  {os.print(Pad + list.getS( i));
	   if (++lc >= PageMax) {os.println("\f"); lc = 2; ++pgNum; printHdr(os, pgNum, hdr);}
	   else                     os.println();}}
	 if (list.size() > 0) os.println(Pad + list.getS( list.size() - 1) + '\f');
	 else                 os.println("\f");
	 return pgNum + 1;
	}

	/**
	 * Page 1 also gets the release line. A blank line always follows the header.
	 */
	void   printHdr(PrintStream os, int pgNum, String hdr)
	{os.println(      Pad + "Page " + S.ltoa(pgNum, 2) + "  " + hdr);
	 if (pgNum == 1) os.println(Pad + releases()); os.println();
	}

	/**
	 * Commits any open log cell edit, then writes both report sections to ann1rpt.txt under a
	 * header holding the date, the patient name and the ID. When saving, it reports where the file
	 * went. When printing, it writes the empty pcl5 prefix and hands the file to an external
	 * program.
	 */
	void   report( boolean print)
	{if (_t3nr > 0) S.tableEditSave( _tLog);
	 try
	 {int        pgNum = 1;
	  String    pcl5 = "", hdr;
	  String    rptFn = Ini.iniSingleton.fname( "ann1rpt.txt");
	  String[]  iso = DT.iso();
	  PrintStream ps = S.stream( rptFn);
	  hdr = "Date: " + iso[0] + " " + iso[1].substring(0,5) + "  " +
	        "Name: " +                       Patient.patientSingleton.patName() + "  " +
			"ID: " +                         Patient.patientSingleton.sectionZero().fieldValue( "IdNo");
	  if (print) ps.print( pcl5);
	  pgNum = print1st( ps, pgNum, hdr);
	  pgNum = print2nd( ps, pgNum, hdr);
	  ps.close();
	  if (!print)
	  // drop the trailing form feed from the saved report
	  {RandomAccessFile ra = new RandomAccessFile(rptFn, "rw");
	   // Scans back over at most the last 10 bytes for a 0x0C form feed and truncates the file at
	   // the first one found.
	   for (long len = ra.length() - 1, i = 10; len > 0 && i > 0; --len, --i)
		{ra.seek(len); if (ra.read() == 0xc) {ra.setLength(len); break;}}
	   ra.close(); S.ok(Symbol.OK_Ann_Find_Save.getText() + rptFn, this); return;}
	  else {S.exec( S.dirWork() + "printraw.exe", true, "" + rptFn);}}
	 catch (Exception ex) {ex.printStackTrace(System.out); S.err(ex.toString());}
	}

	/**
	 * Builds the release line from the release field of the Holter section and of the Ann.t
	 * settings, showing "??????" when the latter is blank.
	 */
	static String releases()
	{String anno = Ann.t._set.fieldValue("Release", Sect.EFieldReturnBehavior.Null);
	 if (S.isBlank( anno)) anno = "??????";
	 return "Holter: " +
	           Patient.patientSingleton.sectionZero().fieldValue("Release", Sect.EFieldReturnBehavior.Fake) + "    Janno: " + anno;
	}

	 public int  print1(){report( true); return 0;}
	/**
	 * Opens the dialog only when Ann.t exists, and brings an already open one to the front instead
	 * of building another.
	 */
	static void  run()
	{if (Ann.t == null) S.err("$Err.Ann.Invalid"); else
	 if (t != null)     t.requestFocus();
	 else new AnnFind();
	}

	public void keyTyped( KeyEvent k) {}
	public void keyPressed( KeyEvent k) {Root.key( k);}
	public void keyReleased( KeyEvent k) {}

	/**
	 * Enables the rr button only when the selected log record reports isExp. With no selection the
	 * button keeps its state.
	 */
	void   rrTest()
	{int row = _tLog.getSelectedRow(); if (row < 0) return;
	 AnnLog.R r = AnnLog.t.r(); AnnLog.t.get( row);
	 _rr.setEnabled( r.isExp());
	}

	/**
	 * Saves the ticked equations as "Value = <index>" lines in the Find section, the same form T1
	 * reads back. It sorts the log when needed, exports kept entries, and clears the single
	 * instance.
	 */
	public void shutdown()
	{Object[][] data = _t1._data; StrList l = new StrList();
	 for (int i = 0; i < data.length; ++i) if (((Boolean) data[i][_t1.Search]).booleanValue())
	 l.add("Value = " + _t1._check[i]);
	 Ann.t.getSection("Find").rep( l); Ann.t.write( true);
	 // The log is sorted only here, not after each edit, so row indexes stay valid while the
	 // dialog is open.
	 if (_sortLog) AnnLog.t.sort();
	 // Every log record marked keep becomes a Strip entry at its halved offset, with the label as
	 // text. The ECG view reloads when it is the current command, so the entries show up there.
	 if (_keep)
	 {AnnLog.R r = AnnLog.t.r(); List<Strip.R> slist = new ArrayList<Strip.R>(); Strip.R s;
	  for (int i = 0; i < AnnLog.t.recordCount(); i++) {AnnLog.t.get(i); if (r.isKeep()) {s = new Strip.R(r._off / 2, Strip.SaveAnno); S.str2c(r._label, s._text); slist.add(s);}}
	  Strip.t.add( slist, true, Strip.SaveAnno);
	  if (Root.cmd() == ECmd.CmdEcg) Root.reload();}
	 t = null; super.shutdown();
	}

	/**
	 * The panel methods run in this order because rrTest needs _rr from panelLog. The window is
	 * placed to the left of the top frame, clamped at x 0.
	 */
	private AnnFind()
	{t = this; defaultPanel("$app/med/find.ini"); panelEqu(); panelRes(); panelLog(); panelErr(); rrTest();
	 Rectangle r = S.getTopFrame().getBounds();
	 setLocation(Math.max( 0, r.x - _res.winW()), r.y);
	 setModal(false); setVisible(true);
	}

	/**
	 * A modal editor for the RR, PP and spontaneous values of one log row. The checkbox is ticked
	 * when the record's induced value is 0.
	 */
	static class RRf extends MDialog
	{JTextField _rrF, _ppF; JCheckBox _spF; int _row;

	 RRf(int row)
	 {AnnLog.R r = AnnLog.t.r(); AnnLog.t.get( row);
	  defaultPanel("$app/med/annrr.ini"); _row = row;
      _rrF = _res.findTextControl("annrr.rr"); _ppF = _res.findTextControl("annrr.pp");
      _spF = _res.findCheckBoxControl("annrr.spont"); _rrF.setText(S.ltoa(r._rr));
      _ppF.setText(S.ltoa(r._pp)); _spF.setSelected(r._induced == 0); setModal(true); setVisible(true);}

	 static void run()
	 {int row = AnnFind.t._tLog.getSelectedRow(); if (row < 0) return; new RRf( row);}

	 /**
	  * Reads the record that was loaded for _row, stores the parsed text fields, and sets induced
	  * to 0 when the checkbox is ticked and to 1 otherwise, before putting it back.
	  */
	 public void save()
	 {AnnLog.R r = AnnLog.t.r();
	  r._rr = S.atoi(_rrF.getText()); r._pp = S.atoi(_ppF.getText());
	  r._induced = _spF.isSelected() ? 0 : 1; AnnLog.t.put( _row, r);}
	}

	/**
	 * A read-only model over the error rows in Ann.t._err.
	 */
	class T4 extends AbstractTableModel
	{final Object[][] _data = Ann.t._err;

     /**
      * Columns are taken from the first row, so an empty error array yields zero columns.
      */
     public int getColumnCount()             {return _data.length == 0 ? 0 : _data[0].length;}
	 public String getColumnName(int c)      {return Symbol.ensureSymbol("AnnFind.Err.Col." + c).getText();}
     /**
      * Each column's class is taken from row 0.
      */
     public Class  getColumnClass(int c)     {return getValueAt(0, c).getClass();}
     public int getRowCount()                {return _data.length;}
     public Object getValueAt(int r, int c)  {return _data[r][c];}
     public boolean isCellEditable(int r, int c) {return false;}
     public void setValueAt(Object v, int r, int c) {_data[r][c] = v;}
    }

	/**
	 * The log model keeps display strings in _data and writes edits straight back to the AnnLog.t
	 * record at the same row.
	 */
	class T3 extends AbstractTableModel
	{final String[] _cols = {"Time", "Label", "Desc", "Comment", "Status"};
	 final int Time = 0, Label = 1, Desc = 2, Comment = 3, Status = 4;
	 Object[][] _data = new Object[_t3nr][_cols.length]; int[] _check = new int[_t3nr];

     public int getColumnCount()             {return _cols.length;}
	 public String getColumnName(int c)      {return Symbol.ensureSymbol("AnnFind.Log.Col." + _cols[c]).getText();}
     public Class  getColumnClass(int c)     {return getValueAt(0, c).getClass();}
     public int getRowCount()                {return _t3nr;}
     public Object getValueAt(int r, int c)  {return _data[r][c];}

	 T3()
	 {AnnLog.R r = AnnLog.t.r();
	  for (int row = 0; row < _data.length; ++row) {AnnLog.t.get( row);
	  _data[row][Time]    = Off.toStrRel( r._off / 2);
	  _data[row][Label]   = r._label; _data[row][Desc] = r._desc;
	  _data[row][Comment] = r._comment;
	  _data[row][Status]  = r.status();}
	 }

     /**
      * Status is never editable and Comment always is. Time, Label and Desc are editable only when
      * the status text contains no 'A'.
      */
     public boolean isCellEditable(int r, int c) {return c != _t3.Status && (
	  c == _t3.Comment || ((String) _data[r][_t3.Status]).indexOf('A') < 0);}
     /**
      * The cell is updated first, then the matching record is loaded, changed and put back. An
      * invalid time is the one case that reverts the cell and returns without a put.
      */
     public void setValueAt(Object v, int row, int col)
	 {String str = (String) v; AnnLog.R r = AnnLog.t.r(); _data[row][col] = v; AnnLog.t.get( row);
	  int off;
	  switch (col)
	  {case Time:    boolean good = false; off = 0;
					 if (MTimeUtils.valid(str, false, false))
					 {off = Off.str2off( str) - Patient.patientSingleton.beg()._v;
					  good = off >= 0 && off < Patient.patientSingleton.tot()._v;}
					 if (good) {r._off = off * 2; _sortLog = true;}
					 else      {_data[row][col] = Off.toStrRel(r._off / 2); return;} break;
        case Label:   r._label   = str; break;
        case Desc:    r._desc    = str; break;
        case Comment: r._comment = str; break;}
	  AnnLog.t.put(); if (col == Label) rrTest();
	 }
	
	/**
	 * XOR-toggles a mode bit on each selected record and refreshes its status text, so pressing
	 * delete or keep twice undoes the mark.
	 */
	void mode( int[] rows, int mode)
	{AnnLog.R r = AnnLog.t.r();
	 for (int i = 0; i < rows.length; ++i)
	 {int row = rows[i]; AnnLog.t.get( row); r._mode ^= mode;
	  _data[row][Status] = r.status(); AnnLog.t.put();}
	 if (rows.length > 0)
	 {_tLog.repaint(); _tLog.revalidate();}
	}

	}

	/**
	 * A read-only model of result hits, one row per entry in big, with time, per-equation
	 * occurrence number and equation text.
	 */
	class T2 extends AbstractTableModel
	{final String[] _cols = {"Time", "Ind", "Equ"};
	 final int Time = 0, Ind = 1, Equ = 2;
	 Object[][] _data = new Object[_t2nr][_cols.length]; int[] _check = new int[_t2nr];

     public int getColumnCount()             {return _cols.length;}
	 public String getColumnName(int c)      {return Symbol.ensureSymbol("AnnFind.Res.Col." + _cols[c]).getText();}
     public Class  getColumnClass(int c)     {return getValueAt(0, c).getClass();}
     public int getRowCount()                {return _t2nr;}
     public Object getValueAt(int r, int c)  {return _data[r][c];}
     public boolean isCellEditable(int r, int c) {return false;}
     public void setValueAt(Object v, int r, int c) {_data[r][c] = v;}

	 /**
	  * match counts hits per equation index, so Ind numbers each equation's hits 1, 2, 3 in order.
	  * An out-of-range equation shows "???" with Ind 0.
	  */
	 T2()
	 {Ann.Equ[] equs = Ann.t._equ; AnnEq.R[] big = AnnEq.t.big();
      int off, ind; int[] match = new int[512];
	  for (int i = 0; i < _data.length; ++i)
	  {ind = big[i]._equ; off = big[i]._off; boolean dupe =
	   i < _data.length - 1 && off == big[i + 1]._off || i > 0 && off == big[i - 1]._off;
	   _data[i][Time] = Off.toStrRel( off / 2); _data[i][Ind] = Off.toStrRel( off / 2);
	   if (ind > -1 && ind < equs.length) {_data[i][Equ] = equs[ind]._if; _data[i][Ind] = new Integer(++match[ind]);
	   if (dupe) _data[i][Equ] = "DUPE " + _data[i][Equ];}
	   else                               {_data[i][Equ] =  "???";       _data[i][Ind] = new Integer( 0);}
	  }
	 }
	}

	/**
	 * The equation model holds only checked equations. _check maps each table row to its index in
	 * Ann.t._equ, and prevNext and shutdown use that mapping.
	 */
	class T1 extends AbstractTableModel
	{final String[] _cols = {"Search", "Cnt", "Equ"};
	 final int Search = 0, Cnt = 1, Equ = 2;
	 Object[][] _data = new Object[_t1nr][_cols.length]; int[] _check = new int[_t1nr];

     public int getColumnCount()             {return _cols.length;}
	 public String getColumnName(int c)      {return Symbol.ensureSymbol("AnnFind.Equ.Col." + _cols[c]).getText();}
     public Class  getColumnClass(int c)     {return getValueAt(0, c).getClass();}
     public int getRowCount()                {return _t1nr;}
     public Object getValueAt(int r, int c)  {return _data[r][c];}
     public boolean isCellEditable(int r, int c) {return c == Search;}
     public void setValueAt(Object v, int r, int c) {_data[r][c] = v;}

	 /**
	  * Builds rows only for checked equations, with k counting rows. A row's Search box starts
	  * ticked when any "Value" entry in the Find section parses to that equation's index.
	  */
	 T1()
	 {Ann.Equ[] equs = Ann.t._equ;
	  String[] sa = Ann.t.getSection( "Find").ff("Value", Sect.EFieldReturnBehavior.Fake).toArrayS();
      for (int k, i = k = 0; i < equs.length; ++i)
	  if (equs[i]._checked)
	  {boolean b = false; for (int j = 0; j < sa.length; ++j) if (S.atoi( sa[ j]) == i) {b = true; break;}
	   _data[k][Search] = new Boolean( b); _data[k][Cnt] = new Integer( equs[i]._cnt);
	   _data[k][Equ] = equs[i]._if; _check[ k++] = i;}
	 }
	}
}
