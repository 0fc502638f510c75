/*
 * Builds the toolbar for an expanded strip and dispatches its button clicks. The constructor lays
 * out the shared HR/ST and oxi controls, then adds print or insert buttons according to the
 * current Root command. actionPerformed routes each click to Bar, the seconds control, the ExpP
 * pane or the review printer. setPane must be given an ExpP before insert is pressed.
 */
package com.prinodex.h4j;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JSeparator;

//---------------------------------
/** The bar needed for strip expand. */
@SuppressWarnings("serial")
public
//---------------------------------
class ExpB extends Br
//---------------------------------
{
  /** Print command text. */
  static final String ExpPrintStr = "Bar.Exp.Print";
//---------------------------------
  /** These appear only for certain strips. */
  private JButton
    _insert, _print
  ;
  private ExpP _pane;
//---------------------------------
  void setPane(Object o) {_pane =(ExpP)o;}
//---------------------------------
  /** Prepare with hr bpm and st. */
  ExpB(Mdi parent)
//---------------------------------
  {
    super(parent);
    newBorder();
    addHrStBoth();
    addBorder();
    addOxi();
    ECmd cmd = Root.cmd();
    ECmd[]
      print =
      {ECmd.CmdEcg, ECmd.CmdPage, ECmd.CmdBin, ECmd.CmdSig};
    // inInt gives the command's index in print, or -1 when the command is absent, so the separator
    // and buttons appear only for the four listed commands.
    if (Root.inInt(cmd, print)>-1)
    {
      add(new JSeparator());
      if (cmd != ECmd.CmdPage) add(_print = Bar.button(ExpPrintStr));
      if (cmd == ECmd.CmdPage)
      {
        // Page never gets a print button. Insert is added only when the options are not basic and
        // the patient is not locked, so _insert stays null otherwise.
        if (!Opt.optInstance.isBasic() && !Patient.patientSingleton.isLock()) add(_insert = Bar.button("Bar.Exp.Insert"));
      }
    }
  }
//---------------------------------
  /** Handles the command executed from this component. */
  public void actionPerformed(final ActionEvent e)
  {
    Object src = e.getSource();
    // A true result from Bar.event means the shared handler took the event, so none of the later
    // branches run.
    if (Bar.event(e));
    else if (src == _secs) setSecs();
    else if (src == _insert) _pane.insert();
    else if (src == _print) Root.printReview();
  }
//---------------------------------
}
