/*
 * Reads and writes fixed-layout interval records through the Files base class, one record per
 * index. A single shared R buffer is filled by get(int) and handed out by r(). The static t lets
 * other classes reach that same instance and buffer. get(R) and put handle the fields in one
 * identical order, so the two lists must change together. Before writing, put recomputes the
 * ventricular and supraventricular run and total counts from their parts, and setHrMinMax rewrites
 * records whose heart rates fall outside a given range.
 */
package com.prinodex.h4j;

public class Hour extends Files 
{
  /**
   * Set by the constructor and used by the editor dialog, so only the most recently constructed
   * Hour is reachable through it.
   */
  static Hour t;
  
  /**
   * Shared record buffer: every get(int) overwrites it, so a reference taken from r() sees
   * whichever record was loaded last.
   */
  private R _r = new R();

  R r() { return _r; }
  
  Hour() 
  {
    super("interval.001", 384, 3);
    t = this;
  }

  /**
   * In-memory form of one record. The spare byte arrays are read and written unchanged so that the
   * fields after them keep their positions.
   */
  public static class R
  {
    int _timeBeg;
    int _hrMin;
    int _hrAvg;
    int _hrMax;
    int _beatsTot;
    int _vpbTot;
    int _vpbOne;
    int _vpbPr;
    int _vtRuns;
    int _vtBeats;
    int _ront;
    int _multiform;
    int _timeBrady;
    int _bradyBeats;
    int _earlyVpb;
    int _pauses;
    int _paceBeats;
    int _timeAnal;
    int _vrun3l;
    int _vrun3g;
    int _vrun4l;
    int _vrun4g;
    int _vrun5l;
    int _vrun5g;
    int _vrun69l;
    int _vrun69lBeats;
    int _vrun69g;
    int _vrun69gBeats;
    int _vrun10l;
    int _vrun10lBeats;
    int _vrun10g;
    int _vrun10gBeats;
    int _svpbTot;
    int _svpbOne;
    int _svpbPr;
    int _svtRuns;
    int _svtBeats;
    int _srun3l;
    int _srun3g;
    int _srun4l;
    int _srun4g;
    int _srun5l;
    int _srun5g;
    int _srun69l;
    int _srun69lBeats;
    int _srun69g;
    int _srun69gBeats;
    int _srun10l;
    int _srun10lBeats;
    int _srun10g;
    int _srun10gBeats;
    int _rrVarCount;
    int _rrVar50ms;
    int _sumRr;
    int _sumRrSqLo;
    int _sumRrSqHi;
    int _sumDiffSq;
    int _svpbAberrant;
    byte[] _spare0 = new byte[4];
    int _bigRun3;
    int _bigRun49;
    int _bigRun1024;
    int _bigRun25;
    int _bigRunTot;
    int _timeTachy;
    int _tachyBeats;
    byte[] _comment = new byte[81];
    byte[] _spare1 = new byte[3];
    int _atrialPace;
    int _ventPace;
    int _senseFailPace;
    int _captureFailPace;
    int _inhibitPace;
    byte _spare2[] = new byte[16];

    R() {}
  }
  
  /**
   * Returns recValid's nonzero code unchanged for a bad index, or -1 if seek fails; otherwise it
   * loads the record into the shared buffer and returns 0.
   */
  int get(int recNo)
  {
    int Result = recValid(recNo);
    if (Result != 0) return Result;
    if (seek(recNo) != 0) return -1;
    get(_r);
    return 0;
  }
  
