/*
 * Builds a two-row Swing toolbar for a lead-strip panel and turns its button, combo and radio
 * events into changes to TwelveLeadStrips settings, the current Lead.t record and the panel. The
 * constructor lays out the top row: time, scan, gain, grid, the edit buttons and, for 12-lead
 * data, a grid of column radios. The second row, in _bot, holds sort, index, selection, measure,
 * heart rate and, for XML data, export buttons. action finds the component behind each event,
 * stores the new setting, then asks the panel to redraw, usually through setOld. update refreshes
 * the index, exclude label and heart-rate text from Lead.t._cur, and HrSet is the dialog that
 * edits that record's heart rate.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.CP;
import com.prinodex.share.H;
import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Toolbar for TwelveLeadStripsPanel.
 */

public class TwelveLeadStripsBar extends Br
{
  /**
   * Indices into _measRad and _selRad; both pairs use 0 and 1, and these same numbers are what
   * TwelveLeadStrips.setMeas and setSel store, so a stored value indexes its radio directly.
   */
  static final int MeasActual = 0, MeasAvg = 1, SelQRS = 0, SelSt = 1;
  static final String F_Sort = "Lead.Sort", F_Select = "Lead.Select";
  /**
   * Labels for _excl picked in update: ExclIncl while the current record is skipped, ExclExcl
   * otherwise.
   */
  static final String ExclExcl = S.ifAnd("Bar.L1.Excl.Excl");
  static final String ExclIncl = S.ifAnd("Bar.L1.Excl.Incl");
  /**
   * Filled only by setPane; action, setAvg, setExpand and excl all dereference it, so setPane must
   * run before any of them.
   */
  private TwelveLeadStripsPanel _pane;
  private final JTextField _index, _hrT;
  private final JCheckBox _grid;
  private final JButton _ref, _keepCal, _excl, _edit, _hrB;
  private final JComboBox _sort, _gain;
  private final JPanel _bot = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
  private final ButtonGroup _measGrp = new ButtonGroup(), _selGrp = new ButtonGroup(), _colGrp = new ButtonGroup();
  private final JRadioButton _measRad[] = new JRadioButton[2];
  private final JRadioButton _selRad[] = new JRadioButton[2];
  /**
   * Four column radios; in 3-lead mode they are created but never added to the bar, and only index
   * 2 is selected.
   */
  private final JRadioButton _colRad[] = new JRadioButton[4];
  JButton _export, _xml;

  void setPane(Object o) { _pane = (TwelveLeadStripsPanel)o;}

  JComboBox getSort() { return _sort;}

  JPanel bot() { return _bot;}

  boolean isQrs() { return _selRad[SelQRS].isSelected();}

  boolean isSt() { return _selRad[SelSt].isSelected();}

  boolean isActual() { return _measRad[MeasActual].isSelected();}

  boolean isAvg() { return _measRad[MeasAvg].isSelected();}

  /**
   * Enables the keep-calibration button, which the constructor leaves disabled until this is
   * called with true.
   */
  void keep(boolean v) { _keepCal.setEnabled(v);}

