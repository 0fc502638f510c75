/*
 * Draws a Swing panel of ECG samples around an offset: a grid, seconds ticks, beat labels, RR
 * text, optional oximetry numbers and a pair of calipers whose span feeds the bar through
 * caliperBar. The same class also lays out a grid of child Ecg cells, each built with a base
 * reference and an index; the base's M keeps the page start, the current cell and select mode, and
 * every cell reads the base's _many array. A base repaint goes through manyOld, which gives each
 * cell its offset, hidden flag and busy flag and repaints it. paintImpl in each cell then draws
 * its trace with draw or draw12, frames the current cell and clears its busy flag, and
 * manyTestBusy clears the base once no visible cell is busy. manySetup needs _m._rows and _m._cols
 * set first, which the rows/cols constructor does.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.IntList;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class Ecg extends Graph {
    boolean isMany() { return _isMany; }
    Ecg[] many() { return _many; }
    /**
     * Index of the first item shown on the current grid page; the absolute current item is this
     * plus _m._cur.
     */
    int manyBeg() { return _m._beg; }
    /**
     * Returns offset 0 with an empty label for every cell; manyOld hides a cell only when this
     * returns a negative value.
     */
    int manyGetOff(int ind, int offInd) { _m._label = ""; return 0; }
    void manyUpdate(){}

    int manyCur() { return _m._cur; }
    int manyCur(int v) { _m._cur = v; return _m._cur; }
    int manyTotal() { return _obj == null ? 0 : _obj.length; }

    /**
     * Splits the drawing height _tb into _nChans + 1 equal bands and puts channel chan's zero line
     * on boundary chan + 1; e.g. screenTop 20, _tb 300, two channels gives 120 and 220.
     */
    int baseLine(int chan) { return screenTop + (chan + 1)*_tb/(_nChans + 1); }
    int bot() { return screenBottom; }
    int cur() { return _cur; }
    int cur(int v) { _cur = v; return _cur; }
    int l() { return _l; }
    int len() { return _len; }
    int oneGetOff(int v) { return 0; }
    int numBeats() { return 1;}
    int r() { return _r; }
    int shift() { return _shift; }
    /**
     * Maps pixel x to a sample index in proportion to width, then passes it through S.range with
     * bounds 1 and _len - 2; e.g. width 600, _len 1500, x 300 gives 750. A zero width yields 1.
     */
    int x2o(int x) { return _windowWidth > 0 ?
        S.range(1, _len - 2, x*_len/_windowWidth) : 1; }
    int[] px() { return _px; }
    int[] py() { return _py; }

    int oxiTop() { return _oxiTop; }
    void draw() { draw(Off._cur._v); }
    @Override
	void setExpand() {Rel.allTest();}

    /**
     * Per-cell grid state: the base's M uses _rows, _cols, _beg, _cur and _select, while each
     * cell's M uses _ind, _off, _hide, _select, _label and _color.
     */
    public static class M
    {
        final int _ind;
        final Ecg _base;

        int _rows;
        int _cols;
        int _beg;
        int _cur;
        int _off;   /* return from manyGetOff() */
        boolean _hide;
        boolean _select;
        String _label;
        Color _color;

        M(int ind, Ecg base) { _ind = ind; _base = base;  }
    }
    M m() {return _m;}
    Object[] obj() { return _obj; }

    void relMorph() {}
    void relBeat() {}
    void relMany() { setOld(); }
    void relUndo() { setOld(); }
    int relNumBeats(int off) { return  1; }
    void resetBig() { _beats = Beat.beatInstance.big(); }

//////////////////////// Fields ////////////////////////////////

static final boolean _isWA0  = Opt.optInstance.isEnhanced();
/**
 * Shared by all instances and indexed per channel in draw, so it must be allocated before any
 * trace is drawn.
 */
static boolean[] _hideChan;
/**
 * Shared gain shift set in paintInit as 3 minus the gain combo index; a positive value shifts
 * samples right (gain combo 1 gives 2, dividing by 4), a negative one shifts left.
 */
protected static    int         _shift;
protected final     int         _annot;
protected           Beat.BeatRecord[] _beats = Beat.beatInstance.big();

protected Off        _off   = new Off();
/**
 * Sized once from _nChans at construction; draw skips a channel whose entry is true.
 */
protected boolean[]  _chOff = new boolean[_nChans]; /* true==channel INVISIBLE */

protected boolean _both;
protected boolean _grid;
protected boolean _sSecs;
protected boolean _isL1;   /* for TwelveLeadStripsPanel */

/**
 * draw and draw12 write one x and one y per sample here, so each must hold at least _len entries.
 */
protected int[] _px = DC.px();
protected int[] _py = DC.py();

/**
 * Samples per unit used for spacing: a vertical grid line every _rate/5 samples, a tick every
 * _rate/10, and the caliper milliseconds in caliperBar; draw12 replaces it with the lead's rate.
 */
protected int _rate = 180;

protected int screenTop;
protected int screenBottom;
/**
 * Left and right caliper positions as sample indices into the window; _lr picks which one a drag
 * moves.
 */
protected int _l;
protected int _r;
/**
 * Pixel height between screenTop and screenBottom, set in paintResize and used by baseLine.
 */
protected int _tb;
protected int _lr;
protected int _len;
protected int _oxiTop;
protected int _cur;

/**
 * Text baselines set by drawText; rows after the first step by two thirds of the font height, and
 * _yLabelNext is the first free row left for later text.
 */
protected int _yLabel0;
protected int _yLabel1;
protected int _yLabel2;
protected int _yLabel3;
protected int _yLabelNext;
protected  String _labelText;
protected  String _runText;

/**
 * Static, so the first cell that draws a label measures the font once and every grid shares it.
 */
