/*
 * Draws trend charts of twelve-lead records over a time window and lets the user move a cursor
 * through them. In one mode (`_bar.isBM()`) it plots heart rate on an upper grid and QTc, PR, QRS
 * and QTD on a lower grid. Otherwise it shows a grid of per-lead ST plots, three rows by four
 * columns, or one column when `Lead.t.from3()`. `paintImpl` recomputes the window whenever
 * `_bufCur` is negative, redraws the static picture through `draw()` when `old()` holds, and then
 * overlays the cursor line and its values. Keys, mouse and `scroll` move the shared `Off._cur` and
 * `_bufCur`, calling `setDirty` for a cursor-only repaint or `setOld` for a full rebuild; `_dt`,
 * set in `drawTime`, maps offsets to pixels for every plot.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

 public class TwelveLeadTrendsPanel extends Graph  {
    /**
     * Heart-rate grid: 8 labels from 0 in steps of 50 (0 to 350), placed from 12% of the height
     * over 23% of it. Interval grid: 15 labels from 0 in steps of .05 (0 to 0.70), from 38% over
     * 60%.
     */
    final  Grid[] _gr = {new Grid(8, 0, 50, 12, 23, "%3d" ),
                         new Grid(15, 0, .05, 38, 60, "%4.2f")};
 
    final  TwelveLeadTrendsBar _bar;
    /**
     * `BufMax` caps how many positions `_x` can hold; `_timeUnit` is the offset span of one
     * record.
     */
    final  int BufMax = Lead.t.recordCount(), _timeUnit = Lead.t._timeUnit;
    /**
     * `_xy[row][col]` holds a cell's left x, top y and bottom y, filled in `paintResize`.
     */
    final  int _nr, _nc, _xy[][][];
    private Lead.LeadRecord _r;
    /**
     * `_x` maps a window index to a pixel x; `_bufCur` is the cursor index, and -1 forces the
     * window to be recomputed on the next paint; `_bufCnt` is the number of indices in the window.
     */
    private int _x[] = new int [BufMax], _hours, _mins,
                _begX, _h0, _w0,
                _bufMax, _bufCur, _bufCnt, _vertYb, _vertYe;
    private Off _end;
    private DrawTime _dt;
    private QTCTypes qtc;

    /**
     * Converts minutes to an offset, then to an index by dividing by `_timeUnit`, then looks up
     * its x.
     */
    int mins2x(int mins) { return xPos(Off.mins(mins)/_timeUnit); }
    /**
     * Top label value, e.g. 0 + 50 * (8 - 1) = 350 for the HR grid and 0.70 for the interval grid.
     */
    double maxY(Grid gr) { return gr._y0Val + gr._y0Incr * (gr._yVals - 1); }
    /**
     * Pixel y of a grid's bottom edge, e.g. (38 + 60) / 100 of `_h0` for the interval grid.
     */
    int y0Pos(Grid gr) { return _h0 * (gr._yPos + gr._yHt)/100;};
    Off end() { return _end; }

    @Override
    void setOld()    { _bufCur = -1; super.setOld();}

    /**
     * Registers with the bar before anything else. It picks a 3 by 1 or 3 by 4 cell layout, then
     * `sync` snaps the cursor to a record and marks the panel old.
     */
    TwelveLeadTrendsPanel(Mdi parent, TwelveLeadTrendsBar bar) {
      super(parent);
      _bar = bar;
      _bar.setPane(this);
      _r = Lead.t._cur;
      _bufCur = -1;
      _nr = 3;
      _nc = Lead.t.from3() ? 1 : 4;
      _xy = new int[_nr][_nc][3];
      qtc = Patient.patientSingleton.getQTC();
      sync();
    }

    /**
     * A negative `pos` means the cursor index. The result is capped at `_bufCnt` and then at the
     * array bounds; e.g. pos -1 with `_bufCur` 5 gives `_x[5]`.
     */
    int xPos(int pos) { pos = Math.min(( pos < 0 ? _bufCur : pos ), _bufCnt); 
                        pos = S.range(0, _x.length-1, pos); return _x[ pos ]; }
    @Override
    void paintResize() {
      // The whole window is one plot area, with a six-label-wide margin for axis text.
      if (_bar.isBM()) { _begX = S.labelWidth(6.00);
                           _h0 = _windowHeight;
                           // Kept at least 1 so the width stays positive on a very narrow window.
                           _w0 = Math.max(1, _windowWidth - _begX - S.labelWidth(1.0));
                           _vertYb = yPct(_gr[0]._yPos );
                           _vertYe = yPct(_gr[1]._yPos + _gr[1]._yHt); }
      else                 { _begX = S.labelWidth(4.25);
                           _w0 = mW() - _begX - S.labelWidth(.5);
                           _vertYb = S.hl(3);
                           for (int iRow = 0; iRow < _nr; ++iRow) {
                              for (int iCol = 0; iCol < _nc; ++iCol) {
                                 int xyt[] = mXYtop(iRow, iCol),
                                 xyb[] = mXYbot(iRow, iCol);
                                 _xy[iRow][iCol][0] = xyt[0];
                                 _xy[iRow][iCol][1] = xyt[1];
                                 _xy[iRow][iCol][2] = xyb[1]; }}}
      // Spreads the shown indices evenly; e.g. `_begX` 100, `_w0` 600, `_bufMax` 60 puts index 30
      // at x 400.
      for (int ia = 0 ; ia < _bufMax ; ++ia) _x[ia] = _begX + (ia * _w0) / _bufMax;
      for (int ia = _bufMax ; ia < BufMax ; ++ia) _x[ia] = _begX + _w0;  // Positions beyond the shown range sit at the right edge
    }

    @Override
    void paintInit() {
      _r = Lead.t._cur;
      _hours = _bar.getHours();
      _mins = 60 * _hours;
      // Window length in indices, capped by capacity; a 2-hour window is `Off.mins(120) /
      // _timeUnit`.
      _bufMax = Math.min(BufMax, Off.mins(_mins)/_timeUnit);
    }

    @Override
    void key(int code, int modifiers) {
      boolean ctrl = (modifiers & KeyEvent.CTRL_MASK) != 0;
      // `cur` detects a cursor move, and `off` is the candidate new window start.
      int cur = _bufCur, off = _beg._v;
      switch (code) {
      case KeyEvent.VK_PAGE_DOWN:
      // Page keys shift the window by one full window length.
      case KeyEvent.VK_PAGE_UP  : off += Off.mins(_mins) * (code == KeyEvent.VK_PAGE_DOWN ? 1 : -1); break;
      case KeyEvent.VK_END      :
      // With Ctrl, Home and End jump the window to the start or to the total length. Without Ctrl,
      // they move the cursor to the first or last index inside the window.
      case KeyEvent.VK_HOME     : if (ctrl) {
                                    off = code == KeyEvent.VK_HOME ? 0 : Patient.patientSingleton.tot()._v; }
                                  else {
                                     _bufCur = code == KeyEvent.VK_HOME ? 0 : ( _bufCnt - 1); }
                                  break;
      case KeyEvent.VK_LEFT     :
      case KeyEvent.VK_RIGHT    : _bufCur = code == KeyEvent.VK_RIGHT ? Math.min(_bufCur + 1, _bufCnt - 1)
                                                                      : Math.max(_bufCur - 1, 0);
                                  break;
      // Any other key is ignored, so nothing is clamped or repainted.
      default : return; }
      // Keeps the candidate start within 0 and the patient's total offset.
      off = S.range(0, Patient.patientSingleton.tot()._v, off);
      off = S.divMult(off, Off.mins(1));
      // A cursor move wins over a window change. Arrows step `Off._cur` by one time unit, kept
      // within `_beg` and `_end`; Home and End place it at the index. Only the overlay is
      // repainted.
      if (cur != _bufCur) {
        if   (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_LEFT) {
          Off._cur.set(Off._cur._v + _timeUnit * (code == KeyEvent.VK_RIGHT ? 1 : -1));
          Off._cur.min(_end);
          Off._cur.max(_beg); }
        else { Off._cur.set(_beg._v + _bufCur * _timeUnit);   }
        setDirty(); }
      else if (off < _beg._v || off > _end._v) {
          _beg._v = off;
          Off._cur.set(off);
          setOld(); }
    }

    @Override
    void sync() {
      // Snaps the cursor to the record `find` returns, then forces a full rebuild.
      _r = Lead.t.find(Off._cur._v, false);
      Off._cur.set(_r.toOff());
      setOld(); }

    @Override
    public void paintImpl(Graphics2D _graphics) {
      if (_bufCur < 0) {
        // The window starts at most 30 minutes before the total, on an hour boundary. `_end` is
        // one unit short of a full window and capped at the total, so `_bufCnt` for a full 2-hour
        // window is 120 minutes over `_timeUnit`.
        _beg.min(Patient.patientSingleton.tot()._v - Off.mins(30));
        _beg.minMax();
        _beg.setHourBoundary();
        _end = new Off(_beg._v + Off.mins(_mins) - _timeUnit);
        _end.min(Patient.patientSingleton.tot()._v);
        _bufCnt = (_end._v + _timeUnit - _beg._v)/_timeUnit;
        _bufCur = (Off._cur._v - _beg._v)/_timeUnit; }

      // Static content is redrawn only when old; the cursor overlay is drawn on every paint after
      // `drawImage`.
      if (old()) {
         _parent.scrollSet();
         draw(); }

      drawImage();
      if (_bar.isBM()) { drawBvert(); }
      else             { drawSvert(); }

      _bar.update();
      // The scroll bar runs from 0 to 10000 in proportion to the cursor's share of `Off._max`.
      _parent.scroll().setVal(10000.0 * Off._cur._v/Off._max._v);
    }