  /**
   * Reads sequentially from the current file position, so a seek must come first; this read order
   * must stay in step with the write order in put.
   */
  int get(R r)
  {
    r._timeBeg = readInt();
    r._hrMin = readInt();
    r._hrAvg = readInt();
    r._hrMax = readInt();
    r._beatsTot = readInt();
    r._vpbTot = readInt();
    r._vpbOne = readInt();
    r._vpbPr = readInt();
    r._vtRuns = readInt();
    r._vtBeats = readInt();
    r._ront = readInt();
    r._multiform = readInt();
    r._timeBrady = readInt();
    r._bradyBeats = readInt();
    r._earlyVpb = readInt();
    r._pauses = readInt();
    r._paceBeats = readInt();
    r._timeAnal = readInt();
    r._vrun3l = readInt();
    r._vrun3g = readInt();
    r._vrun4l = readInt();
    r._vrun4g = readInt();
    r._vrun5l = readInt();
    r._vrun5g = readInt();
    r._vrun69l = readInt();
    r._vrun69lBeats = readInt();
    r._vrun69g = readInt();
    r._vrun69gBeats = readInt();
    r._vrun10l = readInt();
    r._vrun10lBeats = readInt();
    r._vrun10g = readInt();
    r._vrun10gBeats = readInt();
    r._svpbTot = readInt();
    r._svpbOne = readInt();
    r._svpbPr = readInt();
    r._svtRuns = readInt();
    r._svtBeats = readInt();
    r._srun3l = readInt();
    r._srun3g = readInt();
    r._srun4l = readInt();
    r._srun4g = readInt();
    r._srun5l = readInt();
    r._srun5g = readInt();
    r._srun69l = readInt();
    r._srun69lBeats = readInt();
    r._srun69g = readInt();
    r._srun69gBeats = readInt();
    r._srun10l = readInt();
    r._srun10lBeats = readInt();
    r._srun10g = readInt();
    r._srun10gBeats = readInt();
    r._rrVarCount = readInt();
    r._rrVar50ms = readInt();
    r._sumRr = readInt();
    r._sumRrSqLo = readInt();
    r._sumRrSqHi = readInt();
    r._sumDiffSq = readInt();
    r._svpbAberrant = readInt();
    read(r._spare0);
    r._bigRun3 = readInt();
    r._bigRun49 = readInt();
    r._bigRun1024 = readInt();
    r._bigRun25 = readInt();
    r._bigRunTot = readInt();
    r._timeTachy = readInt();
    r._tachyBeats = readInt();
    read(r._comment);
    read(r._spare1);
    r._atrialPace = readInt();
    r._ventPace = readInt();
    r._senseFailPace = readInt();
    r._captureFailPace = readInt();
    r._inhibitPace = readInt();
    read(r._spare2);
    return 0;
  }
  
