/*
 * Draws a time axis for an ECG window as soon as it is constructed. The constructor snaps the
 * requested start to a minute, clips the span to the maximum length, works out label and tick
 * positions from the font, and calls draw. draw paints the axis, start and end labels with day
 * numbers, and 15-minute ticks with hour or quarter-hour labels, skipping labels that would
 * overlap. rel2x and x2rel map between absolute offsets and pixels on the drawn span, and off2min
 * records the day of each formatted time in the static _day that day() reads.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 *
 * timeline for an ECG window
 *
 **/
class DrawTime
{
  static final String Day = Symbol.DrawTime_Day.getText();
  /**
   * _day is static and set by every off2min call, so day() reflects the last time formatted by any
   * instance.
   */
  static int _day;
  static String day() {return Format.sprintf(Day, new Parameters().add(_day)); }

  final int     _beg  = Off.minBoundary(Patient.patientSingleton.beg()._v);
  final int     _m15  = Off.mins(15);

  final int     _relBeg; // real (rel to the patient's beg())
  final int     _rel15;
  final int     _rel60;
  final int     _relEnd;

  final int     _wTime;
  final int     _wTimeT;
  final int     _w0;
  final int     _windowWidth;
  final int     _h;
  final int     _yText;    // y pos of time  labels
  final int     _yDay;     // y pos of day   labels
  final int     _yTickB;   // y pos of bottom of ticks
  final int     _yTickT;   // y pos of end of the short ticks
  final int     _xB;       // x begin and end
  final int     _xE;
  final int     _yAxis;    // y pos of axis
  final double  _xW;    // rel range converted to pix range

  final Graphics2D       _g;
  final Font             _font;
  final FontMetrics      _fm;
  final Color            _colorAxis;
  final Color            _colorText;
  final boolean          _timeAbove;
  final boolean          _draw15;

  static String off2str(int off,      // BY hour and day
                        boolean wide
                        ) {
    return off2min(off, false, wide);
  }

  /**
   * These add the unsnapped beg()._v, while _relBeg is built from the minute-snapped _beg.
   */
  int    off2x(int  off) { return rel2x(off + Patient.patientSingleton.beg()._v); }
  int      x2off(int  x) { return x2rel(x) - Patient.patientSingleton.beg()._v;   }

  DrawTime (int windowWidth,
            Graphics2D g,
            Font       font,
            Color      colorAxis,
            Color      colorText,
            int        offBeg,
            int        offLen,
            int        xB,      // begin x offset
            int        xE,      // end   x offset
            int        yAxis,
            boolean    timeAbove,
            boolean    draw15
            ) {
    this(0, windowWidth, g, font, colorAxis, colorText, offBeg, offLen, xB, xE, yAxis, timeAbove, draw15);
  }

  DrawTime(int        w0,
           int        windowWidth,
           Graphics2D g,
           Font       font,
           Color      colorAxis,
           Color      colorText,
           int        offBeg,
           int        offLen,
           int        xB,      // begin x offset
           int        xE,      // end   x offset
           int        yAxis,
           boolean    timeAbove,
           boolean    draw15
           ) {
    _w0   = w0;
    _windowWidth = windowWidth;
    _g         = g;
    _font      = font;
    _colorText = colorText;
    _colorAxis = colorAxis;
    _yAxis     = yAxis;
    _xB        = xB;
    _timeAbove = timeAbove;
    _draw15    = draw15;

    _g.setFont(font);
    _fm      = _g.getFontMetrics();

    offBeg  = Off.minBoundary(offBeg);

    _relBeg = offBeg + _beg;
    _rel60  = Off.hourBoundary(_relBeg + Off.H1._v);
    _rel15  = Off.min15Boundary(_relBeg + _m15);
    // The shown span ends offLen after the start or at the minute-snapped maximum length,
    // whichever comes first.
    _relEnd = Math.min(_relBeg + offLen,
              Off.minBoundary(   _relBeg + Off._max._v));

    _wTime   = _fm.stringWidth(off2min(0, _draw15, true));
    _wTimeT  = _fm.stringWidth("12"); // mm appendage removed

    _h       = _fm.getHeight() * 3 / 4;

    // Labels sit above or below the axis at multiples of the label height: with _h = 12, times sit
    // 20 px above the axis with days 13 px above them, or 24 px below with days 12 px further
    // down.
    _yText   = _yAxis + (_h * 100 / ((timeAbove) ? -60 : 50));
    _yDay    = _yText + (_h * 100 / ((timeAbove) ? -90 : 100));
    _yTickB  = (timeAbove) ? _yText + _h / 2 -1 : _yText - _h -1;
    _yTickT  = (_yAxis + _yTickB) / 2 + ((timeAbove) ? -1 : 1);
    // The pixel width scales by the part of offLen actually shown: xB 0 and xE 599 give 600 px,
    // and if a 2-hour request is clipped to 1 hour, _xW and _xE both become 300.
    _xW   = (double)(xE - xB +1) * (_relEnd - _relBeg) /
                          offLen;
    _xE  = xB + (int)(_xW + 0.5);

    Globals.getInstance().setTrendBeginningOffset(offBeg);
    draw();
  }
  /*
   *    Formats an offset as hours, optionally with minutes and the
   *    am/pm part; also stores the day number in _day
   **/
  static String off2min(int     off,    // BY hour and day
                        boolean shortS,
                        boolean wide
                        ) {
    // Takes the first two characters as the hour, characters 2 to 4 when shortS is set, and in
    // 12-hour mode with wide set the characters up to the last two; the last character is parsed
    // as the day.
    final String res = Off.toStr(off, 14);
    String Result = res.substring(0,2); // HH
    final int len = res.length();

    _day = S.atoi(res.substring(len - 1));

    if (shortS) Result += res.substring(2,5); // MM
    if (wide && !MTimeUtils.is24()) Result += res.substring(5, len - 2);

    return Result;
  }

