/*
 * Builds the dialog OK button with label Symbol.Text_Ok, action command "ok" and preferred size
 * ButtonPanelUtility.d. One constructor registers an ActionListener; the other hands the button to
 * a dialog through setDialog and adds no listener.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionListener;

//----------------------------------------------------------------------------
public class OKButton extends NEMButton
{
  /**
   * Set as the action command, so ActionEvent.getActionCommand returns "ok" for clicks on this
   * button.
   */
  public static final String CMDTEXT = "ok";

  //--------------------------------------------------------------------------
  public OKButton(ActionListener listener)
  {
    super(Symbol.Text_Ok);

    setActionCommand(CMDTEXT);
    setPreferredSize(ButtonPanelUtility.d);
    addActionListener(listener);
  }

  //--------------------------------------------------------------------------
  public OKButton(NEMDialogBase dialog)
  {
    super(Symbol.Text_Ok);

    setActionCommand(CMDTEXT);
    setPreferredSize(ButtonPanelUtility.d);

    setDialog(dialog);
  }
}