protected static int _manyLabelHeight;

protected boolean _isMany;
protected GridLayout _manyLayout;

protected Ecg[] _many;

protected M _m;

protected Object[] _obj;

//////////////////////// Constructors ////////////////////////////////

Ecg(Mdi parent) { this(parent, null, -1); }

/**
 * Grid constructor: stores the row and column counts that manySetup later multiplies into the cell
 * count.
 */
Ecg(Mdi parent, int rows, int cols)
{
    this(parent, null, -1);
    _m._rows = rows;
    _m._cols = cols;
    _isL1 = this instanceof TwelveLeadStripsPanel;
}

/**
 * An index above -1 marks a grid cell; it keeps a 2-pixel top margin, shares the base's _many
 * array, takes the label color and returns before the single-view settings. _annot is final, so it
 * is assigned before that return.
 */
Ecg(Mdi p, Ecg base, int ind)
{
    super(p);
    _isMany = ind > -1;
    _m = new M(ind, base);

    _annot = Patient.patientSingleton.annotate();

    _isL1  = base instanceof TwelveLeadStripsPanel;

    if(_isMany)
    {
        screenTop = 2;
        _many = _m._base._many;
        _m._color = Patient.patientSingleton.cManyLabel();
        return;
    }
   screenTop = S.hl(1.5);
   // The seconds strip is shown only when neither annotation nor oximetry data is present and the
   // ini setting allows it.
   _sSecs = !_hasAnnoData && !_hasOxiData && Ini.iniSingleton.stripSeconds();
   _grid  = Ini.iniSingleton.grid();
}
//////////////////////// Paint Overrides ////////////////////////////////

@Override
void paintInit() { _shift = 3 - Patient.patientSingleton.gainCombo(); }

@Override
void paintResize()
{
    if (_m._ind > -1)
        screenBottom = _windowHeight - 20;
    else
    {
        int bot = _windowHeight - (S.hl(.25) +
            (_sSecs ? S.hl(.5) : 0));
        if(_hasAnnoData)
        {
            AnnEcg._labMax = 0;
            AnnEcg._labBeg = 0;
            // With annotation data the trace area is cut to a fixed fraction of the window height,
            // and AnnEcg's label state is reset for the new size.
            bot = (int)(AnnShr.t._ecgPct*_windowHeight);
        }

        screenBottom = screenTop;

        while(screenBottom <= bot) screenBottom += 20;
        if(screenBottom > bot) screenBottom -= 20;
    }
    _tb = screenBottom - screenTop;
}

//////////////////////// Misc ////////////////////////////////////////////////

int[] stSums()
{
    // A grid cell reloads samples when the buffered offset differs from _beg. Then for each
    // channel it takes the sample at the right caliper minus the one at the left, times 25/2; e.g.
    // 120 - 100 gives 250.
    if(_isMany && DC.t.off().ne(_beg))
        DC.t.get(_beg, _len);

    DC.LeadsRecord[] r = DC.getLeadsRecords();

    int[] Result = new int[_nChans];

    for (int ia = 0; ia < _nChans; ia++)
	    Result[ia] = (r[_r]._chans[ia] - r[_l]._chans[ia]) * 25 / 2;

    return Result;
}

/**
 * Reads the "both" checkbox from the first bar and falls back to the second; the result may still
 * be null.
 */
JCheckBox getBoth(){
    JCheckBox Result = _parent.barx().getBoth();
    if (Result == null && _parent.barx1() != null)  {
        Result = _parent.barx1().getBoth();
    }
	return Result;
}

//////////////////////// Mouse Service ////////////////////////////////////////////////

@Override
void mousePress()
{
    // A single click chooses the caliper to move: _lr is 1 when the click is closer to the right
    // one, and always 0 when both move together. E.g. _l 100, _r 300, click at 250 gives 150 > 50,
    // so 1.
    if(_busy) return;

	Ecg base = _m._base;

    if (!mouseDbl() )
    {
        JCheckBox both = getBoth();
        /***
        * _lr (lr)  current window side about to be moved
        *
        *   lr==0: left, lr==1: right
        *
        */
        int x = x2o(_mouseX);
        _both = (both != null) && both.isSelected();
        _lr = ((! _both) && Math.abs(_l - x) > Math.abs(_r - x)) ? 1 : 0;
        _dragX = _mouseX;

        if(_isMany)
        {
            if(_m._hide || base == null) return;

            // A click on a cell that is not current, or any click in select mode, only changes the
            // current cell and toggles its selection, marking the old and new cells dirty; the
            // calipers stay put.
            if (base._m._cur != _m._ind || base._m._select)
            {
                if (base._m._cur != _m._ind){
                    _many[base._m._cur].setDirty();
                }
                _many[_m._ind].setDirty();

                if(base._m._select)
                {   M m = _many[_m._ind]._m; m._select = ! m._select; }

                base._m._cur = _m._ind;
                base._cur = base._m._beg + _m._ind;
                return;
            }
		}
    }
    else
    if( base != null || _m._rows > 0)
    {
        Ecg e = _isMany ? base : this;  // e is top-level

        // In the alternate saved-strips view, double clicks on cells do nothing.
        if (_isMany && e instanceof SavedStripsPanel &&
            SavedStripsView.isAltern())
            return;

        e._parent.expandXOR();
		e.setExpand();
        return;
    }

    // Annotation handling gets the press first; only when it does not take it does the press act
    // as a drag to the click position.
    if(  ! (_hasAnnoData  && AnnEcg.mouse(_mouseX, _mouseY) ) )
               mouseDrag();
}

@Override
void mouseMove()
{
    if(_hasAnnoData)
        AnnEcg.mouseMove(_mmoveX, _mmoveY);
}