  TwelveLeadStripsBar(Mdi parent)
  {
    super(parent);
    addTime();
    add(scanButton());
    if (!Lead.t.from3()) add(expandButton());
    add(_gain = Bar.combo("Page.Gain", "Bar.Page.Gain", Patient.patientSingleton.gainCombo()));
    add(_grid = Bar.check("Bar.L1.Grid", true, TwelveLeadStrips.getGrid()));
    newBorder();
    {
      _border.add(new JLabel(Symbol.Bar_L1_Edit.getText(), SwingConstants.RIGHT));
      _border.add(_edit = Bar.button(Symbol.Bar_L1_Edit.name()));
      _border.add(_ref = Bar.button(Symbol.Bar_L1_Ref.name()));
      _border.add(_keepCal = Bar.button(Symbol.Bar_L1_KeepCal.name()));
      _border.add(_excl = Bar.button(Symbol.Bar_L1_Excl_Excl.name()));
    }
    addBorder();
    if (Lead.t.from3())
    {  // 3 lead
      String text = Symbol.L12_3lead.getText();
      JLabel label = new JLabel(text);
      for (int i = 0; i < _colRad.length; i++) _colRad[i] = new JRadioButton("");
      TwelveLeadStrips.setCol(2);
      _colRad[2].setSelected(true);
      label.setFont(E.Font20Bold);
      add(label);
    }
    else
    {  // 12 lead
      int iRow, iCol;
      final Font font = E.Font10Bold;
      // Preferred height is cut to 72 percent, e.g. 100 pixels becomes 72, under the tree lock as
      // GridLayout itself takes it.
      final GridLayout gl = new GridLayout(3, 4, 0, 0) {
        public Dimension preferredLayoutSize(Container parent)
        {
          synchronized (parent.getTreeLock())
          {
            Dimension d = super.preferredLayoutSize(parent);
            d.height = (d.height * 72) / 100;
            return d;
          }
        }
      };
      // Replaces the panel newBorder made earlier with a 3x4 grid whose insets are 5 on top and 2
      // on the other sides.
      _border = new JPanel(gl) {
        public Insets getInsets() { return new Insets(5, 2, 2, 2);}
      };
      _border.setBorder(BorderFactory.createLoweredBevelBorder());
      Bar.set(_border);
      // radios
      for (int i = 0; i < _colRad.length; i++)
      {
        // First grid row: one radio per entry of Lead.P[0..3], all in _colGrp so only one column
        // is selected at a time.
        String text = Symbol.ensureSymbol("L12.L." + Lead.P[i]).getText();
        JRadioButton b = _colRad[i] = Bar.radio(text);
        b.setText(b.getText());
        b.setFont(font);
        b.setHorizontalAlignment(SwingConstants.RIGHT);
        _border.add(b);
        _colGrp.add(b);
      }
      // table
      for (iRow = 1; iRow < 3; iRow++)
        for (iCol = 0; iCol < 4; iCol++)
        {
          // Rows 1 and 2 show read-only labels for Lead.L[iRow*4+iCol], i.e. indices 4 to 11; for
          // example iRow 2, iCol 3 gives Lead.L[11].
          String txt = Symbol.ensureSymbol(Lead.L[iRow * 4 + iCol]).getText();
          JLabel b = new JLabel(txt + " ", SwingConstants.RIGHT);
          b.setForeground(_colRad[0].getForeground());
          b.setFont(font);
          _border.add(b);
        }
      addBorder();
      // Restores the saved column after every radio exists; the saved value must be 0 to 3.
      _colRad[TwelveLeadStrips.getCol()].setSelected(true);
    }
    // 2. bar
    Bar.set(_bot);
    _bot.add(_sort = Bar.combo(F_Sort, "Bar.L1.Sort", TwelveLeadStrips.getSort()));
    // In XML mode the sort combo and its label are hidden, and the index field is also hidden when
    // there is only one strip.
    if (Lead.t.isXML())
    {
      _sort.setVisible(false);
      Bar.labelText().setVisible(false);
      // The text passed to Bar.readOnly is replaced on each update with the real position.
      _bot.add(_index = Bar.readOnly("12/12", null));
      if (Lead.t.isOneStrip()) _index.setVisible(false);
    }
    else
      _bot.add(_index = Bar.readOnly("12345/12345", null));
    // selection
    newBorder();
    {
      for (int i = 0; i < _selRad.length; i++)
      {
        _border.add(_selRad[i] = Bar.radio("Bar.L1.sel." + i));
        _selGrp.add(_selRad[i]);
      }
    }
    _bot.add(_border); // selection
    Bar.set(_bot);
    // measure
    newBorder();
    {
      for (int i = 0; i < _measRad.length; i++)
      {
        _border.add(_measRad[i] = Bar.radio("Bar.L1.meas." + i));
        _measGrp.add(_measRad[i]);
      }
    }
    _bot.add(_border); // measure
    // heart rate
    newBorder();
    {
      _border.add(_hrB = Bar.button("Bar.L1.HR"));
      _border.add(_hrT = Bar.readOnly("1234", null));
    }
    _bot.add(_border);  // heart rate
    Bar.set(_bot);
    if (Variation.BASIC.isSelected()) _border.setVisible(false);
    _border.setVisible(true);
    _ref.setVisible(true);
    // Forcing the average measure here makes the radio selection below pick average, and testSt
    // then enables the ST radio.
    TwelveLeadStrips.setMeas(MeasAvg);
    if (Lead.t.isXML())
    {
      _scan.setVisible(false);
      _excl.setVisible(false);
      _bot.add(_export = Bar.button("Bar.L1.Export"));
      _bot.add(_xml = Bar.button("Bar.L1.XML"));
      _bot.add(new JLabel(Lead.t.settings()));
    }
    Bar.set(_bot);
    // Radios are synced to the stored settings only after all of them have been built.
    _selRad[TwelveLeadStrips.getSel()].setSelected(true);
    _measRad[TwelveLeadStrips.getMeas()].setSelected(true);
    _keepCal.setEnabled(false);
    testSt();
  }

