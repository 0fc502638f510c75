/*
 * A button whose label can mark its mnemonic with '&'; a Symbol supplies the text, tooltip and
 * action command, and the dialog form registers the dialog as the listener.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import javax.swing.JButton;

public class NEMButton extends JButton {
   public NEMButton(String text) {
      super();
      setText(text);
   }

   public NEMButton(Symbol si) {
      super();
      setText(si.getText());

      String helpText = si.getHelpText();

      if(helpText != null) setToolTipText(helpText);

      setActionCommand(si.toString());
   }

   public NEMButton(Symbol si, NEMDialogBase nemdialog) {
      this(si);
      setDialog(nemdialog);
   }

   protected void setDialog(NEMDialogBase nemdialog) {
      addActionListener(nemdialog);
   }

   @Override
   public void setText(String text) {
      // Null or empty text is ignored, so the previous label stays.
      if(text != null && text.length() > 0) {
         int i = text.indexOf('&');

         if(i >= 0) {
            // The character after the first '&' becomes the mnemonic, then every '&' is removed,
            // so "&Save" shows "Save" with S as the mnemonic.
            char c = text.charAt(i + 1);
            setMnemonic(c);
            text = text.replace("&", "");
         }

         super.setText(text);
      }
   }
}
