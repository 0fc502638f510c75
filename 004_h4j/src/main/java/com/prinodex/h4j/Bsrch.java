/*
 * Counts heartbeat records in the beat array from Beat.beatInstance.big() and steps through them,
 * matching either a label or a template morphology. The constructor turns a search code into
 * _label and _morph. search() then moves the cursor _cur from one match to the next, and total and
 * both fill methods drive it from a start point. Codes 57, 80, 81 and 83 each take their own
 * branch, reading the diary list, offset gaps, STevent max-deviation times and strip offsets, and
 * each keeps its own cursor. All other codes go through labelNot and isLabel. searchAll instead
 * runs all(), which tallies every label and histogram bin in one pass and then calls searchInter
 * for the gap, ST event, strip and diary counts.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.IntList;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.StrList;

import java.util.Arrays;

/*
 * Search for particular heartbeat labels and morphologies.
 * Two modes: a single morphology, or a label together with
 * the morphology that goes with it.
 *
 * Diary, pacing, ST event and strip searches are hard coded.
 */
class Bsrch {

    /**
     * Read once when the class loads; when true, labels listed in SigT.ExcludeWA are counted and
     * matched under 64 or 66.
     */
    static final boolean _is0 = Opt.optInstance.isEnhanced();

    /**
     * Records are indexed by record number; isLabel rejects index 0, so the normal search never
     * returns it.
     */
    private Beat.BeatRecord[] _big = Beat.beatInstance.big();

    private int _search;
    private int _morph;
    private int _label;
    private int _cur;
    private int _twaveSubtract;
    private int _beatInterval;
    private int _stEventCur;   // speeds up ST Event search
    /**
     * Index of the next strip record to test in code-83 searches; the fill methods reset it.
     */
    private int _stripCur;
    /**
     * Next index into _diary for code-57 searches; entries before it are used up.
     */
    private int _diaryCur;
    /**
     * Record numbers built by setupDiary, one per diary line that falls inside the recording, in
     * diary-line order.
     */
    private int[] _diary;
    /**
     * Selects morphology matching (true) or label matching (false) in isLabel.
     */
    private boolean _single;

    // Called by SigT
    static void searchAll() {
        // Writes the results into SigT's shared count and histogram arrays.
        searchAll(SigT._counts,SigT._hist);
    }

    Bsrch(Morph m,boolean single) {
        this(m.enumValue(),single);
    }
    int total() {
        return total(0);
    }
    void setCur(int v) {
        _cur = v;
    }
    int getCur() {
        return _cur;
    }
    boolean isLabel() {
        return isLabel(_cur);
    }



