package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Key;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

//======================================================================

/**
* Encapsulates a Strip file.
*
* The <code>R</code> embedded class is a Strip record (112 bytes).<br>
* The <code>Sort</code> embedded class is a sorted Strip record.
<p>
*/

public class Strip extends Files {
    //------------------------------------------------------------
    static final String SavedSmall = Symbol.Strip_Saved_Small.getText();
    static final String SavedBig   = Symbol.Strip_Saved_Big.getText();
    static final int    SavedCtr   = Off.S3P75._v;
    //------------------------------------------------------------

/**
* Save types for _<b>saved</b> and _<b>original</b>.
*/
    static final short SaveAuto     = 0;
    static final short SaveMan      = 1;
    static final short SaveSt       = 2;
    static final short Save1Event   = 3;
    static final short SaveTerm     = 4;
    static final short SaveDel      = 5;
    static final short SaveDiary    = 6;
    static final short Save1Hour    = 7;
    static final short SavePcd      = 8;

    static final short SaveCal      = 9;
    static final short SaveCont     = 10;
    static final short SaveAnno     = 11;

    static final short SaveDummy    = 256;

    static final int[] StLabel = {72, 73, 74, 75, 76};
    

    private R _r = new R();

    R r() { return _r; }
    
    int put(int recNo) { return put(recNo, _r); }

    String savedSmall(int off) { return (isSaved(off) > -1) ? SavedSmall : null; }

    Strip() {
        // The record size of 112 matches R: 2+2+4+2+2+2+2+32+2+62 bytes.
        super("header.001", 112, 7);
        // The static t is used by R.delete and putAlt to reach this file.
        t = this;
	}

/**
* Strip File Record type.
*/
    static class R {
/**
<b>CHAN_MASK</b>          bits for individual leads enabled.
*/
        short _chanMask;
/**
<b>ORIGINALSAVE</b>       original save type (for editing saved strips).
*/
        short _original;
/**
<b>OFFSET</b>             sample record number.
*/
        int _off;
        
/**
<b>HEART_RATE</b>         heart rate in beats per minute.
This is the first of two for a couplet.
*/
        short _hr;
/**
<b>LABEL</b>              label.  See file <b>Strip.java</b>.
*/
        short _label;
/**
<b>HEART_RATE2</b>        heart rate of second beat of couplet, or 0.
*/
        short _hr2;
/**
<b>SAVE</b>               save type.  See file <b>Strip.java</b>.
*/
        short _saved;
        
        byte[] _text = new byte[32];
/**
<b>LINK</b>               number for <b>SaveCont</b> -- continuous strips ({@link Strip#SaveCont}).
*/
        short _cont;

        /**
         * Pads the 50 bytes of fields to 112.
         */
        byte[] _spare = new byte[62];

        R() {
        }
        
        R(int off, int saved) {
            _off = off;
            _hr = (short) Min.minuteInstance.getHeartRateAt(_off);
            // Both start equal so that undelete restores this save type.
            _saved = _original = (short) saved;
        }
        
        boolean isDeleted() { return _saved == SaveDel; }

/**
* Toggles the deleted state: deletes the strip, or recovers the original save
* type if already deleted.  Writes the record back if <b>Sort</b> object.
*/
        void deleteXOR() { delete(!isDeleted());}
        
/**
* Sets _<b>saved</b> to SaveDel or _original type.  Writes the record back if <b>Sort</b> object.
*
* @param   isDel   <dd><i>true</i>-- delete the strip.
*                  <dd><i>false</i>-- undelete the strip.
*/
        void delete(boolean isDel) {
            _saved = (short) (isDel ? SaveDel : _original);
            // Only a Sort knows its file index, so a plain R is changed in memory only.
            if (this instanceof Sort) t.put(((Sort) this)._index, this);
        }

