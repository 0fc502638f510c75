/*
 * Shows one record of a twelve-lead recording, either as the three channel strips of one chosen
 * column or as a grid of small per-lead panels, and lets the user place and drag ST or QRS markers
 * over the traces. paintImpl redraws the traces and labels only when the record is stale, then
 * overlays the markers and measured values on every paint through draw, which calls drawSt or
 * drawQrs according to the toolbar mode. A mouse press picks the nearest marker in the nearest
 * row, and a drag moves it within ordering limits; ST drags also recompute the ST values of all
 * twelve leads. A reference beat is kept in static fields, so every instance shares it. It is
 * drawn behind the current traces, feeds the difference and ratio readouts, and sets the
 * horizontal alignment held in _rShift.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JScrollBar;

public class TwelveLeadStripsPanel extends Ecg {
  /**
   * Reference state, static so it outlives any one panel: the reference record, its ST values by
   * row and column, its marker 2 sample position, a copy of each column's sample buffer, its
   * marker array and a copy of its paced flags.
   */
  static Lead.LeadRecord _ref;
  static int[][] _refSt = new int[3][4];
  static int _refShift;
  static int[][	] _refBuf;
  static short[] _refCal;
  static byte[]  _refPaced;

  /**
   * Sample rate as a double. Dividing a sample count by it gives seconds, so 50 samples at a rate
   * of 500 reads as 0.1.
   */
  final private double _rateD;
  private final TwelveLeadStripsBar _bar;
  final static String SkipAuto = Symbol.L12_Skip_Auto.getText();
  final static String SkipMan = Symbol.L12_Skip_Man.getText();
  final static String[] IJS = Symbol.L12_IJS.getTextList().toArrayS();
  final static String[] QRS = Symbol.L12_QRS.getTextList().toArrayS();
  final static String StJst = Symbol.L12_ST_JST.getText();
  final static String Stmm  = Symbol.L12_ST_STmm.getText();
  final static String QrsRR  = Symbol.L12_QRS_RR.getText();
  final static String QrsQrs = Symbol.L12_QRS_QRS.getText();
  final static String QrsPr  = Symbol.L12_QRS_PR.getText();
  final static String QrsQtc = Symbol.L12_QRS_QTC.getText();

  /**
   * Slots of the interval array filled by getQrs, and also the indexes of the QRS markers from
   * cal[0] onward. getQrs fills only slots 0 to 4; Q_zz is used only as a marker index.
   */
  final static int Q_rr = 0;
  final static int Q_qrs = 1;
  final static int Q_pr = 2;
  final static int Q_qt = 3;
  final static int Q_qtc = 4;
  final static int Q_zz = 5;

  /**
   * Offsets of the ST markers, which are stored from cal[6] onward, so S_j sits at cal[7].
   */
  final static int S_i = 0;
  final static int S_j = 1;
  final static int S_s = 2;

  private final boolean _stMeasureJ = Lead.t._stMeasureJ;
  private final boolean _showRefRatio = 
    Patient.patientSingleton.sectionZero().booleanValue("LeadRefRatio");

  private final int[] _iBuf = Lead.t._iBuf;
  private final int _stMeasureCal = Lead.t._stMeasureCal;
  private final int _refThresh = 
    Patient.patientSingleton.sectionZero().intValue("LeadRefThresh");              
  private final Color[] _colorSt = CalibrationWindow.colors();
  final byte[] _paced = Lead.t._paced;

  /**
   * Reused by every getQrs call, so each result must be read before the next call.
   */
  private int[] _qrs = new int[5];

  private int[ ] _cals = new int[2];  // row & selected marker for st / qrs
  private int _col;  // column displayed
  private int _fontH;  // string height
  private int _rShift; // sample shift aligning the beat
  boolean _isAvg;
  Lead.LeadRecord _r;
  private QTCTypes qtc;

  /**
   * Leaves _refSt and _refShift unchanged, since isRef tests only _ref.
   */
  static void clrRef() { _ref = null; _refBuf = null; _refPaced = null; }
  void clrShift() { _rShift = 0; }

  TwelveLeadStripsPanel(Mdi parent, TwelveLeadStripsBar bar) {
    super(parent, 3, 4);
    _bar = bar;            // Toolbar
    _bar.setPane(this);
    _obj = Lead.t._sort;
    screenTop = 0;
    _rateD = _rate = Lead.t.sampRate();
    _isAvg = _bar.isAvg();
    _r = Lead.t._cur;
    setExpand();
    qtc = Patient.patientSingleton.getQTC();
  }
  boolean isRef() { return _ref != null; }
  boolean isAutoRef() { return auto() || _ref != null; }
  short[] getCal(int r, int c) { return getCal(_r, r, c); }

  /**
   * Switches between the one-column view and the many layout, then resyncs the record to the
   * current offset. The scroll bar is sized to the number of sorted records, and in the many
   * layout one unit pages through a full grid of rows times columns.
   */
  @Override void setExpand() {
    JScrollBar scr = TwelveLeadStrips.t.scroll();
    _isMany = !expand();
    _m._select = false;
    sync();
    if (_isMany) {
      manySetup();
    } else if (_manyLayout != null){
      manyClose();
    }
    scr.setMaximum(_obj.length);
    scr.setUnitIncrement(_isMany ? _m._rows * _m._cols : 1);
    scr.setBlockIncrement(_isMany ? _m._rows * _m._cols : 5);
    _bar.expandOneMany();
  }

  @Override void shutdown() { Lead.t.testDirty(); }

  /**
   * Page and Home/End keys move to another record, while Left/Right cycle the column. Adding 4
   * before the modulo keeps the result positive: column 0 moving left gives 3 % 4 = 3, and column
   * 3 moving right gives 8 % 4 = 0.
   */
  @Override void key(int code, int modifiers) {
    int col;
    switch (code) {
      case KeyEvent.VK_PAGE_UP   : Lead.t.getPrev(); break;
      case KeyEvent.VK_PAGE_DOWN : Lead.t.getNext(); break;
      case KeyEvent.VK_HOME      : Lead.t.getHome(); break;
      case KeyEvent.VK_END       : Lead.t.getEnd(); break;

      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_RIGHT:
        if (isMany() || Lead.t.from3()) { return; }
        col = _bar.getCol();
        col += 4 + (code==KeyEvent.VK_LEFT?-1:1);
        _bar.setCol(col % 4);
        setOld();
        break;

      default: return;
    }
    // A changed record needs a full redraw. If the key left the record unchanged, auto mode is
    // switched off instead.
    if (_r != Lead.t._cur) {
      setOld();
      if (_isMany) { _parent.scrollSet(); }
    } else if (Graph.auto()) { Graph.setAuto(false); setOld(); }
  }

  @Override void sync() { Lead.t.find(Off._cur._v); setOld(); }

  @Override public void paintImpl(Graphics2D graphics) {
    _r = Lead.t._cur;
    _bar.keep(_r._isDirty);
    if (old()) {
      // Clearing wasAuto here, on the next stale repaint, lets mousePress and mouseDrag edit
      // markers again; they do nothing while wasAuto holds.
      if (wasAuto()) { wasAutoClr(); _rShift = 0;  }
      _cur = _r._sortNo;
      _parent.scrollSet();
      draw(); drawText();
    }
    _bar.update();
    drawClip(); drawCal();
  }

  /** 
   * Lead labels per channel and skip / description text
   */
  @Override void drawText() {
    _graphics.setColor(TwelveLeadStrips.getText());
    _graphics.setFont(E.FontL12);
    _fontH = stringHeight();
    for (int iChan=0; 
         iChan < 3 ; iChan++) {
      int yBase = baseLine(iChan) - 10;
      // Lead names are laid out row-major with four per row, so row 2 of column 1 is Lead.L[9].
      // Three-channel recordings show just 1 to 3.
      String buf = Symbol.ensureSymbol(Lead.L[iChan*4 + _col]).getText();
      if (Lead.t.from3()) { buf = "" + (iChan+1); }
      _graphics.drawString(buf, 4, yBase);
    }
    if (_r.isSkip()) {
      String text = _r.isSkipAuto() ? SkipAuto : SkipMan;
      _graphics.setFont(E.Font40Bold);
      _graphics.drawString(text, center(text, _windowWidth), stringHeight(_graphics));
    } else if (_r.isDesc()) {  // Place in center
      _graphics.setFont(E.Font30Bold);
      _graphics.drawString(_r._desc, center(_r._desc, _windowWidth), 
			   stringHeight(_graphics));
    }
  }

  /**
   * Gives small panel ind its lead name and colour, and places each small panel at the current
   * offset.
   */
  @Override  int manyGetOff(final int ind, final int offInd) { 
    Ecg m = _many[ind];
    m._m._color = Patient.patientSingleton.cManyLabel();
    m._m._label = Lead.L[ind];
    return Off._cur._v;
  }

  @Override void manyUpdate() {
    _bar.setCol(_m._cur);
    _bar.update();
  }

  /**
   * Moves the many-layout selection to the toolbar column and marks the old and new small panels
   * dirty so both repaint. Nothing happens when they already match.
   */
  void calSel() {
    int cal = _bar.getCol(); // col
    int div = _m._cur % 4; // cur
    if (cal != div) {
      _many[_m._cur].setDirty();
      _m._cur = cal;
      _many[_m._cur].setDirty();
    }
  }

  /**
   * Overlays the markers of the three rows of the shown column on _g0, above the traces drawn by
   * draw.
   */
  void drawCal() {
    for (int iRow=0; iRow < 3; iRow++) {
      draw(iRow, _col, this, _g0);
    }
  }

  /** 
   * Draws the ST or QRS markers and their values
   */
  void draw(int row, int col, Ecg ecg, Graphics2D g) { 
    if (_bar.isSt())  { drawSt(row, col, ecg, g); }
    else              { drawQrs(row, col, ecg, g); }
  }

  /** Depending on whether an average or actual displayed */
  short[] getCal(Lead.LeadRecord r, int row, int col) {
    // Averaged or reference mode returns the record's shared _avg array, so every row and column
    // edits the same markers. Otherwise each lead has its own array in _act. The array itself is
    // returned, so drag edits go straight into the record.
    int ind = Lead.rc2ind(row, col);
    short[] Result = (_isAvg || isRef()) ? r._avg : r._act[ind];
    return Result;
  }

  int[] getQrs(int row, int col) {
    // An index of -1 asks the record for its averaged intervals. A marker may be stored negative
    // (drawn dashed), so each value is taken as an absolute sample count.
    int ind = _isAvg ? -1 : Lead.rc2ind(row, col);
    _qrs[0] = Math.abs(_r.getRr(ind));
    _qrs[1] = Math.abs(_r.getQrs(ind));
    _qrs[2] = Math.abs(_r.getPr(ind));
    _qrs[3] = Math.abs(_r.getQt(ind));
    _qrs[4] = Math.abs(_r.getQtc(ind, qtc));
    return _qrs;
  }

  /**
   * Draws the ST markers from cal[6] onward in their own colours (black in black-and-white mode),
   * then the ST level, the J-to-S time and, with a reference set, the difference and ratio. In the
   * many layout the markers span half the small panel's height around its middle.
   */
  void drawSt(int row, int col, Ecg ecg, Graphics2D g) { 
    short[] cal = getCal(row, col);
    short stV = _r._stValue[Lead.rc2ind(row, col)];
    int yBase = ecg.baseLine(row);
    int h = ecg._windowHeight / 10;
    final int len = ecg._len;
    // Sample distance from the J marker to the S marker, shown in seconds as dStJst.
    final int jst = Math.abs(cal[S_s + 6]) - Math.abs(cal[S_j + 6]);
    String dStmm = S.dtoa(stV * Lead.t.scale(), 3);
    String dStJst = S.dtoa(jst / _rateD, 3);
    String dRef = null, dRatio = null;
    boolean isThresh = false;
    // Short.MIN_VALUE marks an ST value that has no measurement.
    if (stV == Short.MIN_VALUE) { dStmm = "***"; }
    g.setFont(E.Font10);
    if (isMany()) {
      h = ecg._windowHeight / 4;
      yBase = ecg._windowHeight / 2;
    }
    for (int iST=0; iST < _colorSt.length; iST++) {
      short v = cal[iST + 6];
      g.setColor(H4JFrame.isBW() ? Color.black : _colorSt[iST]);
      // The marker's sample index is moved left by _rShift to follow the aligned trace, then
      // clamped to 0..len-1 to pick its pixel column.
      int x = ecg._px[S.range(0, len - 1, Math.abs(v) - _rShift)];
      g.setStroke(v < 0 ? Graph.Dash : Graph.Solid);
      g.drawLine(x, yBase - h, x, yBase + h);
      g.drawString(IJS[iST], x - stringWidth(IJS[iST], g) / 3, yBase - h - 2);
    }
    g.setStroke(Graph.Solid);
    g.setColor(TwelveLeadStrips.getText());
    g.setFont(isMany() ? E.Font10Bold : E.Font14Bold);
    int sw99 = stringWidth("-99.999", g);
    // Reference readouts appear only while a reference is set and the shown record is not the
    // reference itself.
    if (isRef() && _r != _ref) {
      final int refSt = _refSt[row][col];
      if (stV == Short.MIN_VALUE || refSt == Short.MIN_VALUE) {
        dRef = "***"; dRatio = "";
      } else {
        // The threshold test is |stV - refSt| * scale * 10000 > refThresh * 100. For example, a
        // difference of 20 with scale 0.005 gives 1000, which exceeds a threshold of 5 (500) and
        // colours the ratio.
        isThresh = 
          Math.abs(stV - refSt) * (Lead.t.scale() * 10000.0) > _refThresh * 100;
        dRef = S.dtoa((stV - refSt) * Lead.t.scale(), 3);
        // A zero reference value would divide by zero, so *** is shown instead.
        dRatio = refSt == 0 ? "***" : S.dtoa((double) stV / (double) refSt, 2);
      }
    }
    if (isMany()) {
      int y1 = ecg._windowHeight - stringHeight(g) - 2;
      int y2 = ecg._windowHeight - 6;
      
      // When reference columns must fit, the ST value starts at 50% of the width instead of 60%.
      // Each further column is offset by the width of -99.999, the widest expected value.
      int x0 = dRef == null ? 60 : 50;
      int x = ecg._windowWidth * x0 / 100;

      g.drawString(Stmm, x, y1);
      g.drawString(dStmm, x, y2);

      if (dRef != null) {
        g.drawString(dRef, x += sw99, y2);
        if (_showRefRatio) {
          if (isThresh) { g.setColor(TwelveLeadStrips.getRefThresh()); }
          g.drawString(dRatio, x += sw99, y2);
          if (isThresh) { g.setColor(TwelveLeadStrips.getText()); }
        }
      }

      x = ecg._windowWidth * 30 / 100;
      g.drawString(StJst, x, y1);
      g.drawString(dStJst, x, y2);
      
    } else {
      int x = 4;
      // The value column starts one M width past the wider of the two labels.
      int x1 = Math.max(stringWidth(StJst, g), stringWidth(Stmm, g)) +
        stringWidth("M", g) + x;

      int y = yBase - _fontH;
      g.drawString(Stmm, x, y);
      g.drawString(dStmm, x1, y);
      if (dRef != null) {
        g.drawString(dRef, x1 + sw99, y);
        if (_showRefRatio) {
          if (isThresh) { g.setColor(TwelveLeadStrips.getRefThresh()); }
          g.drawString(dRatio, x1 + 2 * sw99, y);
          if (isThresh) { g.setColor(TwelveLeadStrips.getText()); }
        }
      }

      y = yBase - _fontH - stringHeight(g);
      g.drawString(StJst, x, y);
      g.drawString(dStJst, x1, y);
    }
  }
  
  /**
   * Draws each QRS marker from cal[0] onward, then the RR, QRS, PR and QT/QTc intervals in
   * seconds. The PR and zz markers reach higher (h2 above the baseline) so they stand apart from
   * the others.
   */
  void drawQrs(int row, int col, Ecg ecg, Graphics2D g) {
    short[] cal = getCal(row, col);
    int yBase = ecg.baseLine(row);
    int h = ecg._windowHeight / 12;
    int h2 = ecg._windowHeight / 10;
    final int len = ecg._len;
    int[] q = getQrs(row, col);
    String dQrsRR  = S.dtoa(q[Q_rr] / _rateD, 3);
    String dQrsQrs = S.dtoa(q[Q_qrs] / _rateD, 3);
    String dQrsPr  = S.dtoa(q[Q_pr] / _rateD, 3);
    String dQrsQt  = S.dtoa(q[Q_qt] / _rateD, 3);
    String dQrsQtc = S.dtoa(q[Q_qtc] / _rateD, 3);
    String dQtc =  dQrsQt + "/" + dQrsQtc;
    g.setFont(isMany() ? E.Font9 : E.Font10);
    if (isMany()) {
      h = ecg._windowHeight / 4;
      h2 = ecg._windowHeight / 3;
      yBase = ecg._windowHeight / 2;
    }
    for (int iQ=0; iQ < QRS.length; iQ++) {
      short v = cal[iQ + 0];
      g.setColor(TwelveLeadStrips.getCal());
      int x = ecg._px[S.range(0, len - 1, Math.abs(v) - _rShift)];
      g.setStroke(v < 0 ? Graph.Dash : Graph.Solid);
      int y1,y2;
      if (iQ + 0 == Q_pr || iQ + 0 == Q_zz) {
        y1 = yBase - h2;
        y2 = yBase + h;
      } else {
        y1 = yBase - h; 
        y2 = yBase + h;
      }
      g.drawLine(x, y1, x, y2);
      g.setColor(TwelveLeadStrips.getText());
      g.drawString(QRS[iQ], x - stringWidth(QRS[iQ], g) / 3, y1 - 2);
    }
    g.setStroke(Graph.Solid);
    g.setFont(isMany() ? E.Font10Bold : E.Font14Bold);
    g.setColor(TwelveLeadStrips.getText());
    if (isMany()) {
      int y1 = ecg._windowHeight - stringHeight(g) - 2;
      int y2 = ecg._windowHeight - 6;
      
      int x = ecg._windowWidth * 20 / 100;
      g.drawString(QrsRR, x, y1);
      g.drawString(dQrsRR, x, y2);

      x = ecg._windowWidth * 36 / 100;
      g.drawString(QrsQrs, x, y1);
      g.drawString(dQrsQrs, x, y2);

      x = ecg._windowWidth * 53 / 100;
      g.drawString(QrsPr, x, y1);
      g.drawString(dQrsPr, x, y2);

      x = ecg._windowWidth * 69 / 100;
      g.drawString(QrsQtc, x, y1);
      g.drawString(dQtc, x, y2);
      
    } else {
      int sh = stringHeight(g);
      int x = 4;
      int x1 = stringWidth("MMMM", g) + x;
      // Rows are stacked upward from just above the baseline: QTc lowest, then PR, then QRS, with
      // RR on top.
      int y = yBase - _fontH;
      g.drawString(dQtc, x1, y);
      g.drawString(QrsQtc, x, y);
      y -= sh;
      g.drawString(dQrsPr, x1, y);
      g.drawString(QrsPr, x, y);
      y -= sh;
      g.drawString(dQrsQrs, x1, y);
      g.drawString(QrsQrs, x, y);
      y -= sh;
      g.drawString(dQrsRR, x1, y);
      g.drawString(QrsRR, x, y);
    }
  }


  /**
   * Double clicks and auto mode go to Ecg's handling. Otherwise the press picks the nearest marker
   * and calls mouseDrag to move it to the press point at once.
   */
  @Override void mousePress() {
    if (mouseDbl() || auto()) {
      super.mousePress();
    } else {
      if (wasAuto()) { return; }
      if (_bar.isSt()) { mouseSt(); } else { mouseQrs(); }
      mouseDrag();
    }
  }

  @Override void mouseDrag() {
    if (wasAuto()) { return; }
    if (_bar.isSt()) { dragSt(); } else { dragQrs(); }
  }

  /**
   * Averaged markers are shared by all rows, so the row is always 0 in averaged mode. Otherwise
   * the row whose baseline is nearest the mouse y wins, and a tie goes to the upper row.
   */
  int y2row() {
    int Result = 0;
    if (!_isAvg) {
      int min = 99999;
      for (int iRow = 0; iRow < 3; iRow++) {
        int min1;
        if ( (min1 = Math.abs(baseLine(iRow) - _mouseY)) < min) {
          min = min1;
          Result = iRow;
        }
      }
    }
    return Result;
  }

  /** 
   * Find which line
   */
  void mouseSt() {
    _cals[0] = y2row();
    short[] cal = getCal(_cals[0], _col);
    int mx = _mouseX;
    int min = 99999;
    // The marker nearest the mouse in pixels becomes the drag target in _cals[1]; a tie keeps the
    // earlier marker.
    for (int ia=0; ia < _colorSt.length; ia++) {
      short v = cal[ia + 6];
      int x = _px[S.range(0, _len - 1, Math.abs(v) - _rShift)];
      int min1;
      if ( (min1 = Math.abs(x - mx)) < min) {
        min = min1;
        _cals[1] = ia;
      }
    }
  }

  /** 
   * Can't cross over. Looks for which direction dragging
   */
  void dragSt() {
    int move = _cals[1];
    int row  = _cals[0];
    short[] cal = getCal(row, _col);
    short v = 0;
    final short len = (short)(_len - 1);
    final short prev = cal[move + 6];
    // Scans samples from 0 up to the first one whose shifted pixel is at or past the drag x,
    // stopping at len - 1 if none is.
    while(v < len && _px[S.range(0, _len - 1, v - _rShift)] < _dragX) {
      v++;    
    } 
    switch (move) {
      case S_i :
        if (v + 10 >= cal[S_j+6]) { return; } // outside j
        break;
      case S_j : 
        if (v - 10 <= cal[S_i+6]) { return; } // inside i
        if (v - prev + cal[S_s + 6] >= _len) { return; } // offscreen
        cal[S_s + 6] += v - prev;
        break;
      case S_s : if (v - 10 <= cal[S_j+6]) { return; } // inside j
        break;
    }
    
    /** Set j point & find ST values for all 12 */
    cal[move + 6] = v;
    _r._isDirty = true;   // Prevent any layout
    if (move == S_i || move == S_j || !_stMeasureJ) {
      for (int iCol = 0; iCol < 4 ; iCol++) {
        Lead.t.iLead(iCol);
        for (int iRow = 0, pos = 0; iRow < 3 ; iRow++, pos += _len) {
          int val = 
            (_iBuf[pos + Math.abs(cal[6])] -
             _iBuf[pos + Math.abs(cal[_stMeasureCal])]);
          _r._stValue[Lead.rc2ind(iRow, iCol)] = (short) val;
        }
      }
      Lead.t.iLead(_col);  // Fetch original lead
    }
    setDirty();
  }

  void mouseQrs() {
    _cals[0] = y2row();
    short[] cal = getCal(_cals[0], _col);
    int min = 99999;
    for (int ia=0; ia < QRS.length; ia++) {
      short v = cal[ia + 0];
      int x = _px[S.range(0, _len - 1, Math.abs(v) - _rShift)];
      int min1;
      if ( (min1 = Math.abs(x - _mouseX)) < min) {
        min = min1;
        _cals[1] = ia;
      }
    }
  }

  /** 
   * Can't cross over. Looks for which direction dragging
   */
  void dragQrs() {
    final int cind = _cals[1];
    int row  = _cals[0];
    short[] cal = getCal(row, _col);

    short v = 0;
    final short len = (short)(_len - 1);
    while (v < len && 
           _px[S.range(0, _len - 1, v - _rShift)] < _dragX) {
      v++;
    }    
    // Each QRS marker must stay more than 2 samples from its neighbours' absolute positions. The
    // first and last markers each have only one neighbour to check.
    if (cind != QRS.length - 1 && v + 2 >= Math.abs(cal[cind + 1 + 0])) {
      return;  // to right
    }
    if (cind != 0 && v - 2 <= Math.abs(cal[cind - 1 + 0])) { 
      return;  // to left
    }

    if (_bar.isAvg() && (cind == Q_zz || cind == Q_pr)) {
      _r.setHr(0, false); 
    }
    // Shared markers affect every row, so the whole panel is repainted. A per-lead marker repaints
    // only a band one baseLine(1) tall, centred on its row and clamped at the top edge.
    if (_isAvg || isRef()) {
      cal[cind + 0] = v;
      _r._isDirty = true;
      setDirty();
    } else {
      cal[cind + 0] = v;
      _r._isDirty = true;
      int h = baseLine(1); // rough guess
      int base = baseLine(row);
      setDirty(0, Math.max(0, base - h/2), _windowWidth, h);
    }
  }

  /** 
   * Draws the three channels of the selected column
   */
  @Override  void draw() { 
    _graphics.clearRect(0, 0, _windowWidth, _windowHeight);
    _len = Lead.t._numSamp;
    _grid = TwelveLeadStrips.getGrid();
    _col = _bar.getCol();

    // Maps sample ia to pixel (width * ia + len/2) / len, rounding to the nearest pixel. With
    // width 1000 and 2500 samples, sample 3 gives (3000 + 1250) / 2500 = 1.
    for (int ia=0; ia < _len; ia++) {
      _px[ia] = (_windowWidth * ia + _len/2) / _len;
    }
    drawGrid();
    // The reference is drawn first so the current traces paint over it.
    drawRef(_graphics);
    Lead.t.iLead(_col);

    _graphics.setColor(_r.isSkip() ? TwelveLeadStrips.getExcl() : Morph.Norm.color());
    // Set before the traces and markers, which both read _rShift.
    setRshift();
    for (int iChan=0; iChan < 3 ; iChan++) {
      short[] cal = getCal( iChan, _col);
      int yBase = baseLine(iChan);
      int iPos = iChan*Lead.t.dispSamps();
      int iso = _paced[iPos + Math.abs(cal[6])] == 0 ? 
        _iBuf[iPos + Math.abs(cal[6])] >> (_shift + 1) : 0; 
      for (int ia=0; ia < _len; ia++, iPos++) {
        int y = _iBuf[iPos];
        // Paced samples are drawn as a spike to one sixteenth of the height above the baseline,
        // clamped at 0. Other samples are scaled down by 2^(_shift+1), so _shift 1 divides by 4.
        y = _paced[ia] != 0 ? Math.max(0, yBase - _windowHeight / 16) : 
          yBase + (y >> (_shift + 1));
        _py[ia] = y - iso;
      }
      autoShift(this, iChan, _col);
      _graphics.drawPolyline(_px, _py, _len);
    }
  }

  /** 
   * _rShift  == 0 : unchanged
   */
  void setRshift() {
    // Without auto mode or a reference there is no alignment. Otherwise averaged marker 2 is
    // aligned to the reference's marker 2, or to half the sample rate. With rate 500 and marker 2
    // at 400, _rShift is 400 - 250 = 150, so sample 400 is drawn at sample 250's x.
    if (!isAutoRef()) {
      _rShift = 0; 
    } else {
      _rShift = 
        Math.abs(_r._avg[2]) - (isRef() ? _refShift : Lead.t.sampRate() / 2);
    }
  }

  void autoShift(Ecg ecg, int row, int col) {
    if (!isAutoRef()) { return ; }

    // A positive shift moves the plotted points left and repeats the last moved point into the
    // tail; a negative shift moves them right and repeats the first one into the head. With
    // _rShift 3 and 10 points, py[3..9] go to py[0..6], and py[7..9] copy py[6].
    int ashift = Math.abs(_rShift);
    int len = Math.max(1, ecg._len - ashift);
                       
    int[] py = ecg._py;
    if (_rShift < 0) {
      System.arraycopy(py, 0, py, ashift, len);
      Arrays.fill(py, 0, ashift, py[ashift]);
    } else if (_rShift > 0) {
      System.arraycopy(py, ashift, py, 0, len);
      Arrays.fill(py, len, len + ashift, py[len - 1]);
    }
  }

  /** 
   * Only the reference beat is displayed.
   * It is drawn before, and so behind, the actual tracings
   */
  void drawRef(Graphics g) {
    if (!isRef()) { return; }
    // The label moves right on small windows or small screens, except in the many layout.
    final int x = 
      !_isMany && (_windowHeight <= 600 || S.h() < 1000)? 
      _windowWidth/6 : 4;
    g.setFont(_isMany ? E.Font12 : E.Font14Bold);
    g.setColor(TwelveLeadStrips.getRef());
    g.drawString(Off.toStrRel(_ref.toOff(), 15), x, stringHeight(g));

    if (_isMany) { return; }
    int[] iBuf = _refBuf[_col];
    for (int iChan = 0; iChan < 3; iChan++) {
      int yBase = baseLine(iChan);
      // Only the span from 0.1 s before marker 0 to 0.1 s after marker 4 is drawn, clamped to the
      // visible samples. With rate 500 and markers at 100 and 300, that is samples 50 to 350.
      int beg = Math.max(0, Math.abs(_refCal[0]) - (Lead.t.sampRate() / 10));
      int len = Math.min(_len, Math.abs(_refCal[4]) + (Lead.t.sampRate() / 10));

      int iPos = iChan*Lead.t.dispSamps() + beg;
      int iso = _refPaced[iPos + Math.abs(_refCal[6]) - beg] == 0 ? 
        iBuf[iPos + Math.abs(_refCal[6]) - beg] >> (_shift + 1) : 0; 
      for (int ia=beg; ia < _len; ia++, iPos++) {
        int y = iBuf[iPos];
        y = _refPaced[ia] != 0 ? Math.max(0, yBase - _windowHeight / 4) :
          yBase + (y >> (_shift + 1));
        _py[ia] = y - iso;
      }
      DC.drawPolyDrag(g, _px, _py, beg, len - beg);
    }
  }

  void setRef() {
    // Toggles the reference. Clearing it re-enables the actual-beat choice and drops the alignment
    // shift. Setting it forces averaged mode, since reference mode reads the _avg markers, and
    // snapshots the record's markers, ST values, paced flags and all four column buffers.
    if (isRef()) { _bar.actualEnable(true); _ref = null; _rShift = _refShift = 0; } 
    else {
      if (!_isAvg) { _bar.setAvg(); }
      _bar.actualEnable(false);
      _ref = _r;
      setRef(_ref);
      // The buffers are allocated once and reused until clrRef drops them.
      if (_refBuf == null) {
        _refBuf = new int[4][_iBuf.length];            
        _refPaced = new byte[_paced.length];
      }
      System.arraycopy(_paced, 0, _refPaced, 0, _paced.length);
      for (int ia=0; ia < _refBuf.length; ia++) {
        // Each iLead call loads one column into _iBuf before it is copied. The last column stays
        // loaded, and setOld forces a redraw whose draw reloads the shown column.
        Lead.t.iLead(ia);
        System.arraycopy(_iBuf, 0, _refBuf[ia], 0, _iBuf.length);
      }
    }
    setOld();
  }

  /** 
   * If ref beat present, set it again to remeasure
   */
  void measChanged() {
    // Refreshes the reference ST values, which are copies, from the reference record.
    if (isRef()) { setRef(_ref); }
  }

  void setRef(Lead.LeadRecord r) {
    // _refCal is the record's own _avg array, not a copy, so later marker edits on that record
    // show in the reference. _refShift is its marker 2 position, which setRshift aligns to.
    _refCal = r._avg; 
    _refShift = Math.abs(_refCal[2]);
    for (int row = 0; row < _refSt.length; row++) {
      for (int col = 0; col < _refSt[0].length; col++) {
        _refSt[row][col] = r._stValue[Lead.rc2ind(row,col)];
      }
    }
  }
}