    /**
     * Fills all counts and, if given, the histograms.
     */
    static void searchAll(int[] counts,int[][] hist) {
        // Search code 0 makes the constructor build the diary list, which searchInter needs for
        // counts[57].
        new Bsrch(/*search*/0,false).all(counts,hist);
    }
    /**
     *
     * single: if true then single morphology return
     * else the label with its morphology.
     */
    Bsrch(int search,boolean single) {
        _search = search;
        _single = single;
        if (_single) {
            _morph = search;
            // 82 is not 0, so isLabel skips its match-everything shortcut and the single-mode
            // branch decides.
            _label = 82;
        } else {
            // Only the Vent cases (17, 20, 22) later restrict matches by morphology; for every
            // other label isLabel accepts any morphology.
            _morph = Morph.Unknown.enumValue();
            _label = search;
            switch(search) {
                case 64:
                case 77:
                case 78:
                    _morph = Morph.Paced.enumValue();
                    break;
                case 41:
                    _morph = Morph.Artifact.enumValue();
                    break;
                case 40:
                    _morph =  Morph.Norm.enumValue();
                    break;
                case 9:
                case 12:
                case 13:
                    _morph= Morph.Svent.enumValue();
                    break;
                case 17:
                case 20:
                case 22:
                    _morph = Morph.Vent.enumValue();
                    break;
                case 11:
                    _morph = Morph.Aberrant.enumValue();
                    break;
            }
        }
        // Code 57 walks _diary in search(), and code 0 (searchAll) reads its length and entries in
        // searchInter.
        if (_label == 57 || _label == 0) {
            setupDiary();
        }
    }
    private void setupDiary() {
        if (_diary != null) {
            return; // already set
        }
        // Maps each non-empty diary line's first field, read as an offset, to a beat record
        // number.
        IntList diaryList = new IntList();
        StrList diaryLines =
                Patient.patientSingleton.key().getSection("Diary").getRawLinesList(false);
        for (int i = 0; i < diaryLines.size(); i++) {
            Parse px = new Parse(diaryLines.getS(i));
            if (px.cnt() <= 0) {
                continue;
            }
            // The offset is made relative to the recording start; lines before the start, or at or
            // past the total length, are dropped.
            int off = Off.str2off(px.get(0)) -
                    Patient.patientSingleton.beg()._v;
            if (off > -1 && off < Patient.patientSingleton.tot()._v) {
                int rec = Beat.beatInstance.beat(off);
                // Looks ahead up to 10 records for one whose template is an event, never reaching
                // the last index; e.g. rec 100 checks 100 to 109. If none is found, rec stays the
                // record at the offset.
                int max = Math.min(rec + 10,_big.length - 1);
                for (int j = rec; j < max; j++) {
                    // Stops the look-ahead once a record lies more than 180 past the diary offset.
                    if (_big[j]._off - off > 180) {
                        break; // nothing found
                    }
                    if (Templ.event(_big[j]._templateNo)) {
                        rec = j;
                        break;
                    }
                }
                // Adds one entry per accepted line; duplicates are kept.
                diaryList.add(new Integer(rec));
            }
        }
        _diary = diaryList.toArrayInt();
    }
    /**
     * Use the sort array as the places to
     * fill out the data.
     * Unused rows are filled with Integer.MAX_VALUE.
     *
     * @param sort [0]=offset, [1]=interval,[2]=run length
     * @return how many records were found
     *
     */
    int fill(int[][] sort) {
        int result = 0;
        // Rows of length 3 also ask for the length of the label run that starts at each match.
        boolean isRun = (sort[0].length == 3);
        // Rewinds every cursor so the scan starts at record 0 and at the first strip, ST event and
        // diary entry.
        _cur = _stripCur = _stEventCur = _diaryCur = 0; // reinit
        while(search()) {
            // sort needs one row per match, because result indexes the rows directly.
            int[] s = sort[result];
            s[0] = _big[_cur]._off;
            switch(_label) {
                case 5:
                    s[1] = Beat.beatInstance.pauseLength(_cur);
                    break;
                case 80:
                    // This is the averaged interval that the code-80 branch of search() stores for
                    // the match.
                    s[1] = _beatInterval;
                    break;
                default:
                    // rr interval
                    s[1] = s[0] - _big[_cur-1]._off;
            }
            if (isRun) {
                // Counts consecutive records carrying _label, starting at the match; e.g. a match
                // at 50 with 51 and 52 the same and 53 different gives s[2] = 3.
                int beat = _cur + 1;
                while(beat < _big.length) {
                    if(_big[beat]._label == _label) {
                        beat++;
                    } else {
                        break;
                    }
                }
                s[2] = beat - _cur;
            }
            result++;
        }
        // Unused rows hold MAX_VALUE, so they come after real rows in an ascending sort.
        for (int cnt = result; cnt < sort.length; cnt++) {
            // fill rest of array
            Arrays.fill(sort[cnt],Integer.MAX_VALUE);
        }
        return result;
    }
    /**
     * Fill up to the array size
     * @return how many records were found
     *
     */
    int fill(Beat.BeatRecord[] beats) {
        int result = 0;
        _cur = _stripCur = _stEventCur = _diaryCur = 0; // reinit
        while(search()) {
            // Stops once the array is full; further matches are not consumed.
            if (result >= beats.length) {
                break;
            }
            beats[result++] = _big[_cur];
        }
        // Fewer matches than slots leaves the tail of beats unchanged and logs a warning.
        if (result != beats.length) {
            S.warn("Should never happen: "+result+" "+beats.length);
        }
        return result;
    }
    /**
     *
     * return count of beats found matching search
     * @param beatCur record to start searching from
     */
    int total(int beatCur) {
        int result = 0;
        // Only _cur is set here; the diary, ST event and strip cursors carry on from wherever they
        // stand. In the normal branch the first candidate is beatCur + 1.
        _cur = beatCur;
        while (search()) {
            result++;
        }
        return result;
    }
    /**
     * Finds the next match starting from _cur
     * and leaves _cur on it.
     */
    private boolean search() {
        boolean result = false;
        // Diary search takes the first remaining entry at or after _cur; entries below _cur are
        // passed over and used up.
        if (_search == 57) {
            while (_diaryCur < _diary.length) {
                if(_diary[_diaryCur] >= _cur) {
                    result = true;
                    _cur = _diary[_diaryCur++];
                    break;
                }
                _diaryCur++;
            }
        } else if (_search == 80) {
            // prev and off hold the reference record and its offset. An artifact moves the
            // reference to the record after it.
            int prev = _cur;
            int off = _cur < _big.length ? _big[_cur]._off : 0;
            while (_cur < _big.length) {
                if (Templ.templInstance.getMorph(_big[_cur]) == Morph.Artifact) {
                    if((prev = _cur + 1) < _big.length) {
                        off = _big[prev]._off;
                    }
                } else {
                    // Matches the first non-artifact record at least Off.S7P5 past the reference
                    // and averages the interval across the records between. E.g. a reference at
                    // record 10 with offset 0 and a match at record 14 with offset 2000 gives
                    // 2000/4 = 500. The next call starts with the reference on the match itself.
                    if(_big[_cur]._off - off >= Off.S7P5._v) {
                        result = true;
                        _beatInterval = (_big[_cur]._off - off)/(_cur - prev);
                        break;
                    }
                }
                _cur++;
            }
        } else if (_search == 81) {
            // Each call uses up one max-deviation time and moves _cur to the first record at or
            // after it, clamped to at least 1. If no record reaches that time, the call returns
            // false but the time is still used up.
            if (_stEventCur < STevent.t._maxDevTime.length) {
                int off = STevent.t._maxDevTime[_stEventCur++];
                while (_cur < _big.length) {
                    if (_big[_cur]._off >= off) {
                        _cur = Math.max(_cur,1);
                        result = true;
                        break;
                    }
                    _cur++;
                }
            }
        } else if (_search == 83) {
            if (_stripCur < Strip.t.recordCount()) {
                // get loads the strip record that r() then reads; the matching works the same as
                // the ST event branch.
                Strip.t.get(_stripCur++);
                int off = Strip.t.r()._off;
                while (_cur < _big.length) {
                    if (_big[_cur]._off >= off) {
                        _cur = Math.max(_cur,1);
                        result = true;
                        break;
                    }
                    _cur++;
                }
            }
        } else { // normal
            int beat;
            // labelNot gives the first candidate after _cur, and the scan moves forward to the
            // first record that isLabel accepts.
            if ((beat = labelNot()) > 0 &&
                    beat < _big.length) {
                _cur = beat;
                while (_cur > 0 && _cur < _big.length) {
                    if (isLabel(_cur)) {
                        result = true;
                        break;
                    } else {
                        _cur++;
                    }
                }
            }
        }
        if (result) {
            // Each successful match is recorded in Beat.beatInstance.lastRecNo.
            Beat.beatInstance.lastRecNo(_cur);
        }
        return result;
    }
    /*
     * Next record to look at.
     * For skip labels the rest of the current run
     * of that label is passed over.
     */
    private int labelNot() {
        // For labels in H.Skips, passes over the rest of a same-label run so the run is found only
        // once; e.g. with _cur = 20 on a run covering 20 to 24, it returns 25.
        int result = _cur + 1;
        if (S.inInt(_label,H.Skips) > -1) {
            while (result > 0 && result < _big.length) {
                if (_big[result]._label == _label) {
                    if (_big[result]._templateNo == Morph.Twave.enumValue()) {
                        _twaveSubtract++;
                    }
                    result++;
                } else {
                    break;
                }
            }
        }
        return result;
    }
    /**
     * True if the beat is a pause and not an artifact.
     */
    static boolean isPause(int label,int templateNo) {
        // A label of 70 or a pause template counts, unless that template's morphology (looked up
        // with record -1) is Artifact.
        boolean result =
            (label == 70 ||
            Templ.pause(templateNo))
            &&
            !(Templ.templInstance.getMorph(templateNo,-1) == Morph.Artifact)
            ;
        return result;
    }