//    Bottom level methods

    void drawBvert() {
      // Snaps the cursor to a record and recomputes its index. It needs `_dt` from a prior
      // `draw()`, because the line's x comes from `_dt.off2x`.
      _r = Lead.t.find(Off._cur._v, false);
      Off._cur.set(_r.toOff());
      _bufCur = (Off._cur._v - _beg._v)/_timeUnit;
      int x = _dt.off2x(Off._cur._v);
      _g0.setColor(Patient.patientSingleton.cBox());
      for (int ia = 0 ; ia < _gr.length ; ia++) {
        Grid gr = _gr[ia];
        _g0.drawLine(x, yPct(gr._yPos),x , yPct(gr._yPos + gr._yHt)); }
      drawBdata(); }

    /**
     * Inside the window only the index changes and an overlay repaint follows; outside it, `sync`
     * rebuilds the window.
     */
    void scroll() {
      if (Off._cur.ge(_beg) && Off._cur.le(_end)) {
        int bufCur = (Off._cur._v - _beg._v)/_timeUnit;
        if (bufCur != _bufCur) {
          _bufCur = bufCur;
          setDirty(); }}
      else {
         sync(); }}

    void draw() {
      // `drawTime` must run before the plots, because it sets the `_dt` they use.
      _graphics.clearRect(0, 0, _windowWidth, _windowHeight);
      if (_bar.isBM()) {
        drawTime(0, 0);
        drawBtext();
        drawBaxis();
        drawBplots(); }
      else {
        drawBoxes();
        drawStext();
        drawStime();
        drawSaxis();
        drawSplot(); }}

    static final String QTC = Symbol.L12_Trend_QTC.getText();
    static final String QTD = Symbol.L12_Trend_QTD.getText();
    static final String HR = Symbol.Trend_HRarr.getText();

    void drawBtext() {
      String buf;
      Grid gr;
      int yPos;
      _graphics.setFont(E.FontSideLg);
      FontMetrics f = _graphics.getFontMetrics();
      int wl = S.labelWidth(2);
      _graphics.setColor(TwelveLeadTrends.color(5));      // HR
      gr = _gr[0];
      // Label heights come from the interval grid's middle, 38 + 60 / 2 = 68: divided by 100 it
      // gives 68% of the height (PR), by 80 it gives 85% (QRS), and by 120 it gives about 57%
      // (QTc).
      yPos =  _h0 * (gr._yPos + gr._yHt/2)/100 + ((f.stringWidth(buf = HR) * 3)/4);
      drawVert(buf, wl, yPos);
      _graphics.setColor(TwelveLeadTrends.color(7));      // QTD
      gr = _gr[1];
      yPos =  _h0 - f.stringWidth(buf = QTD)/2;
      drawVert(buf, wl, yPos);
      _graphics.setColor(TwelveLeadTrends.color(4));      // QRS
      yPos =  _h0 * (gr._yPos + gr._yHt/2)/80;
      drawVert(buf = TwelveLeadStripsPanel.QrsQrs, wl, yPos);
      _graphics.setColor(TwelveLeadTrends.color(3));      // PR
      yPos =  _h0 * (gr._yPos + gr._yHt/2)/100 + ((f.stringWidth(buf = TwelveLeadStripsPanel.QrsPr) * 3)/4);
      drawVert(buf, wl, yPos);
      _graphics.setColor(TwelveLeadTrends.color(2));      // QTc
      yPos = (_h0 * (gr._yPos + gr._yHt/2))/120;
      drawVert(buf = QTC, wl, yPos); }

    void drawBaxis() {
      // Labels are drawn bottom up; e.g. for the HR grid the first sits at 35% of the height and
      // each next one 23% / 7 higher.
      int lastX = xPos(_bufCnt - 1);
      _graphics.setColor(TwelveLeadTrends.color(0));
      _graphics.setFont(E.Font10);
      int th = th2(_graphics);

      for (int ia = 0 ; ia < _gr.length ; ia++) {
        Grid gr = _gr[ia];
        String buf, fmt = gr._fmt;
        // A format containing `d` needs an int argument, so the double value is cast for it.
        boolean isInt = fmt.indexOf('d') > -1;
        double y0Val = gr._y0Val, y0Incr = gr._y0Incr;
        double yPos = (_windowHeight * (gr._yPos + gr._yHt))/100.0;
        double yIncr = (_windowHeight * gr._yHt)/100.0;
        yIncr /= (double ) (gr._yVals - 1);
        for (int iCnt = 0; iCnt < gr._yVals; ++iCnt) {
          if (isInt) { buf = Format.sprintf(fmt,  new Parameters().add((int ) y0Val)); }
          else       { buf = Format.sprintf(fmt,  new Parameters().add(y0Val)); }
          _graphics.drawString(buf, _begX - S.labelWidth(ia == 0 ? 2.5 : 2.9), (int) (yPos + th));
          drawLine(_begX - S.labelWidth(.5), (int ) yPos , _begX - 1, (int ) yPos);
          y0Val += y0Incr;
          yPos -= yIncr; }}

      _graphics.setColor(TwelveLeadTrends.color(1));
      // Draws each grid's left axis, then its bottom axis out to the x of the last index.
      for (int ia = 0 ; ia < _gr.length ; ia++) {
        Grid gr = _gr[ia];
        int yPos = (_windowHeight * gr._yPos)/100;
        moveTo(_begX, yPos);
        yPos += (_windowHeight * gr._yHt)/100;
        lineTo(_begX, yPos);
        lineTo(lastX, yPos); }}

    void drawBplots() {
      Lead.LeadRecord big[] = Lead.t._records;
      boolean isMove = true;
      _r = Lead.t.find(_beg._v, false);
      int ind = _r._recNo, h, y, y0, maxVal, ptY = -1, ptX = -1;

      Grid gr = _gr[0];
      h = _h0 * gr._yHt;
      y0 = y0Pos(gr);
      maxVal = (int) maxY(gr);

      // `find` may return the record just before `_beg`; that record is skipped.
      if (_r.toOff() < _beg._v) { ind++; }
      Min min = Min.minuteInstance;

      _graphics.setColor(TwelveLeadTrends.color(5));
      for (int ia = ind ; ia < big.length ; ++ia) {
        int off;
        if ((off = (_r = big[ia]).toOff()) > _end._v) { break; }
        min.getOff(off);
        // A skipped record or an artifact HR breaks the line. If a point was moved to but not yet
        // joined, a 1-pixel stub keeps it visible.
        if (_r.isSkip() || H.isArtHr(y = min.currentRecord()._hr)){
          if (ptX > -1 && !isMove) { lineTo(ptX + 1, ptY); }
          ptY = -1;
          ptX = -1;
          isMove = true; }
        else {
          y = Math.min(y, maxVal);
          ptX = _dt.off2x(off);
          // `h` is percent times pixels; e.g. `_h0` 500 and `_yHt` 23 give `h` 11500, so y 175
          // with `maxVal` 350 lands 11500 * 175 / 35000 = 57 px above the bottom.
          ptY = y0 - (h * y)/(100 * maxVal);
          if (isMove) {
            moveTo(ptX, ptY);
            isMove = false; }
          else {
            lineTo(ptX, ptY);
            ptX = ptY = -1; }}}

      int[] colors = {2, 3, 4, 7};   // QTC, PR, QRS, QTD
      gr = _gr[1];
      h = _h0 * gr._yHt;
      y0 = y0Pos(gr);
      ptX=ptY=-1;
      // The interval grid's top as hundredths: 0.70 becomes 70.
      maxVal = (int) (100 * maxY(gr));
      for (int ic = 0; ic < colors.length; ++ic) {
        int color = colors[ic];
        isMove = true;
        _graphics.setColor(TwelveLeadTrends.color(color));
        for (int ia = ind ; ia < big.length ; ++ia) {
          int off;
          if ((off = (_r = big[ia]).toOff()) > _end._v) { break; }
          switch (color) {
            case 2 : y = _r.getQtc(-1, qtc); break;
            case 3 : y = _r.getPr(-1); break;
            case 4 : y = _r.getQrs(-1); break;
            case 7 : y = Math.abs(_r.getQtd()); break;
            default : y = -1; break; }
          if (_r.isSkip() || y < 0){
            // A gap ends a pending single point with a stub drawn to the current x.
            if (ptX > -1 && !isMove) { lineTo(_dt.off2x(off), ptY); }
            isMove = true;
            ptX = ptY = -1; }
          else {
            // Raw values are divided by 720, as `drawBdata` shows them, and expressed in
            // hundredths; e.g. 288 becomes 40, plotted 40/70 of `h` / 100 above the bottom.
            y = Math.min(y * 100/720, maxVal);
            ptX = _dt.off2x(off);
            ptY = y0 - (h * y)/(maxVal * 100);
            if (isMove) {
              moveTo(_dt.off2x(off), ptY);
              isMove = false; }
            else {
              lineTo(_dt.off2x(off), ptY);
              ptX = ptY = -1; }}}}}

    void drawBdata() {
      // Values for the cursor record are drawn just above the HR grid, left to right. Each entry
      // advances by a label width plus the width of padding text.
      int y = yPct(_gr[0]._yPos) - 4, pos = _begX;
      int[] colors = {2, 3, 4, 7};
      _g0.setFont(E.Font14Bold);
      String buf;
      int color, tw = stringWidth("9.999    ");
      Min min = Min.minuteInstance;

      min.getOff(_r.toOff());
      _g0.setColor(TwelveLeadTrends.color(5));
      _g0.drawString(buf = H.isArtHr(min.currentRecord()._hr) ? HR + " " + "***"
                                  : HR + " " + min.currentRecord()._hr, pos, y);
      pos += (stringWidth(HR, _g0) + tw);

      for (int ic = 0; ic < colors.length; ++ic) {
        int v = 0;
        String buf1 = null;
        _g0.setColor(TwelveLeadTrends.color(color = colors[ic]));
        switch (color) {
          case 2 : v = _r.getQtc(-1, qtc); buf1 = QTC; break;
          case 3 : v = _r.getPr(-1); buf1 = TwelveLeadStripsPanel.QrsPr; break;
          case 4 : v = _r.getQrs(-1); buf1 = TwelveLeadStripsPanel.QrsQrs; break;
          case 7 : v = Math.abs(_r.getQtd()); buf1 = QTD; break;
          default : break; }
        // A negative value marks the measurement as absent and shows as `***`.
        if (v < 0) { buf1 += " ***"; }
        else       { buf1 += (" " + S.dtoa(v / 720.0, 3)); }
        _g0.drawString(buf1, pos, y);
        pos += (stringWidth(buf, _g0) + tw); }}

