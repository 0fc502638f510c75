/*
 * Draws the annotation band under an ECG strip: beat markers with their labels, per-parameter
 * exception text in scrollable named rows, TelemB entries, mini-strip labels and equivocal-beat
 * highlights. draw lays out the band, stores the Graphics, strip and row geometry in static
 * fields, and calls drawExInit before the marker loop so that _labLen and _labCnt are set when
 * drawExText runs. mouse and mouseMove read that same state, so they work from the last draw.
 * _labBeg is the scroll offset into _parmInd and takes effect at the next draw.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
* Handles exception labels
*
*
*/
final class AnnEcg {
    static Graphics2D _g;
    static Ecg _ecg;
    static boolean _scroll;
    static int _labLen;
    static int _labCnt;
    static int _labMax;
    static int _labBeg;
    static int[] _parmInd;
    static int _fh;
    static int _exTop;
    static int _bot;
    static String[] _parm;
    static String[] _parmDesc;


    AnnEcg () {}



    /**
     * Baseline y of visible label row ind, one row being _fh+1 pixels; with _exTop 100 and _fh 12,
     * row 0 is at 113 and row 1 at 126.
     */
    static int lab2y (int ind)
    {
        return _exTop+(ind+1)*(_fh+1) ;
    }



    /**
    * Opens the edit dialog if a label is clicked on,
    * scrolls the labels if a scroll arrow is clicked on
    */
    static boolean mouse (int mx, int my)
    {
        // Clicks on the waveform above the band are left to other handlers; any click below it
        // returns true, even outside the label column.
        if (_ecg == null || my <= _ecg.bot()+1)
            return false;
        if (my >= _exTop && mx <= _labLen) {
            // With scrolling on, the first two and last two rows hold the arrows drawn by
            // drawExInit; only the rows between them open the editor.
            if (!_scroll || (my > lab2y(1) && my <= lab2y(_labCnt-3))) {
                AnnEdit.run ();
            }
            else {
                // Rows 0 and 1 page back by _labMax or step back one, the last two rows step or
                // page forward; the upper bound is _parmInd.length-2.
                if (my <= lab2y(0))
                    _labBeg = Math.max (0, _labBeg-_labMax);
                else if (my <= lab2y(1))
                    _labBeg = Math.max (0, _labBeg-1);
                else if (my <= lab2y(_labCnt-2))
                    _labBeg = Math.min (_parmInd.length-2, _labBeg+1);
                else
                    _labBeg = Math.min (_parmInd.length-2, _labBeg+_labMax);
                _ecg.setOld ();
            }
        }
        return true;
    }



    /**
    * Sets <Description> in Status Bar
    */
    static boolean mouseMove (int mx, int my)
    {
        if (_ecg == null || my < _exTop)
            return false;
        int row = 0;
        // Picks the first row whose baseline is at or below the pointer; with _exTop 100 and _fh
        // 12, my 120 passes row 0 (113) and stops at row 1 (126).
        while (lab2y(row) < my)
            row++;
        if (row >= _labCnt)
            return false;
        StatusBar.t.text (_parmDesc[_parmInd[_labBeg+row]]);
        return true;
    }