@Override
void mouseDrag()
{
	// With both calipers moving, the width is kept and the move is taken only if the far caliper
	// stays inside the window; e.g. _l 100, _r 300, o 150 gives _r 350 and _l 150 when 350 < _len
	// - 1. Otherwise each caliper moves alone and they stay more than 10 samples apart.
	int o = x2o(_dragX);

    if(_both) switch (_lr)
    {
        case 0: /*left to the right*/
            if(_r + o - _l < _len - 1)
            {
                _r += (o - _l);
                _l = o;
            }
            break;
        case 1: /*right to the left*/
            if (_l + o - _r > 0)
            {
                _l += (o - _r);
                _r = o;
            }
            break;
    }
    else
    switch(_lr)
    {
		case 0:
		    if(o < (_r - 10)) _l = o;
		    break;
		case 1:
            if(o > (_l + 10)) _r = o;
            break;
		default:
    }
    setDirty();
}


protected int getTimeSampleCount(){
    // Cells show a fixed Off.S7P5 length; the single view uses the page window's length.
    int val = _isMany ? Off.S7P5._v : PageWindow.secs()._v;
    return val;
}

//////////////////////// Main Drawing Routines ////////////////////////////////////////////////

void draw(int off)
{
    // The window is centered on off (_beg = off - _len/2), so samples are loaded for that start
    // before any channel is read.
    _off.set(off);

    _graphics.clearRect(0, 0, _windowWidth, _windowHeight);

    if(_m._hide) return;

    DC.LeadsRecord[] r = DC.getLeadsRecords();

    _len = getTimeSampleCount();

    if(_isMany && Bin.isOther()) _len = Off.S3P75._v;

    _beg.set(off - _len/2);

    // Spreads _len samples across the width with rounding to the nearest pixel; e.g. width 600,
    // _len 1500, sample 3 gives (1800 + 750)/1500 = 1.
    for (int ia = 0;  ia < _len; ia++)
        _px[ia] = (_windowWidth*ia + _len/2)/_len;

    // The grid is drawn first so the traces paint over it.
    drawGrid();

    if(!_isMany) drawText();

    DC.t.get(_beg, _len);

    for (int iChan = 0;  iChan < _nChansSt; iChan ++) if(!_chOff[iChan] && ! _hideChan[iChan])
    {
        int yBase = baseLine(iChan);
        int corr  = 0;

        // Each sample is scaled by the shared shift and halved in cells, and the sum is kept so
        // the trace can be centered on its baseline.
        for (int ia = 0; ia < _len; ia++)
        {
            int val =  r[ia]._chans[iChan];

            if (_shift >= 0)  val >>= _shift;
            else              val <<= -_shift;

            if (_isMany)
                val /= 2;
            _py[ia] = val;

            corr += val;
        }

        // The mean is removed so the trace sits on its baseline, except channel 2 when oximetry
        // data is present, which keeps its absolute level.
        corr =  iChan == 2 && _hasOxiData ?
        0 : corr/_len;

        // Screen y grows downward, so the value is subtracted from the baseline, and the result is
        // passed through S.range with bounds 0 and height - 1.
        for (int ia = 0; ia < _len; ia++)
            _py[ia] =
                  S.range(0, _windowHeight - 1,  yBase - _py[ia] + corr);

        if(_hasAnnoData && iChan == 2 && ! H4JFrame.isBW())
        for (int ia = 0; ia < DC.bmLen(); ia++)
            DC.bm()[ia]._color = java.awt.Color.lightGray;

        DC.drawPolyline(_graphics, _px, _py, _len, DC.bm());
    }

    // Caliper home positions are set only after the traces, since they depend on the loaded beat
    // markers and _len.
    drawCaliperHome();
    drawRRtext();

    oxiDrawNums();

    if(_hasOxiData) Oxi.instance.draw(this, _graphics);

    if(_hasAnnoData && ! _isMany)
        AnnEcg.draw(this, _graphics);
}


/**
 * The beat label comes from the Svent morph for the tested case, or from a dirty template, or else
 * from the beat's own label. Saved-strip panels skip drawing the label and run rows, and SxgP
 * panels stop after the label.
 */
void drawText()
{
    boolean isSsP = this instanceof SavedStripsPanel;

    _graphics.setColor(Patient.patientSingleton.cRRText());
    _graphics.setFont(E.FontLabel);

	Beat.beatInstance.beat(Off._cur);
    Beat.BeatRecord r = _beats[Beat.beatInstance.r()._recNo];

    _yLabel0 = screenTop +
        _graphics.getFontMetrics().getHeight()*3/5;

    _yLabel1 = _yLabel0 +
        _graphics.getFontMetrics().getHeight()*2/3;

    _yLabel2 = _yLabel1 + _yLabel1 - _yLabel0;
    _yLabel3 = _yLabel2 + _yLabel1 - _yLabel0;

    _runText = null;

    // Label code 40 together with the template test and the previous-beat test selects the Svent
    // text.
    if( Templ.svpbPre(r._templateNo) &&
            r._label == 40 &&  ! Beat.beatInstance.isPrevBeatVPBpaced(r._recNo))
        _labelText = Morph.Svent.text();
    else if(Templ.templInstance.isDirty(r))
            _labelText = Templ.templInstance.getMorph(r).text();
    else _labelText = Beat.beatInstance.label();

    if(! isSsP)
    {
        _graphics.drawString(_labelText, 0, _yLabel0);
	    _yLabelNext = _yLabel1;
    }

	if (this instanceof SxgP) return;

	String saved = isSsP ? null : Strip.t.savedBig(Beat.beatInstance.r()._off);

    int
        curBeat = r._recNo,
        label = r._label;

    // For a run label, the count covers the consecutive beats sharing the label on both sides of
    // the current one; e.g. beats 5 to 9 with the current at 7 gives 1 + 9 - 5 = 5.
    if (H.isRun(label))
    {
        int beg, end, next = _yLabel2;

        for (beg = curBeat; beg > 0; --beg)
        if (_beats[beg - 1]._label != label) break;

        for (end = curBeat; end < _beats.length - 1; ++end)
        if (_beats[end + 1]._label != label) break;

        _runText = "" + (1 + end - beg) + " " + E.Beats;

        if( ! (this instanceof SavedStripsPanel))
        {
            _graphics.drawString(_runText, 0, _yLabel1);

            if (saved  != null)
            {
                _graphics.drawString(saved, 0, _yLabel2);
                next = _yLabel3;
            }
        }
        _yLabelNext = next;
    }
    else if(saved != null)
    {
        _graphics.drawString(saved, 0, _yLabel1);
        _yLabelNext = _yLabel2;
    }
}

