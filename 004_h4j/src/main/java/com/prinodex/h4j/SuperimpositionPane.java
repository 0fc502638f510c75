/*
 * Overlays successive beats on one short time axis so their shapes can be compared. sync()
 * positions the beat cursor and loads a block of samples that starts Shift before the current
 * beat. Each draw() call plots the current beat's samples, up to the next beat, into one slot of a
 * five-slot ring of Inter buffers. Once five beats are on screen, the oldest trace is repainted in
 * the background colour to erase it. paintResize() and arr() must run before drawing so that the
 * x-pixel tables are filled.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Color;
import java.awt.Graphics2D;

//======================================================================

public class SuperimpositionPane extends Ecg {
    //------------------------------------------------------------
    static final int Shift          = Off.ms(150);
    //------------------------------------------------------------

    private final SuperimpostionBar     _bar;
    private final DC.BM[]               _bm     = DC.bm();
    private final DC.LeadsRecord[]      _dc     = DC.getLeadsRecords();
    private final Beat.BeatRecord[]     _beats  = Beat.beatInstance.big();
    private final SuperimpositionPane.Inter[]   _inter  = new Inter[5];
    /**
     * Three x-pixel rows; each row starts at a different third of the window (see arr()).
     */
    private final int[][]               _x      = new int[3][180];

    @Override
    int manyTotal() { return _beats.length; }
    
    @Override
    int oneGetOff(int cur) { return _beats[cur]._off; }
    
    /**
     * Stops two short of the end because draw() reads the offset of the beat after _cur.
     */
    @Override
    boolean more() { return _cur < _beats.length - 2; }

    /**
     * Stores one drawn beat, per channel, so that it can be erased later by redrawing it in the
     * background colour.
     */
    private class Inter {
        int[][] _y  = new int[3][180];
        int _len;
        int _x;
        }



    int _prev;
    int _first;
    int _scrollCnt;

    
    SuperimpositionPane(Mdi parent, SuperimpostionBar bar) {
        super(parent);
        _grid = false;
        _sSecs = false;
        // A high start value makes the first paint call scrollSet().
        _scrollCnt      = 9999;
        _bar = bar;
        _bar.setPane(this);
        _len = Off.S7P5._v;
        for (int i = 0; i < _inter.length; i++) _inter[i] = new Inter();
        sync();
        }
        
    @Override
    void sync() {
        // With no earlier beat record, the view jumps to beat record 1 and Off._cur is moved to
        // its offset.
        Beat.beatInstance.setCur(Off._cur);
        if (Beat.beatInstance.lastRecNo() < 1) {
            Beat.beatInstance.get(1);
            Off._cur._v = Beat.beatInstance.r()._off;
            }
        _prev = _first = _cur = Beat.beatInstance.lastRecNo();
        _beg.set(Off._cur);
        DC.t.get(Off._cur._v - Shift,  _dc.length);
        }
    
    @Override
    void paintResize() {
        super.paintResize();
        // Maps sample i to a rounded pixel; width 900 and _len 1000 give _px[1] = (900+500)/1000 =
        // 1.
        for (int i = 0; i < _len; i++) _px[i] = (_windowWidth * i + _len/2)/_len;
        arr();
        }
    
    void arr() {
        int len, ind;
        for (int ix = 0; ix < _x.length; ix++) {
            // With 3 rows, row ix starts at sample _len*ix/3 and keeps at most 180 points.
            ind = _len * ix/_x.length;
            len = Math.min(_x[ix].length, _len - ind);
            for (int j = 0; j < len; j++) _x[ix][j] = _px[j + ind];
            }
        }

    public void paintImpl(Graphics2D _g) {
        if (old()) {
            if (PatientDialog.patDlgSingleton != null) {
                setAuto(false);
                return;
                }
            _bar.update();
            draw();
            }
        drawClip();
        // scrollSet() runs once every 300 paints, or when no beats remain.
        if (++_scrollCnt > 300 || !more()) {
            _scrollCnt = 0;
            _parent.scrollSet();
            }
        }
        
    @Override
    void draw() {
        int  iChan, i, val, yBase, len, iXXX;
        Morph morph;
        Color color;
        Inter inter;
        // Stepping back before _first restarts the ring and sets _prev above _cur, which forces a
        // reload below.
        if (_cur < _first) {
            _first = _cur;
            _prev = _cur + 1;
            }
        int beg = Off._cur._v - _beg._v;
        int end = beg + (_beats[_cur + 1]._off - Off._cur._v + 1);
        int[] y;
        len = Math.min(end - beg, _x[0].length);
        inter = _inter[(_cur - _first) % _inter.length];
        // The samples are reloaded, and the beat is redrawn, when the beat runs past the loaded
        // block or the cursor has moved backwards.
        if (!(beg + len < _dc.length - 1 && _cur >= _prev)) {
            _beg.set(Off._cur);
            DC.t.get(Off._cur._v - Shift,  _dc.length);
            _prev = _cur;
            draw();
            return;
            }
        if (_first == _cur) {
            clearAll();
            for (int j = 0; j < _inter.length; j++) _inter[j]._len = 0;
            }
        else if (_cur >= _first + _inter.length) {
            // The slot about to be reused still holds the trace from five beats back.
            Inter inter0 = _inter[(_cur - _first - _inter.length) % _inter.length];
            if (inter0._len > 0) {
                _graphics.setColor(Patient.patientSingleton.cBack());
                for (iChan = 0; iChan < _nChansSt; iChan++) _graphics.drawPolyline(_x[inter0._x], inter0._y[iChan], inter0._len);
                }
            }
        morph = _bm[_cur - _prev + 1]._morph;
        // The morph label picks the x row, so those beats start further right.
        color = (morph == Morph.Svent) ? Morph.Norm.color() : morph.color();
        switch (morph.label()) {
            case 17:    iXXX = 1;           break;
            case 41:    iXXX = 2;           break;
            default:    iXXX = 0;           break;
            }
        inter._x = iXXX;
        inter._len = len;
        _graphics.setColor(color);
        for (iChan = 0; iChan < _nChansSt; iChan++) {
            yBase = baseLine(iChan);
            y = inter._y[iChan];
            for (i = beg, iXXX = 0; iXXX < len; i++, iXXX++) {
                val = _dc[i]._chans[iChan];
                // A positive _shift scales the sample down and a negative one scales it up; the
                // result is then clamped to the window height.
                if (_shift >= 0) val >>= _shift;
                else val <<= -_shift;
                y[iXXX] = S.range(0, _windowHeight - 1, yBase - val);
                }
            _graphics.drawPolyline(_x[inter._x], y, len);
            }
        }
    }
