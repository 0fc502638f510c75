/*
 * Hosts the calibration screen, a CalibrationBar above a CalibrationPane with a scroll bar at the
 * side. It also keeps the static state they share: the instance t, the page length Len, the three
 * marker colours and the remembered mode. init loads the colours and mode from the patient's
 * "h.Calibrate" section; the bar reads the mode in its constructor, so the loaded value applies
 * only if init ran first. scrollSet and scrolling keep the scroll bar and Off._cur in step.
 */
package com.prinodex.h4j;

import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.BorderLayout;
import java.awt.Color;

public class CalibrationWindow extends Mdi {
  //{{{  static
  static CalibrationWindow t;
  static final int         Len = Off.S3P75._v; // page length for Prev|Next
  private static Color[]   _colors = new Color[3];
  private static int       _sel;
  //
  static Color[] colors ()          {return _colors;} //colors
  static void    setSel (int v)     {_sel = v;      } //setSel
  static int     getSel ()          {return _sel   ;} //getSel
  //}}}

  CalibrationBar  bar     () {return _bar       ;} //bar
  CalibrationPane pane    () {return _pane      ;} //pane
  @Override
  Br              barx    () {return _bar       ;} //barx
  @Override
  Graph           panex   () {return _pane      ;} //panex
  Patient.Calib   calib   () {return _calib     ;} //calib

  //{{{  vars
  private       CalibrationBar  _bar            ;
  private       CalibrationPane _pane           ;
  private       Patient.Calib   _calib;
  //}}}
  //{{{
  CalibrationWindow() {
    _calib = Patient.patientSingleton.getCalibration();
    _bar   = new CalibrationBar  (this        );
    // The pane's constructor registers itself with the bar, so the bar must exist first.
    _pane  = new CalibrationPane(this, _bar);
    add(_bar  , BorderLayout.NORTH   );
    add(_pane , BorderLayout.CENTER  );
    add(_scroll,BorderLayout.EAST    );
    setReady();
  } //CalibrationWindow
  //}}}
  void openFiles() {
    if (Beat.beatInstance.open()) {
      // The record length is taken from the last beat's offset.
      Off._max.set(Beat.beatInstance.end()._off);
      Patient.patientSingleton.tot().set(Beat.beatInstance.end()._off);
    }
  } //openFiles
  //{{{
  static void init() {
    Sect s = Patient.patientSingleton.getSection("h.Calibrate");
    _sel = S.range(0, 1, s.intValue("Select"));
    for   (int ia=0; ia<3; ia++) _colors[ia] = s.color("Cal"+(ia+1));
  } //init
  //}}}
  //{{{
  @Override
  void scrollSet() {
    if (!_scroll.wasDrag()) {
      double val     = _scroll.getMaximum() - 1; 
      boolean lastPg = Off._cur._v +Len>=Off._max._v ;
      // The scroll value is proportional to the offset, and the last page pins it at the maximum
      // less one: offset 250 of 1000 with a maximum of 101 gives 25.
      if (!lastPg    ) val = val * Off._cur._v / Off._max._v;
      _scroll.setVal(val );
    }
  } //scrollSet //set scroll bar to current whole plot offset
  //}}}
  //{{{
  /**
   * While dragging, moves the current offset and resyncs the pane.
   * Otherwise, unless a drag just ended, pages back or forward.
   */
  @Override
  void scrolling(boolean drag, int val, Off off) {
    if (drag) {
      Off._cur   .set( off );
      _scroll                .setDrag(true);
      _scroll                .setPrev(val);
      //
      _pane.sync();
    } else {
      if (!_scroll.wasDrag()) {
        // The paging direction comes from comparing with the value remembered during the last
        // drag.
        _pane.key(val < _scroll.getPrev() ? 33 : 34 ,0);
      }
      //
      _scroll.setDrag(false);
    } //scroll
  } //scrolling
  //}}}
} //CalibrationWindow
//}}}
