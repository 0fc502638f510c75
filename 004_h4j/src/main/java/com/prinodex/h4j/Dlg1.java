/*
 * Shows a non-modal working dialog that ignores the close button and holds one label of width w
 * for progress text.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.UIDescription;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * A "please wait" dialog
 **/
class Dlg1 extends MDialog
{
  final JLabel      _status;
  int               _cnt;
  int               _refresh = 10;

  Dlg1(int w, String title) {
    final String s[] = {
     "Title = Text.Working",
     "Field = 2 1 " + w + " 1 Label status - left" };

    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    defaultPanel(new UIDescription(s));

    if (title  != null) setTitle(title);
    _status = _res.findLabelControl("status");
    setModal(false);
    setVisible(true);
  }

  /**
   * On every tenth call, starting with the first, repaints the whole pane at once before painting
   * the new text into the label.
   */
  void status(String buf) {
    if (_cnt ++ % _refresh == 0) {
      Dimension d = getSize();
      _pane.paintImmediately(0,0,d.width,d.height);
    }
    S.paintNow(_status, buf);
  }
}