    boolean isLabel(int beatCur) {
        if (beatCur <= 0 || beatCur >= _big.length) {
            return false;
        }
        // Label 0 accepts every record in range.
        if (_label == 0) {
            return true;
        } else {
            int bLabel = _big[beatCur]._label;
            int templateNo = _big[beatCur]._templateNo;
            if (_single) {
                // Single mode compares the unmasked template number with _morph; Svent templates
                // also count when searching for Norm.
                templateNo = Templ.unMask(templateNo);
                return templateNo == _morph ||
                       (templateNo == Morph.Svent.enumValue() &&
                _morph == Morph.Norm.enumValue());
            }
            // Besides an exact label match, label 5 takes any isPause beat, and when _is0 is set,
            // 64 and 66 take their ExcludeWA pairs.
            boolean found = _label == bLabel;
            if (!found) {
                switch(_label) {
                case 5:
                    found = isPause(bLabel,templateNo);
                    break;
                }
                if (_is0 && !found) {
                    switch(_label) {
                        case 64:
                            found = (bLabel == SigT.ExcludeWA[0] ||
                                     bLabel == SigT.ExcludeWA[1]);
                            break;
                        case 66:
                            found = (bLabel == SigT.ExcludeWA[2] ||
                                    bLabel == SigT.ExcludeWA[3]);
                            break;
                    }
                }
            } else if (_label == 40) {
                // not a normal if preceded by a sventricular,
                // ventricular or artifact beat

                if (beatCur > 0) {
                    // An exact label-40 match is rejected when the previous record's morphology is
                    // Svent, Vent or Artifact; searchInter applies the same rule to the counts.
                    Morph m = Templ.templInstance.getMorph(_big[beatCur-1]);
                    found = (m != Morph.Svent &&
                             m != Morph.Vent &&
                             m != Morph.Artifact);
                }
            }
            if (found) {
                int morph = Templ.templInstance.getMorph(templateNo,beatCur).enumValue();
                // Only a Vent search checks morphology; e.g. _morph Vent with template morphology
                // Norm returns false.
                if (_morph == morph || _morph != Morph.Vent.enumValue()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Does all counts in one pass, then the
     * pacing, ST event, strip and diary counts.
     * @param counts counts per label
     * @param hist possibly NULL
     */
    private void all(int[] counts,int[][] hist) {
        int skipLabel = 0;
        int hIndexSkip = 0; // histogram pos where a skip starts
        int hIndex = 0; // histogram position overall
        boolean isHist = hist != null;
        Arrays.fill(counts,0);
        if (hist != null) {
            for (int i = 0; i < hist.length; i++) {
                Arrays.fill(hist[i],0);
            }
        }

        // Starts at record 1 because each RR bin uses the previous record; counts[0] ends up as
        // the number of records after index 0.
        for (int recNo = 1; recNo < _big.length; recNo++) {
            Beat.BeatRecord r = _big[recNo];
            int label = r._label;
            int templateNo = r._templateNo;
            int bump1 = -1;
            int bump2 = -1;
            counts[0]++;

            if (_is0 && S.inInt(label,SigT.ExcludeWA) > -1) {
                if (label == SigT.ExcludeWA[0] ||
                    label == SigT.ExcludeWA[1]) {
                    label = 64;
                } else {
                    label = 66;
                }
            }
            if (isHist) {
                // hIndex is the bin for the interval ending at this beat; most tallies below reuse
                // it.
                hIndex = SigT.rr2ind(_big[recNo-1]._off,r._off);
                hist[0][hIndex]++;
            }
            // A skip-label run is counted once, when a different label ends it, in the bin of the
            // run's first beat.
            if (skipLabel != 0 && label != skipLabel) {
                counts[skipLabel]++;
                if (isHist) {
                    // use the first beat as a marker where the skip begins
                    hist[skipLabel][hIndexSkip]++;
                }
                skipLabel = 0;
                hIndexSkip = 0;
            }
            // Only labels 1 to 99 are tallied by label.
            if (label >=  1 && label <= 99) {
                if (S.inInt(label,H.Skips) > -1) {
                    skipLabel = label;
                    if (isHist && hIndexSkip == 0) {
                        hIndexSkip = hIndex;
                    }
                } else {
                    switch(label) {
                        case 17:
                            // Label 17 is counted only when its morphology is Vent.
                            if (Templ.templInstance.getMorph(templateNo,recNo)
                                == Morph.Vent) {
                                bump1 = label;
                            }
                            break;
                        case 70:
                            // Label 70 is counted under 5.
                            bump1 = 5;
                            break;
                        default:
                            bump1 = label;
                    }
                }
                // bump2 adds a second tally for the same beat: 5 for a pause with another label,
                // otherwise 57 for an event template.
                if (label != 5 && label != 70 &&
                    isPause(label,templateNo)) {
                    bump2 = 5;
                } else if (label != 57 && Templ.event(templateNo)) {
                    bump2 = 57;
                }
                // Counts bump1 and then bump2, once each, and collapses equal values into one;
                // e.g. label 12 with an event template adds one to counts[12] and one to
                // counts[57].
                while(true) {
                    if(bump1 > -1 || bump2 > -1) {
                        if (bump1 == bump2) {
                            bump2 = -1;
                        } else if (bump1 < 0) {
                            bump1 = bump2;
                            bump2 = -1;
                        }
                        counts[bump1]++;
                        if (isHist) {
                            // Pauses are binned by the interval to the following beat, except at
                            // the last record.
                            if (bump1 == 5 &&
                                recNo < _big.length - 1) {
                                // get following interval
                                hIndex = SigT.rr2ind(
                                    r._off,_big[recNo+1]._off);
                                hist[bump1][hIndex]++;
                            } else {
                                hist[bump1][hIndex]++;
                            }
                        }
                    }
                    if (bump2 > -1) {
                        bump1 = bump2;
                        bump2 = -1;
                    } else {
                        break;
                    }
                }
            }
        }
        searchInter(counts,hist);
    }
    /**
     * Normal correction, pacing, ST events, strips and diary.
     */
    private void searchInter(int[] counts,int[][] hist) {
        int off = 0;
        int prev = 0;
        for (int recNo = 0; recNo < _big.length; recNo++) {
            Beat.BeatRecord r = _big[recNo];
            // Undoes label-40 counts, and their bins, for normals that follow a Svent, Vent or
            // Artifact beat.
            if (r._label == 40 && recNo > 0) {
                // remove normals preceded by sventricular, ventricular or artifact
                Morph m = Templ.templInstance.getMorph(_big[recNo-1]);
                if (m == Morph.Svent || m == Morph.Vent ||
                    m == Morph.Artifact) {
                    counts[40]--;
                    if (hist != null) {
                        hist[40][
                            SigT.bea2ind(recNo,recNo-1)]--;
                    }
                }
            }
            // Same gap rule as the code-80 search: each qualifying beat adds one to counts[80] and
            // becomes the new reference.
            if (Templ.templInstance.getMorph(r) == Morph.Artifact) {
                if((prev = recNo + 1) < _big.length) {// safe gate
                    off = _big[prev]._off;
                }
            } else {
                if(r._off - off >= Off.S7P5._v) {
                    counts[80]++;
                    if (hist != null) {
                        hist[80][SigT.bea2ind(recNo,prev)]++;
                    }
                    prev = recNo;
                    off = r._off;
                }
            }
        }
        // STEvents
        if (STevent.t._maxDevTime == null) {
            // Loads the max-deviation times the first time they are needed.
            STevent.t.getMaxDevTime();
        }
        // recNo is not reset between times, so each time is matched scanning forward from the
        // previous match. Two times that land on the same record are both counted.
        for (int i = 0,recNo = 1; i < STevent.t._maxDevTime.length; i++) {
            off = STevent.t._maxDevTime[i];
            while(recNo < _big.length) {
                if (_big[recNo]._off < off) {
                    recNo++;
                } else {
                    counts[81]++;
                    if (hist != null) {
                        hist[81][SigT.bea2ind(recNo,recNo-1)]++;
                    }
                    break;
                }
            }
        }
        // Strips
        for (int i = 0,recNo = 1; i < Strip.t.recordCount(); i++) {
            Strip.t.get(i);
            off = Strip.t.r()._off;
            while(recNo < _big.length) {
                if (_big[recNo]._off < off) {
                    recNo++;
                    continue;
                }
                counts[83]++;
                if (hist != null) {
                    hist[83][SigT.bea2ind(recNo,recNo-1)]++;
                }
                break;
            }
        }
        // diary: this uses all diary elements
        counts[57] = _diary.length;
        if (hist != null) {
            for (int i = 0; i < _diary.length; i++) {
                // The previous index is clamped at 0 so an entry at record 0 still gets a bin.
                hist[57][SigT.bea2ind(_diary[i],Math.max(0,_diary[i]-1))]++;
            }
        }
    }
}
