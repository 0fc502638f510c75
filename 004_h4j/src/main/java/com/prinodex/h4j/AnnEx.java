package com.prinodex.h4j;

import com.prinodex.share.LEin;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Reads and parses Ann1ex.dat, which contains the
 * actual beat and exceptions values for each off.
 * A nested Comparator supports binarySearch.
 *
 */
 public class AnnEx extends Files
 {
    static final SrchARG SrchArg = new SrchARG();
    static final int PosOff = 0;
    static final int PosLen = 4;
    /**
     * Record layout: int Off at 0, short length at 4, data from 6. A record spans length+4 bytes,
     * so its data holds length-2 bytes.
     */
    static final int PosData = 6;
    static AnnEx  t;



    int _bufLen;
    byte[] _buf = new byte[8*1024];
    R[] _big = new R[0];




    AnnEx ()
    {
        super ("ann1ex.dat", 1, 20);
        t = this;
    }






    /**
     * A simple record containing an offset, the data position in Ann1ex.dat
     * and whether the record is missing.
     */
    static class R
    {
        final int _off;
        final int _dPos;
        final boolean _missing;
        boolean _mkMatch;

        R (final int off, final int dPos, final boolean missing)
        {
            _off = off;
            _dPos = dPos;
            _missing = missing;
        }
    }




    /**
     * Compares records by their field "_off"
     */
     private static class SrchARG implements Comparator <R>
     {
         @Override
         public int compare (R r1, R r2)
         {
             // Ordered by Off. _big must be sorted by Off for binarySearch.
             return r1._off-r2._off;
         }
     }



    /**
    * Read in whole Ann1ex.dat and determine offsets.
    */
    @Override
    boolean open ()
    {
        if (! Ann.isIni()) {
            return false;
        }
        S.working (0==0);
        if (! super.open ()) {
            return false;
        }
        StatusBar.t.textNow (fname ());
        boolean success = true;
        try {
            LEin in = new LEin (fname ());
            int recCnt = 0;
            byte[] buf = new byte[16384];
            int pos = 0, len = 2;
            // First read through the file
            // to determine the number of entries.
            while (pos < _length) {
                // Skips the rest of the previous record's data and reads the next 4-byte Off. With
                // the initial len of 2 only the first Off is read.
                in.read (buf, 0, len+4-2);
                len = in.readShort ();

                // a length of 0 marks a missing record
                if (len == 0)
                    len = 2;
                if (recCnt % 10000 == 0)
                    StatusBar.t.textNow (""+recCnt);
                // A negative short or a length running past the end of the file aborts the whole
                // load.
                if (len < 2 || len > _length || pos+len+4 > _length) {
                    S.debug ("pos/len/recCnt: "+pos+"/"+len+"/"+recCnt);
                    S.fatal ("Corrupted file: "+fname());
                    in.close ();
                    return false;
                }
                pos += len+4;
                recCnt++;
            }
            in.close ();
            in = new LEin (fname ());
            // The second pass stores each Off and its data position. The first pass has already
            // checked the lengths.
            _big = new R [recCnt];



            // in[Off] int is 2x the int in Off.t
            int i, off;
            int pos1 = 0;
            len = 2;
            for (i=0; i < recCnt; i++) {
                // Skips only the previous record's data, since Off is read separately here.
                // Nothing is skipped before the first record.
                in.read (buf, 0, len+PosOff-2);
                off = in.readInt ();
                len = in.readShort ();
                // A stored length of 0 marks the record missing. It still advances the position by
                // 6 bytes.
                _big[i] = new R (off, pos1+PosData, len == 0);
                if (len == 0)
                    len = 2;
                if (pos1 % 10000 == 0)
                    StatusBar.t.textNow (Off.toStrRel (off/2));
                pos1 += len+4;
            }
            in.close ();
        } catch (Exception e) {
            S.err (e.toString());
            return false;
        }
        return success;
    }



    @Override
    void close ()
    {
        // AnnFind is shut down before the file is closed.
        if (AnnFind.t != null) {
            AnnFind.t.shutdown ();
        }
        super.close ();
        // Emptying _big makes search return -1 until the next open.
        _big = new R[0];
    }



    /**
    * Returns the binary search index of off in the records
    */
    int search (int off)
    {
        if (_big.length == 0) {
            return -1;
        }
        R srch = new R (off, 0, false);
        // A miss returns a negative insertion point, which callers treat as not found.
        int ret = Arrays.binarySearch (_big, srch, SrchArg);
        return ret;
    }




    /**
     * Returns the size of the condensed beat
     * Reads it into _buf and sets _bufLen.
     * @param ind Index number of the beat within Ann1ex.dat
     */
    int ind2len (int ind)
    {
        // Missing and out-of-range records give 0 and leave _buf and _bufLen unchanged.
        if (ind < 0 || ind > _big.length-1 || (_big[ind]._missing))
            {return 0;}
        R r = _big[ind];
        int ret;
        
        // Data runs up to the next record's 6-byte header, e.g. dPos 6 and next dPos 20 give 8
        // bytes. The last record runs to the end of the file.
        if (ind < _big.length-1)
            ret = _big[ind+1]._dPos-r._dPos-PosData;
        else ret = _length-r._dPos;
        _bufLen = ret ;
        seekPos (r._dPos);
        read (_buf, 0, ret);
        return ret;
    }



    /**
     * Dumps the condensed beat ind to System.out.
     */
     void dump (int ind) {
         int len = ind2len (ind);
         if (len == 0)
             return;
         S.dump (System.out, _buf, 0, len);
     }



    /**
     * Reads the parameters for one condensed off from
     * Ann1ex.dat and returns them as an array.
     */
    String[] text (int ind)
    {
        int len = ind2len (ind);
        String[] ret = null;
        if (len < 1) {
            return null;
        }
        ret = new String[AnnEcg._parm.length];
        int field = 0, beg=0;

        // Split text at 0's until IO End
        for (int pos=0; pos < len; pos++) {
            if (_buf[pos] == 0) {
                if (beg != pos) {
                    ret[field] = new String (_buf, beg, pos-beg);
                }
                beg = pos+1;
                // Text after the last 0 is dropped. Empty fields stay null. At most
                // AnnEcg._parm.length fields are filled.
                if (++field >= ret.length)
                    break;
            }
        }
        return ret;
    }



    /**
     * Find an off in Ann1ex.dat and copy up to 4 bytes of each
     * parameter listed in parms into rows, 5 bytes per parameter.
     * @param off Offset as stored in Ann1ex.dat
     */
    void annOld (int off, byte[] rows, int[] parms)
    {
        int ind = search (off) ;
        // An unknown or missing Off leaves rows unchanged.
        if (ind < 0 || ind2len (ind) < 1) {
            return;
        }
        int field = 0, beg=0, len=_bufLen;
        int pind = 0;

        for (int pos=0; pos < len; pos++) {
            if (_buf[pos] == 0) {
                if (beg != pos) {
                    // Only fields found in parms are copied, into the 5-byte slot at the index
                    // S.inInt returns. The fifth byte is never written, so rows needs 5 bytes per
                    // parms entry.
                    if ((pind = S.inInt (field, parms)) > -1)
                    System.arraycopy (_buf, beg, rows, pind*5, Math.min (4, pos-beg));
                }
                beg = pos+1;
                if (++field >= AnnEcg._parm.length)
                    return;
            }
        }
    }
}