void drawCalipers()
{
    // 12-lead cells draw no calipers; enhanced grid cells only update the bar's oximetry part.
    if (_isL1 || _isWA0 && _isMany)
    {
        if(! _isL1) _br.setOxi();
		return;
    }

    int  t = screenTop;
    int b = screenBottom;

    // In cells the caliper lines are shortened by a tenth of the height at each end.
    if(isMany()) { t += _windowHeight/10; b -= _windowHeight/10; }

        _g0.setColor(Patient.patientSingleton.cBox());
        _g0.drawLine(_px[_l], t, _px[_l], b);
        _g0.drawLine(_px[_r], t, _px[_r], b);

    // The beat at the caliper offset is loaded before caliperBar reads the calipers.
    Beat.beatInstance.beat(_off);
    caliperBar();
}
/**
 * Draw home calipers template-based or page-based depending
 * on their location relative to 'off'.
 */
void drawCaliperHome()
{
    if(isCalipersLocked()) return;

    DC.BM[] bms = DC.bm();
    DC.BM bm = null;

    int det  = Off.DetectOffset._v;   int len = DC.bmLen(); int off = _off._v;

    _lr = 0;

    // Default calipers, used when no marker qualifies or for enhanced cells: _l is the offset
    // relative to the loaded start minus the detect offset, clamped to at least 1.
    _l = Math.max(1, off - DC.t.off()._v - det); _r = _l + Off.secs(2) - det;

    if (_isWA0 && _isMany) return;

    // Scans markers from the last one back and takes the first whose offset is not past off; the
    // right caliper then reaches the position of the marker two ahead when there is one.
    for (int ia = len - 1; ia > -1; --ia)
    {
        if (bms[ia]._off > off) continue;

        _l = Math.max(1, bms[ia]._off - DC.t.off()._v - det);
        _r = _l + Off.secs(2) - det;

        bm = bms[ia];
        if (ia < len - 2) _r = bms[ia + 2]._pos - det;

        break;
    }

    _graphics.setColor(Patient.patientSingleton.cBeat());

    // With no marker the calipers center on the window ± det; otherwise a box covers the marker's
    // width, clipped at 2 pixels from the right edge.
    if (bm == null)
    { _l = _len/2 - det; _r = _len/2 + det; }
    else if(! (this instanceof CalibrationPane))
    {
        int w =  Math.min(_px[bm._len], _windowWidth - _px[bm._pos] - 2);
        if(w > 0) _graphics.drawRect(_px[bm._pos], screenTop, w, screenBottom - screenTop);
    }
}

void drawGrid()
{
    // The grid is left out when it is off, in auto mode or when printing, but the seconds strip is
    // still drawn.
    if(! _grid || auto() || H4JFrame.isPrint()){ drawSeconds(); return; }

    _graphics.setColor(Patient.patientSingleton.cEcgGrid());

    for (int ia = 0; ia < _len; ia += _rate/5)
        drawLine(_px[ia], screenTop, _px[ia], screenBottom);

    // Horizontal lines step 20 pixels from screenTop, the same step paintResize uses, so the last
    // line falls on screenBottom.
    for (int ih = screenTop; ih <= screenBottom; ih += 20)
        drawLine(0, ih, _windowWidth, ih);

    drawSeconds();
}

void drawRRtext()
{
    // Cells show no RR text.
    if(_isMany) return;

    DC.BM[] bms = DC.bm();
    DC.BM bm = null;
    int bmLen = DC.bmLen();

    _graphics.setColor(Patient.patientSingleton.cRRText());
    _graphics.setFont(E.FontRR);

    int y1 = _graphics.getFontMetrics().getHeight() * 3 / 5;
    int y2 = 2 * y1;
    int tw = _graphics.getFontMetrics().stringWidth(_annot == 0 ? "12345" : "1234");

    int xPrev = -999;
    int y = y1;
    int len;

    // Starts at marker 1, with each text placed at its marker. A marker followed by a T-wave
    // marker merges their lengths into one interval, and the last marker uses the beat's pause
    // length.
    for (int ia = 1; ia < bmLen; ia++)
    {
        bm = bms[ia];
        int x = _px[bm._pos];
        // The text drops to the second row when it would overlap the previous one and that one was
        // not already low; e.g. tw 30 with x at 100, 120 and 160 gives rows y1, y2, y1.
        y = ( x - xPrev <= tw && y != y2) ? y2 : y1;
        xPrev = x;
        len = 0;

        while(true)
        {
            if(ia < bmLen - 1)
            {
                len += bm._len;
                if(bms[ia + 1]._morph == Morph.Twave)
                {  bm = bms[++ia]; continue; }
            }
            else
                len += Beat.beatInstance.pauseLength(bm._recNo);
            break;
        }

        String buf;

        switch(_annot)
        {
            case 0: buf = E.off2msS(len); break;
            // A zero length prints "0", so Off.M1 is never divided by zero.
            case 1: buf = len == 0 ? "0" : S.ltoa(Off.M1._v/len);
                    break;
            default: buf = "ERR";
        }

        _graphics.drawString(buf, x , y);
    }
}

