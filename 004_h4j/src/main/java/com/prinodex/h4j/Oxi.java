package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.IntList;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Graphics2D;

/**
 * Oximetry of the recording: oxymin.001, one record every 6 seconds from the
 * start, written by the analysis from the oximeter (oxypulse.dat beside it is
 * the oximeter's own file, which only the analysis reads).
 * Record (10 bytes): short min, max, avg SpO2 (%), short pulse rate,
 * short flags (1 artifact, 2 bad pulse, 4 desaturation).
 * With no oxymin.001 there is no oximetry data.
 */
class Oxi extends Files {
  static Oxi instance;
  /**
   * One record covers 6 seconds of samples.
   */
  static final int OffPerRec = Off.secs(6);
  static final int Art = H.ArtData;      // no value
  static final int DesatLevel = 90;       // SpO2 % below which the trend marks an event
  static final int SpO2Min = 60, SpO2Max = 100, ScaleStep = 20;

  static boolean isArt(int v) { return v == Art; }

  static class Record {
    static final int FArt = 1, FBadPulse = 2, FDesat = 4;
    short _min, _max, _avg, _hr, _flags;

    boolean isArt() { return (_flags & FArt) != 0; }
    boolean isBadPulse() { return (_flags & FBadPulse) != 0; }
    boolean isDesat() { return (_flags & FDesat) != 0; }
    short getMin() { return _min; }
    short getMax() { return _max; }
    int getAvg() { return _avg; }
    int getHr() { return _hr; }
    void setArtifact(boolean v) { flag(FArt, v); }
    void setDesat(boolean v) { flag(FDesat, v); }
    /**
     * Sets or clears bit f and leaves the other flags as they are.
     */
    private void flag(int f, boolean v) { _flags = (short) (v ? _flags | f : _flags & ~f); }
  }

  static class MinMaxAvg { int _min, _avg, _max; }

  /** Time (samples) and percent of the valid time at or above a value. */
  static class Pct { int _off; double _pct; }

  private final Record _r = new Record();
  private boolean _isHr, _isDesat;

  Oxi() {
    // Each record is 10 bytes: five shorts.
    super("oxymin.001", 10, IsRdWr);
    instance = this;
  }

  Record r() { return _r; }

  /** The pulse rate was recorded (cleric SPO2_Detected_SPHR). */
  boolean isHr() { return _isHr; }
  void setHr(boolean v) { _isHr = v; }
  /** The desaturations were marked (cleric SPO2_Desat_calculated). */
  void setDesat(boolean v) { _isDesat = v; }
  int event() { return DesatLevel; }

  int get(int recNo) {
    // A non-zero result from recValid is passed on as is, and -1 when the seek fails. Only on 0
    // does _r hold the record.
    int Result = recValid(recNo);
    if (Result != 0) return Result;
    if (seek(recNo) != 0) return -1;
    _r._min = readShort();
    _r._max = readShort();
    _r._avg = readShort();
    _r._hr = readShort();
    _r._flags = readShort();
    return 0;
  }

  int put(int recNo) {
    int Result = recValid(recNo);
    if (Result != 0) return Result;
    if (seek(recNo) != 0) return -1;
    writeShort(_r._min);
    writeShort(_r._max);
    writeShort(_r._avg);
    writeShort(_r._hr);
    writeShort(_r._flags);
    return 0;
  }

  void rm() {
    close();
    S.rm(fname());
    // The oximeter's own file goes too.
    S.rm(Ini.iniSingleton.fname("oxypulse.dat"));
  }

  /** Begin and end offsets of each run of desaturation records. */
  IntList getDesat() {
    IntList Result = new IntList();
    // The loop runs one step past the last record, and that step counts as not desaturated, so a
    // run reaching the end is closed. A run's end is the offset of the first record after it.
    // Example: records 13 and 14 give 13 and 15 times OffPerRec. Artifact and unreadable records
    // also end a run. The result is empty unless the desaturations were marked.
    for (int rec = 0, beg = -1; _isDesat && rec <= recordCount(); rec++) {
      boolean desat = rec < recordCount() && get(rec) == 0 && !_r.isArt() && _r.isDesat();
      if (desat && beg < 0) beg = rec;
      else if (!desat && beg >= 0) {
        Result.add(beg * OffPerRec);
        Result.add(rec * OffPerRec);
        beg = -1;
      }
    }
    return Result;
  }

