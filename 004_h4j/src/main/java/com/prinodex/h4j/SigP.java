/*
 * Draws a histogram pane of beat counts in two modes and lets the user select and relabel beats
 * from it. In RR mode each index of SigT._rr is drawn as a vertical line, using a piecewise-linear
 * x axis and a log-scaled count axis. In 24-hour mode the rows of SigT.s() are counted per fixed
 * time interval and drawn as bars, which are kept in _r24. paintImpl picks the y scale, redraws
 * the base image through draw only when it is old, then overlays the cursor and any drag range on
 * _g0. Shift keys and the mouse set the cursor or drag point, and relabelDrag relabels the beats
 * between them.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.H;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public
class      SigP        extends Graph
{
  /**
   * Xpct holds the percent of plot width given to each 90-index block of the RR axis; the trailing
   * 0 lets xPos read Xpct[div] for the final index. Each Y table lists the label counts, and its
   * last value becomes the top of the log scale.
   */
  final static int[] Xpct      = {30,  30,  20,  10,  10, 0},
                     Yaxis     = { 0,  10, 100, 1000},
                     YaxisTiny = { 0,  3,   10},
                     Yaxis24   = { 0,  10, 100};
  /**
   * Companion pane that holds the current row and the many-selection state; paintImpl and key
   * delegate to it.
   */
  SxgP               _pane1;

  /**
   * Beat records; sync uses them to snap the cursor offset onto a beat.
   */
  final private Beat.BeatRecord[] _beats = Beat.beatInstance.big();
  final private SigB _bar;
  final private String _format = Symbol.ensureSymbol("Bar.Sig.Format").getText(),
                       _xText24 = Symbol.ensureSymbol("Bar.Sig.Xaxis.24").getText(),
                       _xTextRR = Symbol.ensureSymbol("Bar.Sig.Xaxis.RR").getText(),
                       _yText = Symbol.ensureSymbol("Bar.Sig.Yaxis").getText();
  /**
   * Layout in pixels: _x.._xE is the plot width and _yE.._y the plot height (top to bottom), with
   * _xW and _yW their inclusive sizes; _intr is the 24-hour bin length, read once when the pane is
   * built.
   */
  private int _x, _y, _xE, _yE, _xW, _yW,
              _intr = Off.mins(Sig.intr()),
                          _maxFreq,       // highest on log scale
                              _logMaxFreq,    // log10 of _maxFreq
              _count1y;
  private int[]               _yaxis;         // label values
  /**
   * Set by key and mouse input so the next paint pushes SigT._sortInd into _pane1 even when the
   * base image was not redrawn.
   */
  private boolean           _oldPane1;

  /**
   * Converts the second column of a sorted row to milliseconds.
   */
  private int ind2ms(int ind)   {return(E.off2ms(SigT.s()[ind][1]));}
  private int ind2ms()          {return(ind2ms(SigT._sortInd));}

  boolean more()     {return(_pane1.more());}    // parent.more()
  boolean busy()     {return(_pane1.busy());}    // parent.busy()
  boolean intrWide() {return(Sig.intr()   >= 30);} // draw inside 24 intervals

  /**
   * One non-empty 24-hour bin: its count, its begin and end as offsets in the same frame as
   * SigT.s() rows, its bar top _y0, and _y, the top of its count text.
   */
  class R24 {
    final int _cnt, _beg, _end, _y0, _y;

    R24(int cnt, int beg, int end, int y0, int y)
      {_cnt = cnt; _beg = beg; _end = end; _y0 = y0; _y = y;}
  }
  private DrawTime  _dt;
  private R24[] _r24;

  SigP(Mdi parent, SigB bar)
    {super(parent); _bar = bar; _bar.setPane(this);
    sync();
  } // SigP()

  /**
   * Shift routes to cursor movement on this pane; otherwise keys go to _pane1 in single or many
   * mode.
   */
  void key(int code, int modifiers)
  {if ((modifiers&InputEvent.SHIFT_MASK) != 0) {
    keyShift(code, modifiers); return;
  } if (expand())
    _pane1.key(code, modifiers)
  ;else
    _pane1.manyKey(code, modifiers)
  ;}

  void keyShift(int code, int modifiers)
  {int cur = isDrag() ? getClose(_dragX, false) : SigT._rrInd, val = - 1;

    switch (code) {
      case KeyEvent.VK_HOME:  val = getClose(_x,  false);         break;
      case KeyEvent.VK_END:   val = getClose(_xE, false);         break;
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_LEFT:
        int incr = (code==KeyEvent.VK_LEFT) ? - 1 : 1;
        // Skips empty bins, so Left/Right move only between bins that have a line drawn.
        for (int ia = cur + incr; ia > - 1 && ia < SigT._rr.length; ia += incr)
          if (SigT._rr[ia] > 0) {
            val = ia; break;
          }
        ;
    }

    // Moving the drag x turns the move into a drag overlay on the next paint.
    if (val!= - 1) {_dragX = xPos(val); _oldPane1 = true; setDirty();}
  } // keyShift

  void mousePress()
    {getClose(_mouseX, true); _oldPane1 = true; setDirty();}

  void mouseDrag()
  {if (Patient.patientSingleton.isLock()) return;

    if (!Sig.is24())
      _dragX = S.range(xPos(1), xPos(SigT._rr.length - 1), _dragX)
    ; setDirty();
  } // mouseDrag()

  void sync()
  {Off._cur.set(_beats[Beat.beatInstance.beat(Off._cur)]._off);

    if (!SigT._cur.setInd(Off._cur._v, true))
      SigT._cur.setHome()
    ;
  } // sync()

  void paintImpl(Graphics2D g)
  {_yaxis = SigT._cur.isTiny() ? YaxisTiny :
      Sig.is24() && !SigT._cur.isLargeCounts() ? Yaxis24 : Yaxis
  ;_maxFreq = _yaxis[_yaxis.length - 1];
    _logMaxFreq = (int)S.log10(_maxFreq);

  if (SigT.empty())
    {
      // With no data, only a message is shown, many-selection is disabled and _pane1 is marked
      // old.
      clearAll(); setColor(Sig.text()); setFnt(E.Font50Bold);
      drawString(Symbol.Bar_Sig_Empty.getText(), 100, _windowHeight/2);
      drawImage();
      if (!Patient.patientSingleton.isLock()) Bar.rel().manyEnable(false);
      _pane1.setOld();

      return;
    }

    if (!Patient.patientSingleton.isLock() && !_pane1.isMany()) Bar.rel().manyEnable(true);
    // The base image is rebuilt only when stale; the cursor and drag overlays are redrawn on every
    // paint.
    if (old()) draw();
    drawImage(); drawCal();

    // In many mode with nothing selected, many actions stay enabled only while a drag range
    // exists.
    if (!Patient.patientSingleton.isLock() && _pane1.isMany() && _pane1.manySelCnt() == 0)
      Bar.rel().manyEnable(isDrag())
    ;if (isDrag()) drawDrag();
    else if (old() || _oldPane1) {
      _oldPane1 = false; _pane1._cur = SigT._sortInd; _pane1.setOld();
    } _bar.update();
  } // paintImpl()

  void draw()
    {clearAll(); drawAxisText(); drawPlot();}

  void drawAxisText()
  {String xText = Sig.is24() ? _xText24 : _xTextRR;
    // Layout depends on font metrics: the right margin fits "0000" in FontRR and the left margin
    // fits "MMMM" in the side font; the bottom keeps 2.5 and the top 1.5 text heights.
    setFnt(E.FontRR);
    _xE = _windowWidth - stringWidth("0000");     // end x position
    setColor(Sig.text()); setFnt(E.FontSideMed);  // label, line
    _x = stringWidth("MMMM");                   // start x position
    _y = _windowHeight - stringHeight()*100/40;   // 2.5 stringHeights
    _yE = stringHeight()*3/2;                     // 1.5 stringHeights

    _xW = _xE - _x + 1;   // pixels
    _yW = _y  - _yE + 1;  // pixels
    // log10(1) is 0, so a count of 1 would sit on the baseline; placing it halfway between the
    // baseline and count 2 keeps it visible. This must follow _y and _yW, which count2y reads.
    _count1y = (_y + count2y(2))/2;   // y position of 1
    drawVert(_yText, S.labelWidth(1.5), _y - center(_yText, _yW));

    drawString(xText, center(xText, _xW, _x), _windowHeight - stringHeight()/4);
    
    setColor(Sig.axis());    // graph rectangle axes
    drawLine(_x, _y, _x, _yE); // y axis

    setColor(Sig.text()); setFnt(E.FontRR);
    for (int ia = 0; ia < _yaxis.length; ia++) {
      int val = _yaxis[ia], y = count2y(val);
      String buf = S.ltoa(val, 5);
      drawString(buf, _x - stringWidth(buf) - 5, y + stringWidth("M")/2);
      drawLine(_x - 3, y, _x - 1, y);
    } // for ia

    if (Sig.is24()) drawAxis24(); else drawAxisRR();
  } // drawAxisText()

  void drawAxisRR()
  { setColor(Sig.axis());
    drawLine(_x, _y, _xE, _y);
    setColor(Sig.text()); int incr = 0; // percent of _xW

    for (int ia = 0; ia < Xpct.length; ia++) {
      int x = _x + incr*_xW/100;

      String buf = S.ltoa(ia*1000);
      drawString(buf, x - stringWidth(buf)/2, _y + stringHeight());
      drawLine(x, _y + 3, x, _y + 1);
      incr += Xpct[ia];
    } // for ia
  } // drawAxisRR()

  private int getClose(int x, boolean set)
  {    if (Sig.is24()) return(getClose24(x, set));
  int  Result = 0, prev = -1;

    for (int ind = 0; ind < SigT._rr.length; ind++)
      if (SigT._rr[ind] > 0)
      {int x1 = xPos(ind); Result = ind;

        // Takes the first non-empty bin at or right of x, or the previous non-empty bin if that
        // one is closer. If no bin reaches x, the last non-empty bin wins; with no data the result
        // is 0.
        if (x1 >= x) {if (prev >  - 1 && x - xPos(prev) < x1 - x) Result = prev; break;}
        prev = ind;
      }
    ; if (set) {SigT._cur.setRR(SigT._rrInd = Result);}

    return(Result);
  } // getClose()

  // x pixel position of an rr index; index is clamped to 1 .. length - 1
  int xPos(int index)
  {    index = S.range(1, SigT._rr.length - 1, index);
  int  div = index/(int)90; index %= 90;
  int  Result = 0;

    for (int iCnt = 0; iCnt < div; iCnt++)
      Result += Xpct[iCnt];
    ; Result = Result*_xW/100 + _x + index*Xpct[div]*_xW/9000;

    return Result;
  } // xPos()

  void drawPlot()
  {setColor(Sig.plot());

    if (Sig.is24()) draw24(); else
      for (int ia = 0; ia < SigT._rr.length; ia++) drawPlot(ia, _graphics);
    ;
  } // drawPlot()

  void drawPlot(int hiPos, Graphics g)
  {int val = SigT._rr[hiPos];

  // Empty bins draw nothing.
  if (val < 1) return;

  int  x = xPos(hiPos);
       g.drawLine(x, _y - 1, x, count2y(val));
  } // drawPlot

  int count2y(int val)
  {if (val < 2) return(val == 1 ? _count1y : _y);

  double logFreq = S.log10(Math.min(val, _maxFreq));
         int Result = _y - (int)(logFreq*_yW/_logMaxFreq + 0.5);

    return(Result);
  } // count2y()

  void drawDrag()
  {if (Sig.is24()) {drawDrag24(); return;}

    // The drag covers every bin between the drag point and the current index. The label shows
    // ind*1000/90 ms rounded, so index 45 shows 500, unless the drag sits on the current bin,
    // where the exact time is used.
    int ind = getClose(_dragX, false), beg = Math.min(ind,SigT._rrInd),
        end = Math.max(ind, SigT._rrInd), count = SigT._rr[ind],
        ms = (ind*1000 + 45)/90;

    if (ind == SigT._rrInd) ms = ind2ms();

    _g0.setColor(Patient.patientSingleton.cDrag());
    for (; beg <= end; beg++) drawPlot(beg, _g0);

    drawCalText(xPos(ind), ms, count, true);
  } // drawDrag()

  void drawCal()
  {if (Sig.is24()) {drawCal24(); return;}

    int x = xPos(SigT._rrInd);

    _g0.setColor(Patient.patientSingleton.cBox());
    // The cursor line starts above the plot top and ends at the top of the current bin's line.
    _g0.drawLine(x, _yE - 10, x, count2y(SigT._rr[SigT._rrInd]));
    drawCalText(x, ind2ms(), SigT.indCount(), false);
  } // drawCal

  void drawCalText(int x, int ms, int count, boolean drag)
  {if (Sig.is24()) return;

    String buf = Format.sprintf(_format, new Parameters().add(ms).add(count));

    _g0.setFont(E.FontRR);
    int w = stringWidth(buf, _g0);
    // Centers the label on x but keeps it at least 5 px inside the window; a drag label is raised
    // 2/3 of a line so it does not cover the cursor label.
    x = S.range(5, _windowWidth - w - 5, x - w/2);
    int y = _yE - stringHeight(_g0)*85/100;

    if (drag) y -= stringHeight(_g0)*2/3;
    _g0.setColor(Sig.text()); _g0.drawString(buf, x, y);
  } // drawCalText

  // returns 0 if anything was relabeled, else 1
  int relabelDrag()
  {Rel rel = Bar.rel(); int ind = getClose(_dragX, false),
        beg = Math.min(ind, SigT._rrInd),
        end = Math.max(ind, SigT._rrInd);

    int[][] ss = SigT.s();
    int   s123 = rel.rel123(), Result = 1; // annot/c123 suffix
    Undo undo = rel.getUndo(); Morph morph = (undo)._morph;

    boolean is24 = Sig.is24();

    if (is24) {
      beg = Math.min(Off._cur._v, _dt.x2off(_dragX));
      end = Math.max(Off._cur._v, _dt.x2off(_dragX));
    }
    // The early break assumes rows ascend by the compared value, with Integer.MAX_VALUE as an end
    // sentinel.
    for (int ia = 0; ia < ss.length; ia++) {
      int[] s = ss[ia];
      int off = s[0], rrInd = SigT.rr2ind(s[1]);
      int val = is24 ? off : rrInd;
      
      if (val > end || s[1] == Integer.MAX_VALUE) {
        break;
      } else if (val >= beg) {
        int recNo = Beat.beatInstance.beat(off), numBeats = 1;
        if (s123 > -1) {_pane1.rel123(s123, Beat.beatInstance.r(), morph); Result = 0;}
        else {
          // The beat count comes from a third column if present; otherwise pair labels relabel two
          // beats and all other labels relabel one.
          if (s.length == 3)            numBeats = s[2];
          else if (S.inInt(SigT._cur._label, H.Pairs) > -1) numBeats = 2;
          if (Beat.beatInstance.relabel(recNo, morph, numBeats) == 0) Result = 0;
        }

        // Once Result is 0 it stays 0, so every later row in range is also passed to SigT.relabel.
        if (Result == 0) SigT.relabel(false, rrInd);
      }
    } // for ia

    if (Result == 0) {undo._wasDrag = true; SigT.relabelDone(false); dragOff();
      // After a relabel the drag is dropped and the cursor resets to the bin nearest the left
      // edge.
      if (getClose(0, true) == 0) Sig.t.type1(); setOld();
    }

    if (Result == 0) Rel.setDirty();

    return(Result);
  } // relabelDrag()

  void drawAxis24()
    {_dt = new DrawTime(_windowWidth, _graphics, E.FontRR, Sig.axis(), Sig.text(),
      0, Math.max(Patient.patientSingleton.tot()._v, Off.hours(24)), _x, _xE, _y,
      false, false
    );}

  void draw24()
  { int cnt = 0, prev,
      end, cur = 0,
      s[][] = SigT.s(); // -1 if not valid

    int   off = 0, beg = Patient.patientSingleton.beg()._v;
    List<R24> list = new ArrayList<R24>();

    while (cur < s.length && (off = s[cur][0]) + beg < _dt._beg) cur++;

    end = _dt._beg + _intr; prev = _dt._beg; end = S.divMult(end, _intr);

    loop: while (cur < s.length) {
      // Once a row reaches the bin end, the bin is emitted and the next one starts; bins past
      // _dt._relEnd stop the scan. Rows with offset -1 are passed without being counted.
      if (off + beg >= end)  {
        if (end > _dt._relEnd) {cur = s.length; break;}
        draw24(cnt, prev, end, list); prev = end;
        end += _intr; cnt = 0;
      } else {
        if (s[cur][0] > - 1) cnt++;
        cur++; if (cur < s.length && (off = s[cur][0]) != Integer.MAX_VALUE) continue loop;
        break;
      }
    } draw24(cnt, prev, end, list); _r24 = list.toArray(new R24[list.size()]);
  } // draw24()

  void draw24(int cnt, int relBeg, int relEnd, List<R24> list)
  {int xB = _dt.rel2x(relBeg), xE = _dt.rel2x(relEnd),
       y = count2y(cnt); String buf = "" + cnt;

    // Empty bins are neither drawn nor recorded.
    if (cnt < 1) return;
    setColor(Sig.plot());

    // Wide bins get a 2 px gap and a count over the bar, switching to a smaller font when the text
    // is wider than the bar.
    if (intrWide()) {    // draw inside bar; text
      _graphics.fill3DRect(xB + 2, y, Math.max(2, xE - xB - 3), _y - y, true);
      setColor(Sig.text()); setFnt(E.FontRR); int wb;

      if ((wb = stringWidth(buf)) > xE - xB - 2) {
        setFnt(E.FontSmall);
        wb = stringWidth(buf);
      } // draw text
      drawString(buf, Math.max(xB, (xB + xE - wb + 1)/2), y - 2);
    } else {_graphics.fill3DRect(xB + 1, y, Math.max(2, xE - xB - 1), _y - y, true);}

    if (list != null) { // initial
      int beg = Patient.patientSingleton.beg()._v;
      list.add(new R24(cnt, relBeg - beg, relEnd - beg, y, y - stringHeight()));
    }
  } // draw24()

  void drawCal24()
  { int off = Off._cur._v, x = _dt.off2x(off),
        yE = _yE - 2, y = 0, wx;

    // wx is half the pixel width of 15 minutes and sets the arrow half-width.
    wx = (_dt.rel2x(_dt._beg + Off.mins(15)) - _dt.rel2x(_dt._beg))/2;

    for (int ia = 0; ia < _r24.length; ia++)
      if (off >= _r24[ia]._beg &&
          off < _r24[ia]._end) {y = _r24[ia]._y; break;}
    ;
    _g0.setFont(E.Font12);
    // When the cursor bin is missing (y = 0) or nearly full height, the marker runs from one text
    // line down to just below the plot top.
    if (y - _yE < 5) {yE = stringHeight(_g0); y = _yE - 1;}

    _g0.setColor(Patient.patientSingleton.cBox());
    _g0.fill3DRect(x - 1, yE, 3, y - yE + 1, true);

    // An arrow is drawn only if there is more than 5 percent of height above the bar to fit it.
    if (y > _yE + yPct(5)) {
      int yx = Math.max(_yE, y - yPct(5));
      Polygon poly = new Polygon(
        new int[]{x - wx, x, x + wx}, new int[]{yx, y, yx}, 3
      ); _g0.fill(poly);
    }

    // Narrow bins carry no count text, so the cursor's bin count is printed at the top instead.
    int cnt; if (!intrWide() && (cnt = off2cnt24(off)) > 0) { // draw count
      String cnts = "" + cnt;
      _g0.setColor(Sig.text());
      _g0.drawString(cnts, x - stringWidth(cnts, _g0)/2, stringHeight(_g0)*9/10);
    }
  } // drawCal24()

  private int off2cnt24(int off)
  {int Result = 0;

    for (int ia = 0; ia < _r24.length; ia++) {R24 r = _r24[ia];

      // Returns 0 for offsets outside every recorded bin, which includes empty bins.
      if (off >= r._beg && off <= r._end) {
        Result = r._cnt; break;
      }
    }

    return(Result);
  } // off2cnt24()

  private int getClose24(int x, boolean set)
  {int[][] s   = SigT.s();
    int off    = _dt.x2off(x), o1,
        Result = x, cur = 0;

    // With no valid rows, x2off cannot be used and x is returned unchanged.
    if (s[0][0] == Integer.MAX_VALUE) return(x); // not valid; x2off can't be used

    while (cur < s.length) {if (s[cur][0] < off) {cur++;  continue;}

      // If the scan reaches the end sentinel, it backs up to the last valid row and uses that
      // row's offset for the comparison.
      if ((o1 = s[cur][0]) == Integer.MAX_VALUE) // find low valid
        for (cur--; cur > 0; cur--)
          if (s[cur][0] > - 1) {o1 = off = s[cur][0]; break;}
        ;
      // Chooses the previous valid row when it is nearer to the target offset.
      ; if (cur > 0 && off - s[cur - 1][0] < o1 - off && s[cur - 1][0] > - 1) cur--;

    if ((off = s[cur][0]) > - 1 && off != Integer.MAX_VALUE)
    {Result = _dt.off2x(off);

      if (set) {
        // Selecting moves _pane1 to the row, compressing first if _pane1 was relabeled; if every
        // row lies before the target, x is returned unchanged.
        if (_pane1._wasRel) _pane1.compress(off);
        else _pane1._cur = cur;
        _pane1.testOff(off);
      }
    } break;
  } return(Result
  );} // getClose24()

  private void drawDrag24()
  {int off0 = Math.min(Off._cur._v, _dt.x2off(_dragX)),
       off1 = Math.max(Off._cur._v, _dt.x2off(_dragX)),
         r0 = _r24.length - 1, r1 = _r24.length - 1;

    // r0 and r1 become the bins whose next bin starts after each end of the range; they default to
    // the last bin.
    for (int ia = 0; ia < _r24.length - 1; ia++) {
      int beg = _r24[ia + 1]._beg;

      if (r0 == _r24.length - 1 && beg > off0) r0 = ia;
      if (r1 == _r24.length - 1 && beg > off1) r1 = ia;
    }

    _g0.setColor(Patient.patientSingleton.cDrag());
    for (int ia = r0; ia <= r1; ia++) {R24 r24 = _r24[ia];
      int beg = r24._beg, end = r24._end, xB = _dt.off2x(beg),
          xE = _dt.off2x(end), y = r24._y0;

      // The first and last bins are clipped to the drag range; the inner bins are filled whole.
      if (off0 >= beg && off0 <= end) xB = _dt.off2x(off0);
      if (off1 >= beg && off1 <= end) xE = _dt.off2x(off1);

      _g0.fill3DRect(xB, y, xE - xB + 1, _y - y, true);
    }
  } // drawDrag24()
} // class SigP