void drawSeconds()
{
    if(! _sSecs) return;

    _graphics.setFont(E.FontRR);
    FontMetrics f = _graphics.getFontMetrics();
    int th = f.getHeight() * 3/5;
    int x = 0; int ia = 0; int ind = 0;

    int mod = _isL1 ? 2 : 5;
    int sm  = _isL1 ? 6 : 2;

    for(; ia < _len; ia += _rate/10, ind++)
    {

        x = _px[ia];
        _graphics.setColor(Patient.patientSingleton.cBox());

        if(ind > 0 && ind%mod == 0)
        {
            // Labeled ticks are 6 pixels tall, except ticks 10, 40 and 70 (and 30 when _len is
            // S3P75) outside 12-lead panels, which are 40 pixels; unlabeled ticks are sm pixels.
            if(_isL1 || ind != 10 && ind != 40 && ind != 70 &&
                (_len != Off.S3P75._v || ind != 30))
                drawLine(x, screenBottom, x, screenBottom - 6);
            else
                drawLine(x, screenBottom, x, screenBottom - 40);

            String buf =   ind%10 == 0 ?
                S.ltoa(ind/10) : S.dtoa(ind/10d, 1, 3);

            _graphics.setColor(Patient.patientSingleton.cRRText());
            _graphics.drawString(buf, x - f.stringWidth(buf)/2, screenBottom + th);
        }
        else
            drawLine(x, screenBottom, x, screenBottom - sm);
    }
}

void oxiDrawNums()
{
    if(! _hasOxiData) return;

    // Labels run from 60 toward 100 in steps of 40 divided by the grid multiplier, one per
    // 20-pixel row up from screenBottom; e.g. multiplier 4 gives 60, 70, 80, 90, 100.
    double spo2 = 60, delta = (100 - spo2)/Oxi.instance.getGridMult(this);
    int th = th2(_graphics); /* height/2 */

    if(_isMany) _graphics.setFont(E.Font8);

    FontMetrics f = _graphics.getFontMetrics();

	String val; int ival; int w1;
	int ih = screenBottom;

	// The bound of 101 lets the last step, near 100, pass even if repeated adding of a fractional
	// delta leaves it slightly above 100.
	for (;spo2 <= 101; spo2 += delta)
    {
         // Cells skip the 60 label but still advance a row, so the others stay on the same rows.
         if(spo2 == 60 && _m._ind > -1) { ih -= 20; continue; }

         ival = (int)Math.round(spo2);

         // _oxiTop ends as the y of the topmost label drawn.
         _oxiTop = ih;
         val = S.ltoa(ival); w1 = f.stringWidth(val);

         _graphics.setColor(Patient.patientSingleton.cBack());

         // Background boxes behind the numbers at both edges keep grid lines from running through
         // the text.
         _graphics.fillRect(1, ih - th, w1, th*2);
         _graphics.fillRect(_windowWidth - w1, ih - th, w1, th*2);

         _graphics.setColor(Patient.patientSingleton.cRRText());
         _graphics.drawString(val, 1 , ih + th);
         _graphics.drawString(val, _windowWidth - w1, ih + th);

		 ih -= 20;
	}
}

void caliperBar()
{
    int diff = _r - _l;
    int mSecs, hr;

    // Zero caliper width reports zeros and avoids dividing by zero; e.g. diff 180 with _rate 180
    // gives mSecs 100 and hr 2*Off.M1/180.
    if(diff == 0 ) {mSecs = hr = 0 ; }
    else
    {
        hr = (2*Off.M1._v)/diff;
        mSecs = (diff*100)/_rate;
    }

    _br.setSt(hr, mSecs, stSums());
}

//////////////////////// Many Routines ////////////////////////////////////////////////

void manySetup()
{
    // Cells are rebuilt only when the count differs from rows*cols, and old children are removed
    // first. Every cell is re-added on each call, and a new GridLayout is made only when the cells
    // or the layout are new.
    boolean newLayout = _manyLayout == null;

    if (_many == null  || _many.length != _m._rows*_m._cols)
    {
        if (_manyLayout != null) removeAll();

        newLayout = true;

        _many = new Ecg[_m._rows*_m._cols];

        for (int ia = 0; ia < _many.length; ia++)
        {
            _many[ia] =  new Ecg(_parent, this, ia);
            _many[ia].setBorder(BorderFactory.createLineBorder(
                Patient.patientSingleton.getBorderColor(), 1));
        }
    }

    for (int ia = 0; ia < _many.length; ia++)
        add(_many[ia]);

    if(newLayout) _manyLayout = new GridLayout(_m._rows, _m._cols);
    setLayout(_manyLayout);
    validate();
}

void manyClose()
{
    // Drops the cells and clears busy so the panel takes keys and paints as a single view again.
    removeAll();
    setLayout(new FlowLayout());
	_busy = false;

    setOld();
}

@Override
void key0(int code, int modifiers)
{
    // In grid mode, keys leave auto mode and move between cells instead of going to the base
    // handler.
    if(busy()) return;

    if(_isMany && _many != null)
    {
        setAuto(false);
        manyKey(code, modifiers);
    }
    else super.key0(code, modifiers);
}