  void draw()
  {
      final int    wtime0 = _fm.stringWidth(off2min(0, true, true));
      final int    relHour1 = Off.hourBoundary(_relBeg) + Off.hours(1);
      final int    relHour2 = relHour1 + Off.mins(_draw15 ? 15 : 60);
      final int    yAxis1   = _yAxis + ((_timeAbove) ? -1 : 1);
      final int    wx       = _fm.stringWidth("x");
      boolean      isTimeT  = true;
      _g.setFont(_font);
      _g.setColor(_colorAxis);
      _g.drawLine(_xB, _yAxis, _xE, _yAxis);

      // End labels stay inside the window: the start label moves left of _xB by its width but no
      // further than _w0, and the end label must finish before the window's right edge.
      final int xBeg = Math.max(_w0, _xB - wtime0 + wx);
      final int xEnd = Math.min(_xE, _windowWidth + _w0 - wtime0 - wx);

      _g.setColor(_colorText);
        _g.drawString(off2min(_relBeg, true, true), xBeg, _yText);
        _g.drawString(day(),                        xBeg, _yDay);
        _g.drawLine(_xB, _yTickB, _xB,      yAxis1);

        // day keeps the day of the end label, so a tick label that falls on another day draws that
        // day's label beneath it.
        int day = _day;
        _g.drawString(off2min(_relEnd, true, true), xEnd, _yText);
        _g.drawString(day(),                        xEnd, _yDay);
        _g.drawLine(_xE, _yTickB, _xE,      yAxis1);
      Globals.getInstance().setTrendTimeEndLocation(xEnd);

      // use hour-only labels when full labels would overlap
      if (relHour1 < _relEnd && relHour2 < _relEnd) {
        // Overlap is judged on the first two label positions after the start, each needing half a
        // full label plus an 'x' on either side.
        final int x1 = rel2x(relHour1);
        final int x2 = rel2x(relHour2);

        final int w1 = wx + _wTime / 2;
        isTimeT      = ((x2 - w1 -1) < (x1 + w1 +1));
      }

      int prev60 = _xB + wx;
      // Ticks run every 15 minutes from the first quarter-hour, with long ticks on hours; a label
      // is drawn only when it clears the previous label and ends before the end label.
      for (int off = _rel15; off < _relEnd; off += _m15) {
        final boolean is60= (off % Off.H1._v) == 0;
        final int x  = rel2x(off);
        final int y  = is60 ? _yTickB : _yTickT;

        _g.drawLine(x,   y, x,   yAxis1);

        if (is60 || _draw15) {
          final String time = off2min(off, _draw15, !isTimeT);
          final int    wt   = (isTimeT ? _wTimeT : _wTime)/2;

          if ((x - wt -1) > prev60 && (x + wt +1) < xEnd) {
            prev60 = x + wt;
            _g.drawString(time, x - wt, _yText);
          }
          if (day != _day) {
            final String buf = day();
            day = _day;
            if ((x - wt + _fm.stringWidth(buf)  + 2) < xEnd) {
              _g.drawString(buf,                 x - wt, _yDay);
            }
          }
        }
      }
  }

  /**
   * Clamps the offset to the shown span, snaps it to a minute and scales linearly: with a 1-hour
   * span, _xW 600 and _xB 10, an offset 30 minutes in maps to 310.
   */
  int   rel2x(int off) {        // off is rel to zero of ecg
          off = Off.minBoundary(S.range(_relBeg, _relEnd, off));
    final int Result = _xB + (int)(_xW * (off - _relBeg) / (_relEnd - _relBeg));
    return Result;
  }

  /**
   * Inverse of rel2x, with x first clamped to [_xB, _xE + 1].
   */
  int   x2rel(int x)   {
            x = S.range(_xB, _xE + 1, x) - _xB;
    final int Result = _relBeg + (int)(x / _xW * (_relEnd - _relBeg));
    return Result;
  }
}
