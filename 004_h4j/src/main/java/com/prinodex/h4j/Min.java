/*
 * Loads a file of fixed-size minute records into an in-memory array when it is opened, and serves
 * the records through a cursor record. get, getOff and getRecord only move the cursor. put writes
 * a record at its file position and refreshes the cached copy, so the array keeps mirroring the
 * file. Flags live in the bits of each record's _mask. fullGet and fullSet map the full disclosure
 * bit to one value per hour.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.Off;

import java.util.ArrayList;
import java.util.List;

/** Implement the minute file functionality.
 */
public class Min extends Files { 
  /**
   * get(MinuteRecord) and put read and write these fields in the same order, and that order must
   * match in both.
   */
  static class MinuteRecord {
    short[] _stBase = new short[3];
    short _spare1;
    short _hr;
    short _rrMin;
    short _rrMax;
    short _vpb;               //  Ventricular Premature beats
    short _svpb;              //  Supraventricular Premature beats
    short _vtac;              //  Ventricular Tachycardia
    short _svt;               //  Supraventricular Tachycardia
    short _st12nd; 
    short _st1Slope2nd; 
    short _st22nd; 
    short _st2Slope2nd; 
    short _comment;
    int _beatNo;
    int _filePosSpare;
    short[][][] _stValue = new short[3][2][2];
    short[][] _stCursor = new short[3][3];
    short _mask;
    byte[] _spare = new byte[64];
    
    /**
     * Turns bit val on or off in _mask; e.g. _mask 0x0A with set(Apnea,false) gives 0x02.
     */
    void set(int val, boolean on) {
      if(on) 
        _mask |= (short)val;
      else
        _mask &= (short)~val;
    }

    boolean get(int val) {
      return (_mask & (short)val) != 0;
    }
    
    /**
     * isApnea and setSleepPeriod share the Apnea bit.
     */
    public boolean isApnea() {
      return (_mask & Apnea) != 0;
    }

    public void setSleepPeriod(boolean b) {
      set(Apnea, b);
    }
  }
  final static int FullDisclosure = 0x01;
  final static int AFib = 0x02;
  final static int OxyInhibitUnused = 0x04;
  final static int Apnea = 0x08;
  final static int OffBeatNo = 0x0020;

  static Min minuteInstance;
  /**
   * Points into _records rather than at a copy, so edits change the cache at once but reach the
   * file only through put.
   */
  private MinuteRecord _cursorRecord; // Cursor record for gets/puts.
  private MinuteRecord[] _records;

  //ctor
  Min() {
    // By Java type sizes the fields total 6+2+22+2+8+24+18+2+64 = 148 bytes.
    super("minute.001",148,3); // Each minute record takes 148 bytes.
    minuteInstance = this;
  }
  //------------------------------------------------------------------------------
  @Override
  boolean open() {
    if(!super.open())
      return false;
    // The records are read back to back from position 0, so each get(MinuteRecord) must consume
    // exactly one record.
    seek(0);
    _records = new MinuteRecord[recordCount()];
    for(int ia=0;ia < _records.length;ia++) {
      MinuteRecord r = _records[ia] = new MinuteRecord();
      get(r);
    }
    return true;          
  }
  //=========================================================================================
  
