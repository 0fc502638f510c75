/*
 * Draws a page of ECG channels and lets the user edit calibration handles on it with mouse and
 * keys. In gain mode each channel has an upper and a lower horizontal line, and the pixel gap
 * between them converts to a gain value. In ST mode each channel has three vertical markers (Iso,
 * J, St) whose x positions convert to sample offsets in _calib._st. paintResize turns the stored
 * values into pixels in _gainY and _stX; a mouse press picks the nearest handle, and drags or
 * arrow keys move it and write the value back. paintImpl redraws the trace and overlays and
 * refreshes the bar's table; the pane and CalibrationBar both take their calibration from
 * CalibrationWindow.t.calib(), and the bar's radio state decides the mode.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;

public class CalibrationPane extends Ecg {
  //{{{  vars
  static final int   MM1 = 4;
  private final CalibrationBar _bar;
  private final Color[]        _colors = CalibrationWindow.colors();
  private final Patient.Calib  _calib  = CalibrationWindow.t.calib();
  private final int [   ]      _gain   = _calib._gain;
  private final int [][]       _st     = _calib._st  ;
  // _gain
  private final int []         _gainY  = new int[_nChansSt * 2];
  // _st
  private final int []         _stX    = new int[_nChansSt * 3];
  /**
   * -1 means no handle is picked; sync resets both, so arrow keys do nothing until a mouse press
   * picks one.
   */
  private       int            _gainCur, _stCur; //0+1 or -1
  //}}}
  int     baseLine(int chan) {return screenTop + (chan+1) *        _tb  / (_nChansSt+1);} //baseLine
  /**
   * gain2y rounds 5120/gain and y2gain roughly inverts it: gain 128 gives (5120+64)/128 = 40 px,
   * and 40 px gives 10240/79 = 129.
   */
  int     gain2y  (int gain) {return (5120+gain/2)/gain; } //gain2y
  int     y2gain  (int    y) {return 10240/(2*y-1);} //y2gain
  //{{{
  CalibrationPane(Mdi parent, CalibrationBar bar) {
    super(parent); //Ecg
    _bar = bar;      _bar.setPane(this);
    //
    Arrays.fill(_calib._gain, 128);
    //
    if (_bar.isGain()) setGain();
    else               setSt  ();
  } //CalibrationPane
  //}}}
  //{{{
  @Override
  void sync() {
    // The page changed, so any picked handle is cleared and the view is marked old so the next
    // paint redraws it.
    _stCur = _gainCur = -1;
    Beat.beatInstance.setCur(Off._cur);
    setOld();
  } //sync
  //}}}
  //{{{
  void setSt() {
    _parent.scroll().setDrag(false);
    // Each mode returns to the offset where it was last drawn; drawSt and drawGain record these
    // offsets.
    Off._cur.set(_calib._stOff);
    sync();
  } //setSt
  //}}}
  //{{{
  void setGain() {
    _parent.scroll().setDrag(false);
    Off._cur.set(_calib._gainOff);
    sync();
  } //setGain
  //}}}
  //{{{
  @Override
  void mouseDrag() {
    if (_bar.isGain()) dragGain();
    else               dragSt  ();
  } //mouseDrag
  //}}}
  //{{{
  @Override
  void mousePress() {
    if (_bar.isGain()) mouseGain();
    else               mouseSt  ();
    // Applies the current mouse position to the handle just picked, so a click alone moves it.
    mouseDrag();
  } //mousePress
  //}}}
  //{{{
  @Override
  void key(int code, int modifiers) {
    int cur = Off._cur._v;
    // AWT key codes: 33 and 34 page up and down by Len, 35 is End and 36 is Home; the arrow keys
    // nudge the picked handle by one pixel and return without paging.
    switch(code) {
    case 33   : cur -= CalibrationWindow.Len; break;
    case 34   : cur += CalibrationWindow.Len; break;
    case 35   : cur = Off._max._v;            break;
    case 36   : cur = 0;                      break;
    case 37   : case 39:
      if (_bar.isSt () && _stCur  > -1) {_dragX += code==37 ? -1 : 1;      dragSt  ();} return;
    case 38   : case 40:
      if (_bar.isGain() && _gainCur > -1) {_dragY += code==38 ? -1 : 1;      dragGain();} return;
    default   : return;
    }
    // Keeps a full page inside the record, starting no earlier than Off.S7P5.
    cur = S.range(Off.S7P5._v, Off._max._v - CalibrationWindow.Len, cur);
    if (Off._cur._v != cur) {
      _cur = cur; Off._cur.set(cur);
      setOld();
    }
  } //key
  //}}}
  //{{{
  @Override
  void paintResize() {
    super.paintResize();
    _len = CalibrationWindow.Len;
    // Maps sample index to pixel x with rounding; for a width of 800 and 400 samples, index 3
    // gives (2400+200)/400 = 6.
    for   (int ia=0; ia<_len; ia++) {_px[ia ] = (_windowWidth * ia + _len/2)/_len;}
    //
    for (int iChan=0; iChan< _nChansSt; iChan++) {
      int yBase = baseLine(iChan), gain = _gain[iChan];
      //basic
      int y1 = yBase+MM1, y2 = y1-gain2y(gain); if (y2 < screenTop) {y1 -= y2-screenTop; y2 = screenTop;}
      _gainY[iChan * 2    ] = y2;
      _gainY[iChan * 2 + 1] = y1;
      //
      for (int ia=0;ia < 3; ia++) {
        // Shifted by twice DetectOffset minus AnalysisDelay to get a page index; the magnitude is
        // mapped through _px and the sign is kept, and x2st undoes this.
        int val =_st[ia][iChan] + Off.DetectOffset._v*2 - Off.AnalysisDelay._v, off = Math.abs(val);
        _stX [iChan * 3 + ia] = _px[off] * (val < 0 ? -1 : 1);
      }
    }
  } //paintResize
  //}}}
  //{{{
  @Override
  public void paintImpl(Graphics2D _graphics) {
    // The trace and scroll bar are rebuilt only when the view is marked old; the overlays and
    // table update on every paint.
    if (old()) {_bar.update(); draw(); _parent.scrollSet();}
    //
    drawClip(); drawCal();
    //
    _bar.updateData();
  } //paintImpl
  //}}}
  //{{{
  @Override
  void draw(int off) {
    DC.LeadsRecord[] r = DC.getLeadsRecords();
    _off  .set(off);
    _graphics.clearRect(0, 0, _windowWidth, _windowHeight);
    //
    _beg.set(off - _len/2); drawGrid(); DC.t.get(_beg, _len);
    //
    _graphics.setColor(Morph.Norm.color());
    for   (int iChan=0; iChan< _nChansSt; iChan++) {
      int yBase = baseLine(iChan), corr = 0;
      //
      for (int ia=0; ia<_len; ia++) {
        int val= r[ia]._chans[iChan]>>1;
        _py[ia]  =                val;  corr += val;
      }
              // Subtracting the channel mean of the halved samples centres each trace on its
              // baseline, whatever its DC level.
              corr /= _len;
      for (int ia=0;ia<_len; ia++) _py[ia] = S.range(0, _windowHeight-1, yBase - _py[ia] + corr);
      DC.drawPolyline(_graphics, _px, _py, _len, DC.bm());
    } drawCaliperHome();
    //
    _l = Math.max(_l, Off.ms(500));
    //
    if (_bar.isSt()) drawStText();
  } //draw
  //}}}
  //{{{
  void drawCal() {
    if (_bar.isGain()) drawGain();
    else               drawSt  ();
  } //drawCal
  //}}}
  //{{{
  void drawGain() {
    _calib._gainOff = Off._cur._v;
    // _r is capped at the last index so _px is never read past the page.
    _r = Math.min(_l + 270, _len - 1); // stay in range
    for (int iChan=0; iChan<_nChansSt; iChan++) {
      int y1 = _gainY[iChan*2], y2 = _gainY[iChan*2+1];
      _g0.setColor(_colors[iChan]);
      _g0.drawLine(_px[_l],y1,_px[_r],y1);
      _g0.drawLine(_px[_l],y2,_px[_r],y2);
    }
  } //drawGain
  //}}}
  //{{{
  void mouseGain() { // y
    // Searches every line of every channel, so the parity of _gainCur tells upper from lower and
    // _gainCur/2 gives the channel.
    for (int ia=0,min=99999; ia< _gainY.length; ia++) {
      int min1;
      if ((min1 = Math.abs(_gainY[ia] - _mouseY)) < min) {
        min =   min1;
        _gainCur = ia;
      }
    }
  } //mouseGain
  //}}}
  //{{{
  void dragGain() { // y
    final boolean upper = _gainCur % 2==0;
    int   pair   = _gainY[_gainCur + (upper ? 1 : -1)],
          diff   = upper ? pair-_dragY : _dragY-pair;  // lower : upper
    // Keeps the gap between gain2y(511) = 10 and gain2y(20) = 256 px.
    diff = S.range(gain2y(511), gain2y(20) , diff);
    _dragY       = pair + diff * (upper ? -1 : 1); // lower : upper
    //
    diff        -= Math.max(0, screenTop - _dragY );
    _dragY       = Math.max(screenTop, _dragY    );
    //
    diff        -= Math.max(0, _dragY - screenBottom);
    _dragY       = Math.min(screenBottom , _dragY);
    //
    _gainY[_gainCur] = _dragY; _gain[_gainCur/2] = y2gain(diff);
    //
    setDirty();
  } //dragGain
  //}}}
  //{{{
  int x2st(int x) {
    int Result = 0;
    // Inverse of paintResize: takes the first index whose pixel reaches |x|, restores the sign,
    // then removes the offset shift.
    for   (int ia=0; ia<_len; ia++) if (_px[ia] >= Math.abs(x)) {Result = ia; break;}
    if (x< 0            ) Result *= -1;
    Result -= Off.DetectOffset._v *2;
    Result += Off.AnalysisDelay._v  ;
    return Result;
  } //x2st
  //}}}
  //{{{
  void drawStText() {
    String[] labels = {"Iso","J","St"};
    _graphics.setFont(E.Font14Bold);
    int h = _graphics.getFontMetrics().getHeight()*4/5;
    for   (int ia=0; ia<labels.length; ia++) {
      String label = Symbol.ensureSymbol(CalibrationBar.Prefix + "St." + labels[ia]).getText();
      _graphics.setColor(_colors[ia]);
      _graphics.drawString(label, 0, screenTop + (ia+1) * h);
    }
  } //drawStText
  //}}}
  //{{{
  void drawSt() {
    _calib._stOff = Off._cur._v;
    for (int iChan=0; iChan<_nChansSt; iChan++) {
      int yBase = baseLine(iChan);
      for (int ia=0; ia<3; ia++) {
        int x = _stX[iChan*3+ia];
        x = S.range(0, _px[_len-1], _px[_l] + x);
        _g0.setColor(_colors[ia]);
        _g0.drawLine(x, yBase+40, x, yBase-40);
      }
    }
  } //drawSt
  //}}}
  //{{{
  void mouseSt() { // x
    int iCh = 0;
    for (int iChan=0, min=99999; iChan < _nChansSt; iChan++) {
      int min1;
      // Picks the channel with the nearest baseline, then the nearest of that channel's three
      // markers by x.
      if ((min1 = Math.abs(baseLine(iChan) - _mouseY)) < min) { // channel found
        min  =    min1;
        iCh  = iChan * 3;
      }
    }
    for (int ia=0,min1=99999;    ia< 3; ia++) {
      int min2;
      if ((min2 = Math.abs(_px[_l] + _stX[iCh + ia]-_mouseX)) < min1) {
        min1 =   min2;
        _stCur = iCh  + ia;
      }
    }
  } //mouseSt
  //}}}
  //{{{
  void dragSt() { // x
    int iChan = _stCur / 3, iCh = iChan*3, cur = _stCur % 3, min = _px[ 5], max = _px[72],
         l     = _px[_l], iso = l + _stX[iCh  ],
          j     = l + _stX[iCh+1], st  = l + _stX[iCh+2], jst  =st - j;
    switch(cur) {
    // Limits are pixel widths of 5 and 72 samples. Iso stays within 72 samples before St and at
    // least 5 before J, and no further left than 34 samples before _px[_l]. Moving J carries St
    // along to keep their gap. St stays at least 5 after J, within 72 of Iso, and at least 45 past
    // _px[_l].
    case 0 :             _dragX = S.range(st-max, j-min, _dragX); _dragX = Math.max(_dragX, l-_px[Math.abs(    -34 )]); break;
    case 1 : _dragX = Math.max(iso+min, _dragX); _dragX = Math.min(_dragX, iso+max-jst); // move st and j
     _stX[iCh+2]  = _dragX - l + jst ; _st[2][iChan] = x2st(_stX[iCh+2]); break;
    case 2 : _dragX = S.range(j+min, iso+max, _dragX); _dragX = Math.max(_dragX, l+_px[Math.abs(     45 )]); break;
    //
    } // translate to wave panel true time
    // The repaint region spans both the old and new marker positions, plus the 80-pixel-high lines
    // and a margin.
    int prev = l + _stX[_stCur] -4;
    _stX [_stCur] = _dragX - l    ;
    _st [cur][iChan] = x2st(_stX[iCh+cur]);
     setDirty(Math.min(prev, l + _stX[iCh  ]-4), baseLine(iChan) -44, max + 8, 88);
  } //dragSt
  //}}}
} //CalibrationPane
//}}}