    /**
     * Draws exceptions and equivocal beats.
     */
    static void draw (final Ecg e, final Graphics2D g)
    {
        // The band starts one pixel below the waveform; mbeg is the first marker index for the
        // visible span, and a negative value leaves the band unpainted.
        int top = e.bot()+1;
        int len = e.len();
        int beg = e.beg()._v;
        int end = beg+len-1;
        int mbeg = AnnMk.t.search (beg, len);
        int px[] = e.px(), offPtr[] = AnnMk.t.off();
        int pX = 0, tw = 0, x, y, base, pY=0, lastX=0;
        int oOff, t1, j, i;
        boolean pPos=true;
        Color[] eqColors;
        AnnMk.R matches[];
        AnnMB mb;
    
    
        matches = AnnMk.t.big();
    
        if (mbeg < 0)
            return;
        g.setColor (Patient.patientSingleton.cBack()) ;
        g.fillRect (0, top, e.w(), e.h()-top);
        g.setFont (len <= Off.S7P5._v ? E.Font10 : E.FontSmall);
        _g = g;
        _ecg = e;
        _bot = e.h()-1;
        FontMetrics fm = g.getFontMetrics();
        // Rows use 4/5 of the font height; with _fh 12, fudge is 8, so from top 200 the positive
        // label rows are 208 and 216, and with yMax 20 the baseline is 236.
        _fh = (fm.getHeight()*4)/5;
        int fudge = _fh-4;
        int labP0 = top+fudge;
        int labP1 = labP0+fudge;
        base = labP1+AnnMB.yMax();
        // Two negative label rows follow the lowest marker point, and exception rows start right
        // under them at _exTop.
        int labN0 = base+AnnMB.yMin()+fudge;
        int labN1 = labN0+fudge;
        pY = labP1;
        _exTop = labN1+1;
        int twX = fm.stringWidth("X");
    
        drawExInit (fm);
        e.moveTo (0, base);
    
        for (i=mbeg; i < offPtr.length && (oOff=offPtr[i]) < end; i++)
        {
            // Markers before beg are skipped; x is clamped to the last pixel column.
            if (oOff >= beg) {
                AnnMk.R r = matches [i];
                mb = AnnMB.search (r._marker);
                x = px [Math.min (len-1, oOff-beg)];
                eqColors = AnnEq.t.searchColor (r._off);

                if (H4JFrame.isBW()) {
                    g.setColor(Color.black);
                }
                else if (eqColors == null) {
                    g.setColor (r.isMissing() ? AnnShr.t._cError : mb._color);
                }
                else {
                    g.setColor (eqColors[0]);
                    drawChan3 (oOff);
                }
                // A forward marker joins the baseline to it; one at or behind the pen position
                // starts a new path instead.
                if (x > e.moveX()) {
                    e.lineTo (x, base);
                }
                else {
                    e.moveTo (x, base);
                }
                for (j=0; j < mb._x.length; j++) {
                    e.lineTo(Off.ms(mb._x[j])+x, base-mb._y[j]);
                }
                // Kept so the final line extends the baseline from the last marker to the right
                // edge.
                lastX = e.moveX () ;
                y = mb._pos ? labP0 : labN0;

                /*
                 * if we replot on RR the same label too close,
                 * we add 1 half-line spacing
                 */
                if (mb._pos == pPos && x - pX < tw) {
                    if (pPos) {
                        y = pY == labP0 ? labP1 : labP0;
                    }
                    else {
                        y = pY == labN0 ? labN1 : labN0;
                    }
                }
                pX = x; pY=y;
                // The label needs its own width plus one "X" of clearance, and is drawn one "X"
                // left of the beat, but not left of 0.
                tw = fm.stringWidth (mb._label)+twX;
                pPos = mb._pos;
                x = Math.max (x-twX, 0);
                g.drawString (mb._label, x, y);

                // Exception text is skipped when it would fall inside the parameter-name column.
                if (r.isEx() && x > _labLen) {
                    drawExText (x, AnnEx.t.text (r._state));
                }
                // color equivocal annot string labels
                if (eqColors != null && eqColors[1] != null) {
                    int xx = x;
                    // eqColors must hold a null after its last color. Each extra color draws a
                    // 2-pixel bar from x-5 to x+10; colors go in pairs side by side 15 pixels
                    // apart, and after each even k the next pair starts 2 pixels lower at x.
                    for (int k=1; eqColors[k] != null; k++) {
                        g.setColor (H4JFrame.isBW() ? Color.black : eqColors[k]);

                        t1 = 5;
                        g.drawLine (xx-t1, y+1, xx+10, y+1);
                        g.drawLine (xx-t1, y+2, xx+10, y+2);

                        if (k % 2 == 0) {
                            y += 2;
                            xx = x;
                        }
                        else
                            xx += 15;
                    }
                }
            }
        }
        if (AnnShr.t.isTelemB()) {
            drawTelemB (beg, end, mbeg, i);
        }
        drawMs (beg, end);
        g.drawLine (lastX, base, e.w(), base);
    
          if (AnnFind.t != null && AnnFind.t.isVisible()) {
              AnnFind.t.sync (beg,  end) ;
          }
    }



    /**
     * Draws a dashed separator and name for each parameter row from _labBeg until a row's baseline
     * passes _bot; _labCnt ends as the number of names drawn.
     */
    private static void drawExInit (FontMetrics fm)
    {
        String s;
        int x, y;
        int w = _ecg.w();

        _g.setStroke (Graph.Dash);
        _labLen = 0;
        for (_labCnt=0; _labCnt+_labBeg < _parmInd.length; _labCnt++) {
            y = (_exTop+_labCnt*(_fh+1))+2;
            s = _parm [_parmInd [_labCnt+_labBeg]];
            x = 0;
            _g.setColor (H4JFrame.isBW() ? Color.black : AnnShr.t._cLabelLine);
            _g.drawLine (x, y, w, y);
            y = lab2y (_labCnt);
            if (y > _bot)
                break;
            _g.setColor (H4JFrame.isBW() ? Color.black : AnnShr.t._cLabel);
            _g.drawString (s, 1, y);
            _labLen = Math.max (_labLen, fm.stringWidth (s));
        }
        // Scrolling is on when scrolled forward or when not every row fits; _labMax is taken only
        // at offset 0, so a page is the rows that fit from the top.
        _scroll = _labBeg != 0 || _labCnt < _parmInd.length;
        if (_labBeg == 0)
            _labMax = _labCnt;
        if (_scroll) {
            _g.setColor (H4JFrame.isBW() ? Color.black : AnnShr.t._cError);
            if (_labBeg > 0) {
                _g.drawString ("<<", _labLen, lab2y(0));
                // Single-step arrows need more than three rows, so they don't overlap the page
                // arrows.
                if (_labCnt > 3)
                    _g.drawString ("<", _labLen, lab2y(1));
            }
            if (_labBeg+_labCnt < _parmInd.length) {
                _g.drawString (">>", _labLen, lab2y (_labCnt-1));
                if (_labCnt > 3)
                    _g.drawString (">", _labLen, lab2y (_labCnt-2));
            }
            // The arrow width is added to _labLen, so mouse treats the arrow column as part of the
            // label area.
            _labLen += fm.stringWidth (">>");
        }
        _g.setStroke (Graph.Solid);
    }