  void setAvg()
  {
    // doClick fires this radio's action event, which runs the measure branch of action; the fields
    // are then set again directly.
    _measRad[MeasAvg].doClick();
    _pane._isAvg = true;
    TwelveLeadStrips.setMeas(MeasAvg);
    testSt();
  }

  void actualEnable(boolean v) { _measRad[MeasActual].setEnabled(v);}

  /**
   * The ST selection is usable only while the average measure is chosen.
   */
  void testSt() { _selRad[SelSt].setEnabled(isAvg());}

  void action(final ActionEvent e, final Object src)
  {
    // Events consumed by Bar.event are not dispatched further.
    if (Bar.event(e)) return;
    if (src == _expand)
      setExpand();
    else
    if (src == _excl)
      excl();
    else
      // ref
    if (src == _ref)
      _pane.setRef();
    else
      // export
    if (src == _export)
      export();
    else
      // xml
    if (src == _xml)
      xml();
    else
      // heart rate
    if (src == _hrB)
      hrSet();
    else
      // scan
    if (src == _scan)
    {
      Graph.setAuto(_scan, _pane);
      _pane.setOld();
    }
    else
      // sort
    if (src == _sort)
    {
      TwelveLeadStrips.setSort(_sort.getSelectedIndex());
      // The records are re-sorted with the new sort index before the panel redraws.
      Lead.t.resort();
      _pane.setOld();
    }
    else
      // edit
    if (src == _edit)
    {
      new L1E();
      _pane.setOld();
    }
    else
      // gain
    if (src == _gain)
    {
      Patient.patientSingleton.gainCombo(_gain.getSelectedIndex());
      _pane.setOld();
    }
    else
      // grid
    if (src == _grid)
    {
      // Toggles the stored flag instead of reading the checkbox, so the two stay in step only if
      // every change comes through here.
      TwelveLeadStrips.setGrid(!TwelveLeadStrips.getGrid());
      _pane.setOld();
    }
    else
      // keep
    if (src == _keepCal)
    {
      Lead.t.put();
      _pane.setOld();
    }
    else
      // time
    if (src == _time)
    {
      // The panel is synced only when timeFld2time accepts the time field.
      if (timeFld2time()) _pane.sync();
    }
    else
      // col
    {
      int i;
      {
        // Remaining sources are radios; each loop stops at its matching button, and a source
        // matching none of them does nothing.
        for (i = 0; i < _colRad.length; i++)
          if (src == _colRad[i])
          {
            TwelveLeadStrips.setCol(i);
            // In many-strip view a column change recalculates the selection; otherwise the panel
            // just redraws.
            if (_pane.isMany())
              _pane.calSel();
            else
              _pane.setOld();
            break;
          }
      }
      {
        for (i = 0; i < _selRad.length; i++)
          if (src == _selRad[i])
          {
            TwelveLeadStrips.setSel(i);
            testSt();
            _pane.setOld();
            break;
          }
      }
      // measure
      for (i = 0; i < _measRad.length; i++)
        if (src == _measRad[i])
        {
          // The radio's state already reflects the click, so _isAvg follows the button just
          // pressed.
          _pane._isAvg = isAvg();
          TwelveLeadStrips.setMeas(i);
          // Switching to actual while ST is chosen forces QRS first, because testSt is about to
          // disable the ST radio.
          if (isActual() && isSt())
          {
            TwelveLeadStrips.setSel(SelQRS);
            _selRad[SelQRS].setSelected(true);
          }
          testSt();
          _pane.measChanged();
          _pane.setOld();
          return;
        }
    }
    return;
  }

