/*
 * Stores ST events as fixed-size binary records in "stevent.001" and keeps one reusable record
 * object, _r, which every indexed get() fills and which del(), counts(), maxMin() and the editor
 * share. Each record holds eleven shorts, six spare bytes, four ints and 48 spare bytes, read and
 * written in that order. maxMin() and counts() derive summary fields in the patient's section zero
 * from all records: the largest elevation and depression, and total non-overlapping elevation and
 * depression time.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.util.Arrays;

public class STevent extends Files  {
  static final int BaselineOffsetSecs = 120;
  /**
   * Slope codes kept in _maxDevSlope; slope2ch() and ch2slope() map them to and from '+', '0' and
   * '-'.
   */
  static final short
        SlPos = 0,
        SlZero = 1,
        SlNeg = 2,
        SlDummy = 256;

  static STevent t;
  
  private R 
        _r = new R();
  int[] _maxDevTime;
  
  R r() {
    return _r;
  }
  
  
    /**
     * Each setter writes a time to both the short and its 32-bit copy, putting -1 in the short
     * when the value exceeds Short.MAX_VALUE, and each getter falls back to the int whenever the
     * short is zero or negative; setOnset(40000) leaves _onset = -1 and _onset32 = 40000, so
     * getOnset() returns 40000.
     */
    public static class R {
        private final static short INVALID_SHORT = -1;
        short
                _channel; // 0 based
        private short _onset;
        private short _end;
        private short _maxHrTime;
        private short _maxDevTime;
        short
                _maxHr, // BPM
        _maxDevSt,
                _maxDevIso,
        _maxDevHr,  // BPM
                _maxDevSlope,
                _eventInt;
        byte[] _spare1 = new byte[6];
        
        int
                _onset32, // overrides when offsets exceed the short range
                _end32,
                _maxHrTime32,
                _maxDevTime32;
        byte[] _spare = new byte[48];

        /**
         * Shows the 0-based channel as a digit from '1', capped at DC.t.nChans() - 1; a negative
         * channel shows '-'.
         */
        char channel2ch() {
            char Result = '-';
            if (_channel >= 0)
                Result = (char) ('1' + Math.min(_channel, DC.t.nChans() - 1));
            return Result;
        }

        char slope2ch() {
            char Result = '?';
            switch (_maxDevSlope) {
                case SlPos:
                    Result = '+';
                    break;
                case SlZero:
                    Result = '0';
                    break;
                case SlNeg:
                    Result = '-';
                    break;
                default:
                    break;
            }
            return Result;
        }

        public int getEnd() {
            if (_end <= 0)
                return _end32;
            return _end;
        }

        public void setEnd(int _end) {
            if (_end > Short.MAX_VALUE) this._end = INVALID_SHORT;
            else this._end = (short) _end;
            this._end32 = _end;
        }

        public int getMaxDevTime() {
            if (_maxDevTime <= 0) return _maxDevTime32;
            return _maxDevTime;
        }
        public void setMaxDevTime(int devTime) {
            if (devTime > Short.MAX_VALUE) this._maxDevTime = INVALID_SHORT;
            else this._maxDevTime = (short) devTime;
            this._maxDevTime32 = devTime;
        }
        
        
        public int getMaxHrTime() {
            if (_maxHrTime <= 0) return _maxHrTime32;
            return _maxHrTime;
        }
        public void setMaxHrTime(int hrTime) {
            if (hrTime > Short.MAX_VALUE) this._maxHrTime = INVALID_SHORT;
            else this._maxHrTime = (short) hrTime;
            this._maxHrTime32 = hrTime;
        }
        
        public int getOnset() {
            if (_onset <= 0 )
                return _onset32;
            return _onset;
        }
        public void setOnset(int _onset) {
            if (_onset > Short.MAX_VALUE) this._onset = INVALID_SHORT;
            else this._onset = (short) _onset;
            this._onset32 = _onset;
        }
    }
    
    STevent() {
        // 92 matches the layout in get(R): 22 + 6 + 16 + 48 bytes.
        super("stevent.001", 92, 7);
        t = this;
    }
    
    @Override boolean open() {
        boolean Result = super.open();
        // With events present but section zero's ProcStEvents flag off, the file is emptied;
        // otherwise, including when super.open() returned false, the summary fields are refreshed.
        if (Result && recordCount() > 0 && !Patient.patientSingleton.sectionZero().booleanValue("ProcStEvents")) {
        setLength(0);
    } else
        maxMin();
    return Result;
  }

  
  void getMaxDevTime() {
    // Collects each record's max-deviation time in tenths, clamped to the Beat range, sorted
    // ascending; this overwrites _r.
    _maxDevTime = new int[hasData() ? recordCount(): 0];
    if (_maxDevTime.length > 0) {
      int beg = Beat.beatInstance.beg()._off, end = Beat.beatInstance.end()._off;
      for (int ia = 0; ia < _maxDevTime.length; ++ia) {
        get(ia);
        _maxDevTime[ia] = S.range(beg, Off.tenths(r().getMaxDevTime()), end);
      }
      Arrays.sort(_maxDevTime);
    }
  }
  
  static short ch2slope(char ch) {
    // Any other character yields 99, which slope2ch() shows as '?'.
    short Result = 99;
    switch (ch) {
    case '+': Result = SlPos; break;
    case '0': Result = SlZero; break;
    case '-': Result = SlNeg; break;
    }
    return Result;
  }
  
  static short ch2channel(char ch) {
    // Only '1' to '3' are recognised, capped like channel2ch(); anything else, including the '-'
    // shown for a negative channel, becomes channel 0.
    short Result = 0;
    if (ch >= '1' && ch <= '3')
      Result = (short)(Math.min(ch - '1', DC.t.nChans() - 1));  
    return Result;
  }
  
  
  int get(int recNo) {
    int Result = recValid(recNo);
    if (Result != 0) return Result;
    if (seek(recNo) != 0) return -1;

    get(_r);
    return 0;
  }
  
  /**
   * put(R) must write exactly this sequence and these sizes.
   */
  int get(R r) {

    r._channel = readShort();
    r._onset = readShort();
    r._end = readShort();
    r._maxHrTime = readShort();
    r._maxDevTime = readShort();
    r._maxHr = readShort();
    r._maxDevSt = readShort();
    r._maxDevIso = readShort();
    r._maxDevHr = readShort();
    r._maxDevSlope = readShort();
    r._eventInt = readShort();
    read(r._spare1);


    r._onset32 = readInt();
    r._end32 = readInt();
    r._maxHrTime32 = readInt();
    r._maxDevTime32 = readInt();
    read(r._spare);


    return 0;
  }

  int put(int recNo, R r) {
    int Result = recValid(recNo);
    if (Result != 0) return Result;
    if (seek(recNo) != 0) return -1;

    return put(r);
  } 
  
  private int put(R r) {

    writeShort(r._channel);
    writeShort(r._onset);
    writeShort(r._end);
    writeShort(r._maxHrTime);
    writeShort(r._maxDevTime);
    writeShort(r._maxHr);
    writeShort(r._maxDevSt);
    writeShort(r._maxDevIso);
    writeShort(r._maxDevHr);
    writeShort(r._maxDevSlope);
    writeShort(r._eventInt);
    write(r._spare1);
    
    writeInt(r._onset32);
    writeInt(r._end32);
    writeInt(r._maxHrTime32);
    writeInt(r._maxDevTime32);
    write(r._spare);
        
    return 0;
  }
  
  
  int add(R r) {
    seekEof();
    put(r);
    recalc(); 
    return 0;
  }
  
  /**
   * Copies each later record down one slot through _r, then shrinks the count: with four records,
   * deleting row 1 moves 2 to 1 and 3 to 2, leaving three.
   */
  int del(int row) {
    if (row >= 0 && row < recordCount()) {
      for (int ia = row + 1; ia < recordCount(); ++ia) {
        get(ia);
        put(ia - 1, _r);
      }
      setRecCnt(recordCount() - 1);
      return 0;
    }
    
    return -1;
  }
  
  public static class PosNeg {
    int _beg, _end;
  }
  
  void counts() {
    final String flds[] = new String[] {"StElevationTime", "StDepressionTime"};  
    int pnC[] = new int[flds.length]; // = new int[2]
    // One extra slot so pn[0] is never empty; records with _maxDevIso >= 0 fill group 0 and the
    // rest fill group 1.
    PosNeg pn[][] = new PosNeg[flds.length][recordCount() + 1]; 
    for (int ia = 0; ia < pn[0].length; ++ia) {
      pn[0][ia] = new PosNeg();
      pn[1][ia] = new PosNeg();
    }
    
    for (int ia = 0; ia < recordCount(); ++ia) {
      get(ia);
      int pos = _r._maxDevIso >= 0 ? 0 : 1;
      PosNeg p = pn[pos][pnC[pos]];
      ++pnC[pos];
      p._beg = _r.getOnset();
      p._end = _r.getEnd();
    }
    
    for (int pos = 0; pos < pn.length; ++pos) {
      PosNeg[] group = pn[pos];
      PosNeg end, beg;
      int cnt = pnC[pos];
      // Each interval is trimmed against all earlier ones in its group so that overlaps count
      // once; for example, an earlier [10,20] and a later [15,30] leave the later one as [20,30].
      for (int iCnt = 1; iCnt < cnt; ++iCnt) {
        beg = end = group[iCnt];
        for (int ia = 0; ia < iCnt; ++ia) {
          PosNeg other = group[ia];
          if (end._end == beg._beg) { // same time
            beg._beg = end._end = 0; // eliminate both
          } else if (beg._beg < other._beg) {
            if (end._end <= other._end) { // begin outside
              end._end = Math.min(end._end, other._beg);
            } else if (end._end > other._end) { // includes
              other._beg = other._end = 0; // eliminate
            }
          } else if (beg._beg <= other._end) { // intersects or contained
            if (end._end <= other._end) // contained
              beg._beg = end._end = 0; // eliminate
            else
              beg._beg = other._end; // shift beg
          }
        }
      }
    }
    
    for (int pos = 0; pos < pn.length; ++pos) {
      int off = 0;
      PosNeg[] group = pn[pos];
      for (int iCnt = 0; iCnt < pnC[pos]; ++iCnt) {
        // Dropped intervals are zeroed, so they add nothing; each duration is converted by
        // Off.tenths() before summing.
        off += Off.tenths(group[iCnt]._end - group[iCnt]._beg); //dur
      }
      Patient.patientSingleton.sectionZero().setField(flds[pos], Off.toStr(off));
    }
    
    maxMin();
  }
  
  private void maxMin() {
    // Ties keep the earlier record; with no matching record, the channel stays "*" and the time
    // "00:00:00.000".
    int maxInd = -1, minInd = -1, val, maxVal = 0, minVal = 0;
    String maxCh = "*", minCh = "*", maxTime = "00:00:00.000", minTime = maxTime;  
    Sect sect = Patient.patientSingleton.sectionZero();
    for (int ia = 0; ia < recordCount(); ++ia) {
      get(ia);
      if ((val = _r._maxDevIso) >= 0) {
        if (maxInd < 0 || val > maxVal) {
          maxInd = ia;
          maxVal = val;
        }
      } else if (minInd < 0 || val < minVal) {
        minInd = ia;
        minVal = val;
      }
    }
    
    if (maxInd > -1) {
      get(maxInd);
      maxCh = _r.channel2ch() + "";
      maxTime = Off.toStrRel(Off.tenths(_r.getMaxDevTime()), 9); 
    }

    if (minInd > -1) {
      get(minInd);
      minCh = _r.channel2ch() + "";
      minTime = Off.toStrRel(Off.tenths(_r.getMaxDevTime()), 9); 
    }
    sect.setField("StMaxElevationCh", maxCh);
    sect.setField("StMaxElevationTime", maxTime);
    sect.setField("StMaxDepressionCh", minCh);
    sect.setField("StMaxDepressionTime", minTime);
  }
  
}
