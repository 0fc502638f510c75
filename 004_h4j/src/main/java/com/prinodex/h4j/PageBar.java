/*
 * Builds the toolbar for a page view and routes its button and combo events to the attached
 * PagePanel and to shared window and patient settings. The constructor adds the controls in a
 * fixed order and trims the channel and zoom combos. setPane must run before action, keep or the
 * setters, since they all use _pane. Zoom changes recenter the pane, while channel and gain
 * changes mark it old.
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.S;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;

public class PageBar extends Br {
  private PagePanel _pane;
  private JButton _print = Bar.button("Bar.Exp.Print");
  private JButton _center,_svpbDis,_svpbEna;
  private JComboBox _chan,_gain,_zoom;

  JComboBox     zoom() { return (_zoom);	}

  void setPane(Object Pane) { _pane = (PagePanel)Pane; }
  void keep() {_pane.keep(); }

  PageBar(Mdi parent) {
    super(parent);
    addTime();
    add(scanButton());
    add(expandButton());
    addKeep();
    add(_center = Bar.button("Bar.Page.Center"));
    // The channel combo exists only when more than one channel is stored; with two, one entry is
    // dropped from the end.
    if (DC.t.nChansSt()>1) {
      Bar.separator();
      add(_chan = Bar.combo("Set.Chan", "Bar.Page.Chan", PageWindow.chan()));
      // drop the channel entries beyond the stored channel count
      for (int i = DC.t.nChansSt(); i < 3; i++)
        _chan.removeItemAt(_chan.getItemCount()-1);
    }
    Bar.separator();
    add(_gain = Bar.combo("Page.Gain", "Bar.Page.Gain", Patient.patientSingleton.gainCombo()));
    Bar.separator();
    add(_zoom = Bar.combo("Page.Zoom", "Bar.Page.Zoom", PageWindow.zoom()));
    setTime();
    zoomExpand();

    if (Patient.patientSingleton.isLock())
      add(_print);
    else {
      if (Feature.TRENDS_SVPB.isActive()) {
        newBorder();
        _border.add(Bar.label("Bar.Trend.Svpb"));
        _border.add(_svpbDis = Bar.button("Bar.Trend.SvpbDis"));
        _border.add(_svpbEna = Bar.button("Bar.Trend.SvpbEna"));
        addBorder();
      }
      add(_print);
    }
  }

  void action(ActionEvent e, Object src) {
    // While auto mode is on, any action first turns it off, so a scan press then only stops it.
    if (Graph.auto()) {
      Graph.setAuto(false);
      if (src == _scan) return;
    }
    // Bar.event gets the first chance, and if it handles the event nothing below runs.
    if (Bar.event(e)) { }
    else if (src == _scan)	Graph.setAuto(_scan, _pane);
    else if (src == _expand)	setExpand();
    else if (src == _chan)	setChan();
    else if (src == _gain)	setGain();
    else if (src == _zoom)	setZoom();
    else if (src == _center)	_pane.center();
    else if ((src == _svpbEna) || (src == _svpbDis))
        _pane.svpb(src == _svpbEna);
    else if (src == _print)	Root.printReview();
    else if (src == _time)	{
      // The pane resyncs only when timeFld2time reports success.
      if (timeFld2time())
        _pane.sync();
    } 
    else {
      S.debug(src.toString());
    }
  }

  void update()	    { setTime(); }

  void setExpand() {
    expandXOR();
    Root.reload();
  }
  void setChan() {
    PageWindow.chan(_chan.getSelectedIndex());
    _pane.setOld();
  }

  void setGain() {
    Patient.patientSingleton.gainCombo(_gain.getSelectedIndex());
    _pane.setOld();
  }

  void setZoom() {
    PageWindow.zoom(_zoom.getSelectedIndex());
    _pane.center();
  }

  /**
   * The previous index is restored after an entry is removed, so when the first entry goes, index
   * 2 then names what was index 3.
   */
  void zoomExpand() {
    int sel = _zoom.getSelectedIndex();
    if (PageWindow.t.expand())
      _zoom.removeItemAt(_zoom.getItemCount()-1);
    else
      _zoom.removeItemAt(0);
    _zoom.setSelectedIndex(sel);
  }
}