synchronized void manyKey(int code, int modifiers)
{
    // Bit value 2 matches InputEvent.CTRL_MASK. Ctrl keys and the page keys go to paging in key.
    if( (modifiers & 2) != 0 || code == KeyEvent.VK_PAGE_UP ||
            code == KeyEvent.VK_PAGE_DOWN)
    { key(code, modifiers);  return;}

    boolean wrap = false, upDown = false;
    int beg = _m._cur, delta = 1, len = _many.length;

    switch(code)
    {
        // Home and End start one step outside the range, so the first step lands on the first or
        // last cell.
        case KeyEvent.VK_HOME:  beg = -1; delta = 1; break;
        case KeyEvent.VK_END:   beg = len; delta = -1; break;
        case KeyEvent.VK_RIGHT: wrap = true; delta = 1; break;
        case KeyEvent.VK_LEFT:  wrap = true; delta = -1; break;
        case KeyEvent.VK_SPACE:
            // Space toggles the current cell's selection only in select mode and only if that cell
            // is visible.
            if( ! _m._select || _many[beg]._m._hide) return;
            M m = _many[beg]._m;
            m._select = ! m._select;
            _many[beg].setDirty();
            return;
        case KeyEvent.VK_UP:    wrap = upDown = true; delta = -_m._cols; break;
        case KeyEvent.VK_DOWN:  wrap = upDown = true; delta = _m._cols;
                                break;
        default: return;
    }

    beg += delta;

    // Hidden cells are skipped. Without wrap the search ends once it leaves the range. Left/right
    // wrap to the other end and up/down to the same column in the last or first row; e.g. 12
    // cells, 4 columns, cur 1, Up: -3 becomes 9, then 9 - (-4) + (-4) lands on 9. Reaching the
    // start cell again stops the search.
    while(true)
    {
        boolean inRange = beg > -1 && beg < len;

        if(inRange && !_many[beg]._m._hide || ! inRange && ! wrap) break;

        if(wrap)
        {
            if( ! inRange)
            {
                if(upDown)
                    beg = _m._cur%_m._cols + (beg < 0 ? len - _m._cols : 0);
                else
                    beg = beg < 0 ? len - 1 : 0;
            }

            if(beg == _m._cur) break;
            if( ! inRange) beg -= delta;
        }
        beg += delta;
    }

    // Only an in-range move to a different cell is taken; both cells repaint and the absolute _cur
    // becomes page start plus the cell.
    if (beg != _m._cur && beg > -1 && beg < len)
    {
        _many[_m._cur].setDirty();

        _many[beg].setDirty();
        _cur = _m._beg + (_m._cur = beg);
    }
}


@Override
synchronized void key(int code, int modifiers)
{
    // Nothing to page through, or a repaint in progress, ignores the key.
    if(manyTotal() < 1 || _busy) return;

	int cur = _cur;
    // In grid mode Page Up/Down move by a whole page of cells.
    int delta = _isMany ? _many.length : 1;

    switch(code)
	{
		case KeyEvent.VK_PAGE_UP:   cur -= delta; break;
		case KeyEvent.VK_PAGE_DOWN: cur += delta; break;
		case KeyEvent.VK_END:       cur = manyTotal() - 1; break;
		case KeyEvent.VK_HOME:      cur = 0; break;
        default: return;
	}

    cur = S.range(0, manyTotal() - 1, cur);

    if(_isMany)
    {
        // A result equal to the current page start changes nothing; otherwise the new page starts
        // at its first cell.
        cur = S.divMult(cur, _many.length);

         if(cur == _m._beg) return;

        _cur = cur; _m._cur = 0; setOld();
    }
    else if(cur == _cur) return;
    else
    { _cur = cur; Off._cur.set(oneGetOff(_cur)); setOld(); }
}

////////////////////////////////////////////////////////////////////////////////////////////////

@Override
public void paint(Graphics g)
{
	if(_isL1 && wasAuto())
	{
        wasAutoClr();
        TwelveLeadStrips.t.pane().clrShift();
    }

    // The grid owner paints only the background itself; its cells draw their own contents.
    if(_isMany && _m._ind < 0)
    {
        // If the parent is not ready, busy is cleared so later setDirty calls are not blocked.
        if(! parent().isReady()) { _busy = false; return; }

        Dimension d = getSize();

        int w = d.width, h = d.height;

        _clip = g.getClip().getBounds();
        g.setColor(Patient.patientSingleton.cBack());
        g.fillRect(_clip.x, _clip.y, _clip.width, _clip.height);
        g.dispose();

        // With nothing stale, only the part of each cell that meets the clip is repainted, moved
        // into that cell's coordinates; e.g. width 800 and 4 columns make cell 5 start at x 200 on
        // row 1.
        if(_old == 0)
        {
            w /= _m._cols; h /= _m._rows;

            for (int ia = 0; ia < _many.length; ia++)
            {
                int x = ia%_m._cols*w, y = ia/_m._cols*h;

                Rectangle r = SwingUtilities.computeIntersection(x, y, w, h, new Rectangle(_clip));

                if(r.width > 0)
                {
                    r.x -= x; r.y -= y;
                    _many[ia].repaint(r);
                }
            }
        }
        else
            manyOld();
    }
    else super.paint(g);
}


@Override
void setDirty()
{
    // A stale grid owner ignores the request while busy or not ready. Otherwise it marks itself
    // and the first cell busy and asks for a 1x1 repaint, which reaches paint and then manyOld.
    if(_isMany && old())
    {
        if(_busy || ! isReady()) return;
        if (_many != null) _many[0]._busy = true;
        _busy = true;
        repaint(new Rectangle(0, 0, 1, 1));
    }
    else super.setDirty();
}

