/*
 * Draws one channel of the loaded signal as several stacked lines, with beat markers on each line,
 * and lets the user move a current beat and select beats by keys, clicks and drags. draw() fills
 * the shared arrays _px, _py, _bm and _bmLen from DC, and box, mouse2bm, ud, lr and drawDrag all
 * read them, so a draw() must come before those calls. Off._cur is the shared current offset:
 * sync, center and newT place the page window (_beg/_end) around it and call setOld so that
 * paintImpl redraws. The selection (current beat, click list or drag range) is turned into undo
 * records, strip records or per-minute flag changes.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.MDialog;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

public class PagePanel extends Ecg
{
    /**
     * Upper bound on drawn lines; it sizes _bm and _bmLen, and nLines() returns at most this.
     */
    static final int LineMax = 16;
    private final boolean _expand = expand();
    private final Off _curOld = new Off(Off._cur);  // restored by shutdown() after a right-click
    private final PageBar _bar;
    /**
     * Per line, copies of the beat markers of that line; inner arrays only grow in draw(), so
     * their length can exceed _bmLen.
     */
    private DC.BM[][] _bm = new DC.BM[LineMax][1];
    private DC.BM _bmDrag;
    /**
     * _bmLen is the usable marker count per line; _bmCur is {line, index} of the current beat.
     */
    private int[] _bmLen = new int[LineMax], _bmCur = new int[2];
    /**
     * _px is shared by every line because each line spans the same number of samples.
     */
    private int[] _px, _py[]; // pixel X, Y
    private int _nLines;
    private Off _prev = new Off(), _end = new Off();
    private Rectangle _box = new Rectangle(), _boxNext = new Rectangle();
    /**
     * _dragInfo entries are {line, start sample, sample count}; _click entries are {line, marker
     * index}.
     */
    private java.util.List<int[]> _dragInfo = new ArrayList(), _click = new ArrayList();
    /**
     * _lastBeatOnLine is overwritten by every box1 call and is read by lr and drawClick.
     */
    private boolean _lastBeatOnLine, _wasDrag;
    private boolean isAutoExp() {return _expand && auto();}
    private DC.BM begBM() {return _bm[0][0];}
    private DC.BM curBM() {return _bm[_bmCur[0]][_bmCur[1]];}
    /**
     * Needs draw() to have run so that _nLines and _bmLen are set.
     */
    private DC.BM endBM() {return _bm[_nLines-1][_bmLen[_nLines-1]-1];}
    DC.BM dragBM() {return _bmDrag;}
    /**
     * Maps a pixel x to a sample index within a line, bounded by S.range to 0.._len; e.g. _len
     * 500, width 1000, x 300 gives 150.
     */
    int x2o( int x ) {return S.range( 0, _len,x * _len / _windowWidth );} // x to offset
    int baseLine( int line ) {return (line+1) * _windowHeight / (_nLines+1);}
    void mouseDrag() {setDirty();}
    void relMorph() {repaint(); relBeat();}
    java.util.List<int[]> click() {return _click;}
    java.util.List<int[]> dragInfo() {return _dragInfo;}

    PagePanel( Mdi parent, PageBar bar ) {
        super( parent );
        screenBottom = screenTop = 0;
        _bar = bar;
        _bar.setPane( this );
        // Places the page around the current offset before the first paint.
        sync();
    }

    void shutdown() {if( Root.wasMouseRight() ) Off._cur.set( _curOld );}
    void mouseRel() {
        Beat.beatInstance.beat( Off._cur._v );
        // A double click switches expand mode through the bar; otherwise only an auto state forces
        // a repaint.
        if( mouseDbl() ) _bar.setExpand();
        else if( wasAuto() ) setDirty();
    }

    // returns {line index, beat index on the line} under the mouse, or null
    int[] mouse2bm( int mouseX, int mouseY ) {
        int c0, c1, Result[] = null, x;
        c0 = S.range( 0, _nLines-1,  mouseY / (_windowHeight / _nLines) );
        x = x2o( mouseX );
        for( c1 = 0; c1 < _bmLen[c0]; c1++ ) {
            // Both ends are inclusive and the loop stops at the first hit, so a sample shared by
            // two beats selects the earlier one.
            if( _bm[c0][c1]._pos <= x && _bm[c0][c1]._pos + _bm[c0][c1]._len >= x ) {
                Result = new int[2];
                Result[0] = c0;
                Result[1] = c1;
                break;
            }
        }
        return Result;
    }

    void mousePress() {
        int bm[] = mouse2bm( _mouseX, _mouseY );
        if( bm != null ) {
            // Shift/ctrl press toggles a beat in the click list; when the toggle removed an entry,
            // only a repaint follows and the current beat stays.
            if( mouseShiftCtrl() ) {
                _dragX = _mouseX;
                if( !clickAdd( bm ) ) {
                    setDirty();
                    return;
                }
            }
            else _click.clear();
            _bmCur[0] = bm[0];
            _bmCur[1] = bm[1];
            Beat.beatInstance.beat( curBM()._off );
            // Snaps the current offset to the offset of the beat record just found.
            Off._cur.set( Beat.beatInstance.r()._off );
            // After a drag, setOld forces a full redraw to erase the drag overlay.
            if( _wasDrag ) setOld();
            else setDirty();
        }
    }

    void paintImpl( Graphics2D g ) {
        if( old() ) draw();
        // In expand mode, a moved current offset or a redraw marks the other pane old so it
        // follows this page.
        if( _expand && (!_prev.equals( Off._cur ) || old()) ) {
            _prev.set( Off._cur );
            PageWindow.t.pane1().setOld();
        }
        // While dragging, the cached image is drawn and the drag range painted over it.
        if( isDrag() ) {
            drawImage();
            box( _g0 );
            drawDrag();
        }
        else {
            drawClip();
            box( _g0 );
        }
        drawClick();
        dispBeatCount();
        _bar.update();
        PageWindow.t.scrollSet();
    }

    /**
     * Returns false and removes the entry when the clicked beat is already listed; otherwise it
     * adds the beat that is current before this click, and mousePress then makes the clicked beat
     * current, so the list plus the current beat form the selection.
     */
    private boolean clickAdd( int[] bm1 ) {
        int sz = _click.size(), ia, bm[], cur[] = _bmCur;
        for( ia = 0; ia < sz; ia++ ) {
            bm = _click.get( ia );
            if( Arrays.equals( bm, bm1 ) ) {
                _click.remove( ia );
                return false;
            }
        }
        _click.add( new int[]{ cur[0], cur[1] } );
        return true;
    }

    private void drawClick() {
        int sz = _click.size(), ia;
        if( sz < 1 ) return;
        // box1 overwrites _lastBeatOnLine, so the value set by the main box is saved and restored
        // for lr.
        boolean ok = _lastBeatOnLine;
        for( ia = 0; ia < sz; ia++ )
            box1( _g0, _click.get( ia )[0], _click.get( ia )[1] );
        _lastBeatOnLine = ok;
    }

    private void box( Graphics g ) {
        int c1 = 0, c0 = 0;
        if( g != null ) {
            g.setColor( Patient.patientSingleton.cBox() );
            // Only when drawing, the current offset is held between the first and last displayed
            // markers.
            if( Off._cur._v < begBM()._off ) Off._cur.set( begBM()._off );
            else if( Off._cur._v > endBM()._off ) Off._cur.set( endBM()._off );
        }
        loop:
        for( ; c0 < _nLines; ++c0 ) for( c1 = 0; c1 < _bmLen[c0]; ++c1 ) if( _bm[c0][c1]._off >= Off._cur._v ) break loop;
        // No marker at or past the offset falls back to the first marker of the first line.
        if( c0 >= _nLines ) c0 = c1 = 0;
        // With a null Graphics (from lr) _bmCur is left unchanged and box1 only records the
        // bounds.
        if( g != null ) {
            _bmCur[0] = c0;
            _bmCur[1] = c1;
        }
        box1( g, c0, c1 );
    }

    private void box1( Graphics g, int c0, int c1 ) {
        // Box height is one line spacing; ymin keeps the box inside the window.
        int x, y, w, h = _windowHeight / (_nLines + 1),
            ymin = _windowHeight - h;
        DC.BM bm = _bm[c0][c1];
        x = _px[bm._pos];
        // Centres the box on the signal height at the beat start, clamped between 0 and ymin.
        y= Math.min(ymin,Math.max(0, _py[c0][bm._pos]-h/2));
        // The last marker on a line has no successor, so its box runs to the right edge.
        if( _lastBeatOnLine = (c1 == _bmLen[c0]-1) ) {
            if( g != null ) {
                if( (w = _windowWidth - x) >= 1 ) g.drawRect( x, y, w, h );
                if( ++c0 < _nLines && bm._off == _bm[c0][0]._off ) {  // 末尾の注釈 - 次行の先頭の再描画
                    // The repeated marker is boxed again at the start of the next line, up to that
                    // line's second marker or the full width.
                    bm = _bm[c0][0];
                    y = Math.min(ymin,Math.max(0, _py[c0][bm._pos]-h/2));
                    w = _bmLen[c0]>1 ?  _px[ _bm[c0][1]._pos ] :_windowWidth;
                    g.drawRect( 0, y, w, h );
                }
            }
        }
        else {
            // Box width runs to the start pixel of the next marker.
            w = _px[_bm[c0][c1+1]._pos] - x;
            // Stores the bounds for lr, which unions them with _box to repaint only the changed
            // area.
            if( g == null ) _boxNext.setBounds( x, y, w, h );
            else {
                _box.setBounds( x, y, w, h );
                g.drawRect( x, y, w, h );
            }
        }
    }

    /**
     * E.g. zoomMins above 8 gives 16 lines, halved to 8 in expand mode.
     */
    int nLines() {int Result = 8; if( PageWindow.zoomMins() > 8 ) Result = LineMax; if( _expand ) Result /= 2; return Result;}
    void draw() {
        int inc, il, ia, val, yBase, shift, chan = PageWindow.chan(), nl = nLines();
        // A positive shift scales samples down by right shift, a negative one scales up by left
        // shift.
        shift = _shift + 1;
        inc = PageWindow.zoomOff();
        Off off = new Off( _beg );
        DC.LeadsRecord r[] = DC.getLeadsRecords();
        boolean a3 = _hasAnnoData && PageWindow.chan() == 2 && !H4JFrame.isBW();
        _wasDrag = false;
        // Resetting _len when the line count changes forces the pixel arrays to be reallocated
        // below.
        if( nl != _nLines ) {
            _nLines = nl;
            _len = 0;
        }
        // Samples per line; e.g. zoomOff 8000 over 8 lines gives 1000.
        inc /= _nLines;
        if( inc != _len ) {
            _len = inc;
            _px = new int[_len];
            _py = new int[_nLines][_len];
        }
        // Rounded mapping; e.g. width 1000, _len 500: sample 1 gives (1000 + 250) / 500 = 2.
        for( ia = 0; ia < _len; ++ia ) _px[ia] = (_windowWidth * ia + _len / 2) / _len;  // pixels for 1 line
        _graphics.clearRect( 0, 0, _windowWidth, _windowHeight );
        for( il = 0; il < _nLines; ++il ) {
            yBase = baseLine( il );
            int[] py = _py[il];
            DC.t.get( off, inc );
            DC.t.normalize();
            for( ia = 0; ia < _len; ++ia ) {
                val = r[ia]._chans[chan];
                if( shift >= 0 ) val >>= shift;
                else val <<= (-shift);
                // Screen y grows downward, so the value is subtracted from the baseline and
                // bounded by S.range to the window.
                py[ia] = S.range( 0, _windowHeight, yBase-val );
            }
            // One marker past DC.bmLen() is copied, then the count is decremented, so that extra
            // entry stays in the array but outside _bmLen.
            _bmLen[il] = DC.bmLen() + 1;
            // With annotation data on channel 2 in colour, markers are greyed before AnnEcg.page()
            // runs.
            if( a3 ) {
                for( ia = 0; ia < DC.bmLen(); ++ia )
                    DC.bm()[ia]._color = Color.lightGray;
                AnnEcg.page();
            }
            if( _bm[il].length < _bmLen[il] ) {
                _bm[il] = new DC.BM[_bmLen[il]];
                for( ia = 0; ia < _bmLen[il]; ++ia ) _bm[il][ia] = new DC.BM();
            }
            for( ia = 0; ia < _bmLen[il]; ++ia ) _bm[il][ia].copy( DC.bm()[ia] );
            _bmLen[il] --;
            DC.drawPolyline( _graphics, _px, _py[il], _len, DC.bm() );
            // The next line continues from the next block of samples.
            off._v += inc;
        }
    }

    /**
     * Expand mode advances one beat; otherwise one page.
     */
    void autoKey() {key(_expand?KeyEvent.VK_RIGHT:KeyEvent.VK_PAGE_DOWN, 0);}
    boolean more() {
        DC.BM bm = _expand ? curBM() : endBM();
        // True while the reference marker's record number is below recordCount - 2.
        return bm._recNo < Beat.beatInstance.recordCount()-2;
    }
    void key( int code, int modifiers ) {
        boolean ctrl = (modifiers & KeyEvent.CTRL_MASK) != 0;
        int cur = Off._cur._v;
        // Modifier-only presses return early so they don't clear the click selection.
        if( code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_SHIFT ) return;
        _click.clear();
        switch( code ) {
            case KeyEvent.VK_PAGE_UP: newT( -1 ); break;
            case KeyEvent.VK_PAGE_DOWN: newT( 1 ); break;
            case KeyEvent.VK_HOME:
                // Ctrl with Home/End passes the ±9999 value that newT treats as file start or end.
                if( ctrl ) newT( -9999 ); else Off._cur.set( _bm[0][0]._off ); break;
            case KeyEvent.VK_END:
                if( ctrl ) newT( 9999 ); else Off._cur.set( endBM()._off ); break;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN: ud( code == KeyEvent.VK_UP ); break;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT: lr( code == KeyEvent.VK_LEFT ? -1 : 1 ); break;
            default: return;
        }
        // Left/right arrows handle their own repaint inside lr.
        if( Off._cur._v != cur && code != KeyEvent.VK_LEFT && code != KeyEvent.VK_RIGHT ) setDirty();
    }

    void sync() { // recompute _beg/_end around Off._cur, snap Off._cur to a beat and drop clicks
        // The current beat sits cen samples after _beg; e.g. zoomOff 8000 outside expand mode
        // gives 8000 / 32 = 250, and auto expand gives 0.
        int cen = isAutoExp() ? 0 : PageWindow.zoomOff() / (LineMax * (_expand?1:2));
        _beg.set( Off._cur._v - cen );
        begMinMax( _beg );
        _end.set( _beg._v + PageWindow.zoomOff() );
        _end.minMax();
        // A positive result from beat() means a record was found, so the offset snaps to it.
        if( Beat.beatInstance.beat( Off._cur ) > 0 ) Off._cur.set( Beat.beatInstance.r()._off );
        _click.clear();
        setOld();
    }

    boolean newT( int mult ) {
        int inc = PageWindow.zoomOff();
        Off beg = new Off( _beg._v + inc * mult );
        // ±9999 jumps straight to Off._max or 0 instead of stepping pages.
        if( Math.abs( mult ) == 9999 ) beg._v = mult == 9999 ? Off._max._v : 0;
        if( mult == 1 ) {
            // Forward paging starts at the record after the last displayed marker; a result of 1
            // from get() is treated as end of file.
            if( Beat.beatInstance.get( endBM()._recNo + 1 ) == 1 ) {
                S.debug( "Eof" );
                return false;
            }
            beg.set( Beat.beatInstance.r()._off );
        }
        else if( mult < 0 && begBM()._off == Beat.beatInstance.beg()._off ) return false;
        begMinMax( beg );
        if( beg.equals( _beg ) ) return false;  // no change
        // Uses the same cen offset as sync, so sync recomputes _beg from this offset.
        Off._cur.set( beg._v + (isAutoExp() ? 0 : inc / (LineMax * (_expand?1:2))) );
        sync();
        return true;
    }

    void begMinMax( Off off ) {
        off.minMax();
        // Keeps a full page before Beat tot; e.g. tot 100000 and zoomOff 8000 give at most 92000,
        // and minMax runs again because that can fall below the range.
        off.set( Math.min( off._v, Beat.beatInstance.tot() - PageWindow.zoomOff() ) );
        off.minMax();
    }

    void ud( boolean up ) {
        int c1 = 1, line, pos, off;
        line = (_nLines + _bmCur[0] + (up ? -1 : 1)) % _nLines;
        pos = curBM()._pos;
        off = _bm[line][0]._off;
        for( ; c1 < _bmLen[line]; ++c1 ) {
            // Takes the first marker at or right of pos (or the last one), then steps back if the
            // previous marker is closer; c1 starts at 1 so c1-1 is valid, and a line with one
            // marker keeps its first offset.
            if( _bm[line][c1]._pos < pos && c1 != _bmLen[line]-1 ) continue;
            if( Math.abs( _bm[line][c1-1]._pos-pos ) < Math.abs( _bm[line][c1]._pos-pos ) ) --c1;
            off = _bm[line][c1]._off;
            break;
        }
        Beat.beatInstance.beat( off );
        Off._cur.set( Beat.beatInstance.r()._off );
    }

    void lr( int inc ) {
        Beat.beatInstance.beat( Off._cur );
        int rec = Beat.beatInstance.recNo() + inc;
        // Stays on the page when the target record is among the displayed markers.
        if( rec >= begBM()._recNo && rec <= endBM()._recNo ) {
            Beat.beatInstance.get( rec );
            Off._cur.set( Beat.beatInstance.r()._off );
            // Multi-beat steps or leaving a line-end box need a full repaint; otherwise only the
            // old and new boxes are repainted.
            if( Math.abs( inc ) > 1 || _lastBeatOnLine ) setDirty();
            else {
                box( null );  // compute the box of the new beat into _boxNext
                // After box(null), _lastBeatOnLine describes the new beat.
                if( _lastBeatOnLine ) setDirty();
                else {
                    Rectangle r = _box.union( _boxNext );
                    // Padded by one pixel on each side to cover the rectangle outline.
                    setDirty( r.x - 1, r.y - 1, r.width + 2, r.height + 2 );
                }
            }
        }
        else {  // outside display - move the page
            if( newT( inc ) ) {
                // After paging, moving left lands on the new page's end and moving right on its
                // start.
                Off._cur.set( inc == -1 ? _end._v : _beg._v );
                if( Beat.beatInstance.beat( Off._cur ) > 0 )
                    Off._cur.set( Beat.beatInstance.r()._off );
                setOld();
            }
        }
    }

    void dispBeatCount() {
        String buf;
        // Loads the current marker's record before the isBasic check.
        Beat.beatInstance.get( curBM()._recNo );
        int templateNo = Beat.beatInstance.r()._templateNo;
        if( Opt.optInstance.isBasic() ) return;
        // Template values up to 8 after unMask blank the status bar; others show the template's
        // morph text and beat count.
        if( Templ.unMask( templateNo ) <= 8 )
            StatusBar.t.blank();
        else {
            Templ.templInstance.get( templateNo );
            Morph m = Templ.templInstance.getMorph( Beat.beatInstance.r() );
            buf = Format.sprintf( E.PageTextBeats,
                    new Parameters().add( m.text() ).add( Templ.templInstance.r()._beatCnt ) );
            StatusBar.t.text( buf );
        }
    }

    void drawDrag() {
        int c0, c1, pos, curC0, curPos;
        int[] bmx, info;
        bmx = mouse2bm( _dragX, _dragY );
        if( bmx == null ) return;
        _dragInfo.clear();
        _wasDrag = true;
        c0 = bmx[0];
        c1 = bmx[1];
        curC0 = _bmCur[0];
        _bmDrag = _bm[c0][c1];
        pos = _bmDrag._pos;
        curPos = curBM()._pos;
        String buf = E.dhms( _bmDrag._off );
        // If the dragged beat precedes the current one, the range extends to the end of the
        // current beat; otherwise the drag end moves to the next marker (or next line's first) so
        // the dragged beat is covered.
        if( _bmDrag._recNo < curBM()._recNo ) curPos += curBM()._len;
        else if( c1 < _bm[c0].length - 1 ) c1++;
        else if( c0 < _bm.length - 1 ) {
            ++c0;
            c1 = 0;
        }
        // No overlay is drawn while clicks exist or when the time equals the bar's time text; only
        // the drag x is reset.
        if( _click.size() > 0 || buf.equals( _bar.getTime().getText() ) ) {
            _dragX = _mouseX;
            return;
        }
        pos = _bm[c0][c1]._pos;
        _g0.setColor( Patient.patientSingleton.cRRText() );
        _g0.setFont( E.Font10 );
        FontMetrics f = _g0.getFontMetrics();
        _g0.drawString( buf, Math.max( 0, _dragX - f.stringWidth( buf ) ), _dragY + f.getHeight() );
        _g0.setColor( Patient.patientSingleton.cDrag() );
        // On one line the length can be negative; dragAdd normalises it.
        if( c0 == curC0 ) dragAdd( c0, pos, curPos - pos );
        else if( c0 < curC0 ) {
            dragAdd( c0, pos, _px.length - pos );
            for( int ia = c0 + 1; ia < curC0; ++ia ) dragAdd( ia, 0, _px.length );
            dragAdd( curC0, 0, curPos );
        }
        else {
            dragAdd( curC0, curPos, _px.length - curPos );
            for( int ia = curC0 + 1; ia < c0; ++ia ) dragAdd( ia, 0, _px.length );
            dragAdd( c0, 0, pos );
        }
        for( int ia = 0; ia < _dragInfo.size(); ia++ ) {
            info = _dragInfo.get( ia );
            DC.drawPolyDrag( _g0, _px, _py[info[0]], info[1], info[2] );
        }
    }
    void dragAdd( int c0, int pos, int len ) {
        // Negative length flips the segment; e.g. pos 300, len -100 becomes pos 200, len 100.
        if( len < 0 ) {
            pos = Math.max( 0, pos + len );
            len = -len;
        }
        _dragInfo.add( new int[]{ c0, pos, len } );
    }
    void relBeat() { if( !isDrag() && _click.size() == 0 ) key( KeyEvent.VK_RIGHT, 0 ); }
    int relNumBeats( int off ) {
        // Drag counts records inclusively; e.g. records 40 and 45 give 6. Otherwise clicks plus
        // the current beat.
        return isDrag() ? Math.abs( curBM()._recNo - dragBM()._recNo ) + 1 : _click.size() + 1;
    }
    Undo.Undo_R[] relBeats( int manyInd, Beat.BeatRecord r0 ) {
        // single beat without drag or clicks: default handling
        if( !isDrag() && _click.size() == 0 ) return super.relBeats( manyInd, r0 );
        Undo.Undo_R[] Result;
        // A drag yields one record covering the range; clicks yield one record per beat.
        int beg, ia, count = isDrag() ? 1 : _click.size() + 1;
        Beat.BeatRecord r;
        Result = new Undo.Undo_R[count];
        if( isDrag() ) {
            beg = Math.min( curBM()._recNo, dragBM()._recNo );
            Beat.beatInstance.get( beg );
            r = Beat.beatInstance.r();
            Result[0] = new Undo.Undo_R( r, relNumBeats( 0 ) - _click.size() );
        }
        else {
            Beat.beatInstance.get( curBM()._recNo );
            Result[0] = new Undo.Undo_R( Beat.beatInstance.r(), 1 );
            for( ia = 0; ia < _click.size(); ia++ ) {
                int bm[] = _click.get( ia );
                Beat.beatInstance.get( _bm[bm[0]][bm[1]]._recNo );
                Result[ia + 1] = new Undo.Undo_R( Beat.beatInstance.r(), 1 );
            }
        }
        return Result;
    }

    void center() {
        int width = PageWindow.zoomOff();
        // E.g. width 8000 and 8 lines give _beg = cur - 4000 + 500, half a line before centre.
        _beg.set( Off._cur._v - width / 2 + width / (nLines() * 2) );
        begMinMax( _beg );
        _end.set( _beg._v + width );
        _end.minMax();
        if( Beat.beatInstance.beat( Off._cur ) > 0 ) Off._cur.set( Beat.beatInstance.r()._off );
        setOld();
    }

    void relUndo() { // re-center the page if Off._cur is outside it
        if( Off._cur._v < _beg._v || Off._cur._v > _end._v ) center();
        else setOld();
    }

    void svpb( boolean enable ) {
        Undo.Undo_R[] urs = relBeats( 0, Beat.beatInstance.r() );
        int ia, beg, end;
        Undo.Undo_R ur;
        StringBuffer sb = new StringBuffer();
        for( ia = 0; ia < urs.length; ++ia ) {
            ur = urs[ia];
            beg = ur._off;
            // End is the offset of the last beat covered by the undo record.
            end = Beat.beatInstance.off( ur._recNo + ur._numBeats - 1 );
            sb.append( Off.toStrRel( beg, 15 ) );
            if( beg != end ) sb.append( "  -  " + Off.toStrRel( end, 15 ) );
            if( ia < urs.length - 1 ) sb.append( "\n" );
            // Steps one minute at a time, setting field 2 to !enable, until getOff returns nonzero
            // or the range ends.
            for( ; beg <= end && (Min.minuteInstance.getOff( beg ) == 0); beg += Off.M1._v ) {
                Min.minuteInstance.currentRecord().set( 2, !enable );
                Min.minuteInstance.put();
            }
        }
        String buf = Format.sprintf( Symbol.Trend_SvpbDisEnaRange.getText(),
                new Parameters().add( Symbol.ensureSymbol( "Trend.Svpb." + (enable ? "enabled" : "disabled") ).getText() )
                        .add( sb.toString() ) );
        S.ok( buf );
        // With the afib flag set, PauseAfib is cleared and the patient record written before the
        // second message.
        if( Patient.patientSingleton.isAfib() ) {
            Patient.patientSingleton.sectionZero().setField( "PauseAfib", false );
            Patient.patientSingleton.write();
            S.ok( "$Trend.SvpbScanEna" );
        }
        Rel.setDirty();
        setOld();
    }

    void keep() {
        Strip.R r, rx[], r1;
        int[] bm;
        Keep keep;
        int diff, secs = 1, offDrag, ia;
        r = new Strip.R();
        r._off = Off._cur._v;
        r._hr = Min.minuteInstance.getHeartRateAt( r._off );
        if( isDrag() ) {
            offDrag = dragBM()._off;
            diff = Math.abs( offDrag - r._off );
            r._off = Math.min( offDrag, r._off );
            // Multi-second strips only when the drag spans at least StripPrintStd; e.g. diff 900
            // gives (900 + 90) / 180 = 5.
            if( diff >= Off.StripPrintStd._v ) secs = (diff + 90) / 180;
        }
        Beat.beatInstance.beat( r._off );
        // With clicks, each selected beat becomes its own strip record, keyed by its record
        // offset.
        if( _click.size() > 0 ) {
            rx = new Strip.R[_click.size() + 1];
            rx[0] = r;
            for( ia = 0; ia < _click.size(); ++ia ) {
                bm = _click.get( ia );
                Beat.beatInstance.get( _bm[bm[0]][bm[1]]._recNo );
                rx[ia + 1] = r1 = new Strip.R();
                // r moves on to the new record so it receives the offset and heart rate.
                r = r1;
                r._off = Beat.beatInstance.r()._off;
                r._hr = Min.minuteInstance.getHeartRateAt( r._off );
            }
            keep = new Keep( 1, rx, Beat.beatInstance.label(), true );
            if( MDialog.saved() ) keep.saveStrips();
        }
        else {
            keep = new Keep( secs, r, Beat.beatInstance.label(), true );
            // secs is increased by 4 only for Strip.t.add, after Keep has been built with the
            // unincreased value.
            if( secs > 1 ) secs += 4;
            if( MDialog.saved() ) Strip.t.add( r, secs );
        }
    }
}
