/*
 * Keeps a file of fixed-size description records, each tied to an entry of Lead.t._records by a
 * lead record number, and mirrors every description it reads or writes into that entry's _desc.
 * open fills the cache, get/put/add read and write single records through the inherited seek and
 * read/write calls, and editSave applies a table of edits, appending a new record when it sorts
 * last and otherwise rebuilding the file through a temporary copy.
 */
package com.prinodex.h4j;

import com.prinodex.share.CP;
import com.prinodex.share.LEout;
import com.prinodex.share.S;

import java.io.IOException;

public class LeadH extends Files {
  static LeadH t;
  R _r=new R();

  /**
   * One record as stored: a short lead number, five 81-byte description buffers and 80 pad bytes,
   * 2+405+80=487 bytes in all.
   */
  public static class R {
    int _recNo;
    short _leadRecNo;
    byte[][] _desc=new byte[5][81];
    static byte[] _pad=new byte[80];


    String d2str()      {
      return S.c2str(_desc[0]); }

     void str2d(String s){
      S.str2c(s,_desc[0]); }
  }


  @Override
  boolean isNoRm() {
    return Anal._isCalibration; }


  LeadH()  {
    super("leadhdr.001",487,13);
    t=this; }


  /**
   * Gives up before opening when Lead has no data, because every record read here is copied into a
   * Lead entry.
   */
  boolean open() {
    if(!Lead.t.hasData()) return false;
    boolean Result=super.open();
    Lead.LeadRecord[] big=Lead.t._records;
    for(int i=0; i<recordCount(); i++) {
      get(i);
      big[this._r._leadRecNo]._desc=this._r.d2str(); }
    return Result; }


  int get( int recNo) {
    int Result=recValid(recNo); if(Result!=0) return Result;
    if(seek(recNo)!=0) return -1;
    get(this._r,recNo); return 0; }


  private int get(R r,int recNo) {
    r._recNo=recNo;
    r._leadRecNo=readShort();
    read(r._desc); read(R._pad);
    return 0;  }


  /**
   * A negative _recNo skips the seek, so the record is written at the current position; add relies
   * on this after seekEof.
   */
  int put(R r) {
    if(r._recNo>-1)
      if(seek(r._recNo)!=0) return -1;
    writeShort( r._leadRecNo); write(r._desc);
    write(R._pad);
    Lead.t._records[r._leadRecNo]._desc=r.d2str();
    return 0; }


  int put(LEout out,R r) throws IOException {
    out.writeShort(r._leadRecNo); out.write(r._desc);
    out.write(R._pad);
    Lead.t._records[r._leadRecNo]._desc=r.d2str();
    return 0; }


  int add(R r) {
    r._recNo=-1;
    if(recordCount()>0) seekEof();
    put(r); recalc(); return 0; }


  /**
   * When t1._add is set, table row 0 is the new record and row i matches file record i-1, so beg
   * shifts the index.
   */
  void editSave(L1E l1e) throws IOException {
    L1E.T1 t1=l1e._t1;
    Object[][] data=t1._data;
    boolean add=t1._add,del=false;
    boolean[] dels=new boolean[data.length];
    int beg=add?1:0;

    for(int i=add?1:0; i<data.length; i++) {
      Object[] os=data[i]; String desc= ((String) os[1]).trim();
      if(t1.isDel(i)) { dels[i]=true; del=true; }
      else { get(i-(add?1:0));
        if(desc.length()>80) desc=desc.substring(0,81);
        if(!desc.equals(this._r.d2str()))
          {this._r.str2d(desc); put(this._r);} }}

    // Returns early when nothing is deleted and the new row is absent or was itself deleted.
    if(add && t1.isDel(0)) add=false; if(!del && !add) return;
    R ar=null;
    if(add)
      {(ar=new R())._leadRecNo=(short)Lead.t._cur._recNo;
        Object[] os=data[0]; ar.str2d(((String) os[1]).trim()); }

    if(recordCount()>0) get(recordCount()-1);
    // Appends directly when the file is empty or the new lead number is greater than the last
    // record's.
    if(!del && add && (recordCount()==0 || this._r._leadRecNo<ar._leadRecNo)) {
      add(ar); return; }


    LEout out=new LEout(tmpFname());
    for(int i=0; i<recordCount(); i++) {
      get(i);
      // Writes the new record ahead of the first record with a larger lead number, then --i
      // repeats that record so it is not lost.
      if(add && this._r._leadRecNo>ar._leadRecNo) {add=false; put(out,ar); --i; }
      else if(dels[i+beg]) Lead.t._records[this._r._leadRecNo]._desc=null;
      else put(out,this._r); }
    if(add) put(out,ar); out.close(); close();

    // When nothing is left, the data file is removed rather than replaced by an empty copy.
    if(S.fileLength(tmpFname())<1) S.rm(fname());
    else CP.cp(tmpFname(),fname(), CP.Fatal); tmpRm(); open();
  }
}