@Override
void paintImpl(Graphics2D _graphics)
{
    M m = _m;

    // Only grid cells with a base draw here.
    if( ! _isMany || m._base == null) return;

    if(old())
    {
        int off = m._off;

        // The cell's contents are redrawn only when stale: 12-lead cells use draw12, the others
        // draw at the offset manyOld stored.
        if(_isL1) draw12(); else draw(off);

        if(m._label != null)
        {
            _graphics.setFont(_isL1 ? E.FontMany12 : E.FontMany);

            if(_manyLabelHeight == 0)
                _manyLabelHeight = _graphics.getFontMetrics().getHeight();

            // A label wider than the cell minus 10 pixels switches to the small font.
            if(_graphics.getFontMetrics().stringWidth(m._label) > _windowWidth - 10)
                _graphics.setFont(E.FontManySmall);
            _graphics.setColor(H4JFrame.isBW() ? java.awt.Color.black : m._color);
            _graphics.drawString(m._label, 3, _windowHeight - 6);
        }
    }

    drawClip(); paintBorder(_g0);

    // Hidden cells draw no frame or calipers; they clear busy so manyTestBusy can finish and fill
    // with background when selected.
    if(m._hide)
    {
        _busy = false;

        if(m._select)
        {
            _g0.setColor(Patient.patientSingleton.cBack());
            _g0.fillRect(1, 1, _windowWidth - 2, _windowHeight - 2);
        }

        manyTestBusy();
        return;
    }

    // The current cell gets a 3-pixel frame, lets the base update, and shows calipers.
    if(m._ind == m._base._m._cur)
    {
        _g0.setColor(Patient.patientSingleton.cBox());
        _g0.drawRect(0, 0, _windowWidth - 1, _windowHeight - 1);
        _g0.drawRect(1, 1, _windowWidth - 3, _windowHeight - 3);
        _g0.drawRect(2, 2, _windowWidth - 5, _windowHeight - 5);

        m._base.manyUpdate();
        drawCalipers();

    }

    if(m._select)
    {
        _g0.setColor(Patient.patientSingleton.cManySelect());

        _g0.drawRect(1, _windowHeight - _manyLabelHeight - 2,
            _windowWidth - 6, _manyLabelHeight - 1);
    }

    _busy = false;

    // When the last busy cell finishes, the parent's scroll state is set once.
    if( ! manyTestBusy()) _parent.scrollSet();
}

boolean manyTestBusy()
{
    // Reports true while any visible cell is still busy. Once none are, it clears the base's busy
    // flag and sets the relation bar: a pending select-all runs once; an SxgP drag enables it;
    // otherwise it is enabled only with at least one selected cell.
    for (int ia = 0; ia < _many.length; ia++)
        if ( ! _many[ia]._m._hide && _many[ia]._busy == true)
            return true;

    _m._base._busy = false;

    if(Bar.rel() != null)
    {
        Rel rel = Bar.rel();

        if(rel.manySetAll())
        { rel.manySetAll(false);  manySelSetAll(); }
        else if(_m._base instanceof SxgP && ((SxgP)_m._base).pane0().isDrag())
            rel.manyEnable(true);
        else
            rel.manyEnable(manySelCnt() > 0);
    }

    return false;
}

void manySelSet(boolean v) { if (_many != null)
    for(int ia = 0; ia < _many.length; ia++) if (!_many[ia]._m._hide)   _many[ia]._m._select = v; }

int manyAvail()
{ int Result = 0;  for(int ia = 0; ia < _many.length; ia++) if(!_many[ia]._m._hide) ++Result; return Result; }

int[] manySelGet()
{
    IntList list = new IntList();

    for(int ia = 0; ia < _many.length; ia++)
        if(_many[ia]._m._select && !_many[ia]._m._hide) list.add(new Integer(ia));

    return list.toArrayInt();
}


int manySelCnt()
{ int Result = 0; for(int ia = 0; ia < _many.length; ia++) if(_many[ia]._m._select && !_many[ia]._m._hide) ++Result;
    return Result; }

/**
 * Toggles: selects every visible cell when none are selected, otherwise clears them, then repaints
 * only each cell's label strip, sized from the first cell.
 */
void manySelSetAll()
{
    if(_many == null) return;

    Ecg ecg = _many[0];
    int h = _manyLabelHeight + 3;
    Rectangle rect = new Rectangle(0, ecg._windowHeight - h,
        ecg._windowWidth, h);

    manySelSet(manySelCnt() == 0);

    for(int ia = 0; ia < _many.length; ia++)
        if( ! _many[ia]._m._hide)
            _many[ia].repaint(rect);
}

//////////////////////// Undo-related classes member functions ////////////////////////////////

/* true if a further forward step stays within manyTotal() */
@Override
boolean more()
{
    boolean Result = false;
    if(manyTotal() > 0)
        Result = _cur + (_isMany ? _many.length : 0) < (manyTotal() - 1);
    return Result;
}

Undo.Undo_R[] relBeats(int manyInd, Beat.BeatRecord r)
{
    Undo.Undo_R[] Result = new Undo.Undo_R[1];
    // One undo record covering the beat's related beats.
    Result[0] =  new Undo.Undo_R(r, relNumBeats(r._off));
    return Result;
}

//////////////////////// 12-lead related ////////////////////////////////