    /**
     * s is indexed by parameter index, not by row, and row i is drawn at the same baseline as
     * lab2y(i).
     */
    private static void drawExText (int x, String[] s)
    {
        if (s == null)
            return;
        int y, ind;
        for (int i=0; i < s.length && i < _labCnt; i++) {
            y = _exTop+(i+1)*(_fh+1) ;
            ind = _parmInd [i+_labBeg];
            if (y > _bot)
                break;
            if (s[ind] != null)
                _g.drawString (s[ind], x, y);
        }
    }

    /**
     * AnnEx offsets are twice the sample offsets used here, so the search uses oBeg*2 and the
     * pixel index is _off/2-oBeg.
     */
    private static void drawTelemB (int oBeg, int oEnd, int mBeg, int mEnd) {
        int srch, x;
        AnnEx.R[] big = AnnEx.t._big;
        srch = Math.abs (AnnEx.t.search (oBeg*2));
        Color [] colors;
        int[] px = _ecg.px();

        if (srch >= big.length) {
            return;
        }
        oEnd *= 2;
        while(srch < big.length && big[srch]._off <= oEnd) {

            // exclude TelemB that already have Marker / Label
            if (!big[srch]._mkMatch) {
                x = px[big[srch]._off/2-oBeg];
                if (x > _labLen) {
                    colors = AnnEq.t.searchColor (big[srch]._off);

                    if (H4JFrame.isBW()) {
                        _g.setColor(Color.black);
                    }
                    else {
                        _g.setColor (colors == null ? AnnShr.t._cNone : colors[0]);
                    }
                    drawExText(x, AnnEx.t.text(srch));
                }
            }
            srch++;
        }
    }



        /**
        * Draws mini-strips as LABELS
        */
    private static void drawMs (int oBeg, int oEnd) {
        int i;
        int[] inds;


        if ((inds = AnnLog.t.msSearch (oBeg, oEnd)) == null)
            return;
        int[] px = _ecg.px();
        int[] off = AnnLog.t.msOff ();
        String[] des = AnnLog.t.msDesc ();
    
        _g.setColor (Patient.patientSingleton.cRRText()) ;
        _g.setFont (E.Font10);
        int y = (_g.getFontMetrics().getHeight()*6)/5;
    
        String s;
        int x, ind;
        for (i=0; inds[i] > -1; i++) {
            ind = inds[i];
            x = px[off[ind]/2-oBeg];
            s = des[ind];
            while (inds[i+1] > -1 && off[inds[i+1]] == off[ind]) {
                i++;
                s += "," + des[inds[i]];
            }

            _g.drawString (s, x, y);
        }
    }

    

    /**
     * Draws the polygon of the first block whose end, _off+_len, reaches off, and stops there.
     */
    private static void drawChan3 (int off)
    {
        DC.BM bpTemp[] = DC.bm();
        int len = DC.bmLen();

        for (int i=0; i < len; i++) {
            DC.BM bmNext = bpTemp[i];
            if (bmNext._off + bmNext._len >= off) {
                DC.drawPolyDrag (_g, _ecg.px(), _ecg.py(), bmNext._pos, bmNext._len);
                break;
            }
        }
    }

    /**
     * Gives each block the color AnnEq reports for its span; blocks with no such color keep the
     * one they had.
     */
    static void page ()
    {
        DC.BM bpTemp[] = DC.bm();
        Color tempColor = null;
        DC.BM bmNext;
        int len = DC.bmLen();

        for (int i=0; i < len; i++) {
            bmNext = bpTemp[i];
            tempColor = AnnEq.t.pageColor (bmNext._off, bmNext._len);
            if (tempColor != null)
            bmNext._color = tempColor;
        }
    }
}
