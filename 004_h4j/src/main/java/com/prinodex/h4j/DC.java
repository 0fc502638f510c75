/*
 * Gives windowed access to the multi-channel recording in datacard.dat through the Nms reader and
 * shares the results through static arrays used by drawing code. After open reads the channel and
 * sample counts, get loads one window of raw delta bytes. It integrates them into per-sample
 * channel values in the LeadsRecord table and builds a BM table marking where each beat in the
 * window starts and which colour it takes. drawPolyline then walks that BM table to draw
 * caller-supplied pixel arrays in colour runs. The static tables are sized once and reused, so
 * only one window is held at a time.
 */
package com.prinodex.h4j;

import com.prinodex.share.LEout;
import com.prinodex.share.Morph;
import com.prinodex.share.Nms;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;

public class DC extends Files {
  final static int GShift4   = -1;
  final static int GShift2   =  0;
  final static int GShift1   =  1;
  final static int GShiftP5  =  2;
  final static int GShiftP25 =  3;
  final static int YGridTop = 20;
  final static int QRSDetectTimeout = 1800;
  final static int QRSDetectShortTimeout = 1260;
  final static int MaxSecs = 240;
  static DC                t;
  /**
   * One record per sample of the current window, allocated up front for MaxSecs seconds as
   * measured by Off.secs.
   */
  private static LeadsRecord[] _leadsRecords = new LeadsRecord[Off.secs(MaxSecs)];
  /**
   * Beat markers for the current window. One slot is always left free for the sentinel entry that
   * fillBm writes at index _bmLen.
   */
  private static BM        []  _bm = new BM[1204];
  private static int      []   _px = new int[1800 * 3 * 2]; // pixels
  private static int      []   _py = new int[_px.length];
  /**
   * Scratch arrays: Graphics.drawPolyline reads coordinates from index 0, so each segment is
   * copied here before drawing.
   */
  private static int      []   _x0 = new int[_leadsRecords.length];
  private static int      []   _y0 = new int[_leadsRecords.length];
  private static int _bmLen;
  private boolean       _dirty;
  private boolean       _oxi;
  /**
   * Raw bytes of the current window, three per sample (one per channel), holding deltas rather
   * than values.
   */
  private byte[]        _r0 = new byte[(_leadsRecords.length + 128) * 3];
  private Off           _off = new Off(); 
  private Off           _len = new Off(1.0); 
  private int           _nChans;   // Number of leads
  private int           _nSamps;   // Number of total samples

  private short[]       _tot = new short[3];

  static {
    for (int i = 0; i < _leadsRecords.length; i++) _leadsRecords[i] = new LeadsRecord();
    for (int i = 0; i < _bm.length; i++) _bm[i] = new BM();
  }

  static int[] px    () { return _px;    }
  static int[] py    () { return _py;    }
  static int[] y0    () { return _y0;    }
  static LeadsRecord[] getLeadsRecords() { return _leadsRecords; }
  static BM[] bm     () { return _bm;    }
  static int  bmLen  () { return _bmLen; }
  int nChans   () { return _nChans;        } // Number of leads
  /**
   * With oximetry data present, two strips are drawn whatever the lead count.
   */
  int nChansSt () { return _oxi ? 2 : _nChans; } // Number of strips to draw
  final Off off  () { return _off; } // offset of current Buf
  final Off len  () { return _len; }            // length of current buf
  /**
   * An offset of -1 makes the next get miss its cache check, since get never computes a negative
   * start.
   */
  void       dirty() { _off._v = - 1; } // Invalid current offset
  short[]        tot() { return _tot; }
  void        setDirty() { _dirty = true; }
  void        get(Off o, Off l) { get(o._v, l._v); }
  void        get(Off o,   int l) { get(o._v, l); }
  /**
   * True once open has set _lastRecNo to 0.
   */
  @Override boolean      hasData(){ return _lastRecNo > -1; }

  byte[] r0() { return _r0; } // need to access when deltas
  static class LeadsRecord { short[] _chans = new short[3]; }
  
  static class BM {
    int   _pos;      // position in array table
    int   _len;      // width in x
    int   _recNo;    // Bufs number
    int   _off;      // record offset
    Morph     _morph;    // data morphology
    Color     _color;    // Color of interpolation

    @SuppressWarnings("hiding")void copy(BM bm) {
      _pos   = bm._pos  ;
      _len   = bm._len  ;
      _recNo = bm._recNo;
      _off   = bm._off  ;
      _morph = bm._morph;
    }
    
    public int getPos() {
      return _pos;
    }