  void setCol(int ind)
  {
    // Wraps the column into 0 to 3, e.g. 5 becomes 1.
    ind %= 4;
    _colRad[ind].setSelected(true);
    TwelveLeadStrips.setCol(ind);
  }

  int getCol()
  {
    // Returns 0 when no column radio is selected.
    int Result = 0;
    for (int i = 0; i < _colRad.length; i++)
      if (_colRad[i].isSelected())
      {
        Result = i;
        break;
      }
    return Result;
  }

  void update()
  {
    setTime();
    // Shows a 1-based position, e.g. _sortNo 0 of 12 records displays "1/12".
    _index.setText("" + (Lead.t._cur._sortNo + 1) + "/" + Lead.t._records.length);
    _excl.setText(Lead.t._cur.isSkip() ? ExclIncl : ExclExcl);
    hrDisp();
  }

  void setExpand() { expandXOR(); _pane.setExpand();}

  void excl()
  {
    Lead.LeadRecord r = Lead.t._cur;
    // Toggles the skip value between 0 and 2, writes it through writeSkip, then redraws.
    r.setSkip(r.isSkip() ? 0 : 2);
    Lead.t.writeSkip(r);
    _pane.setOld();
  }

  private void xml()
  {
    xmlSaveActual();
    S.jexec("l2x", true, S.argv() + " -dir " + Ini.iniSingleton.curDir() + " -lib " + S.buildFileName(S.dirWork(), "lib") + " -done", 512);
  }

  private void xmlSaveActual()
  {
    Lead.LeadRecord r = Lead.t._cur;
    int rowIdx = Lead.rc2ind(1, 0);
    // Fills row Lead.rc2ind(1, 0) of _act with the absolute values of _avg, stores the record, and
    // marks the patient with IsEdit 1.
    for (int i = 0; i < r._act[0].length; i++) r._act[rowIdx][i] = (short)Math.abs(r._avg[i]);
    Lead.t.put();
    Patient.patientSingleton.sectionZero().setField("IsEdit", 1L);
  }