  //------------------------------------------------------------------------------
  /** Get a minute record by number.
   * @param recNo Record number.
   * @return 0 on success, otherwise error.
   */
  int get(int recNo) {
    // Returns -1 for a negative number and 1 past the end; success changes only the cursor and
    // _lastRecNo, with no file read.
    int Result = recNo < 0? -1 : recNo >= _records.length? 1 : 0;
    if(Result != 0)
      return Result;
    _lastRecNo = recNo;
    _cursorRecord = _records[recNo];
    return 0;
  }
  //------------------------------------------------------------------------------
  short getHeartRateAt(int off) {
    // Falls back to 60 when the minute is out of range or H.isArtHr flags its _hr.
    short Result = 60;
    if(getOff(off) == 0 && !H.isArtHr(_cursorRecord._hr))
      Result = _cursorRecord._hr;
    return Result;
  }
  //------------------------------------------------------------------------------
  private int get(MinuteRecord r) {
    read(r._stBase);
    r._spare1 = readShort();
    r._hr = readShort();
    r._rrMin = readShort();
    r._rrMax = readShort();
    r._vpb = readShort();
    r._svpb = readShort();
    r._vtac = readShort();
    r._svt = readShort();
    r._st12nd = readShort();
    r._st1Slope2nd = readShort();
    r._st22nd = readShort();
    r._st2Slope2nd = readShort();
    r._comment = readShort();
    r._beatNo = readInt();
    r._filePosSpare = readInt();
    read(r._stValue);
    read(r._stCursor);
    r._mask = readShort();
    read(r._spare);
    return 0;   
  }
  //------------------------------------------------------------------------------
  /** Update a minute record.
   * @param recNo  Record number. 
   * @param r MinuteRecord to write.
   * @return 0 on success, otherwise error.
   */
  int put(int recNo, MinuteRecord r) {
    int Result = recValid(recNo);

    if(Result != 0)
      return Result;
    if(seek(recNo) != 0)
      return -1;
    write(r._stBase);
    writeShort(r._spare1);
    writeShort(r._hr);
    writeShort(r._rrMin);
    writeShort(r._rrMax);
    writeShort(r._vpb);
    writeShort(r._svpb);
    writeShort(r._vtac);
    writeShort(r._svt);
    writeShort(r._st12nd);
    writeShort(r._st1Slope2nd);
    writeShort(r._st22nd);
    writeShort(r._st2Slope2nd);
    writeShort(r._comment);
    writeInt(r._beatNo);
    writeInt(r._filePosSpare);
    write(r._stValue);
    write(r._stCursor);
    writeShort(r._mask);
    write(r._spare);
    // After the write, this seeks back and re-reads into the cached record so that _records
    // matches the file; when r is the cached object, no re-read is needed.
    if(r != _records[recNo]) { // If the parameter is not the same object...
      seek(recNo);
      get(_records[recNo]); // Update the associated record.
    }
    setLastUpdateTime(System.currentTimeMillis());
    return 0;
  }
  //------------------------------------------------------------------------------
  /** 
   * Get the full disclosure flags.<br>
   * <br>
   * Bit 0 0 = partial disclosure, 1 = full.
   * @return Array of Boolean, one for each hour in study. true if full disclosure.
   */
  Boolean[] fullGet() {
    // Entry 0 comes from record 0; if the study start lies past its hour boundary, the next sample
    // is 60 minus those minutes, e.g. 20 minutes gives records 0, 40, 100, 160, and otherwise 0,
    // 60, 120.
    int beg = Patient.patientSingleton.beg()._v;
    int hourB = Patient.patientSingleton.beg().getHourBoundary();
    int iRec = 60;
    List<Boolean> al = new ArrayList<Boolean>();

    get(0);
    al.add(new Boolean((_cursorRecord._mask & FullDisclosure) != 0));
    if(beg != hourB) {
      beg -= hourB;
      iRec -= beg / Off.mins(1);
    }
    for(;iRec < recordCount();iRec += 60) {
      get(iRec);
      al.add(new Boolean((_cursorRecord._mask & FullDisclosure) != 0));
    }
    return al.toArray(new Boolean[al.size()]);    
  }
  //------------------------------------------------------------------------------
  /** 
   * Set the full disclosure flags.<br>
   * The length must be the same as the length of the value returned by fullGet()
   * @param full True if full disclosure.
   */
  void fullSet(Boolean[] full) {
    int beg = Patient.patientSingleton.beg()._v;
    int hourB = Patient.patientSingleton.beg().getHourBoundary();
    // With a start 20 minutes past the hour, full[0] goes to records 0-39 and full[1] to 40-99;
    // when the start is aligned, full[0] goes to records 0-59.
    int iRec = 0;
    int fCnt = 0;

    if(beg != hourB) {
      beg -= hourB;
      int cnt = 60 - (beg / Off.mins(1));
      fCnt = 1;
      for(;iRec < cnt;iRec++) {
        get(iRec);
        boolean bValue = full[fCnt-1].booleanValue();
        boolean currentValue = currentRecord().get(FullDisclosure); 
        // Only records whose bit differs are written, and put(iRec) writes the cursor, which is
        // the cached record itself.
        if(currentValue != bValue) {
          _cursorRecord.set(FullDisclosure,bValue);
          put(iRec);
        }
      }
    }
    for(; iRec < recordCount() && fCnt < full.length; iRec += 60, fCnt++) {
      boolean bValue = full[fCnt].booleanValue();
      // The last block is clipped at recordCount().
      for(int iCnt = iRec; iCnt < Math.min(iRec+60, recordCount()); iCnt++) {
        get(iCnt);
        boolean currentValue = _cursorRecord.get(FullDisclosure); 
        if(currentValue != bValue) {
          _cursorRecord.set(FullDisclosure,bValue);
          put(iCnt);
        }
      }
    }
  }
  
  //------------------------------------------------------------------------------
  public MinuteRecord getRecord(int recNo) {
    // Unlike get, an out-of-range number returns null and leaves the cursor as it was.
    if(recNo >= 0 && recNo < _records.length) {
      _lastRecNo = recNo;
      _cursorRecord = _records[recNo];
      return _cursorRecord;
    }
    return null;
  }
  //------------------------------------------------------------------------------
  MinuteRecord[] records() {
    // Returns the live cache, so any edits need put to reach the file.
    return _records;
  }
  //------------------------------------------------------------------------------
  MinuteRecord currentRecord() {
    return _cursorRecord;
  }
  //------------------------------------------------------------------------------
  int getOff(int off) {
    // Turns a time offset into a record number by dividing it by Off.M1._v.
    return get(off / Off.M1._v);
  }
  //------------------------------------------------------------------------------
  int put() {
    // Writes the cursor back at the number last chosen by get, getOff or getRecord.
    return put(lastRecNo(),_cursorRecord);
  }
  //------------------------------------------------------------------------------
  int put(int recNo) {
    return put(recNo,_cursorRecord);
  }
}