  /** SpO2 (or, with hr, pulse rate) minimum, average and maximum of the valid records. */
  MinMaxAvg spo2Avg(boolean hr) {
    MinMaxAvg Result = new MinMaxAvg();
    long sum = 0; int n = 0;
    Result._min = Integer.MAX_VALUE; Result._max = Integer.MIN_VALUE;
    // The scan stops at the first record that cannot be read.
    for (int rec = 0; rec < recordCount() && get(rec) == 0; rec++) {
      if (_r.isArt() || (hr && H.isArtHr(_r._hr))) continue;
      Result._min = Math.min(Result._min, hr ? _r._hr : _r._min);
      Result._max = Math.max(Result._max, hr ? _r._hr : _r._max);
      sum += hr ? _r._hr : _r._avg; n++;
    }
    // With no valid record, all three are 0 rather than the starting extremes.
    if (n == 0) Result._min = Result._avg = Result._max = 0;
    else Result._avg = (int) (sum / n);
    return Result;
  }

  /** [k]: time and percent of the valid records at or above max - k - 1 (max 100 % SpO2, or 300 bpm). */
  Pct[] getPct(boolean isSat) {
    int max = isSat ? SpO2Max : H.HrMax, n = 0;
    int[] cnt = new int[max];
    for (int rec = 0; rec < recordCount() && get(rec) == 0; rec++) {
      int v = isSat ? _r._avg : _r._hr;
      if (_r.isArt() || (!isSat && H.isArtHr(v))) continue;
      // Index max-1-v, clamped, so values at or above max go to 0 and values at or below 0 go to
      // max-1. Example: SpO2 97 adds to cnt[2].
      cnt[S.range(0, max - 1, max - 1 - v)]++; n++;
    }
    Pct[] Result = new Pct[max];
    // The running sum makes Result[k] count every record at or above max-1-k. Example: 30 valid
    // records all at 97 give 0 % for k < 2 and, from k = 2, 100 % with _off 30 times OffPerRec.
    for (int k = 0, sum = 0; k < max; k++) {
      sum += cnt[k];
      Result[k] = new Pct();
      Result[k]._off = sum * OffPerRec;
      Result[k]._pct = n == 0 ? 0 : 100.0 * sum / n;
    }
    return Result;
  }

  /** Minimum and maximum SpO2 and the pulse rate of the records from cur for len samples. */
  void getInfo(Off cur, Off len, Br.Info i) {
    // Art here means no record seen yet.
    int min = Art, max = Art, hr = 0, nHr = 0;
    // From the record holding cur, through each record that starts before cur + len. Example: cur
    // 10 s and len 5 s read records 1 and 2, which start at 6 s and 12 s.
    for (int rec = cur._v / OffPerRec; rec * OffPerRec < cur._v + len._v && get(rec) == 0; rec++) {
      if (_r.isArt()) continue;
      min = min == Art ? _r._min : Math.min(min, _r._min);
      max = max == Art ? _r._max : Math.max(max, _r._max);
      if (!H.isArtHr(_r._hr)) { hr += _r._hr; nHr++; }
    }
    set(i._omin, min == Art ? "***" : S.ltoa(min));
    set(i._omax, max == Art ? "***" : S.ltoa(max));
    // The pulse rate is the integer mean of the valid rates. A null _ohr is left unset.
    if (i._ohr != null) set(i._ohr, nHr == 0 ? "***" : S.ltoa(hr / nHr));
  }

  private static void set(StringBuffer sb, String v) { sb.setLength(0); sb.append(v); }

  /** Steps of the SpO2 scale (60..100 %, ScaleStep pixels apart) that fit in the lowest channel. */
  double getGridMult(Ecg e) {
    // Clamped to 1..8. Max(1, ...) keeps a zero channel count from dividing by zero.
    return S.range(1, 8, (e.screenBottom - e.screenTop) / Math.max(1, DC.t.nChans()) / ScaleStep);
  }

  /** The SpO2 of the records in the window, on the scale oxiDrawNums labels. */
  void draw(Ecg e, Graphics2D g) {
    if (e._len <= 0) return;
    // The 40 % span covers ScaleStep times the multiplier in pixels. Example: a multiplier of 2
    // gives 40 px / 40 = 1 px per percent.
    double pxPerPct = ScaleStep * getGridMult(e) / (SpO2Max - SpO2Min);
    int x0 = -1, y0 = 0;
    g.setColor(Patient.patientSingleton.cRRText());
    for (int rec = e._off._v / OffPerRec; rec * OffPerRec < e._off._v + e._len && get(rec) == 0; rec++) {
      // An artifact record breaks the line, so no segment is drawn across it.
      if (_r.isArt()) { x0 = -1; continue; }
      // The first record may start before the window, so x is held at 0.
      int x = Math.max(0, (rec * OffPerRec - e._off._v) * e._windowWidth / e._len);
      // SpO2 is clamped to 60..100 so the line stays on the scale.
      int y = e.screenBottom - (int) Math.round((S.range(SpO2Min, SpO2Max, _r._avg) - SpO2Min) * pxPerPct);
      if (x0 >= 0) g.drawLine(x0, y0, x, y);
      x0 = x; y0 = y;
    }
  }
}