        //--------------------------------------------------
        
/**
* Loads the off[] array with enabled channel boolean states based on
* _<b>chanMask</b>.
*
* @param   off[] boolean array to receive the enabled channel states.  Array is
*                overwritten.
*/
        void chanMask2off(boolean[] off) {
  	        // A zero mask is treated as 7, with bits 0 to 2 set. An entry is set true when its bit
  	        // is clear; mask 5 gives {false, true, false}.
  	        int mask = (_chanMask == 0) ? 7 : _chanMask;
    	    for (int i = 0; i < off.length; i++) off[i] = ((mask & (1<<i)) == 0);
            }
 	}

//--------------------------------------------------------------------------
    	
/**
* Sort record subclass (extends {@link R}) adds the record index, the
* description (<b>_desc</b>), the sort key (<b>_lower</b>) and the fields
* of Altern strips.
*/

    	
    static class Sort extends R {
/**
* index of source-record in <b>Strip</b>.
*/
        int _index;
/**
* _<b>off</b> of last <b>Beat</b>.
* See <b>Beat.beatInstance.beatLe(_off)</b>.
*/
        int _offLe;
/**
* Index into {@link Strip#Alts} of the label, or -1 if not an Altern strip.
*/
        int _altInd;
/**
* Altern section fields: R-R offset, length and order.
*/
        int _altRr;
        int _altLen;
        int _altOrd;
        
        boolean isAlt() { return _altInd > -1; }
/**
* Description: label text or the record's text.
*/
        String _desc;
/**
* Sort key: upper-cased description, or "x" plus the offset for ST labels.
*/        
        String _lower;
        
        String desc() { return (isAlt()) ? "*"+_desc : _desc; }
        
        boolean isMinRr() { return Strip.isMinRr(_altInd); }
        
        boolean isMaxRr() { return Strip.isMaxRr(_altInd); }
        
        boolean isMinHr() { return Strip.isMinHr(_altInd); }
        
        boolean isMaxHr() { return Strip.isMaxHr(_altInd); }

    }
    

    /**
     * Returns recValid's nonzero code, -1 if the seek fails, or 0 after reading into _r.
     */
    int get(int recNo) {
        int Result = recValid(recNo);
        if (Result != 0) return Result;
        if (seek(recNo) != 0) return -1;
        get(_r);
        return 0;
    }

    /**
     * The field order here and in put(R) defines the record layout, and the two must stay
     * identical.
     */
    int get(R r) {
        r._chanMask = readShort();
        r._original = readShort();
        r._off = readInt();
        r._hr = readShort();
        r._label = readShort();
        r._hr2 = readShort();
        r._saved = readShort();
        read(r._text);
        r._cont = readShort();
        read(r._spare);
        return 0;
    }

    private int put(R[] r) {
        for (int i = 0; i < r.length; i++) put(r[i]);
        return 0;
    }

    private int put(R r) {
        writeShort(r._chanMask);
        writeShort(r._original);
        writeInt(r._off);
        writeShort(r._hr);
        writeShort(r._label);
        writeShort(r._hr2);
        writeShort(r._saved);
        write(r._text);
        writeShort(r._cont);
        write(r._spare);
        return 0;
    }

    /**
     * The cached lists are dropped so the next use re-reads the file.
     */
    void close() {
        super.close();
        _alt = null;
        _uns = null;
        _sort = null;
        _altSect = null;
    }

    int put(int recNo, R r) {
        int Result = recValid(recNo);
        if (Result != 0) return Result;
        if (seek(recNo) != 0) return -1;
        return put(r);
    }

    //----------------------------------------------------------------

/**
* Adds strip or strips to end of strip list.
*
* @param   r R to add.
*
* @param   secs int indicating strip length.
*/
    void add(R r, int secs) {
        // Integer division plus one, so a length of exactly k standard strip lengths gives k+1
        // records; only a single record is saved as SaveMan.
        int nRecs = Off.secs(secs)/Off.StripPrintStd._v + 1;
        seek(_recCnt);
        if (nRecs == 1) {
            r._saved = Strip.SaveMan;
            r._original = Strip.SaveMan;
            put(r);
            }
        else {
            String fmt = "%s (%02d/%02d)";
            String contText = Patient.patientSingleton.label(42);
            int off = r._off;
            String text;
            for (int i = 0; i < nRecs; i++) {
                if (i > 0) {
                    text = contText;
                    // The caller's r is reused and overwritten for every segment; each put writes
                    // it out before the next change.
                    r._hr = Min.minuteInstance.getHeartRateAt(off + i * Off.StripPrintStd._v);
                    r._hr2 = 0;
                    }
                else text = S.c2str(r._text);
                text = Format.sprintf(fmt, new Parameters().add(text).add(i + 1)
                                      .add(nRecs));
                S.str2c(text, r._text);
                r._off = off + i * Off.StripPrintStd._v;
                r._saved = (short) SaveCont;
                r._original = (short) SaveCont;
                // The segment number: 0 for the first one, which keeps the caller's text.
                r._cont = (short) i;
                put(r);
                }
            }
        recalc();
        resort();
        StatusBar.t.textNow(Symbol.Strip_Records.getText() + " " + recordCount());
        S.sleep(500);
        StatusBar.t.blank();
        }

/**
* Sorts the records by strip offset and rewrites them in that order.
*/
    void resort() {
        // getSort reads the file only when _sort is null, so clearing it forces a fresh read.
        // Clearing it again afterwards drops _index values that no longer match the rewritten
        // order.
        _sort = null;
        getSort(2);
		seek(0);
        for (int i = 0; i < _sort.length; i++)   put(i, _sort[i]);
        _sort = null;
    }
	
//----------------------------------------------------------------
			
