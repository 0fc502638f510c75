/*
 * Builds a cancel button with the Symbol.Text_Cancel label, action command "can" and
 * ButtonPanelUtility's shared size. One constructor attaches a listener; the other hands the
 * button to a dialog through setDialog.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionListener;

/** Cancel button */
public class CancelButton extends NEMButton
{
   /** Stable name */
   public static final String CMDTEXT = "can";

   /**
    * Constructor.
    * 
    */
   public CancelButton(final ActionListener listener)
   {
      super(Symbol.Text_Cancel);
      // Same value as CMDTEXT, which callers can compare against.
      this.setActionCommand("can");
      setPreferredSize(ButtonPanelUtility.d);
      addActionListener(listener);
   }

   /**
    * Constructor.
    * 
    */
   public CancelButton(final NEMDialogBase dialog)
   {
      super(Symbol.Text_Cancel);
      this.setActionCommand("can");
      setPreferredSize(ButtonPanelUtility.d);
      setDialog(dialog);
   }
}