void draw12()
{
    // Cell index ind maps to row ind/4 and column ind%4, and the row's samples start at
    // row*dispSamps; e.g. cell 6 is row 1, column 2.
    int ind = _m._ind, row = ind/4, col = ind%4, iPos0 = row*Lead.t.dispSamps(),
        yBase = _windowHeight/2;

    TwelveLeadStripsPanel l1p = TwelveLeadStrips.t.pane();
    l1p.clrShift();
    _graphics.clearRect(0, 0, _windowWidth, _windowHeight);

    _len = Lead.t._numSamp;
    _grid = TwelveLeadStrips.getGrid();
    _rate = Lead.t.sampRate();
    screenTop = 0;
    screenBottom = _windowHeight;

    for (int ia = 0;  ia < _len; ia++)
        _px[ia] = (_windowWidth*ia + _len/2)/_len;

    drawGrid();

    // The reference trace is drawn first, limited to the calibrated span widened by _rate/10 each
    // side. It is levelled by the sample at the calibrated iso point, unless that sample is paced.
    if(TwelveLeadStripsPanel._ref != null)
    {
        short[] cal = l1p.getCal(TwelveLeadStripsPanel._ref, row, col);
        int beg = Math.max(0, Math.abs(cal[0]) - _rate/10);
        int len = Math.min(_len, Math.abs(cal[4]) + _rate/10);

        _graphics.setColor(TwelveLeadStrips.getRef());
        int[] iBuf = TwelveLeadStripsPanel._refBuf[col];

        int
            isoPos = iPos0 + Math.abs(cal[6]) ;

        int iso = TwelveLeadStripsPanel._refPaced[isoPos] == 0 ?
            iBuf[isoPos] >> (_shift + 1) : 0;

        for (int ia = beg, iPos = iPos0 + beg, y;  ia < _len; ia++, iPos++)
        {
            int val = iBuf[iPos];

            // Paced samples are drawn at a fixed height, a sixth of the window above center,
            // instead of their value.
            y = TwelveLeadStripsPanel._refPaced[ia] != 0 ?
                Math.max(0, yBase - _windowHeight/6) :
               yBase + (val >> (_shift + 1));

            _py[ia] = y - iso;
        }
        DC.drawPolyDrag(_graphics, _px, _py, beg, len - beg);
    }


    int[] iBuf = Lead.t.iLead(ind);

    // The current lead is levelled the same way as the reference, using its own calibration.
    int isoPos = iPos0 + Math.abs(l1p.getCal(row, col)[6]);

    int
        iso = l1p._paced[isoPos] == 0 ?
            iBuf[isoPos] >> (_shift + 1) : 0,

        y;

    _graphics.setColor(Lead.t._cur.isSkip() ?
        TwelveLeadStrips.getExcl() : Morph.Norm.color());

    for (int ia = 0, iPos = iPos0;  ia < _len; ia++, iPos++)
    {
        int val = iBuf[iPos];

        y = l1p._paced[ia] != 0 ? Math.max(0, yBase - _windowHeight/6) :
                                  yBase + (val >> (_shift + 1));
        _py[ia] =  y - iso;
    }

    // The panel needs the current lead record and shift set before it auto-shifts and draws this
    // cell's overlays.
    l1p._r = Lead.t._cur;
    l1p.setRshift();
    l1p.autoShift(this, row, col);
    _graphics.drawPolyline(_px, _py, _len);
    l1p.draw(row, col, this, _graphics);

    // The skip notice shows on every cell except cell 0 when that cell shows the reference.
    if(Lead.t._cur.isSkip() && (ind != 0 || ! l1p.isRef()))
    {
        String text = Lead.t._cur.isSkipAuto() ? TwelveLeadStripsPanel.SkipAuto : TwelveLeadStripsPanel.SkipMan;
        _graphics.setColor(TwelveLeadStrips.getText());
        _graphics.setFont(E.Font10Bold);
        _graphics.drawString(text, center(text, _windowWidth), stringHeight(_graphics));
    }

    // Only cell 0 updates the keep state, draws the reference marks and shows the lead
    // description.
    if(ind == 0)
    {
        TwelveLeadStrips.t.bar().keep(Lead.t._cur._isDirty);
        l1p.drawRef(_graphics);

        if(! Lead.t._cur.isSkip() && Lead.t._cur.isDesc())
        {
            _graphics.setColor(TwelveLeadStrips.getText());
            _graphics.setFont(E.Font10);
            _graphics.drawString(Lead.t._cur._desc, center(Lead.t._cur._desc, _windowWidth),
                stringHeight(_graphics));
        }
    }
}

void manyOld()
{
    // _m._beg and _m._cur are the page start and the cell within the page; each cell is reset and
    // marked busy so manyTestBusy waits for all of them.
    _m._beg = S.divMult(_cur, _many.length);
    _m._cur = _cur - _m._beg;

    for (int ia = 0; ia < _many.length; ia++)
    {
        Ecg ecg =  _many[ia];
        ecg._old = _old;
        ecg._m._select = false;
        ecg._m._label = null;
        // Cells past the last item are hidden, except in 12-lead panels; e.g. 9 cells, 20 items,
        // page start 18 hides cells 2 to 8.
        ecg._m._hide = (_isL1 ? false : ia + _m._beg >= manyTotal());
        ecg._busy = true;

        if(!ecg._m._hide && (ecg._m._off = manyGetOff(ia, ia + _m._beg)) < 0)
            ecg._m._hide = true;

        // A hidden current cell passes the current mark to the next cell, or to cell 0 from the
        // last one.
        if(ecg._m._hide && ia == _m._cur)
        {
            _m._cur = ia == _many.length - 1 ? 0 : ia + 1;
            _cur = _m._beg + _m._cur;
        }

        // When printing, cells paint at once instead of waiting for a queued repaint.
        if (H4JFrame.isPrint()) ecg.paintImmediately(0, 0, 1000, 1000);
        else ecg.repaint();
    }

    _old  = 0;
}


boolean isCalipersLocked() {
    // Reads the lock checkbox like getBoth does; with no checkbox the calipers count as unlocked.
    JCheckBox check = _parent.barx().getLock();
    boolean Result = false;
    if(check == null && _parent.barx1() != null)
    {
        check = _parent.barx1().getLock();
    }
    if(check != null) Result = check.isSelected();
    return Result;
}



}