	void add(List<R> list, boolean delOld, short original) {
        add(list.toArray(new R[list.size()]), delOld, original);
		}
			
/**
* Adds strips to the Strip file.  If delOld, the existing records whose
* original save type equals <b>original</b> are removed first.
*
* @param   rs R[] of the strips to add.
* @param   delOld boolean
* @param   original short -- if delOld; taken from rs[0] if negative.
*/
    void add(R[] rs, boolean delOld, short original) {
        if (delOld) {
            // With a negative original, rs must hold at least one record.
            if (original < 0) original = (short) rs[0]._original;
            // All records are read into memory before setLength(0) truncates the file. The ones
            // whose original save type differs are then written back, so this order matters. An
            // already cached _sort is used as it stands.
            if (_sort == null) getSort(2);
            setLength(0);
		    seek(0);
            if (_sort != null) {               
                for (int i = 0; i < _sort.length; i++) {
                    if (_sort[i]._original != original) {
                        put(_sort[i]);
                    }
                }
            }
        } else {
           seek(_recCnt);                
        }
		// Written at the current position: after the kept records, or at the old end of file.
		put(rs);
        recalc();
		resort();
	}
	
//----------------------------------------------------------------

    Sort[] uns() { return _uns; }

/**
* Two strip lists: <b>_uns</b> and <b>_sort</b>.
*/
    private Sort[] _sort;
    
    Sort[] sort() { return _sort; }

    private Sort[] _uns;

/**
* getSort() reads the strip file into both _uns[] and _sort[] if not yet read.
* _uns is sorted by time, _sort by the given type.
*/
    void getSort(int type) {
        int recCnt = recordCount();
        Comparator<Sort> comp = null;
        switch (type) {
            case 0:  comp = SortLabel;      break;
            case 1:  comp = SortTime;       break;
            case 2:  comp = SortStrip;      break;
            default: S.fatal("" + type);    break;
        }
        // Both arrays share the same Sort objects. A cached list is only re-sorted with the new
        // comparator, not re-read.
        if (_sort == null) {
            String buf = "";
            _sort = new Sort[recCnt];
            _uns = new Sort[_sort.length];
            seek(0);
            for (int i = 0; i < recCnt; i++) {
                get(_sort[i] = _uns[i] = new Sort());
                Sort r = _sort[i];
                r._index = i;
                r._altInd = Altern.index(r._label);
                r._offLe = Beat.beatInstance.beatLe(r._off);
                if (r._text[0] == 0 && r._label > 0) {
                    // Labels are 1-based here, so 0 means no label.
                    r._desc = Patient.patientSingleton.label(r._label - 1);
                }
                else {
                    r._desc = S.c2str(r._text);
                    if (r._desc.length() == 0 || S.isBlank(r._desc)) r._desc = "-";
                    }
                // Other keys are upper-cased, so the lowercase "x" puts ST strips after keys
                // starting with an upper-case ASCII letter or digit.
                if (S.inInt(r._label,  StLabel) > -1) r._lower = "x" + S.ltoa(r._off, 10, true);
                else r._lower = r._desc.toUpperCase();
                // Only when the file is read for a label sort: each continuation strip takes the
                // key of the preceding record with _cont 0, so one run stays together. This relies
                // on segment 0 coming first in file order.
                if (r._saved == SaveCont && comp == SortLabel) {
                    if (r._cont == 0) buf = r._lower;
                    else r._lower = buf;
                    }
                }
            // _uns is always kept in time order, whatever type was asked for.
            Arrays.sort(_uns, SortTime);
            }
        Arrays.sort(_sort, comp);
        }

//-------------------------------------------------------------------------

    private static class CompSortStrip implements Comparator {
        public int compare(Object a1, Object a2) {
                Strip.R r1 = (Strip.R) a1;
                Strip.R r2 = (Strip.R) a2;
                return r1._off - r2._off;
            }
        }
		
/**
* Sort label-descriptions.
* 
*/
    private static class CompSortLabel implements Comparator<Sort> {

