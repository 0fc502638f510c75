/*
 * Runs an external program or a Java jar on a worker thread while the caller blocks. The
 * constructor shows the message as the main frame's title, minimizes the frame, starts the thread
 * and polls every 100 ms until run() sets the done flag. It then restores the frame, reports an
 * error result of -100, and gives focus back to the given component.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

//---------------------------------
class Exec extends Thread
//---------------------------------
{
  final String _msg, _exe, _args;
  final boolean _isJava;
  final int _mx;
  int _err;
  boolean _done;
  static Exec t;
//---------------------------------
  private Exec(final Component c, String msg, String exe, String args, int mx)
  {
    // The current title is kept so it can be put back once the program ends.
    String tmp = H4JFrame.h4jSingleton.getTitle();
    t = this;
    _msg = msg;
    _exe = exe;
    _args = args;
    _mx = mx;
    // A value above -1 selects jar mode: jexec passes 0 and exec passes -1.
    _isJava = mx > -1;
    H4JFrame.h4jSingleton.setTitle(msg);
    H4JFrame.h4jSingleton.setState(Frame.ICONIFIED);
    start();
    int i = 0;
    while (!_done)
    {
      S.sleep(100);
      ++i;
    }
    H4JFrame.h4jSingleton.setState(Frame.NORMAL);
    H4JFrame.h4jSingleton.setTitle(tmp);
    // A result of -100 from the runner shows the last error text.
    if (_err == -100) S.err(S.errLast());
    if (c != null) SwingUtilities.invokeLater(new Runnable()
    {public void run() {c.requestFocus();}});
  }
//---------------------------------
  /** Runs a Java jar in a new thread with the given args and waits until it ends. */
  static void jexec(Component c, String msg, String jar, String args)
  {
    new Exec(c, msg, jar, args, 0);
  }
//---------------------------------
  /** Runs a program in a new thread with the given args and waits until it ends. */
  static void exec(final Component c, String msg, String exe, String args)
  {
    new Exec(c, msg, exe, args, -1);
  }
//---------------------------------
  public void run()
  {
    if (_isJava)
    {
      // A value below 1, such as the 0 from jexec, runs the jar without the extra argument.
      if (_mx < 1) _err = S.jexec(_exe, true, _args);
      else _err = S.jexec(_exe, true, _args, _mx);
    }
    else _err = S.exec(_exe, true, _args);
    _done = true;
  }
//---------------------------------
}
