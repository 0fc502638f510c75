/*
 * Loads the whole equivocal-beat file into memory as records of a doubled offset and an equivocal
 * type index, keeping a parallel sorted offset array for binary search, and counts each valid type
 * into Ann.t._equ[]._cnt. open must run after Ann.t exists. After that, read selects one record as
 * r(), and searchColor, search and pageColor map offsets to records or to type colors. searchColor
 * hands back the one shared _colors array, so each call overwrites the previous result.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;

import java.awt.Color;
import java.util.Arrays;

/**
 * Annotated equivocal beats (Ann1equ.dat).
 * Ann1equ.dat contains Off times 2.
 */
public class AnnEq extends Files
{
    static AnnEq t;

    private R[] _big = new R[0];
    private R _r;
    private int[] _offs = new int[0];
    private Color[] _colors;

    R[] big ()
    {
        return _big ;
    }
    
    R r ()
    {
        return _r ;
    }


    int[] offs ()
    {
        return _offs ;
    }
    
    AnnEq ()
    {
        super ("ann1equ.dat", 20, 20) ;
        t = this;
    }





    /**
     * A static class with access to the columns of the database Ann1equ.dat
     */
    public static class R
    {
        // Index of equivocal beat type (Ann.t._equ)
        final short _equ;
        final int _off;
        

        R (int off, short equ)
        {
            _off = off;
            _equ = equ;
        }
    }



    /**
     * Read in whole Ann1equ.dat
     */
    @Override
    boolean open ()
    {
        // Type counts and colors live in Ann.t._equ, so nothing can be loaded before Ann.t is set.
        if (Ann.t == null) {
            S.working (0 != 0);
            return 0 != 0;
        }
        boolean error = true;
        if (super.open ()) {
            // An empty file counts as an error, which leaves _big empty.
            error = length() <= 0;
        }
        if (! error) {
            Ann.Equ[] equMan = Ann.t._equ;
            byte[] tmp = new byte[_length];
            _big = new R[recordCount()];
            _offs = new int[_big.length];
            // Two slots beyond the type count leave room for a null terminator after the colors.
            _colors = new Color[Ann.t._equ.length+2];
            read (tmp);
            closeIn();
            // Off is sorted
            int off, i=0;
            short equ;
            int pos = 0;
            while (i < _big.length) {
                // Each record holds a little-endian int offset followed by a short type index, and
                // records are _recLen bytes apart.
                off = S.le2int (tmp, pos);
                equ = S.le2short (tmp, pos+4);
                _offs [i] = off;
                _big[i] = new R (off, equ);
                // A type index outside the table is still stored but is not counted.
                if (equ > -1 && equ < equMan.length)
                equMan[equ]._cnt++;

                i++;
                pos += _recLen;
            }
        }
        S.working (0==1);
        return _big.length > 0;
    }
    
    
    @Override
    void close ()
    {
        super.close ();
    }



    /**
    * Sets .r() to the record recNo.
    */
     int read (int recNo)
     {
         int rc;
         // A nonzero code from recValid is passed back unchanged, and _r keeps its old record.
         if ((rc = recValid (recNo)) != 0)
         return rc;
         
         _r = _big [recNo];
         return 0;
    }





    /**
    * Returns a null-terminated list of equivocal colors corresponding to off.
    * @param off File Off times 2
    */
    Color[] searchColor (int off)
    {
        if (! hasData()) {
            return null;
        }
        // When offsets repeat, binarySearch may land on any one of the duplicates, which is why
        // the code below steps back.
        int ind = Arrays.binarySearch (_offs, off);
        if (ind < 0) {
            return null;
        }
        int i, cnt=1, equ = _big[ind]._equ;
        if (equ < 0 || equ >= Ann.t._equ.length) {
            return null;
        }
        _colors [0] = Ann.t._equ[equ]._color;
        // step back to the first record with the same off
        if ((ind > 0 && _big[ind-1]._off == off)
        || (ind < _big.length-1 && _big[ind+1]._off == off)) {
            i = ind;
            while (i > 0 && _big[i-1]._off == off) {
                i--;
            }
            cnt=0;
            while (i < _big.length && _big[i]._off == off
                && cnt < _colors.length-2) {
                if ((equ = _big[i]._equ) > -1 && equ < Ann.t._equ.length) {
                    _colors [cnt++] = Ann.t._equ[equ]._color;
                }
                i++;
            }
        }
        _colors [cnt] = null;
        return _colors;
    }


    /**
    * Returns the index of the first equivocal beat between beg and end, or -1
    * @param beg first Offset
    * @param end last Offset
    */
    int search (int beg, int end)
    {
        // Callers pass Off units, which are doubled to match the file. Example: beg 5, end 7
        // searches 10..14, and with offs [8,12,12,20] the result is 1.
        beg *= 2;
        end *= 2;
        int ret = Arrays.binarySearch (_offs, beg);
        if (ret < 0) {
            ret = -ret - 1;
        }
        if (ret >= _offs.length) {
            return -1;
        }
        // Moves back to the first entry that is not below beg, so the earliest duplicate is
        // returned.
        while (ret > 0 && _offs[ret-1] >= beg) {
            ret--;
        }
        if (_offs[ret] < beg || _offs[ret] > end) {
            ret = -1;
        }
        return ret;
    }



    Color pageColor (int off, int len)
    {
        if (! hasData()) {
            return null;
        }
        off *= 2;
        len *= 2;
        int ind = Math.abs (Arrays.binarySearch (_offs, off));
        int offAt;
        Color color = null;

        if (ind >= _offs.length-1) {
            ind = _offs.length-1;
        }
        else if (ind+1 < _offs.length-1 && _offs[ind] < off) {
            ind++;
        }
        // Scans downward to the last record at or below off+len, and gives its color only if that
        // record is not before off.
        while (ind > -1) {
            if ((offAt = _offs[ind]) < off || offAt <= off+len) {
                if (offAt >= off)
                color = Ann.t._equ [_big[ind]._equ]._color;
                break;
            }
            ind--;
        }
        return color;
    }
}
