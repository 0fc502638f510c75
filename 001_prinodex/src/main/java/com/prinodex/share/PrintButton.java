/*
 * Builds the dialog Print button with label Symbol.Text_Print, action command "print" and
 * preferred size ButtonPanelUtility.d. The listener constructor registers the ActionListener
 * directly; the dialog constructor attaches the button with setDialog and adds no listener.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionListener;

//----------------------------------------------------------------------------
public class PrintButton extends NEMButton
{
  public static final String CMDTEXT = "print";

  //--------------------------------------------------------------------------
  public PrintButton(ActionListener listener)
  {
    super(Symbol.Text_Print);

    setActionCommand(CMDTEXT);
    setPreferredSize(ButtonPanelUtility.d);
    addActionListener(listener);
  }

  //--------------------------------------------------------------------------
  public PrintButton(NEMDialogBase dialog)
  {
    super(Symbol.Text_Print);

    setActionCommand(CMDTEXT);
    setPreferredSize(ButtonPanelUtility.d);

    setDialog(dialog);
  }

}//class PrintButton
//----------------------------------------------------------------------------
