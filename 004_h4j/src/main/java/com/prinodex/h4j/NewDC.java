package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Nms;

import java.util.ArrayList;
import java.util.List;

/**  Data card file access, new version
 */
public class NewDC {
  int len;
  int offset;
  DC.LeadsRecord[] leadsRecords;
  private DC.BM[] bms; // Cached array of BMs.  
  public NewDC(int offset, int len) {
    load(offset, len);
  }
  
  private void load(int offset, int len) {
    this.len = len;
    this.offset = offset;
    byte[] leadData = new byte[len*3];
    Nms.read(leadData, offset, len); 
    leadsRecords = new DC.LeadsRecord[len];
    fillR(leadData);
    fillBMs();
  }

  /** Cache the next group of BMs from the beat array.
   */
  private void fillBMs() {
    int rec = Beat.beatInstance.beat(offset); // Get initial record number.
    int end = offset + len;
    Beat.BeatRecord r = Beat.beatInstance.r(); // Shortcut to repetitively used variable.
    DC.BM[] _bm = new DC.BM[len];
    List<DC.BM> bmlist = new ArrayList<DC.BM>();
    int _bmLen = 0;
    
    if(rec < 0)
      return; // No beats.
    if(r._off >= end) // If the beat is past the end, start at the offset.
      r._off = offset;
    for(;r._off < end && _bmLen < _bm.length-1;) {
      DC.BM bm = new DC.BM();
      bmlist.add(bm);
      _bm[_bmLen] = bm;     
      bm._pos = (int)Math.max(0,r._off - offset);
      bm._off = r._off;
      bm._recNo = rec;
      bm._morph = Templ.templInstance.getMorph(r);
      bm._color = bm._morph.color();
      if(bm._morph == Morph.Twave) {
        bm._color = _bmLen > 0? _bm[_bmLen-1]._color : Beat.beatInstance.prevNotTwave(rec-1);
      }
      else if(Templ.pause(r._templateNo)) {
        bm._color = Patient.patientSingleton.cPause();
      }
      _bmLen++;
      if(Beat.beatInstance.get(++rec) != 0) // Try the next record. If reach top of recs, no more.
        break;
    }
    _bm[0]._pos = 0; // Force left edge.
    // Set length of last bm.
    _bm[_bmLen] = new DC.BM();
    bmlist.add(_bm[_bmLen]);
    _bm[_bmLen]._morph = null;
    _bm[_bmLen]._color = null;
    _bm[_bmLen]._len = Math.max(1,r._off - offset - _bm[_bmLen-1]._pos);
    _bm[_bmLen]._pos = len; // Position for end sentinel.
    for(int ia=0;ia < _bmLen;ia++) {
      _bm[ia]._len = Math.max(1,_bm[ia+1]._pos-_bm[ia]._pos); // At least 1 if next rec is at the same position.
    }
    bms = bmlist.toArray(new DC.BM[bmlist.size()]);
  }

  public DC.LeadsRecord[] getLeadsRecords() {
    return leadsRecords;
  }

  // Rebuild the three channels from the interleaved byte deltas.
  private void fillR(byte[] _r0) {
    short cur0 = 0, cur1 = 0, cur2 = 0;
    int iLen = 0;
    int d3 = 0;
    int l3 = len*3;
    
    while(iLen < l3) {
      leadsRecords[d3] = new DC.LeadsRecord();
      leadsRecords[d3]._chans[0] = cur0 += _r0[iLen++];
      leadsRecords[d3]._chans[1] = cur1 += _r0[iLen++];
      leadsRecords[d3]._chans[2] = cur2 += _r0[iLen++];
      d3++;
    }
  }

  public DC.BM[] getBms() {
    return bms;
  }

  public int getLen() {
    return len;
  }

  public int getOffset() {
    return offset;
  }

}