    public void setPos(int pos) {
      this._pos = pos;
    }

    public int getLen() {
      return _len;
    }

    public void setLen(int len) {
      this._len = len;
    }

    public int getRecNo() {
      return _recNo;
    }

    public void setRecNo(int recNo) {
      this._recNo = recNo;
    }

    public int getOff() {
      return _off;
    }

    public void setOff(int off) {
      this._off = off;
    }

    public Morph getMorph() {
      return _morph;
    }

    public void setMorph(Morph morph) {
      this._morph = morph;
    }

    public Color getColor() {
      return _color;
    }

    public void setColor(Color color) {
      this._color = color;
    }

  }
  DC() {
    super("datacard.dat", 1, 18);
    t = this;
  }

  @Override boolean open() {
    int[] info = new int[2];
    // The base-class handle is closed straight after a successful open. Samples are then read
    // through Nms, which reports the channel count in info[0] and the sample count in info[1].
    if (!super.open()) return false;
    super.close();
    Nms.open(fname(), Patient.patientSingleton.fname(), info);
    _nChans = info[0];
    _nSamps = info[1];
    // The patient's OneChannel setting overrides the channel count the file reports.
    if (Patient.patientSingleton.sectionZero().booleanValue("OneChannel", Sect.EFieldReturnBehavior.Fake)) _nChans = 1;
    _oxi = Oxi.instance.hasData();
    _dirty = true;
    // Keeps the shared cursor at least 10 samples before the end of the recording.
    Off._cur._v = Math.min(_nSamps - 10, Off._cur._v);
    _lastRecNo = 0;

    return true;
  }
  @Override void     close() { 
    Nms.close();
    super.close(); 
  }
  void get(int off, int len) {
    // Clamps the start so the window fits the recording. With 1000 samples, off 900 and len 300,
    // the start becomes 700; a recording shorter than len starts at 0.
    int samp = Math.max(0, Math.min(off, _nSamps - len));
    // Skips the read when the same window is already loaded and nothing has marked the data dirty
    // since.
    if (!_dirty && _off._v == samp && _len._v == len) return;
    _dirty = false;
    // New Off objects are created, so Off references obtained earlier from off() or len() keep the
    // previous window's values.
    _len = new Off(len);
    _off = new Off(samp);

    Nms.read(_r0, samp, len);
    fillR(); // Inverse integration
    fillBm();
  }
  /**
   * Each byte is a signed per-channel delta, and running sums turn them into sample values. For
   * example, channel 0 bytes 5, -2, 3 give 5, 3, 6.
   */
  private void fillR() { // Inverse integration
    short cur0 = 0, cur1 = 0, cur2 = 0;
    int  len    = _len._v;
    int i    = 0;
    int o    = 0;
    int len3 = len * 3;
    while (i < len3) {
      _leadsRecords[o]._chans[0] = cur0 += _r0[i++];
      _leadsRecords[o]._chans[1] = cur1 += _r0[i++];
      _leadsRecords[o]._chans[2] = cur2 += _r0[i++];
      o++;
    }
  }

  /**
   * Removes per-channel drift from the window loaded by the last get. Deltas are summed from the
   * last sample backwards, and on one sample in every eight each total is stepped one toward zero
   * (a zero total becomes 1). The final totals are then subtracted from every record. In a
   * one-sample window no step applies, the totals equal that sample, and the record becomes zero.
   * The third channel is left alone when oximetry data is present.
   */
  void normalize() {
    short[] tot = new short[3];
    int   len = _len._v;
    int   di  = 8;
    int   i   = len * 3 - 1;
    int   n   = 0;
    while (i > -1) {
      tot[2] += _r0[i--];
      tot[1] += _r0[i--];
      tot[0] += _r0[i--];
      if (i % di == 0) {
        tot[2] += tot[2] > 0 ? -1 : 1;
        tot[1] += tot[1] > 0 ? -1 : 1;
        tot[0] += tot[0] > 0 ? -1 : 1;
      }
      n++;
    }
    if (_oxi) tot[2] = 0;
    if (tot[0] != 0 || tot[1] != 0 || tot[2] != 0) {
      for (i = 0; i < len; i++) {
        LeadsRecord r = _leadsRecords[i];
        r._chans[0] -= tot[0];
        r._chans[1] -= tot[1];
        r._chans[2] -= tot[2];
      }
    }
  }
  