//    Standard level methods

    int[] mXYbot(int row, int col) {
      // Bottom-left corner of a cell; e.g. with 4 columns and an 800 by 600 window, column 2 of
      // row 1 gives x 400, y 400.
      int Result[] = new int [2];
      Result[0] = (col * _windowWidth)/_nc;
      Result[1] = ((row + 1) * _windowHeight)/_nr;
      return(Result); }

    int[] mXYtop(int row, int col) {
      int Result[] = new int [2];
      Result[0] = (col * _windowWidth)/_nc;
      Result[1] = (row * _windowHeight)/_nr;
      return(Result); }

    /**
     * Cell width minus a small gap for the borders.
     */
    int mW() { return _windowWidth/_nc  - 3; }

    void drawBoxes() {
      // Each border is drawn as two adjacent one-pixel lines.
      _graphics.setColor(Patient.patientSingleton.getBorderColor());
      int x, y;
      for (int ic = 1 ; ic < _nc ; ic++) {
        _graphics.drawLine((x = (ic*_windowWidth)/_nc - 1),
                    0, x, _windowHeight);
        _graphics.drawLine(--x, 0, x, _windowHeight); }

      for (int ir = 1 ; ir < _nr ; ++ir) {
        _graphics.drawLine(0, (y = (ir*_windowHeight)/_nr + 1),
                    _windowWidth, y);
        _graphics.drawLine(0, ++y, _windowWidth, y); }}

    void drawStext() {
      String buf, L[] = Lead.L;
      _graphics.setColor(TwelveLeadTrends.color(0));
      _graphics.setFont(E.FontMany12);
      // The bottom of the plot area is the first cell's bottom less one text height, which leaves
      // room for the lead label. The same offset is used in every cell.
      _vertYe = _xy[0][0][2] - stringHeight(_graphics);
      for (int iRow = 0, ind = 0 ; iRow < _nr ; ++iRow) {
        for (int iCol = 0 ; iCol < _nc ; ++iCol, ++ind) {
        int xy[] = _xy[iRow][iCol];
        // In the three-row layout rows are numbered 1 to 3; otherwise lead names are taken row by
        // row.
        buf = Lead.t.from3() ? (""+(iRow + 1)) : Symbol.ensureSymbol(L[ind]).getText();
        _graphics.drawString(buf, xy[0] + 2, xy[2] - 2); }}}

    void drawSaxis() {
      // The ST axis spans -3 to 3 over `h0`, with a dashed zero line at mid-height.
      int h0 = _vertYe - _vertYb + 1;
      _graphics.setColor(TwelveLeadTrends.color(0));
      _graphics.setFont(E.Font10);
      int t2 = th2(_graphics);
      int y, tw = stringWidth("MM", _graphics);

      for (int iRow = 0 ; iRow < _nr ; ++iRow) {
        for (int iCol = 0 ; iCol < _nc ; ++iCol) {
          int xy[] = _xy[iRow][iCol];
          _graphics.setStroke(Dash);
          _graphics.drawLine(xy[0] + _begX, y = (xy[1] + _vertYe -  h0/2), xy[0] + _begX + _w0 - 4, y);
          _graphics.setStroke(Solid);
          for (int ia =  -3 ; ia <= 3 ; ++ia ) {
            // Label `ia` sits at `h0 * (ia + 3) / 6` above the bottom, so -3 is at the bottom and
            // 3 at the top.
            _graphics.drawString(""+ia, _begX + xy[0] - tw, (y = (xy[1] + _vertYe - (h0*(ia + 3))/6)) + t2);
            if (ia != 0) { _graphics.drawLine(xy[0] + _begX, y, xy[0] + _begX - 3, y); }}}}}

    void drawStime() {
      _graphics.setColor(TwelveLeadTrends.color(0));
      _graphics.setFont(E.Font10);
      for (int iRow = 0 ; iRow < _nr ; ++iRow) {
        for (int iCol = 0 ; iCol < _nc ; ++iCol) { drawTime(iRow, iCol); }}}

    void drawTime(int row, int col) {
      // The full-width layout applies only when not `from3`; otherwise even BM mode draws per
      // cell. Only cell (0, 0)'s `DrawTime` is kept, so `_dt` gives x relative to a cell's left
      // edge.
      boolean isBM = _bar.isBM() && ( !Lead.t.from3());
      int w, y0 , x0;
      if (isBM) { w = _windowWidth;
                  y0 = x0 = 0; }
      else      { w = mW();
                  y0 = _xy[row][col][1] + 1;
                  x0 = _xy[row][col][0]; }

      int lastX = xPos(_bufCnt - 1) + x0 ,
          begX = _begX + x0;
      _graphics.setFont(E.Font10);
      DrawTime dt = new DrawTime(x0, w, _graphics,
                                 E.Font10,
                                 TwelveLeadTrends.color(0),
                                 TwelveLeadTrends.color(0),
                                 _beg._v, _end._v - _beg._v, begX, lastX,
                                 y0 + th2(_graphics)*10,
                                 true,
                                 _hours < 2 && w/_hours > 180);
      if (isBM || row == 0 && col == 0) _dt = dt; }

    void drawSvert() {
      _r = Lead.t.find(Off._cur._v, false);
      short stV[] = _r._stValue;
      Off._cur.set(_r.toOff());
      _bufCur = (Off._cur._v - _beg._v)/_timeUnit;
      // One cursor line per cell, offset by that cell's left x.
      int x = _dt.off2x(Off._cur._v);
      _g0.setColor(Patient.patientSingleton.cBox());
      for (int iRow = 0 ; iRow < _nr ; ++iRow) {
        for (int iCol = 0 ; iCol < _nc ; ++iCol) {
           int xy[] = _xy[iRow][iCol], x1;
           _g0.drawLine(x1 = (x + xy[0]), xy[1] + _vertYb, x1, xy[1] + _vertYe); }}

      _g0.setColor(TwelveLeadTrends.color(0));
      _g0.setFont(E.FontMany12);
      for (int iCol = 0 ; iCol < _nc ; ++iCol) {
        for (int iRow = 0 ; iRow < _nr ; ++iRow) {
           int xy[] = _xy[iRow][iCol],
              col1 = Lead.t.from3() ? 2 : iCol,
              st = stV[Lead.rc2ind(iRow, col1)];

           // -32768 marks a missing ST value; others are scaled and shown to three decimals.
           String buf = st == -32768 || _r.isSkip()  ? "***" : S.dtoa(Lead.t.scale() * st, 3);
           _g0.drawString(buf, xy[0] + _w0/3, xy[2] - 2); }}}

    void drawSplot() {
      _r = Lead.t.find(_beg._v, false);
      _graphics.setColor(TwelveLeadTrends.color(6));
      for (int iRow = 0 ; iRow < _nr ; ++iRow) {
          for (int iCol = 0 ; iCol < _nc ; ++iCol) {
            drawSplot(iRow, iCol); }}}

    void drawSplot(int row, int col) {
      int ind = Lead.rc2ind(row, col),
          xy[] = _xy[row][col],
          x = xy[0], y = xy[1] + _vertYe, h = _vertYe - _vertYb + 1, ptX = - 1, ptY = -1;
      Lead.LeadRecord big[] = Lead.t._records, r;
      int stV, off;
      boolean isMove = true;
      if (Lead.t.from3()) { ind = Lead.rc2ind(row, 2); }
      // Each cell walks the records from the one `drawSplot()` found for `_beg`, stopping past
      // `_end`.
      for (int ia = _r._recNo ; ia < big.length ; ++ia) {
        if ((off = (r = big[ia]).toOff()) > _end._v) break;
        else if ((stV = r._stValue[ind]) == -32768 || r.isSkip()) {
          if (ptX > -1 && !isMove) { lineTo(ptX + 1, ptY); }
          ptX = ptY = -1;
          isMove = true; }
        else {
          // Clamped to ±3, then shifted to 0 to 6; e.g. 1.5 becomes 4.5, which is 0.75 of `h`
          // above the bottom.
          double st = S.range(-3.0, 3.0, Lead.t.scale() * stV) + 3.0;
          st = (st * h)/6;
          ptX = x + _dt.off2x(off);
          ptY = y - (int ) st;
          if (isMove) {
            moveTo(ptX, ptY);
            isMove = false; }
          else {
            lineTo(ptX, ptY);
            ptX = ptY = -1; }}}}

  @Override
  void mousePress() {
    // A press is handled as a drag at the press point.
    _dragX = _mouseX;
    mouseDrag(); }

  @Override
  void mouseDrag() {
    // In the cell layout the x is made relative to the cell under the pointer, found from the
    // first row's left edges.
    if (! _bar.isBM()) {
      for (int ia = 0 ; ia <  _xy[0].length ; ++ia) {
        if (ia ==  _xy[0].length - 1 || _xy[0][ia + 1][0] > _dragX) {
          _dragX -= _xy[0][ia][0];
          break; }}}
    // The x is kept within the plotted range before it sets the cursor offset; `_bufCur` becomes
    // the first index whose x reaches it.
    _dragX = S.range(_x[0], _x[Math.min(_x.length - 1, _bufCnt - 1)], _dragX);
    Off._cur.set(_dt.x2off(_dragX));
    for (int ia = 0; ia < _bufCnt; ++ia) {
      if (_x[ia] >= _dragX) {
        _bufCur = ia;
        break; }}
    setDirty(); }

  class Grid {
    /**
     * `_yPos` and `_yHt` are percentages of the height; `_yVals` is the number of axis labels.
     */
    final int _yVals, _yPos, _yHt ;
    final double _y0Val, _y0Incr;   // Axis start value and step between axis labels
    final String _fmt;
    Grid(int yv, double y0v, double y0i, int ypos, int yht, String fmt) {
      _yVals = yv; _y0Val = y0v; _y0Incr = y0i; _yPos = ypos; _yHt = yht; _fmt = fmt; }}
}