  /**
   * Validates and seeks like get(int), then overwrites the six derived totals in r itself, so the
   * caller's object holds the recomputed values afterwards and any values set in those fields
   * beforehand are lost.
   */
  int put(int recNo, R r, int bigRunTot)
  {
    int Result = recValid(recNo);
    if (Result != 0) return Result;
    if (seek(recNo) != 0) return -1;
    
    // compute summaries
    
    r._vtBeats =  r._vrun3l * 3 + r._vrun3g * 3 +
        r._vrun4l * 4 + r._vrun4g * 4 +
        r._vrun5l * 5 + r._vrun5g * 5 +
        r._vrun69lBeats + r._vrun69gBeats +
        r._vrun10lBeats + r._vrun10gBeats;

    // Runs of 3, 4 and 5 add their length times their count to _vtBeats above, while the 6-9 and
    // 10+ groups carry their own beat totals. _vtRuns counts the runs in every group. Example:
    // vrun3l=2, vrun4g=1, vrun69l=1 with vrun69lBeats=7 give vtBeats 2*3+1*4+7=17 and vtRuns 4.
    r._vtRuns =  r._vrun3l + r._vrun3g +
        r._vrun4l + r._vrun4g +
        r._vrun5l + r._vrun5g +
        r._vrun69l + r._vrun69g +
        r._vrun10l + r._vrun10g;

    // Each pair counts two beats. Continuing the example with vpbOne=10, vpbPr=3 and zero ront and
    // earlyVpb gives 10+3*2+17 = 33.
    r._vpbTot = r._vpbOne + r._vpbPr * 2 + r._vtBeats + r._ront + r._earlyVpb;

    r._svtBeats =  r._srun3l * 3 + r._srun3g * 3 +
        r._srun4l * 4 + r._srun4g * 4 +
        r._srun5l * 5 + r._srun5g * 5 +
        r._srun69lBeats + r._srun69gBeats +
        r._srun10lBeats + r._srun10gBeats;

    r._svtRuns =  r._srun3l + r._srun3g +
        r._srun4l + r._srun4g +
        r._srun5l + r._srun5g +
        r._srun69l + r._srun69g +
        r._srun10l + r._srun10g;

    // Aberrant beats join the supraventricular total here, where the ventricular side adds R-on-T
    // and early counts.
    r._svpbTot = r._svpbOne + r._svpbPr * 2 + r._svtBeats + r._svpbAberrant;
    
    // write out
    
    writeInt(r._timeBeg);
    writeInt(r._hrMin);
    writeInt(r._hrAvg);
    writeInt(r._hrMax);
    writeInt(r._beatsTot);
    writeInt(r._vpbTot);
    writeInt(r._vpbOne);
    writeInt(r._vpbPr);
    writeInt(r._vtRuns);
    writeInt(r._vtBeats);
    writeInt(r._ront);
    writeInt(r._multiform);
    writeInt(r._timeBrady);
    writeInt(r._bradyBeats);
    writeInt(r._earlyVpb);
    writeInt(r._pauses);
    writeInt(r._paceBeats);
    writeInt(r._timeAnal);
    writeInt(r._vrun3l);
    writeInt(r._vrun3g);
    writeInt(r._vrun4l);
    writeInt(r._vrun4g);
    writeInt(r._vrun5l);
    writeInt(r._vrun5g);
    writeInt(r._vrun69l);
    writeInt(r._vrun69lBeats);
    writeInt(r._vrun69g);
    writeInt(r._vrun69gBeats);
    writeInt(r._vrun10l);
    writeInt(r._vrun10lBeats);
    writeInt(r._vrun10g);
    writeInt(r._vrun10gBeats);
    writeInt(r._svpbTot);
    writeInt(r._svpbOne);
    writeInt(r._svpbPr);
    writeInt(r._svtRuns);
    writeInt(r._svtBeats);
    writeInt(r._srun3l);
    writeInt(r._srun3g);
    writeInt(r._srun4l);
    writeInt(r._srun4g);
    writeInt(r._srun5l);
    writeInt(r._srun5g);
    writeInt(r._srun69l);
    writeInt(r._srun69lBeats);
    writeInt(r._srun69g);
    writeInt(r._srun69gBeats);
    writeInt(r._srun10l);
    writeInt(r._srun10lBeats);
    writeInt(r._srun10g);
    writeInt(r._srun10gBeats);
    writeInt(r._rrVarCount);
    writeInt(r._rrVar50ms);
    writeInt(r._sumRr);
    writeInt(r._sumRrSqLo);
    writeInt(r._sumRrSqHi);
    writeInt(r._sumDiffSq);
    writeInt(r._svpbAberrant);

    write(r._spare0);
    
    writeInt(r._bigRun3);
    writeInt(r._bigRun49);
    writeInt(r._bigRun1024);
    writeInt(r._bigRun25);
    writeInt(r._bigRunTot);
    writeInt(r._timeTachy);
    writeInt(r._tachyBeats);
    write(r._comment);
    write(r._spare1);
    writeInt(r._atrialPace);
    writeInt(r._ventPace);
    writeInt(r._senseFailPace);
    writeInt(r._captureFailPace);
    writeInt(r._inhibitPace);

    write(r._spare2);
    
    return 0;
  }

  
  /**
   * Marks out-of-range heart rates by setting the value to Integer.MIN_VALUE; passing -1 for min
   * or max disables that check. Each record gets at most one mark: when hrMax exceeds max, hrMin
   * is left alone even if it is also below min. Example: with min 40 and max 180, a record with
   * hrMin 35 and hrMax 190 gets only hrMax marked.
   */
  void setHrMinMax(int min, int max)
  {
    for (int ia = 0; ia < recordCount(); ia++)
    {
      boolean dirty = true;
      get(ia);
      if (max > -1 && _r._hrMax > max) // -1 means don't care
        _r._hrMax = Integer.MIN_VALUE; // mark exceeding max
      else if (min > -1 && _r._hrMin < min) // -1 means don't care
        _r._hrMin = Integer.MIN_VALUE; // mark exceeding min
      else
        dirty = false;
      // Only changed records are written back, and put recomputes their totals from the buffer on
      // the way.
      if (dirty)
        put(ia, _r, -1); // write back the marked record
    }
  }
}