  /**
   * Starts at the beat Beat.beat finds for the window offset. It takes beats while they begin
   * before the window end, the table has room, and Beat.get for the next record returns 0. T waves
   * copy the preceding entry's colour, or Beat.prevNotTwave for the first entry, and pauses use
   * the patient's pause colour.
   */
  private void fillBm() { // Scan Beat file and preset pixel buffer
    int rec = Beat.beatInstance.beat(_off);
    int end = _off._v + _len._v;
    Beat.BeatRecord r = Beat.beatInstance.r();
    _bmLen  = 0;
    if (rec < 0) return;
    // A found beat at or past the window end is moved to the window start, so at least one entry
    // is made.
    if (r._off >= end) r._off = _off._v;
    
    while (r._off < end && _bmLen < _bm.length - 1) {
      BM bm = _bm[_bmLen];
      bm._pos    = Math.max(0, r._off - _off._v);
      bm._off    = r._off;
      bm._recNo  = rec;
      bm._morph = Templ.templInstance.getMorph(r);
      bm._color  = bm._morph.color();
      if (bm._morph == Morph.Twave) bm._color = _bmLen > 0 ? _bm[_bmLen - 1]._color : Beat.beatInstance.prevNotTwave(rec - 1);
      else if (Templ.pause(r._templateNo)) bm._color = Patient.patientSingleton.cPause();
      _bmLen++;
      rec++;
      if (Beat.beatInstance.get(rec) != 0) break;
    }
    // The first entry is pinned to the window start. The sentinel has no colour and sits at the
    // window length, and each entry's length is the distance to the next one, at least 1. For
    // example, window 1000 to 1500 with beats at 1100 and 1300 gives positions 0 and 300, sentinel
    // 500, and lengths 300 and 200.
    _bm[0]._pos = 0;
    _bm[_bmLen]._morph = null;
    _bm[_bmLen]._color  = null;
    _bm[_bmLen]._len   = Math.max(1, r._off - _off._v - _bm[_bmLen - 1]._pos);
    _bm[_bmLen]._pos   = _len._v; // Prev len
    for (int i = 0; i < _bmLen; i++) _bm[i]._len = Math.max(1, _bm[i + 1]._pos - _bm[i]._pos);
  }
  /**
   * Consecutive BM entries sharing the same colour object form one run, drawn once the next
   * entry's colour differs; the sentinel's null colour closes the last run.
   */
  static void drawPolyline(Graphics2D g, int[] px, int[] py, int tot, BM[] bm) {
    boolean isStroke = Graph.Solidx != null;
    // The Solidx stroke, when defined, is used for the trace, and Graph.Solid is set back
    // afterwards.
    if (isStroke) g.setStroke(Graph.Solidx);
    {
      int i;
      int len;
      int pos;

      int b = 0;
      for (i = 0; i < _bmLen; i++) {
        BM bmb = _bm[b];
        pos = bmb._pos;
        if (_bm[i + 1]._color != bmb._color) {
          b = i + 1;
          if ((len = _bm[i + 1]._pos - pos) >= 1) {
            // Runs other than the last get one extra point so adjacent segments join. Colours A,
            // A, B at positions 0, 120, 250 with sentinel 400 draw 251 points in A from 0, then
            // 150 points in B from 250.
            if (i < _bmLen - 1) len++; // share point with next
            System.arraycopy(px, pos, _x0, 0, len);
            System.arraycopy(py, pos, _y0, 0, len);
            g.setColor(bmb._color);
            g.drawPolyline(_x0, _y0, len);
          }
        }
      }
    }
    if (isStroke) g.setStroke(Graph.Solid);
  }
  
  static void drawPolyDrag(Graphics g, int[] px, int[] py, int pos, int len) {
    // A negative length means the span runs left from pos, so pos 100 with len -30 becomes pos 70,
    // len 30. Both values are then clamped to the pixel array.
    if (len < 0) {
      pos = Math.max(0, pos + len);
      len = -len;
    }
    pos = Math.min(pos, px.length - 1);
    len = Math.min(len, px.length - pos);
    
    System.arraycopy(px, pos, _x0, 0, len);
    System.arraycopy(py, pos, _y0, 0, len);
    g.drawPolyline(_x0, _y0, len);
  }

  /**
   * Forces three channels. When no data is loaded, it writes 1536 blocks of 76 bytes to the data
   * file, each with its first byte set to 200 and the rest zero; write errors are reported through
   * S.err.
   */
  void fakeXML() { 
    this._nChans = 3;
    if (hasData()) return;
    try {
      LEout out = new LEout(fname());
      byte[] buf = new byte[76];
      buf[0] = (byte) 200;
      for (int i= 0; i< 1536; i++) out.write(buf);
      out.close();

    } catch (IOException e) { 
      S.err(e.toString());
    }
  }
}
