/*
 * Pages through the rows of the sorted table SigT.s(). In each row, column 0 is an offset, column
 * 1 an RR value and, for runs, column 2 a beat count. _cur indexes that table, and testOff pushes
 * the selected row to the companion Sig pane and bar. Relabeling clears rows to -1, and when the
 * page reaches the end of the table, trailing cleared rows become Integer.MAX_VALUE, which marks
 * the end of the list. _wasRel then makes compress re-search the sort once and relocate the cursor
 * by offset, which happens on the next expand toggle or on a Ctrl+Home or PageUp key.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.H;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class SxgP extends ExpP
{
    /**
     * These fields are captured from Sig.t at construction, so Sig.t must already exist.
     */
    private final SigB  _bar0  = Sig.t.bar();
    private final SigP _pane0 = Sig.t.pane();

    short newLabel()       	{ return _newLabel; }
    @Override void setExpand()      	{ setExpand(!_pane0.expand()); }
    @Override void manyUpdate() 		{ testOff(_many[_m._cur]._m._off); }
    SigP pane0()         	{ return _pane0; }

    @Override int oneGetOff(int v)
    {
        return SigT.s()[v][0];
    }

    static final String _hrStrip1  	= Symbol.Bar_Sig_HRStrip1.getText();
    static final String _hrStrip2  	= Symbol.Bar_Sig_HRStrip2.getText();

    private short  _newLabel;
    boolean  _wasRel; // set in relMany, checked in compress

    SxgP(Mdi parent, ExpB bar, boolean isMany)
    {
        super(parent, bar, isMany, 3, 4);
        // The cursor starts on the row the shared sort index points at.
        _cur = SigT._sortInd;
    }
    @Override void setExpand(boolean isMany, boolean isSetOld)
    {
        // A pending relabel is compressed around the current offset before the layout changes, so
        // the cursor stays on the same beat.
        if (_wasRel) {
            compress(Off._cur._v);
        }
        _wasRel = false;
        super.setExpand(isMany, isSetOld);
        Sig.t.bar1().visSecs(!isMany);
        Sig.t.bar1().getHrStBoth().setVisible(!isMany());
        if (Patient.patientSingleton.isLock()) {
            _m._select = false;
        }
    }
    /**
     * When the table is empty, the slot is hidden. Otherwise the slot gets its label and an
     * offset, which is -1 when the row's RR column was cleared.
     */
    @Override int manyGetOff(int ind, int offInd)
    {
        if (SigT.count() < 1) {
            _many[ind]._m._hide = true;
            return 0;
        }
        int[] s  = SigT.s()[offInd];
        // For example, a row {500, -1} yields -1, while a row {500, 820} yields 500.
        int off  = s[1]  > -1 ? s[0] : -1;
        _many[ind]._m._label = getLabel(offInd);
        return off;
    }
    /**
     * Builds the text "time    value    saved" for a row and returns an empty string when either
     * the offset or the RR value is negative.
     */
    static String getLabel(int ind)
    {
        int[] sort  = SigT.s()[ind];
        int off  	= sort[0];
        int rr    	= sort[1];
        int label 	= SigT._cur.label();
        String Result = E.dhms(off) + "    ";
        String saved = Strip.t.savedSmall(off);
        //
        if (off < 0 || rr < 0) {
            return "";
        } else if (SigT._cur.isRun()) {  // run beat count
            Result += (""+ sort[2] + " " + E.Beats);
        } else if (label == 80) {
            // Rate is 60000 divided by the RR interval in milliseconds, so 800 ms gives 75. The
            // max with 1 prevents a division by zero.
            Result += ("" + _hrStrip2 + " " + (60000 / Math.max(E.off2ms(rr), 1)));
        } else if (label == 83) {
            Result += ("" + E.off2msS(rr) + " " + E.Ms);
            saved = null; // naked label
        } else {
            Result += ("" + E.off2msS(rr) + " " + E.Ms); // plus saved label below
        }
        if (saved != null) {
            Result += ("    " + saved);
        }
        return Result;
    }
    /**
     * Syncs the companion pane to a row and marks it dirty only when the RR interval in
     * milliseconds changed or a drag is in progress.
     */
    void testOff(int off)
    {
        int newRr = SigT.s()[_cur][1];
        int newMs = E.off2ms(newRr);
        // The old value must be read here, before _sortInd is overwritten with _cur.
        int oldMs = E.off2ms(SigT.s()[SigT._sortInd][1]);
        //
        SigT._sortInd = _cur;
        if ((oldMs != newMs) || _pane0.isDrag()) { // new RR
            SigT._rrInd = SigT.rr2ind(newRr);
            _pane0.setDirty();
        }
        Off._cur.set(off);
        _bar0.update();
    }
    /**
     * An empty table only clears the pane. Otherwise the cursor is snapped to a live row and
     * synced, and then the labels are drawn over the base painting.
     */
    @Override public void paintImpl(Graphics2D _graphics)
    {
        if (SigT.count() < 1) {
            clearAll();
            drawClip();
            return;
        }
        _cur = manyGetCur(_cur);
        int[] sort   = SigT.s()[_cur];
        int label 	  = SigT._cur.label();
        boolean isRun = SigT._cur.isRun();
        testOff(sort[0]);
        super.paintImpl(_graphics);
        _g0.setColor(Patient.patientSingleton.cRRText());
        _g0.setFont(E.FontLabel);
        String msg 	  = E.off2msS(sort[1]) + " " + E.Ms;
        String saved  = Strip.t.savedBig(sort[0]);
        if (label == 80) {
            // The _hrStrip1 pattern receives the rate first and the millisecond text second.
            msg = Format.sprintf(_hrStrip1,
                new Parameters().add(60000 / Math.max(E.off2ms(sort[1]), 1)).add(msg));
        }
        _g0.drawString(msg, 0, _yLabel1);
        if (isRun) {
            _g0.drawString(sort[2] + " " + E.Beats, 0, _yLabel2);
        }
        if (saved != null) {
            // When the run count takes the second label line, the saved text moves down to the
            // third.
            _g0.drawString(saved, 0, isRun ? _yLabel3 : _yLabel2);
        }
        _parent.scrollSet();
    }
    @Override void relBeat()
    {
        // The cursor lands on the same index when the row is not the last one, on the previous row
        // when it is, and at -1 when the table held only one row.
        int cur = -1;
        if (_cur < (SigT.count() - 1)) {
            cur = _cur;
        } else if (_cur > 0) {
            cur = _cur - 1;
        }
        // The undo list holds one RR index followed by the -1 terminator that relUndo stops at.
        SigT.undoRR()[0] = SigT._rrInd;
        SigT.undoRR()[1] = -1;
        SigT.relabel(false, SigT._rrInd);
        SigT.relabelDone(false);
        //
        if (cur > -1) {
            Off._cur.set(SigT.s()[_cur = cur][0]);
            _pane0.sync();
        } else {
            Sig.t.type1();
        }
        _pane0.setOld();
    }
    @Override void relUndo()
    {
        // An undo coming from a drag reloads everything. Otherwise each recorded RR index is
        // relabeled back until the -1 terminator is reached.
        if (Bar.rel().getUndo()._wasDrag) {
            Root.reload();
        } else {
            int[] rr = SigT.undoRR();
            for (int ia = 0; rr[ia] > -1; ia++) {
                SigT.relabel(true, rr[ia]);
            }
            SigT.relabelDone(false);
            _pane0.sync();
            _pane0.setOld();
        }
    }
    /**
     * Pairs count as 2 beats and runs as the beat count of the row whose offset matches. Every
     * other case, including a run whose offset is not found, counts as 1.
     */
    @Override int relNumBeats(int off)
    {
        int Result = 1;
        if (S.inInt(SigT._cur._label, H.Pairs) > -1) {
            Result = 2;
        } else if (S.inInt(SigT._cur._label, H.Runs) > -1) {
            int[][] s  = SigT.s();
            for (int ia = 0; ia < s.length; ia++) {
                if (s[ia][0] == off) {
                    Result = s[ia][2];
                    break;
                }
            }
        }
        return Result;
    }
    @Override Undo.Undo_R[] relBeats(int manyInd, Beat.BeatRecord r)
    {
        Rel rel = Bar.rel();
        int s123 = rel.rel123();
        // A negative rel123 falls back to the default handling. Otherwise a single undo entry is
        // returned for the current beat record.
        if (s123 < 0) {
            return super.relBeats(manyInd, r);
        }
        Undo.Undo_R[] Result = new Undo.Undo_R[1];
        rel123(s123, r, rel.morph());
        Result[0] = new Undo.Undo_R(Beat.beatInstance.r(), 0);
        return Result;
    }
    void rel123(int s123, Beat.BeatRecord r, Morph morph)
    {
        int ia, numBeats = 0;
        int recNo = r._recNo;
        int label   = SigT._cur._label;
        boolean isVpb  = S.inInt(label, H.Vpb) > -1;
        boolean isPair = S.inInt(label, H.Pairs) > -1;
        //
        switch (s123) {
        case 0:  _newLabel = (short) (isVpb ? 17 : 9);   break;
        case 1:  _newLabel = (short) (isVpb ? 20 : 12);   break;
        case 2:  _newLabel = (short) (isVpb ? 22 : 13);   break;
        }
        if (morph == Morph.Norm) {
            // With Norm, the beats of the run after the first s123+1 are reset to Norm. For
            // example, a run of 5 beats with s123 = 1 resets 3 beats at recNo+2 to recNo+4 and
            // then relabels 2 beats. A pair resets exactly one beat.
            numBeats = isPair ? 1 : relNumBeats(r._off) - s123 - 1;
            for (ia = 0; ia < numBeats; ia++) {
                Beat.beatInstance.get(ia + recNo + s123 + 1);
                Beat.beatInstance.r()._label      = Morph.Norm.label();
                Beat.beatInstance.r()._templateNo = Morph.Norm.enumValue();
                Beat.beatInstance.put(r);
            }
            numBeats = s123 + 1;
        } else {
            numBeats = isPair ? 3 : s123 + 1;
        }
        // Beats after the first one are relabeled with the morph, and then all numBeats beats
        // starting at recNo receive _newLabel.
        Beat.beatInstance.relabel(recNo + 1, morph, numBeats - 1);
        // now assign the new label to the relabeled beats
        for (ia = 0; ia < numBeats; ia++) {
            Beat.beatInstance.get(ia + recNo);
            Beat.beatInstance.r()._label = _newLabel;
            Beat.beatInstance.put(r);
        }
    }
    /**
     * Counts the rows before the first Integer.MAX_VALUE sentinel. If there is no sentinel, the
     * result is the full table length.
     */
    @Override int manyTotal()
    {
        int [][] s = SigT.s();
        int Result = 0;
        if (SigT.count() < 1) {
            return 0;
        }
        for (int ia = 0; ia < s.length; ia++) {
            if (s[ia][0] == Integer.MAX_VALUE) {
                break;
            }
            Result++;
        }
        return Result;
    }
    @Override void relMany()
    {
        int spos;
        Undo u 	= Bar.rel().getUndo();
        int[] ind 	= u._manyInd;
        int[][] s 	= SigT.s();
        int[] rr 	= SigT.undoRR();
        int cur   	= -1;
        //
        for (int ia = 0; ia < _many.length; ia++) { // where to put cursor
            if (!_many[ia]._m._hide) {
                cur = _m._beg + ia;
                break;
            }
        }
        // When every slot on the page is hidden, the search goes forward from just past the page
        // and then backward from just before it, looking for a row with a non-negative offset that
        // is not the sentinel.
        if (cur < 0) {
            int inc = 1;
            int c1 = _m._beg + _many.length;
            for (int ia = 0; ia < 2; ia++) {
                for (; c1 < s.length && c1 > -1; c1 += inc) {
                    int val = s[c1][0];
                    if (((val == Integer.MAX_VALUE) || (val > -1)) && val != Integer.MAX_VALUE) {
                        cur = c1;
                        break;
                    }
                }
                if (cur > -1) {
                    break;
                }
                inc = -1;
                c1 = _m._beg - 1;
            }
            // A match found on the backward pass is moved to the lowest live row at or above the
            // bound that S.divMult returns.
            if (cur > -1 && inc == -1) {
                int mod = S.divMult(c1--, _many.length);
                for (; c1 >= mod; c1--) {
                    if (s[c1][0] > -1) {
                        cur = c1;
                    }
                }
            }
        }
        if (cur > -1) {
            Off._cur.set(SigT.s()[cur][0]);
        }
        // Each selected slot records its RR index for undo, is relabeled, and has its row cleared
        // to -1.
        for (int ia = 0; ia < ind.length; ia++) { // relabel selected entries
            spos = ind[ia] + _m._beg;
            rr[ia] = SigT.rr2ind(s[spos][1]);
            SigT.relabel(false, rr[ia]);
            (s[spos])[0] = -1;
            (s[spos])[1] = -1;
        }
        _wasRel = ! SigT._cur.relabelIgnore();
        // The -1 terminator marks the end of the undo list for relUndo.
        rr[ind.length] = -1;
        SigT.relabelDone(true);
        // mark trailing removed entries as end of list
        if (_wasRel && (_m._beg + _many.length) >= SigT.count()) {
            for (int ia = manyTotal()-1; ia > -1 && s[ia][0] < 0; ia--) {
                s[ia][0] = Integer.MAX_VALUE;
            }
        }
        if (cur > -1) {
            _pane0.sync();
        } else {
            Sig.t.type1();
        }
        _pane0.setOld();
    }
    @Override synchronized void manyKey(int code, int modifiers)
    {
        testKey(code, modifiers);
        super.manyKey(code, modifiers);
    }
    /**
     * Ctrl+Home and PageUp compress pending relabels around the nearest live row before _cur, so
     * the move skips the removed rows.
     */
    void testKey(int code, int modifiers)
    {
        boolean ctrl = (modifiers & InputEvent.CTRL_MASK) != 0;
        if ((code == KeyEvent.VK_HOME && ctrl) || (code == KeyEvent.VK_PAGE_UP)) {
            if (_wasRel) {
                int[][] s = SigT.s();
                int off = s[manyGetCur(_cur -1)][0];
                compress(off);
            }
        }
    }
    /**
     * The sort is re-searched at most once per relabel because _wasRel is reset here. The cursor
     * then goes to the row with the given offset, or to row 0 if none matches.
     */
    void compress(int off)
    {
        int[][] s = SigT.s();
        if (_wasRel) {
            _wasRel = false;
            SigT._cur.reSearch(Sig.sort());
        }
        _cur = 0; // when Off not found, view from start
        for (int ia = 0; ia < s.length; ia++)  {
            if (s[ia][0] == off) {
                _cur = ia;
                break;
            }
        }
    }
    @Override synchronized void key(int code, int modifiers)
    {
        testKey(code, modifiers);
        super.key(code, modifiers);
    }
    /**
     * The scan direction comes from comparing cur with _cur. Cleared rows are skipped, and a
     * sentinel stops the scan without moving the result. For example, with offsets {100, -1, -1,
     * 300}, _cur = 0 and cur = 1, the forward scan returns 3.
     */
    int manyGetCur(int cur)
    {
        int inc, c1, val, Result, ia;
        inc = (cur >= _cur) ? 1 : -1;
        int[][] s = SigT.s();
        Result = S.range(0, cur, s.length - 1);
        for (c1 = cur; c1 < s.length && c1 > -1 ; c1 += inc) {
                val = s[c1][0];
                if (((val == Integer.MAX_VALUE) && inc == 1) || (val > -1)) {
                    if (val != Integer.MAX_VALUE) {
                        Result = c1;
                    }
                    break;
                }
            }
        // If the result is still a cleared row, it falls back to the first live row from the start
        // of the table.
        if (s[Result][0] < 0) {
            for (ia = 0; ia < s.length && ia > -1; ia++) {
                val = s[ia][0];
                if (val == Integer.MAX_VALUE || val > -1) {
                    if (val != Integer.MAX_VALUE) {
                        Result = ia;
                    }
                    break;
                }
            }
        }
        return Result;
    }


}
