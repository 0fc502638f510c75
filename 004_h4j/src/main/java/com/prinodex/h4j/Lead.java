/*
 * Loads a file of fixed-size record headers, each followed by a block of samples, and keeps one
 * current record whose samples are decoded into per-channel buffers for display. open1 scans and
 * checks the headers once, and later navigation works through _sort, which is a reordered copy of
 * _records. The chosen record's samples are read into _lx (or _lXML), and iLead combines them into
 * three display leads at a time in _iBuf. Edits are written back in place: full headers by put,
 * and single fields by writeSkip and writeHr. The static t is set by the constructor, and CompSort
 * and LeadRecord read their rate and sort settings from it.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Key;
import com.prinodex.share.LEio;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenu;

public class Lead extends Files {

  /**
   * Bit flags held in LeadRecord._skip. isSkip tests for any nonzero value, and isSkipAuto accepts
   * either the SkipAuto or the SkipExtern bit.
   */
  static final int SkipOff = 0, SkipAuto = 1, SkipManual = 2, SkipExtern = 4;
  static final int CurVersion = 2;
  static final int NumRows = 3, NumCols = 4;

  /**
   * Byte offsets from a record's start, matching the field order in get with shorts taking two
   * bytes. Ints 8, _avg 18, _stValue 24, _slope 24 and _dbmk 96 bytes end at 170, where _skip
   * sits. Then _version, _hard_filter and 216 bytes of _act end at 390. _processed and _3ch put
   * _hr at 392, and 2 bytes of _hr plus the 508-byte pad put the samples at 902.
   */
  static final int Seek2skip = 170, Seek2hr = 392, Seek2data = 902;
  static final int From3Col = 2;

  /**
   * Marks an ST value that is absent. CompSort skips it when taking a max or min, and sorts
   * records that have it after the rest.
   */
  static final int StArt = -32768;
  static final int L3I[] = new int[12];

  /**
   * The declaration order matters, because each initializer uses the field above it. At the
   * default rate, _totSamps is 720*3 = 2160 and _offSamps is 2160*720/180 = 8640.
   */
  private int _sampRate = 720, _totSamps = _sampRate * 3;
  private int _dispSamps = _totSamps, _offSamps = samp2off(_dispSamps);
  private double _scale = .0625;
  private String _manuf = "";
  private boolean _sortIsElev, _from3;
  private int _sortStInd;
  private boolean is12Lead = false;

  public boolean is12Lead() {
    return Opt.optInstance.is12() && is12Lead;
  }

  /**
   * _records holds the accepted records in file order, and _sort holds the same objects in display
   * order. _cur is the record whose samples are in the buffers.
   */
  LeadRecord _r, _cur, _records[] = new LeadRecord[0], _sort[];
  /**
   * _numSamp is the count of decoded samples: the smallest of the record's count, _totSamps and
   * _dispSamps. _timeUnit is half the raw offset gap between the first two records, or 0 if there
   * is only one.
   */
  int _numSamp, _timeUnit;
  /**
   * The last instance constructed. CompSort and LeadRecord read state through it, so the
   * constructor must run before either is used.
   */
  static Lead t;
  /**
   * _paced flags a sample index for all channels at once, _lx holds the running sums per channel,
   * and _iBuf holds three display leads laid end to end.
   */
  byte _paced[], _tmpBuf[];
  int _lx[][], _iBuf[];
  boolean _isXML, _stMeasureJ;
  int _stMeasureCal;
  short _lXML[][];

  /**
   * Row-major positions on a 3x4 grid whose columns are I/II/III, avr/avl/avf, v1-v3 and v4-v6. P
   * names them in this order, and iL1 switches on them.
   */
  static final int Lead_1 = 0;
  static final int Lead_avr = 1;
  static final int Lead_v1 = 2;
  static final int Lead_v4 = 3;
  static final int Lead_2 = 4;
  static final int Lead_avl = 5;
  static final int Lead_v2 = 6;
  static final int Lead_v5 = 7;
  static final int Lead_3 = 8;
  static final int Lead_avf = 9;
  static final int Lead_v3 = 10;
  static final int Lead_v6 = 11;
  static final int Lead_cnt = 12;

  /**
   * The order in which the nine channel blocks follow each other in a record's sample data.
   * getData fills _lx[0..8] in this order.
   */
  static final int Lx_v5 = 0;
  static final int Lx_ra = 1;
  static final int Lx_v1 = 2;
  static final int Lx_la = 3;
  static final int Lx_ll = 4;
  static final int Lx_v2 = 5;
  static final int Lx_v6 = 6;
  static final int Lx_v4 = 7;
  static final int Lx_v3 = 8;
  static final int Lx_cnt = 9;

  /**
   * Indexes into LeadRecord._avg and into the second dimension of _act. The getX helpers take
   * differences between two of these to get intervals.
   */
  static final int Cal_p = 0;
  static final int Cal_q = 1;
  static final int Cal_r = 2;
  static final int Cal_s = 3;
  static final int Cal_t = 4;
  static final int Cal_r1 = 5;
  static final int Cal_iso = 6;
  static final int Cal_j = 7;
  static final int Cal_seg = 8;
  static final int Cal_cnt = 9;

  /**
   * Codes returned by TwelveLeadStrips.getSort(). 0 keeps file order, 1 to 3 sort on a value
   * combined over all leads, and 4 to 27 sort on a single lead's ST value.
   */
  static final int S_time = 0;
  static final int S_e_d = 1;
  static final int S_e = 2;
  static final int S_d = 3;
  static final int S_1_e = 4;
  static final int S_2_e = 5;
  static final int S_3_e = 6;
  static final int S_avr_e = 7;
  static final int S_avl_e = 8;
  static final int S_avf_e = 9;
  static final int S_v1_e = 10;
  static final int S_v2_e = 11;
  static final int S_v3_e = 12;
  static final int S_v4_e = 13;
  static final int S_v5_e = 14;
  static final int S_v6_e = 15;
  static final int S_1_d = 16;
  static final int S_2_d = 17;
  static final int S_3_d = 18;
  static final int S_avr_d = 19;
  static final int S_avl_d = 20;
  static final int S_avf_d = 21;
  static final int S_v1_d = 22;
  static final int S_v2_d = 23;
  static final int S_v3_d = 24;
  static final int S_v4_d = 25;
  static final int S_v5_d = 26;
  static final int S_v6_d = 27;

  /**
   * Codes whose sort is ascending by ST value. For the other codes, CompSort negates the
   * difference, so they sort descending.
   */
  static final int S_elev[] = new int[]{S_d, S_1_e, S_2_e, S_3_e, S_avr_e, S_avl_e, S_avf_e, S_v1_e, S_v2_e, S_v3_e,
      S_v4_e, S_v5_e, S_v6_e};

  /**
   * Lead names in the order of LeadRecord._stValue. resort maps the per-lead sort codes to indexes
   * in this array.
   */
  static final String P3[] = new String[]{"1", "2", "3", "avr", "avl", "avf", "v1", "v2", "v3", "v4", "v5", "v6",};
  static final String P[] = new String[]{"1", "avr", "v1", "v4", "2", "avl", "v2", "v5", "3", "avf", "v3", "v6",};

  static final String L[];
  static final String L3[];

  static {
    // L3I[i] becomes the P3 index of tmpl[i]. For example, tmpl[0] "v6" gives L3I[0] = 11, and
    // tmpl[6] "3" gives L3I[6] = 2.
    String tmpl[] = new String[]{"v6", "v5", "v4", "v3", "v2", "v1", "3", "avf", "2", "avr", "1", "avl",};
    L = Symbol.L12_L.getTextList().toArrayS();
    L3 = new String[L.length];
    for (int i = 0; i < 12; i++) {
      String key = "L12.L." + P3[i];
      String text = Symbol.ensureSymbol(key).getText();
      L3[i] = text;
    }
    for (int i = 0; i < 12; i++) {
      for (int j = 0; j < 12; j++) {
        if (tmpl[i].equals(P3[j])) {
          L3I[i] = j;
          break;
        }
      }
    }
  }

  static boolean isGood() {
    // Uses t, so it needs a Lead to have been constructed.
    return Opt.optInstance.is12() && t.hasData();
  }

  static int rc2ind(int r, int c) {
    // Column-major index. For example, r=2 and c=1 give 1*3+2 = 5.
    return c * NumRows + r;
  }

  @Override
  int recordCount() {
    return _records.length;
  }

  /**
   * Navigation moves through _sort positions, not file order. getData bounds the index with
   * S.range to 0 .. _sort.length-1.
   */
  void getSort(int ind) {
    getData(ind);
  }

  void getHome() {
    getData(0);
  }

  void getEnd() {
    getData(_sort.length - 1);
  }

  void getPrev() {
    // _sortNo is the record's position in _sort, which resort keeps up to date.
    getData(_cur._sortNo - 1);
  }

  void getNext() {
    getData(_cur._sortNo + 1);
  }

  boolean from3() {
    return _from3;
  }

  @Override
  boolean isNoRm() {
    return Anal._isCalibration;
  }

  int sampRate() {
    return _sampRate;
  }

  int dispSamps() {
    return _dispSamps;
  }

  double scale() {
    return _scale;
  }

  int samp2off(int samp) {
    // The long cast keeps samp*_sampRate from overflowing int. For example, 2160 samples at 720
    // give 8640.
    return (int) ((samp * (long) _sampRate) / 180);
  }

  boolean isXML() {
    return _isXML;
  }

  boolean isOneStrip() {
    return _records.length < 2;
  }

  Lead() {
    // Registers this instance as the static t used by CompSort and LeadRecord.
    super("lead.001", 1, 9);
    t = this;
  }

  @Override
  boolean open() {
    boolean Result = open1();
    // The 12-strip menu is enabled only when open1 succeeded.
    if (Menu.menuInstance != null) {
      JMenu menu12Lead = S.menuGetMenu(Menu.menuInstance, ECmd.Cmd12Strips.getName());
      if (menu12Lead != null) {
        menu12Lead.setEnabled(Result);
      }
    }
    return Result;
  }

  private void inits() {
    Sect sect = Patient.patientSingleton.getSection("12Lead", Key.SST.AllowNullResult);
    // With no "12Lead" section, the defaults are used. Otherwise the section's Scale is divided by
    // 100, so 6.25 becomes .0625.
    if (sect == null) {
      _sampRate = 720;
      _totSamps = _dispSamps = _sampRate * 3;
      _scale = .0625;
      _isXML = false;
      _manuf = "";
    } else {
      _sampRate = sect.intValue("SampRate");
      _totSamps = sect.intValue("TotalSamps");
      _dispSamps = sect.intValue("DisplaySamps");
      _scale = .01 * sect.doubleValue("Scale");
      _manuf = sect.fieldValue("Manufacturer", Sect.EFieldReturnBehavior.Fake);
      _isXML = sect.booleanValue("IsXML", Sect.EFieldReturnBehavior.Fake);
      if (_lXML == null || _lXML[0].length != _totSamps)
        _lXML = new short[NumRows * NumCols][_totSamps];
    }
    // The buffers are reallocated only when _totSamps changes. iLead writes three runs of
    // _dispSamps into _iBuf, which fits while _dispSamps does not exceed _totSamps.
    if (_paced == null || _paced.length != _totSamps * NumRows) {
      _paced = new byte[_totSamps * NumRows];
      _iBuf = new int[_totSamps * NumRows];
      _tmpBuf = new byte[_totSamps];
      _lx = new int[Lx_cnt][_totSamps];
    }
    _offSamps = samp2off(_dispSamps);
    _stMeasureJ = Patient.patientSingleton.stMeasureJ();
    _stMeasureCal = _stMeasureJ ? Lead.Cal_j : Lead.Cal_seg;
  }

  String settings() {
    // Arguments: manufacturer, rate, displayed seconds to two places (2160/720 = 3.00) and scale
    // percent to three places (.0625 gives 6.250).
    String Result = Format.sprintf(Symbol.L12_Settings.getText(), (new Parameters()).add(_manuf)
        .add("" + _sampRate).add(S.dtoa((double) _dispSamps / (double) _sampRate, 2)).add(S.dtoa(_scale * 100, 3)));
    return Result;
  }

  boolean open1() {
    if (Opt.optInstance.is12() && S.isFile(fname()) && super.open()) {
      List<LeadRecord> list = new ArrayList<>();
      int tot = Patient.patientSingleton.tot()._v;
      inits();
      TwelveLeadStripsPanel.clrRef();
      // Records are rejected when their offset is negative, when they start after the recording's
      // end, or when they do not come after the last accepted record. Rejected records are still
      // stepped over. A start more than 4 hours past the end stops the scan.
      for (int pos = 0, prior = -1; ; ) {
        LeadRecord r = new LeadRecord(pos, list.size());
        get(r);
        int cur = r.toOff();
        if (r._off < 0) {
          S.warn(fname() + " Offset " + S.htoa(r._off) + " X < 0 at: " + S.htoa(pos));
        } else if (cur > tot + Off.hours(4)) {
          S.warn(fname() + " Cur: " + Off.toStr(cur) + " > 4 hours beyond end: " + Off.toStr(tot) + " at: " + S.htoa(pos));
          break;
        } else if (cur > tot) {
          if (cur > tot + Off.hours(1)) {
            S.warn(fname() + " Cur: " + Off.toStr(cur) + " > 1 hour beyond end: " + Off.toStr(tot) + " at: " + S.htoa(pos));
          }
        } else if (cur <= prior) {
          S.warn(fname() + " Cur: " + Off.toStr(cur) + " <= than prior: " + Off.toStr(prior) + " at: " + S.htoa(pos));
        } else {
          prior = cur;
          list.add(r);
        }
        // Size of the sample block in bytes. XML stores 12 leads of two-byte shorts, giving 24 per
        // sample; the other format stores 9 one-byte channels.
        int numSamps = r._numSamps * (isXML() ? 24 : 9);
        if (numSamps < 0 || numSamps + pos > length() || r._numSamps > _totSamps) {
          S.warn(fname() + " Number of samples: " + numSamps + " not valid at: " + S.htoa(pos) + " - see debug file");
          seekPos(r._seekPos);
          read(LEio.buf(), 0, pos - r._seekPos);
          S.dump(LEio.buf(), 0, pos - r._seekPos);
          // Clearing the list makes the open fail below, instead of keeping records read before
          // the bad size.
          list.clear();
          break;
        }
        // After get, the file pointer sits where the samples begin, so adding the block size gives
        // the next header.
        if ((pos = getFilePointer() + numSamps) >= length()) {
          break;
        }
        seekPos(pos);
      }
      // The non-XML format needs at least two records.
      if (list.isEmpty() || (!isXML() && list.size() < 2)) {
        close();
        return false;
      }
      is12Lead = true;
      setFrom3(Patient.patientSingleton.getSection("Cleric", Key.SST.AllowNullResult));
      _records = list.toArray(new LeadRecord[list.size()]);
      _sort = new LeadRecord[_records.length];
      _cur = _records[0];
      _timeUnit = list.size() < 2 ? 0 : (_records[1]._off - _records[0]._off) / 2;
      for (int i = 0; i < _sort.length; i++) {
        _sort[i] = _records[i];
      }
      if (isXML()) {
        // For XML files, the last record's offset becomes the total tape time, and then begEndTot
        // is called.
        Patient.patientSingleton.sectionZero().setField("TapeTimeTotal", Off.toStr(_records[_records.length - 1].toOff()));
        Patient.patientSingleton.begEndTot();
      }
      System.gc();
      return true;
    }
    return false;
  }

  void setFrom3(Sect sect) {
    _from3 = sect != null && sect.booleanValue("generated_from_3_lead", Sect.EFieldReturnBehavior.Fake);
  }

  @Override
  void close() {
    super.close();
    _records = new LeadRecord[0];
    _sort = null;
    _isXML = false;
  }

  void testDirty() {
    // Only a record edited in memory needs a decision.
    if (!_cur._isDirty) {
      return;
    }
    String msg = Format.sprintf(Symbol.YN_Lead_KeepCal.getText(), (new Parameters()).add(Off.toStrRel(_cur.toOff())));
    if (YesOrNoDialog.ask(msg)) {
      put();
    } else {
      // Declining rereads the header from the file, which drops the in-memory edits. The seek is
      // needed because get reads at the current position.
      seekPos(_cur._seekPos);
      get(_cur);
    }
  }

  private void getData(int ind) {
    ind = S.range(0, _sort.length - 1, ind);
    // testDirty must run before _cur changes, because put writes _cur.
    if (_sort[ind] != _cur) {
      testDirty();
      _cur = _sort[ind];
      getData(true);
    }
  }

  private void getData(boolean setTime) {
    if (setTime)
      Off._cur.set(_cur.toOff());
    _numSamp = Math.min(_cur._numSamps, _totSamps);
    _numSamp = Math.min(_numSamp, _dispSamps);
    seekPos(_cur._seekPos + Seek2data);
    if (isXML()) {
      for (int lead = 0; lead < NumRows * NumCols; lead++) {
        read(_lXML[lead]);
      }
      return;
    }
    // In the non-XML format, each byte is a step, and the channel value is the negated running
    // sum. The first 15% of a second (108 samples at 720) is left at 0. A byte of 128 flags a pace
    // mark and adds nothing.
    Arrays.fill(_paced, (byte) 0);
    for (int lead = 0; lead < Lx_cnt; lead++) {
      int cnt = _cur._numSamps;
      // All of the record's bytes for a channel are read even when fewer are decoded, so the next
      // channel starts at the right place.
      if (cnt > _tmpBuf.length) {
        _tmpBuf = new byte[cnt];
      }
      read(_tmpBuf, 0, cnt);
      for (int sum = 0, val, j = 0; j < _numSamp; j++) {
        val = _tmpBuf[j];
        if (j >= _sampRate * 15 / 100) {
          if ((val & 0xff) == 128) {
            _paced[j] = 1;
          } else {
            sum -= val;
          }
        }
        _lx[lead][j] = sum;
      }
    }
  }

  private int get(LeadRecord r) {
    // Fields are read in file layout order, which the Seek2 constants depend on. The reserved
    // bytes go into the shared _pad.
    r._isDirty = false;
    r._off = readInt();
    r._numSamps = readInt();
    read(r._avg);
    read(r._stValue);
    read(r._slope);
    read(r._dbmk);
    r._skip = readByte();
    r._version = readByte();
    r._hard_filter = readShort();
    read(r._act);
    r._processed = readByte();
    r._3ch = readByte();
    r._hr = readShort();
    read(LeadRecord._pad); // Reserved
    return 0;
  }

  void put() {
    LeadRecord r = _cur;
    seekPos(r._seekPos);
    r._isDirty = false;
    // Caliper values are written as absolute values.
    for (int i = 0; i < r._avg.length; i++) {
      r._avg[i] = (short) Math.abs(r._avg[i]);
    }
    for (int i = 0; i < r._act.length; i++) {
      for (int j = 0; j < r._act[0].length; j++) {
        r._act[i][j] = (short) Math.abs(r._act[i][j]);
      }
    }
    // Write order must match get. The reserved pad is not written, so those bytes stay as they
    // are.
    writeInt(r._off);
    writeInt(r._numSamps);
    write(r._avg);
    write(r._stValue);
    write(r._slope);
    write(r._dbmk);
    write(r._skip);
    write(r._version);
    writeShort(r._hard_filter);
    write(r._act);
    write(r._processed);
    write(r._3ch);
    writeShort(r._hr);
  }

  LeadRecord find(int off) {
    return find(off, true);
  }

  LeadRecord find(int off, boolean isGet) {
    // Picks the first record whose start plus _offSamps reaches off, or else the last record. With
    // _offSamps 8640, a record at 100000 matches any off up to 108640.
    LeadRecord Result = _records[_records.length - 1];
    for (int i = 0; i < _records.length; i++) {
      if (_records[i].toOff() + _offSamps >= off) {
        Result = _records[i];
        break;
      }
    }
    // _cur is replaced directly, without the dirty check done by getData(int).
    _cur = Result;
    if (isGet) {
      getData(true);
    }
    return Result;
  }

  /**
   * Translate the lead data into leads I, II, III, avr, avl, avf, v1, v2, ..., and de-mean
   */
  int[] iLead(int iLead) {
    // For example, iLead 6 gives column 2, which fills v1, v2 and v3 at offsets 0, _dispSamps and
    // 2*_dispSamps.
    switch (iLead % NumCols) { // 0,1,2,3=each column
      case 0:
        iL1(Lead_1, 0);
        iL1(Lead_2, _dispSamps);
        iL1(Lead_3, _dispSamps * 2);
        break;
      case 1:
        iL1(Lead_avr, 0);
        iL1(Lead_avl, _dispSamps);
        iL1(Lead_avf, _dispSamps * 2);
        break;
      case 2:
        iL1(Lead_v1, 0);
        iL1(Lead_v2, _dispSamps);
        iL1(Lead_v3, _dispSamps * 2);
        break;
      case 3:
        iL1(Lead_v4, 0);
        iL1(Lead_v5, _dispSamps);
        iL1(Lead_v6, _dispSamps * 2);
        break;
    }
    return _iBuf;
  }

  /**
   * Translate the lead data into leads I, II, III, avr, avl, avf, v1, v2, ..., and de-mean
   */
  private void iL1(int lead, int bufPos) {
    int pos = bufPos, tot = 0;
    // XML data is stored per lead already, so it is only negated and is not de-meaned.
    if (isXML()) {
      for (int i = 0; i < _dispSamps; i++) {
        _iBuf[pos++] = -_lXML[lead][i];
      }
      return;
    }
    switch (lead) {
      case Lead_1:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_la][i] - _lx[Lx_ra][i];
        }
        break; // I = LA-RA
      case Lead_2:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_ll][i] - _lx[Lx_ra][i];
        }
        break; // II = LL-RA
      case Lead_3:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_ll][i] - _lx[Lx_la][i];
        }
        break; // III = LL-LA
      case Lead_avr:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_ra][i] - (_lx[Lx_la][i] + _lx[Lx_ll][i]) / 2;
        }
        break; // AVR = RA-(LA+LL)/2
      case Lead_avl:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_la][i] - (_lx[Lx_ra][i] + _lx[Lx_ll][i]) / 2;
        }
        break; // AVL = LA-(RA+LL)/2
      case Lead_avf:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_ll][i] - (_lx[Lx_la][i] + _lx[Lx_ra][i]) / 2;
        }
        break; // AVF = LL-(LA+RA)/2
      case Lead_v1:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_v1][i] - (_lx[Lx_ra][i] + _lx[Lx_la][i] + _lx[Lx_ll][i]) / 3;
        }
        break; // V1 = V1-(RA+LA+LL)/3
      case Lead_v2:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_v2][i] - (_lx[Lx_ra][i] + _lx[Lx_la][i] + _lx[Lx_ll][i]) / 3;
        }
        break; // V2 = V2-(RA+LA+LL)/3
      case Lead_v3:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_v3][i] - (_lx[Lx_ra][i] + _lx[Lx_la][i] + _lx[Lx_ll][i]) / 3;
        }
        break; // V3 = V3-(RA+LA+LL)/3
      case Lead_v4:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_v4][i] - (_lx[Lx_ra][i] + _lx[Lx_la][i] + _lx[Lx_ll][i]) / 3;
        }
        break; // V4 = V4-(RA+LA+LL)/3
      case Lead_v5:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_v5][i] - (_lx[Lx_ra][i] + _lx[Lx_la][i] + _lx[Lx_ll][i]) / 3;
        }
        break; // V5 = V5-(RA+LA+LL)/3
      case Lead_v6:
        for (int i = 0; i < _dispSamps; i++) {
          _iBuf[pos++] = _lx[Lx_v6][i] - (_lx[Lx_ra][i] + _lx[Lx_la][i] + _lx[Lx_ll][i]) / 3;
        }
        break; // V6 = V6-(RA+LA+LL)/3
    }
    // Subtracts the integer mean. Values 3, 4 and 5 have mean 12/3 = 4 and become -1, 0 and 1.
    for (int i = 0; i < _dispSamps; i++) {
      tot += _iBuf[i + bufPos];
    }
    tot /= _dispSamps;
    for (int i = 0; i < _dispSamps; i++) {
      _iBuf[i + bufPos] -= tot;
    }
    return;
  }

  void writeSkip() {
    if (Opt.optInstance.is12() && _records != null && !isXML()) {
      // In the LeadInclMedNotCalc mode, any skip that is not manual is cleared. Otherwise, records
      // that are not extern-skipped are skipped unless the beat at their start is normal. Manual
      // skips are never touched.
      boolean notC = Patient.patientSingleton.sectionZero().booleanValue("LeadInclMedNotCalc", Sect.EFieldReturnBehavior.Fake);
      for (int i = 0; i < _records.length; i++) {
        LeadRecord r = _records[i];
        if (!r.isSkipManual()) {
          Beat.beatInstance.beat(r.toOff());
          if (notC) {
            if (r.isSkip()) {
              r.setSkip(SkipOff);
              writeSkip(r);
            }
          } else {
            if (!r.isSkipExtern()) {
              boolean isNorm = Templ.templInstance.getMorph(Beat.beatInstance.r()) == Morph.Norm;
              // A record is written only when its skip state must change.
              if ((isNorm && r.isSkip()) || (!isNorm && !r.isSkip())) {
                r.setSkip(isNorm ? SkipOff : SkipAuto);
                writeSkip(r);
              }
            }
          }
        }
      }
    }
  }

  void writeSkip(LeadRecord r) {
    // Writes just the single skip byte, at byte 170 of the header.
    seekPos(r._seekPos + Seek2skip);
    write(r._skip);
  }

  void resort() {
    // Sort code 0 restores file order without calling the comparator.
    if (TwelveLeadStrips.getSort() == 0) {
      for (int i = 0; i < _sort.length; i++) {
        _sort[i] = _records[i];
        _sort[i]._sortNo = i;
      }
      return;
    }
    _sortIsElev = S.inInt(TwelveLeadStrips.getSort(), S_elev) > -1;
    // ST values are indexed in P3 order
    switch (TwelveLeadStrips.getSort()) {
      case S_time:
        break;
      case S_e_d:
      case S_e:
      case S_d:
        // Codes 1 to 3 are stored negated, so CompSort can tell a combined-over-leads sort from a
        // single P3 index.
        _sortStInd = -TwelveLeadStrips.getSort();
        break;
      case S_1_e:
      case S_1_d:
        _sortStInd = 0;
        break;
      case S_2_e:
      case S_2_d:
        _sortStInd = 1;
        break;
      case S_3_e:
      case S_3_d:
        _sortStInd = 2;
        break;
      case S_avr_e:
      case S_avr_d:
        _sortStInd = 3;
        break;
      case S_avl_e:
      case S_avl_d:
        _sortStInd = 4;
        break;
      case S_avf_e:
      case S_avf_d:
        _sortStInd = 5;
        break;
      case S_v1_e:
      case S_v1_d:
        _sortStInd = 6;
        break;
      case S_v2_e:
      case S_v2_d:
        _sortStInd = 7;
        break;
      case S_v3_e:
      case S_v3_d:
        _sortStInd = 8;
        break;
      case S_v4_e:
      case S_v4_d:
        _sortStInd = 9;
        break;
      case S_v5_e:
      case S_v5_d:
        _sortStInd = 10;
        break;
      case S_v6_e:
      case S_v6_d:
        _sortStInd = 11;
        break;
    }
    Arrays.sort(_sort, new CompSort());
    // Renumbering keeps getPrev and getNext in step with the new order.
    for (int i = 0; i < _sort.length; i++) {
      _sort[i]._sortNo = i;
    }
  }

  /**
   * Orders records for resort. Skipped records go last, and records with no ST value go after the
   * rest. Ties and those two groups are ordered by raw offset. It reads _sortStInd and _sortIsElev
   * through t.
   */
  private static class CompSort implements Comparator<LeadRecord> {
    @Override
    public int compare(LeadRecord s1, LeadRecord s2) {
      short st1[] = s1._stValue;
      short st2[] = s2._stValue;
      boolean sk1 = s1.isSkip();
      boolean sk2 = s2.isSkip();
      int d1 = StArt, d2 = StArt;
      if (sk1 || sk2) {
        if (sk1 && sk2) {
          return s1._off - s2._off;
        } else if (sk1) {
          return +1;
        } else {
          return -1;
        }
      } else {
        if (t._sortStInd < 0) {
          switch (-t._sortStInd) {
            case S_e_d:
              // Largest absolute ST over all leads, ignoring StArt entries. For example, {StArt,
              // -5, 3} gives 5.
              for (int i = 0, val; i < st1.length; i++) {
                if ((val = st1[i]) != StArt) {
                  val = Math.abs(val);
                  d1 = d1 == StArt ? val : Math.max(d1, val);
                }
                if ((val = st2[i]) != StArt) {
                  val = Math.abs(val);
                  d2 = d2 == StArt ? val : Math.max(d2, val);
                }
              }
              break;
            case S_e:
              for (int i = 0, val; i < st1.length; i++) {
                if ((val = st1[i]) != StArt) {
                  d1 = d1 == StArt ? val : Math.max(d1, val);
                }
                if ((val = st2[i]) != StArt) {
                  d2 = d2 == StArt ? val : Math.max(d2, val);
                }
              }
              break;
            case S_d:
              for (int i = 0, val; i < st1.length; i++) {
                if ((val = st1[i]) != StArt) {
                  d1 = d1 == StArt ? val : Math.min(d1, val);
                }
                if ((val = st2[i]) != StArt) {
                  d2 = d2 == StArt ? val : Math.min(d2, val);
                }
              }
              break;
          }
        } else {
          d1 = st1[t._sortStInd];
          d2 = st2[t._sortStInd];
        }
        int diff = d1 - d2;
        if (d1 == StArt || d2 == StArt) {
          if (d1 == StArt && d2 == StArt) {
            return s1._off - s2._off;
          } else if (d1 == StArt) {
            return +1;
          } else {
            return -1;
          }
        } else if (diff == 0) {
          diff = s1._off - s2._off;
        } else if (!t._sortIsElev) {
          diff *= -1;
        }
        return diff;
      }
    }
  }

  /**
   * One record header as stored in the file, plus in-memory state. _seekPos is where the header
   * starts, and _isDirty marks edits not yet written.
   */
  public static class LeadRecord {
    final int _seekPos, _recNo;
    String _desc;
    int _sortNo;
    int _off;
    int _numSamps;
    boolean _isDirty;
    short _avg[], _stValue[], _slope[], _dbmk[][];
    byte _skip, _version;
    short _hard_filter;
    short _act[][];
    byte _processed, _3ch;
    short _hr;
    /**
     * Scratch buffer shared by all records. It only absorbs the reserved bytes.
     */
    static byte _pad[] = new byte[508];

    LeadRecord(int pos, int recNo) {
      _avg = new short[Cal_cnt];
      _stValue = new short[NumRows * NumCols];
      _slope = new short[NumRows * NumCols];
      _dbmk = new short[NumRows * NumCols][NumRows + 1];
      _act = new short[NumRows * NumCols][Lx_cnt];
      _seekPos = pos;
      _sortNo = _recNo = recNo;
    }

    int toOff() {
      // The stored offset is in half units, so toOff halves it.
      return _off / 2;
    }

    boolean isSkip() {
      return _skip != 0;
    }

    boolean isSkipAuto() {
      return (_skip & SkipAuto) != 0 || (_skip & SkipExtern) != 0;
    }

    boolean isSkipManual() {
      return (_skip & SkipManual) != 0;
    }

    boolean isSkipExtern() {
      return (_skip & SkipExtern) != 0;
    }

    boolean isDesc() {
      return !S.isBlank(_desc);
    }

    void setSkip(int v) {
      _skip = (byte) v;
    }

    short getRr(int ind) {
      return getX(ind, Cal_r1, Cal_r);
    }

    short getQrs(int ind) {
      return getX(ind, Cal_s, Cal_q);
    }

    short getPr(int ind) {
      return getX(ind, Cal_q, Cal_p);
    }

    short getQt(int ind) {
      return getX(ind, Cal_t, Cal_q);
    }

    // Interval between two calipers, from the average when ind < 0, else from the lead's own calipers
    short getX(int ind, int cal1, int cal2) {
      short Result;
      if (ind < 0) {
        Result = (short) (_avg[cal1] - _avg[cal2]);
      } else {
        Result = (short) (_act[ind][cal1] - _act[ind][cal2]);
      }
      return Result;
    }

    int getQtc(int ind, QTCTypes qtc) {
      double qt = Math.abs(getQt(ind));
      double rr = Math.abs(getRr(ind));
      // A zero RR gives -1. Otherwise the intervals are turned into seconds for compute, and the
      // result back into samples: QT 288 and RR 576 at 720 pass 0.4 and 0.8.
      if (rr <= 0) {
        return -1;
      }
      double sampRate = t.sampRate();
      double Result = sampRate * qtc.compute(qt / sampRate, Math.max(1, rr) / sampRate);
      return (int) Result;
    }

    short getQtd() {
      int min = 100000, max = -min;
      short Result = 0;
      int dotCnt = 0;
      for (int i = 0; i < _act.length; i++) {
        short cal[] = _act[i];
        int qt;
        // A lead counts only when both calipers and their difference are nonnegative.
        if (cal[Cal_q] >= 0 && cal[Cal_t] >= 0 && (qt = cal[Cal_t] - cal[Cal_q]) >= 0) {
          min = Math.min(min, qt);
          max = Math.max(max, qt);
        } else {
          dotCnt++;
        }
      }
      if (dotCnt < _act.length) {
        // Gives the QT spread, negated if any lead lacked valid calipers, or 0 if none had them.
        // QTs 280, 300 and 320 give 40, or -40 when another lead failed.
        Result = (short) ((max - min) * ((dotCnt == 0) ? +1 : -1));
      }
      return Result;
    }

    void setHr(int val, boolean write) {
      // Nothing is written unless the value changes.
      if (val != _hr) {
        _hr = (short) val;
        if (write) {
          t.writeHr(this);
        }
      }
    }
  }

  void writeHr(LeadRecord r) {
    // Writes the two bytes at header byte 392.
    seekPos(r._seekPos + Seek2hr);
    writeShort(r._hr);
  }
}
