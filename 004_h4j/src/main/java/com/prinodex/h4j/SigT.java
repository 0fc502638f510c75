/*
 * Keeps the catalogue of beat-label types together with static per-label counts, 450-bin RR
 * histograms and the sorted search rows for the one selected type. The static block builds T from
 * Types by dropping labels excluded by the active feature flags, resolves each kept type's display
 * text and gives it its index in T. setT selects a type, and reSearch then points _rr at that
 * label's histogram, fills s() through a new Bsrch and sorts it. setAll, setInd and setRR move the
 * selection along those rows and update _sortInd, _rrInd and Off._cur. relabel and relabelDone
 * adjust counts and histograms as beats change label and push the new counts to Sig.t.
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//--------------------------------------------------------------------------------------------------------------
// Signature types (beat labels) with their counts, RR histograms and sorted search results
//--------------------------------------------------------------------------------------------------------------
public class SigT {
    private static final int SortRR_ = 0;
    private static final int SortTime_ = 1;
    private static final int Sort24_ = 2;

    //==============================================================================================================
    static final Sort1 SortRR = new Sort1(0);
    static final Sort1 SortTime = new Sort1(1);
    static final Sort1 Sort24 = new Sort1(2);
    static final int NumSecs = 5;
    static final int PerSec = 90;
    static final int NSamps = 2;
    static int _cnt;                           // next _enumValue
    /**
     * Label numbers removed from T when either critical-events feature is active; the 20-type mode
     * puts 11 back.
     */
    static final int Exclude1[] = new int[] {23, 24, 25, 19, 11, 8, 58, 94, 83};
    /**
     * Labels whose histogram relabel leaves untouched and which make relabelDone recount
     * everything: All, Interval, StEvents and SavedStrips.
     */
    static final int RelIgnore[] = new int[] {0, 80, 81, 83};
    static final int Rel1[] = new int[] {17, 9, 94};
    static final int ExcludeWA[] = new int[] {78, 77, 65, 67};
    static final int ExcludeWA1[] = new int[] {80};
    /**
     * StEvents and SavedStrips, tested by isTiny.
     */
    static final int Tiny[] = new int[] {81, 83};
    /**
     * Artifact, Normal and All, tested by isLargeCounts.
     */
    static final int LargeCounts[] = new int[] {41, 40, 0};
    /**
     * Array order sets each _enumValue (Vpb is 0, All is 27), and T keeps this order minus
     * exclusions, so comboInd follows it too.
     */
    static SigT Types[] = {new SigT(17, "Vpb"), new SigT(94, "EarlyVpb"), new SigT(20, "VpbPr"), new SigT(22, "Vtac"),
            new SigT(23, "Bijm"), new SigT(24, "Trij"), new SigT(25, "Quad"), new SigT(19, "Ront"), new SigT(9, "Svpb"),
            new SigT(12, "SvpbPr"), new SigT(13, "Svt"), new SigT(11, "AberrantSvpb"), new SigT(81, "StEvents"),
            new SigT(5, "Pause"), new SigT(64, "PaceV"), new SigT(78, "PaceA"), new SigT(77, "PaceAV"),
            new SigT(66, "SenseFailure"), new SigT(65, "CaptureFailure"), new SigT(67, "Inhibition"),
            new SigT(57, "Event"), new SigT(8, "Sinary"), new SigT(58, "Unknown"), new SigT(80, "Interval"),
            new SigT(83, "SavedStrips"), new SigT(41, "Artifact"), new SigT(40, "Normal"), new SigT(0, "All")};
    static final Comparator<int[]> CmpRR = new CmpRR_();
    static final Comparator<int[]> CmpTime = new CmpTime_();
    static final Comparator<int[]> CmpRuns = new CmpRuns_();

    //==============================================================================================================
    static final SigT T[];      // the types shown, after exclusions
    /**
     * Both sizes come from the static block and grow in sortFill; loops over rows stop at the
     * first row whose offset is Integer.MAX_VALUE.
     */
    private static int _sort[][];       // single beats: [0] offset, [1] RR
    private static int _runs[][];		// runs: [0] offset, [1] RR, [2] run sort key
    private static int _undoRR[];
    static SigT _cur;			        // the selected type

    /**
     * Indexed directly by label number, so labels must stay below 100; this must be declared
     * before _hist, which takes its size from _counts.length during static initialization.
     */
    static int _counts[] = new int[100];		// counts per label
    /**
     * Bins are RR/2 wide and rr2ind clamps to the last bin, 449.
     */
    static int _hist[][] = new int[SigT._counts.length][450];  // RR histogram per label
    /**
     * Null until the first reSearch, so indCount must not run before a type is selected.
     */
    static int _rr[];			// histogram of the label last searched
    static int _rrInd;			// index into _rr
    static int _sortInd;		// index into s()
    static Bsrch _bsrch;
    static Beat.BeatRecord _beats[];

    final String _id;
    final int _label;
    final int _enumValue;		// order of creation
    /**
     * Set once in the static block; getLabel and t2ind only search T, so an excluded type is never
     * found.
     */
    int _comboInd;		// index into T, -1 if excluded
    private String _text;

    //==============================================================================================================
    static {
        ArrayList<SigT> list = new ArrayList<SigT>();

        // Decides the ".wa" text swap independently of which exclusion list is applied below.
        boolean isWA = Feature.CRITICAL_EVENTS_20_TYPES.isActive();
        String waRename[] = new String[]{"PaceV", "SenseFailure"};  // types with an alternate ".wa" text
        // Basic mode starts with single-row arrays; sortFill replaces them with larger ones as
        // soon as a search needs more room.
        if (Opt.optInstance.isBasic()) {
            _sort = new int[1][2];
            _runs = new int[1][3];
            _undoRR = new int[1];
        } else {
            _sort = new int[128000][2];
            _runs = new int[8192][3];
            _undoRR = new int[32];
        }

        Set<Integer> excludes = new HashSet();
        // When both flags are active this branch wins because it is tested first, so the 20-type
        // handling of label 11 does not apply.
        if (Feature.CRITICAL_EVENTS_14_TYPES.isActive()) {
            for (int i : Exclude1) {
                excludes.add(i);
            }
            for (int i : ExcludeWA)
                excludes.add(i);
            for (int i : ExcludeWA1)
                excludes.add(i);
        } else if (Feature.CRITICAL_EVENTS_20_TYPES.isActive()) {
            for (int i : Exclude1) {
                excludes.add(i);
            }
            // aberrant SVPB stays in the list
            excludes.remove(11);
        } // else all included.

        for (int i = 0; i < Types.length; i++) {
            SigT t = Types[i];
            int label = t._label;
            String pref = "Bar.Type." + t._id;

            boolean exclude = false;
            // Membership test by scan over the set; excludes.contains(label) would give the same
            // result.
            for (int ex : excludes) {
                if (ex == label) {
                    exclude = true;
                    break;
                }
            }
            if (exclude) continue;

            // Text is looked up only for kept types, so excluded ones keep a null _text.
            t._text = Symbol.ensureSymbol(pref).getText();
            if (isWA) {
                for (int j = 0; j < waRename.length; j++) {
                    // The match ignores case, so "pacev" would also take the alternate text.
                    if (t._id.equalsIgnoreCase(waRename[j])) {
                        t._text = Symbol.ensureSymbol(pref + ".wa").getText();
                        break;
                    }
                }
            }
            list.add(t);
        }
        T = list.toArray(new SigT[list.size()]);

        for (int i = 0; i < T.length; i++) {
            // Must run after T is built so that comboInd matches the position Sig.t uses for
            // setType and setTypeCount.
            T[i]._comboInd = i;
        }
    }

    //==============================================================================================================
    //  Code
    //==============================================================================================================
    static int rr2ind(int o1, int o2) {
        // The order of the offsets does not matter because rr2ind takes the absolute difference.
        return rr2ind(o2 - o1);
    }

    static int indCount() {
        return _rr[_rrInd];
    }

    static int count() {
        return _counts[_cur._label];
    }

    static boolean empty() {
        return count() < 1;
    }

    //==============================================================================================================
    static int[][] s() {
        // Run labels, as H.isRun decides, keep three-column rows in _runs; all others use
        // two-column rows in _sort.
        return _cur.isRun() ? _runs : _sort;
    }
    static int[] undoRR() {
        return _undoRR;
    }


    //--------------------------------------------------------------------------------------------------------------
    boolean relabelIgnore() {
        // S.inInt returns a position greater than -1 when the label is in the array, which is how
        // this and the next two tests work.
        return S.inInt(_label, RelIgnore) > -1;
    }

    boolean isTiny() {
        return S.inInt(_label, Tiny) > -1;
    }

    boolean isLargeCounts() {
        return S.inInt(_label, LargeCounts) > -1;
    }

    int enumValue() {
        return _enumValue;
    }
    int label() {
        return _label;
    }
    int comboInd() {
        return _comboInd;
    }
    String id() {
        return _id;
    }
    String text() {
        return _text;
    }

    //--------------------------------------------------------------------------------------------------------------
    void setHome() {
        // Selects the first row of the current sort order.
        setAll(0);
    }

    //--------------------------------------------------------------------------------------------------------------
    boolean isRun() {
        return H.isRun(_label);
    }


    //==============================================================================================================
    //  Constructors
    //==============================================================================================================
    //--------------------------------------------------------------------------------------------------------------
    SigT(int label, String id) {
        _label = label;
        _id = id;
        // _cnt starts at 0, and constructors only run while Types is being built, so the values
        // are 0 to 27 in array order.
        _enumValue = _cnt++;
        _comboInd = -1;
    }

    //==============================================================================================================
    //  Sorting
    //==============================================================================================================
    static final class Sort1 {
        static int _last;
        final int _enumValue;

        private Sort1(int enumValue) {
            _enumValue = enumValue;
            // Each construction overwrites the shared _last, so once the three constants exist it
            // holds 2.
            _last = enumValue;
        }
    }

    // by RR, then by time
    private static class CmpRR_ implements Comparator<int[]> {
        @Override
        public int compare(int[] left, int[] right) {
            int l[] = left;
            int r[] = right;
            // Ascending RR; rows with equal RR fall back to ascending offset, so every bin is in
            // time order when sorted this way.
            int diff = l[1] - r[1];
            if (diff == 0) {
                diff = l[0] - r[0];
            }
            return diff;
        }
    }

    // by time
    private static class CmpTime_ implements Comparator<int[]> {
        @Override
        public int compare(int[] left, int[] right) {
            int l[] = left;
            int r[] = right;
            int diff = l[0] - r[0];
            return diff;
        }
    }

    // by [2] descending, unused (MAX_VALUE) entries last, then by time
    private static class CmpRuns_ implements Comparator<int[]> {
        @Override
        public int compare(int[] left, int[] right) {
            int l[] = left;
            int r[] = right;
            int diff;
            if (l[2] != Integer.MAX_VALUE && r[2] != Integer.MAX_VALUE)
                diff = (r[2] - l[2]);
            else
                diff = l[2] == r[2] ? 0 : (r[2] == Integer.MAX_VALUE ? -1 : 1);
            if (diff == 0)
                diff = l[0] - r[0];
            return diff;
        }
    }


    //==============================================================================================================
    //  Misc.
    //==============================================================================================================
    //--------------------------------------------------------------------------------------------------------------
    static void relabel(boolean isUndo, int rrInd) {
        Undo u = Bar.rel().getUndo();
        // An undo reverses an earlier relabel by applying the same moves with the opposite sign.
        int cnt = isUndo ? -1 : 1;

        int label = u._morph.label();
        // When rel123() is not negative, the target label comes from pane1 rather than from the
        // undo record.
        if (Bar.rel().rel123() > -1)
            label = Sig.t.pane1().newLabel();

        // Only the histogram of the current type is reduced here; its count is corrected later by
        // relabelDone through a total or a new search.
        if (!_cur.relabelIgnore())
            _hist[_cur._label][rrInd] -= cnt;
        _counts[label] += cnt;
        _hist[label][rrInd] += cnt;
    }

    //--------------------------------------------------------------------------------------------------------------
    static SigT getLabel(int label) {
        SigT Result = null;
        for (int i = 0; i < T.length; i++) {
            if (T[i]._label == label) {
                Result = T[i];
                break;
            }
        }
        return Result;
    }

    //--------------------------------------------------------------------------------------------------------------
    static int t2ind(SigT t) {
        int Result = -1;
        for (int i = 0; i < T.length; i++) {
            if (T[i] == t) {
                Result = i;
                break;
            }
        }
        return Result;
    }

    //--------------------------------------------------------------------------------------------------------------
    static void setAllCounts() {
        for (int i = 0; i < T.length; i++) {
            Sig.t.setTypeCount(i, _counts[T[i]._label]);
        }
    }

    static int rr2ind(int off) {
        // Example: an offset difference of 300 gives bin 150, while 1000 gives 500, which is
        // clamped to bin 449.
        int Result = Math.min(Math.abs(off) / 2, (_hist[0].length - 1));
        return Result;
    }

    // histogram index of the mean RR between two beats
    static int bea2ind(int beat1, int beat2) {
        // At least 1 so that the same beat twice cannot divide by zero; e.g. beats 10 and 13 with
        // offsets 600 apart give 600/(2*3), so bin 100.
        int nBeats = Math.max(Math.abs(beat2 - beat1), 1);
        int off1 = Beat.beatInstance.off(beat1);
        int off2 = Beat.beatInstance.off(beat2);
        int Result = Math.min(Math.abs(off2 - off1) / (2 * nBeats), (_hist[0].length - 1));
        return Result;
    }

    //--------------------------------------------------------------------------------------------------------------
    static void setT(SigT t, int sortType) {
        _cur = t;
        // reSearch works on _cur, so _cur has to be assigned first.
        _cur.reSearch(sortType);
    }

    //--------------------------------------------------------------------------------------------------------------
    void reSearch(int sortType) {
        // _bsrch must be built before sortFill, which fills rows from it; sortFill runs on _cur
        // and s() and count() read _cur, so this is meant to be called on the selected type.
        _rr = _hist[_label];
        _bsrch = new Bsrch(_label, false);
        _beats = Beat.beatInstance.big();
        _cur.sortFill(sortType);
    }

    // grows the sort array if needed, fills it from the search and sorts it
    //--------------------------------------------------------------------------------------------------------------
    void sortFill(int sortType) {
        int ss[][] = s();
        // The check uses the count from the last search and keeps 10 rows of slack; a new, larger
        // array replaces the old one and the fill below writes it.
        if (ss.length < (count() + 10)) {
            if (isRun())
                ss = _runs = new int[(count() + 2048)][3];
            else
                ss = _sort = new int[(count() + 16384)][2];
        }
        // The fill's return value becomes the stored count for this label, replacing any count
        // that relabel built up.
        _counts[_label] = _bsrch.fill(ss);
        resort(sortType);
    }

    //--------------------------------------------------------------------------------------------------------------
    void resort(int sortType) {
        Comparator<int[]> comp = null;
        switch (sortType) {
            case 0:
                comp = CmpRR;
                break;
            case 1:
                // Sort type 1 orders run types by their run key (CmpRuns) and single beats by
                // time.
                comp = isRun() ? CmpRuns : CmpTime;
                break;
            case 2:
                comp = CmpTime;
                break;
            default:
                // Any value other than 0, 1 or 2 is reported through S.fatal, and comp stays null.
                S.fatal("" + sortType);
                break;
        }
        Arrays.sort(s(), comp);
    }

    //--------------------------------------------------------------------------------------------------------------
    boolean setInd(int offset, boolean set) {
        int ss[][] = s();
        boolean Result = false;

        int len = ss.length;
        for (int iS = 0, val; iS < len; iS++) {
            // Stops at the first unused row, so offsets after it are never matched.
            if ((val = ss[iS][0]) == Integer.MAX_VALUE)
                break;
            if (val != offset)
                continue;

            Result = true;
            // With set false this only reports whether the offset is among the rows.
            if (set)
                setAll(iS);
            break;
        }
        return Result;
    }

    //--------------------------------------------------------------------------------------------------------------
    void setAll(int ind) {
        // ind is not checked, so it must be a valid row of the current array.
        int sort[] = s()[ind];
        _sortInd = ind;
        // The RR column of the row picks the histogram bin, keeping _rrInd in step with the
        // selected beat.
        _rrInd = rr2ind(sort[1]);
        Off._cur.set(sort[0]);
    }

    // selects the first entry in the given RR bin
    //--------------------------------------------------------------------------------------------------------------
    void setRR(int ind) {
        int ss[][] = s();
        int len = ss.length;
        for (int iS = 0; iS < len; iS++) {
            if (ss[iS][0] == Integer.MAX_VALUE)
                break;
            // The first match in the current sort order is chosen; under the RR sort that is the
            // earliest beat in the bin.
            if (rr2ind(ss[iS][1]) == ind) {
                setAll(iS);
                break;
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    static void relabelDone(boolean many) {
        // For RelIgnore types the histogram was not adjusted, so every search is rerun and all
        // counts are refreshed before the list is reselected.
        if (_cur.relabelIgnore()) {
            Bsrch.searchAll();
            setAllCounts();
            _cur.reSearch(Sig.sort());
            Sig.t.setType(_cur._comboInd);
            return;
        }
        // For a batch relabel the count comes from the search total without sorting again; a
        // single relabel rebuilds the rows through reSearch.
        if (many)
            _counts[_cur._label] = _bsrch.total();
        else
            _cur.reSearch(Sig.sort());
        Sig.t.setTypeCount(_cur._comboInd, _counts[_cur._label]);
        Sig.t.setType(_cur._comboInd);

        // The target type is found the same way relabel found it; getLabel returns null for an
        // excluded label, and then no extra count is updated.
        SigT add = getLabel(Bar.rel().getUndo()._morph.label());
        if (Bar.rel().rel123() > -1)
            add = getLabel(Sig.t.pane1().newLabel());
        if (add != null)
            Sig.t.setTypeCount(add._comboInd, _counts[add._label]);
    }
}