        public int compare(Sort s1, Sort s2) {
            int Result = Altern.compare(s1._label, s2._label);
            if (Result != 999) return Result;
            if ((Result = s1._lower.compareTo(s2._lower)) == 0) Result = s1._offLe - s2._offLe;
            return Result;
            }
        }
		
//-------------------------------------------------------------------------

/**
* Sort compare object.
*/
    static final CompSortTime SortTime = new CompSortTime();

/**
* Sort compare object.
*/
    static final CompSortLabel SortLabel = new CompSortLabel();

/**
* Sort compare object.
*/
    static final CompSortStrip SortStrip = new CompSortStrip();

/**
* Sort first by Altern order, then by time, then by label.
*/
    private static class CompSortTime implements Comparator<Sort> {
        public int compare(Sort s1, Sort s2) {
            int Result = Altern.compare(s1._label, s2._label);
            if (Result != 999) return Result;
            if ((Result = s1._offLe - s2._offLe) == 0) Result = s1._lower.compareTo(s2._lower);
            return Result;
            }
        }

//=========================================================================

//////////////// Altern strips section //////////////////////////////////


/**
* Labels for Altern strips.
*/
    static class Altern {
        int _label;
        String _sect;
        Altern(int label, String sect) {
            _label = label;
            _sect = sect;
            }
            
        static int index(int label) {
            for (int i = 0; i < Alts.length; i++) if (Alts[i]._label == label) return i;
            return -1;
            }
            
        static int compare(int label1, int label2) {
            int ind1 = index(label1);
            int ind2 = index(label2);
            if (ind1 >= 0 && ind2 < 0) return -1;
            if (ind1 < 0 && ind2 >= 0) return 1;
            // Altern strips sort before all others, in the order of Alts. 999 means neither label
            // is Altern; it cannot be a real result, since index differences are at most 7.
            if (ind1 >= 0 && ind2 >= 0) return ind1 - ind2;
            return 999;
            }
        }

	/**
	 * The array position sets the sort order; each name is the patient key section holding that
	 * label's strips.
	 */
	static final Altern[] Alts = {
		new Altern(84, "MultMinHr"),
		new Altern(85, "MultMaxHr"),
		new Altern(86, "MultMinRr"),
		new Altern(87, "MultMaxRr"),
		new Altern(88, "MultLongVt"),
		new Altern(89, "MultFastVt"),
		new Altern(90, "MultLongSvt"),
		new Altern(91, "MultFastSvt")
	};
    
    private Sort[] _alt;
    private Sect _altSect;
    
    Sort[] alt() { return _alt; }
	
    /**
     * The range check makes -1, meaning not Altern, return false.
     */
    static boolean isMinRr(int ind) { return (ind > -1 && ind < Alts.length) ? Alts[ind]._label == 86 : false; }
      
	static boolean isMaxRr(int ind) { return (ind > -1 && ind < Alts.length) ? Alts[ind]._label == 87 : false; }
  
	static boolean isMinHr(int ind) { return (ind > -1 && ind < Alts.length) ? Alts[ind]._label == 84 : false; }
      
