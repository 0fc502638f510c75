/*
 * Shows the calibration toolbar: a Gain/ST radio pair that switches the linked CalibrationPane
 * between its two editing modes, a read-only table of per-channel gain factors and ST values, and
 * Cancel and Done buttons. The table model reads the working calibration from
 * CalibrationWindow.t.calib(), and each pane paint refills it through updateData. Done compares
 * that working calibration with the patient's stored one and, after confirmation, saves the
 * combined gain and starts analysis. setPane must be called before any radio event reaches action;
 * the CalibrationPane constructor makes that call.
 */
package com.prinodex.h4j;

import com.prinodex.share.MTimeUtils;
import com.prinodex.share.S;
import com.prinodex.share.TableRow;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class CalibrationBar extends Br {
  //{{{  static
  static final String Prefix = "Bar.Cal.";
  //}}}
  //{{{
  void setPane(Object pane) {
    _pane = (CalibrationPane) pane;
  } //setPane
  //}}}

  boolean isGain()  {return _radio[0].isSelected();} //isGain
  boolean isSt()    {return _radio[1].isSelected();} //isSt
  //{{{  vars
  private       CalibrationPane _pane       ;
  private final int             _nChans     = DC.t.nChansSt();
  private final ButtonGroup     _radioGroup = new ButtonGroup();
  private final Patient.Calib   _calib      = CalibrationWindow.t.calib();
  /**
   * Declared after _nChans and _calib because T1's constructor fills its data from both during
   * field initialization; _table on the next line needs _t1 already built.
   */
  private final T1              _t1         = new T1();
  private final JTable          _table      = new JTable(_t1);
  private final JScrollPane     _scroll     = new JScrollPane();
  private       JButton         _cancel, _done;
  private       JRadioButton[]  _radio      = new JRadioButton[2];
  //}}}

  CalibrationBar(Mdi parent) {
    super(parent); //Br
    tableSetup(); addTime();
    // Gain | ST
    newBorder();
      _border.add(_radio[0] = Bar.radio("Bar.Cal.gain"));
      _border.add(_radio[1] = Bar.radio("Bar.Cal.st"  ));
    addBorder();
    _radioGroup.add(_radio[0]);
    _radioGroup.add(_radio[1]);
    // Restores the mode last chosen, 0 for gain and 1 for ST; CalibrationWindow.init clamps the
    // stored value into that range.
    _radio[CalibrationWindow.getSel()].setSelected(true);
    //
    add(_scroll );
    //
    add(_cancel = Bar.button("Bar.Cal.Cancel"));
    add(_done   = Bar.button("Bar.Cal.Done"  ));
    _done.setBackground(Color.green);
    // A locked patient can view calibration but gets no Done button, so done() cannot save.
    if (Patient.patientSingleton.isLock()) _done.setVisible(false);
  } //CalibrationBar
  //}}}
  //{{{
  @Override
  void action(ActionEvent e, Object o) {
    // Events consumed by Bar.event stop here; the other branches dispatch by source component.
    if (Bar.event(e)    ); // done
    else if (o==_radio[0]) _pane.setGain();
    else if (o==_radio[1]) _pane.setSt  ();
    else if (o==_cancel ) cancel();
    else if (o==_done   ) done();
    else S.debug(o.toString());
  } //action
  //}}}
  //{{{
  void cancel() {
    Root.remove();
  } //cancel
  //}}}
  //{{{
  void done () {
    // Equal strings mean the working calibration matches the stored one, so nothing is saved and
    // analysis is not rerun.
    String cur  = _calib.toString(true);
    String prev = Patient.patientSingleton.getCalibration().toString(true);
    //
    Root.remove();
    //
    if      (cur.equals(prev))                                                        S.ok("$OK.Calibrate.Nochange");
    else if (YesOrNoDialog.ask("$YN.Calibrate.confirm")) {
      // beforeAfter rewrites the working gains in place, so the stored field holds the combined
      // gain; ProcAutoStSelect is reset to 0 before the file is written and analysis is rerun in
      // calibration mode.
      Patient.patientSingleton.sectionZero().setField("Calibration"    , beforeAfter());
      Patient.patientSingleton.sectionZero().setField("ProcAutoStSelect", 0L);
      Patient.patientSingleton.write();
      Anal._isCalibration = true;
      Anal.go();
    }
  } //done
  //}}}
  //{{{
  String beforeAfter() {
    // Combines each channel's old gain with the new factor as before*after/128, rounded, so 128 is
    // the neutral factor: before 100 and after 200 give (128*100*200+8192)/16384 = 156.
    final int sq = 128 * 128;
    int[] before = Patient.patientSingleton.getCalibration()._gain;
    int[] after  =                               _calib      ._gain;
    // attenuate gain according to original calibration (before)
    for (int ia=0; ia< after.length; ia++) after[ia] = (128 * before[ia] * after[ia] + sq/2) / sq;
    return _calib.toString();
  } //beforeAfter
  //}}}
  //{{{
  void updateData() {
    // Runs on every pane paint, so the table follows handle drags as they happen.
    _t1.fill();
    _table.repaint(); _table.revalidate();
  } //updateData
  //}}}
  //{{{
  void update() {
    setTime();
  } //update
  //}}}
  //{{{
  void tableSetup() {
    String[] col2 = {
                      Symbol.Bar_Cal_GainData.getText(),
                      Symbol.Bar_Cal_StData  .getText(),
    };
    // Table area is sized as 21 label widths by 3.2 text lines.
    Dimension dim = new Dimension(
      S.labelWidth(             21  ),
      S.hl       (3.2)
    );
    _table.setRowSelectionAllowed   (false);
    _table.setColumnSelectionAllowed(false);
    _table.setToolTipText(S.help("Bar.Cal.Table"));
    _scroll.setViewportView    (_table       );
    _scroll.setPreferredSize   (dim          );
    TableRow tr = TableRow.setColumn(_table, _scroll, col2 );
    tr.      setHorizontalAlignment(SwingConstants.LEFT);
  } //tableSetup
  //}}}
  //==================================================
  //{{{  class T1
  class T1 extends AbstractTableModel {
    /**
     * Stored gains are read once when the model is built; row 0 scales each working gain by them.
     */
    final int[] _prev = Patient.patientSingleton.getCalibration()._gain;
    // Gain | ST amplitudes
    final Object[][] _data = new Object[2][_nChans];
    //{{{
    public int getColumnCount() {
      return _data[0].length;
    } //getColumnCount

    /**
     * Columns are channels, numbered from 1.
     */
    public String getColumnName(int c) {return ""+(c+1);} //getColumnName
    //{{{
    public Class<?> getColumnClass(int c) {
        // Takes the class from row 0, so fill must have run before the table asks.
        return getValueAt(0, c).getClass();
    } //getColumnClass
    //}}}
    //{{{
    public int getRowCount() {
      return _data          .length;
    } //getRowCount

    public Object getValueAt(int r, int c) {return _data[r][c];} //getValueAt
    //}}}
    //{{{
    @Override
    public boolean isCellEditable(int r, int c) {return false;} //isCellEditable // none
    //}}}
    //{{{
    @Override
    public void setValueAt(Object v, int r, int c) {
      _data[r][c] = v;
      fireTableCellUpdated(r, c);
    } //setValueAt
    //}}}
    T1() {fill();}
    //{{{
    void fill() {
      int [   ] _gain = _calib._gain;
      int[][] _st   = _calib._st  ;
      //
      Object[] data  = _data[0];
      // The product is relative to 128*128 = 16384: stored 128 with working 128 shows 1.00, and
      // stored 128 with working 64 shows 0.50.
      for(int ia=0; ia< data.length; ia++) data[ia] = S.dtoa(_gain[ia] * (double)(_prev[ia])/16384, 2);
      if (_data.length< 2) return;
      //
      data    = _data[1];
      for(int iCol=0; iCol< data.length; iCol++) {
        // The ST figure is the sample distance from marker 1 (J) to marker 2 (St); it indexes
        // MTimeUtils.DecRate, so it must be a valid index of that table.
        int delta = _st[2][iCol] - _st[1][iCol];
        data      [iCol ] = new Integer(MTimeUtils.DecRate[delta]);
      }
    } //fill
    //}}}
  }
  //}}}
} //CalibrationBar
//}}}
