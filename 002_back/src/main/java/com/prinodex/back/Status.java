/*
 * A bevelled panel holding one left-aligned label; the constructor stores itself in the static t,
 * so other code reaches the status line through Status.t.
 */
package com.prinodex.back;

import com.prinodex.share.S;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
   Status line at the bottom of the frame.
*/
public class Status extends JPanel {
  static Status t;
  final JLabel _text = new JLabel(" ", JLabel.LEFT);

  void textNow(String msg) {
    S.paintNow(_text, msg);
  }

  void blank() {
    _text.setText(" "); // real space
  }

  Status() {
    super(new BorderLayout());
    t = this;
    setBorder(BorderFactory.createLoweredBevelBorder());
    add(_text, BorderLayout.CENTER);
  }
}