	static boolean isMaxHr(int ind) { return (ind > -1 && ind < Alts.length) ? Alts[ind]._label == 85 : false; }

/**
* Reads _alt[] from the patient key section of the Altern label.
*/
 	Sort[] getAlts(int ind) {
        if (ind >= Alts.length) return null;
       _altSect = Patient.patientSingleton.key().getSection(Alts[ind]._sect, Key.SST.AllowNullResult);
        if (_altSect == null || _altSect.length() < 1) return null;
        List<Sort> list = new ArrayList<>(_altSect.length());
        Parse p;
        Sort r;
 	    for (int i = 0; i < _altSect.length(); i++) {
            p = new Parse(_altSect.findFieldLine(i));
            // Only six-field lines, the form writeAlt produces, are taken; other lines are
            // skipped.
            if (p.cnt() == 6) {
               r = new Sort();
               r._off = Off.str2off(p.get(0));
               r._hr = (short) S.atoi(p.get(1));
               r._hr2 = (short) S.atoi(p.get(2));
               r._altRr = Off.str2off(p.get(3));
               r._altLen = S.atoi(p.get(4));
               r._altOrd = S.atoi(p.get(5));
               // This is the position within the section, not a Strip file record number.
               r._index = list.size();
               r._lower = r._desc = "";
               list.add(r);
               }
            }
        if (list.size() < 1) return null;
        _alt = list.toArray(new Sort[list.size()]);
        return _alt;
        }

/**
* Puts Altern strip _alt[altInd] into _sort[sortInd] and writes both.
*/
    void putAlt(int altInd, int sortInd) {
        Sort alt = _alt[altInd];
        Sort sort = _sort[sortInd];
        // The chosen entry's order value moves to the last entry, scanning back from the end,
        // whose order is 0, stopping at index 0; the chosen entry's order becomes 0. For example,
        // orders {0,2,3} with entry 2 chosen become {3,2,0}. An entry whose order is already 0
        // leaves everything unchanged.
        if (alt._altOrd == 0) {
            return;
            }
        int cur = _alt.length - 1;
        while (cur > 0 && _alt[cur]._altOrd != 0) --cur;
        _alt[cur]._altOrd = alt._altOrd;
        alt._altOrd = 0;
        writeAlt();
        testHrMinMax(sort._altInd, alt._hr);
        sort._off = alt._off;
        sort._offLe = Beat.beatInstance.beatLe(sort._off);
        sort._hr = alt._hr;
        sort._hr2 = alt._hr2;
        put(sort._index, sort);
        }

/**
* Stores the heart rates of <b>sort</b> into its Altern section.
*/
    void putAlt(Sort sort) {
        // Reloads _alt and _altSect from sort's section. The entry found by the same backward scan
        // as putAlt(int,int) gets the rates, and both caches are dropped afterwards.
        t.getAlts(sort._altInd);
        int cur = _alt.length - 1;
        while (cur > 0 && _alt[cur]._altOrd != 0) --cur;
        _alt[cur]._hr = sort._hr;
        _alt[cur]._hr2 = sort._hr2;
        writeAlt();
        testHrMinMax(sort._altInd, sort._hr);
        _alt = null;
        _altSect = null;
        }

/**
* Rewrites the Altern section of the patient key from _alt[].
*/
    void writeAlt() {
        StrList list = new StrList(_alt.length);
        Sort r;
        String buf;
        // Six fields, matching the count getAlts requires when reading back.
        String fmt = "%s %4d %4d %s %8d %4d";
        for (int i = 0; i < _alt.length; i++) {
            r = _alt[i];
            buf = Format.sprintf(fmt, new Parameters().add(Off.toStr(r._off)).add(r._hr)
                                 .add(r._hr2).add(Off.toStr(r._altRr))
                                 .add(r._altLen).add(r._altOrd));
            list.add(buf);
            }
        _altSect.rep(list);
        _altSect.key().write(true);
        }

//=========================================================================

///////////////// general Strip file routines /////////////////////////////

    void clearLabels() {
        for (int i = 0; i < recordCount(); i++) {
            get(i);
            Arrays.fill(_r._text, (byte) 0);
            _r._label = 0;
            put(i);
            }
        // Drops the cache so descriptions are rebuilt from the cleared records.
        if (_sort != null) {
            _sort = null;
            if (SavedStripsView.t != null) Root.reload();
            }
        }

    int isSaved(int off) {
        int Result = -1;
        if (_sort == null) sortTime();
        for (int i = 0; i < _sort.length; i++) {
            int o = _sort[i]._off;
            // This assumes _sort is in ascending offset order. Records at or before off that are
            // SavedCtr or more away are skipped. The first remaining record matches only if it
            // lies within SavedCtr on either side. If SavedCtr were 50, strips at 100 and 500 give
            // index 1 for off 520 and -1 for off 300.
            if (o <= off && Math.abs(o - off) >= SavedCtr) continue;
            if (Math.abs(o - off) < SavedCtr) Result = i;
            break;
            }
        return Result;
        }
        
    void sortTime() { getSort(2); }
        
    String savedBig(int off) {
        String Result = null;
        int ind = isSaved(off);
        if (ind > -1) Result = SavedBig + " " + _sort[ind]._desc;
        return Result;
        }
    
    void testHrMinMax(int altInd, int hr) {
        boolean isMin = isMinHr(altInd);
        boolean isMax = isMaxHr(altInd);
        // -1 leaves the bound that does not apply unset.
        if (isMin || isMax) Hour.t.setHrMinMax(isMin ? hr : -1, isMax ? hr : -1);
        }
        

//////////////// static routines //////////////////////////////////////////

    static Strip t;
	
	}