  private void export()
  {
    // Export needs at least one LeadH record; otherwise an error is shown and nothing is touched.
    if (LeadH.t.recordCount() < 1)
    {
      S.err("$Err.L1.Export.Save1");
      return;
    }
    String files[] =
    {
      Beat.beatInstance.fname(), Strip.t.fname(), Hour.t.fname(), Min.minuteInstance.fname(), STevent.t.fname(), Templ.templInstance.fname()
    };
    String ltmp = Ini.iniSingleton.fname("lead.002");
    Lead.LeadRecord r = Lead.t._cur;
    // The length is taken from the record before rescaling and applied after put, just before the
    // file is closed for the run.
    int len = r._seekPos + 902 + (10 * r._numSamps);
    int rate = Lead.t.sampRate();
    xmlSaveActual();
    S.rm(Ini.iniSingleton.fname("dumpint.txt"));
    for (int i = 0; i < files.length; i++) S.touch(files[i]);
    // This call happens before the samples change, so the later call in the other direction and
    // open() bring back the unscaled lead file.
    CP.cp(Lead.t.fname(), ltmp, CP.Fatal);
    // rescale samples to 720 Hz
    for (int i = 0; i < r._avg.length; i++) r._avg[i] = (short)((r._avg[i] * 720) / rate);
    for (int i = 0; i < r._act.length; i++)
      for (int j = 0; j < r._act[0].length; j++)
        r._act[i][j] = (short)((r._act[i][j] * 720) / rate);
    Lead.t.put();
    Lead.t.setLength(len);
    Lead.t.close();
    S.jexec("runit", true, "-work " + S.dirWork());
    // Once "runit" returns, the touched files are removed and the comment and report files reset
    // before the lead file is put back.
    for (int i = 0; i < files.length; i++) S.rm(files[i]);
    Patient.patientSingleton.resetCommentAndReportFiles();
    CP.cp(ltmp, Lead.t.fname(), CP.Fatal);
    Lead.t.open(); // restore
    S.rm(ltmp);
  }

  private void hrSet()
  {
    new HrSet(Lead.t._cur, S.atoi(_hrT.getText()));
    update();
  }

  private void hrDisp()
  {
    Lead.LeadRecord r = Lead.t._cur;
    int hr = r._hr;
    String str = E.hr2a(hr);
    if (H.isArtHr(hr))
    {
      // When H.isArtHr flags the stored rate, it is derived from _avg instead: e.g.
      // |_avg[5]|-|_avg[2]| = 200 at rate 250 gives (15000+125)/200 = 75; a gap of 0 or less shows
      // "***".
      hr = Math.abs(r._avg[5]) - Math.abs(r._avg[2]);
      str = hr <= 0 ? "***" : E.hr2a((Lead.t.sampRate() * 60 + Lead.t.sampRate() / 2) / hr);
    }
    _hrT.setText(str);
  }

  /** Dialog for editing the heart rate of a lead record. */
  public class HrSet extends MDialog
  {
    /**
     * Alternative rate offered by the _hr2B button; defaults to 60 near the end of the beat list.
     */
    final int _hr2;
    final Lead.LeadRecord _r;
    final JTextField _hrT;
    final JButton _hr2B;

    public HrSet(Lead.LeadRecord r, int hr)
    {
      defaultPanel("$app/12edit.ini", "hr", null);
      _r = r;
      _hrT = _res.text("Bar.L1.HrEdit", S.ltoa(hr), true);
      Beat.beatInstance.beat(_r.toOff());
      // Only a beat at least four places from the end of big() has a beat two ahead to measure
      // against.
      if (Beat.beatInstance.r()._recNo >= Beat.beatInstance.big().length - 4) // end of beats
        _hr2 = 60;
      else
      {
        int off = Beat.beatInstance.big()[Beat.beatInstance.r()._recNo + 2]._off - Beat.beatInstance.r()._off;
        // Rate is 21600 divided by the offset gap to the beat two ahead, e.g. a gap of 360 gives
        // 60; a gap below 1 falls back to 60.
        _hr2 = off < 1 ? 60 : 21600 / off;
      }
      _hr2B = _res.findButtonControl("Bar.L1.HR2rr");
      String fmt = _hr2B.getText();
      // The button's own text is used as the format, with _hr2 as its single argument.
      _hr2B.setText(Format.sprintf(fmt, new Parameters().add(_hr2)));
      setVisible(true);
    }

    @Override public boolean action1(Object o)
    {
      // Copies the alternative rate into the text field; the record changes only when save runs.
      if (o == _hr2B) _hrT.setText(S.ltoa(_hr2));
      return true;
    }

    @Override public void save()
    {
      // Stores whatever number is in the field on the record passed to the constructor.
      _r.setHr(S.atoi(_hrT.getText()), true);
    }
  }

}
