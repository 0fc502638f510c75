package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Static utility functions for creating button panels */
public final class ButtonPanelUtility
{
   /** OK button text */
   public static final Symbol    TextOk             = Symbol.Text_Ok;
   /** Cancel button text */
   public static final Symbol    TextCan            = Symbol.Text_Cancel;
   /** Apply button text */
   public static final Symbol    TextApp            = Symbol.Text_Apply;
   /** Print button text */
   public static final Symbol    TextPrint          = Symbol.Text_Print;

   static Dimension              d                  = new Dimension(10 * S.labelWidthEM(), S.hb());

   /**
    * Adds the buttons whose listeners are not null to the panel and makes the
    * OK button the dialog's default button.
    */
   public static JPanel okEtc(JDialog dialog, JPanel panel,
      ActionListener listenOk, ActionListener listenCan,
      ActionListener listenApp, ActionListener listenPrint)
   {
      JButton _buttonOk = null, _buttonCan = null, _buttonApp = null, _buttonPrint = null;
      if (listenOk != null)
         _buttonOk = new OKButton(listenOk);
      if (listenCan != null)
         _buttonCan = new CancelButton(listenCan);
      if (listenApp != null)
         _buttonApp = new ApplyButton(listenApp);
      if (listenPrint != null)
         _buttonPrint = new PrintButton(listenPrint);
      if (panel != null)
      {

         if (listenOk != null)
            panel.add(_buttonOk);
         if (listenCan != null)
            panel.add(_buttonCan);
         if (listenApp != null)
            panel.add(_buttonApp);
         if (listenPrint != null)
            panel.add(_buttonPrint);
      }
      if (dialog != null)
      {
         if (listenOk != null)
            dialog.getRootPane().setDefaultButton(_buttonOk);
      }
      return panel;
   }

   /**
    * Creates a right aligned button panel.
    */
   public static JPanel okEtcRight(JDialog dialog, ActionListener listenok,
      ActionListener listenCan, ActionListener listenApp,
      ActionListener listenPrint)
   {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      okEtc(dialog, panel, listenok, listenCan, listenApp, listenPrint);
      return panel;
   }

   /**
    * Creates a right aligned panel with OK and Cancel buttons.
    */
   public static JPanel okCanRight(JDialog dialog, ActionListener listenAll)
   {
      return okEtcRight(dialog, listenAll, listenAll, null, null);
   }

   /**
    * Creates a label with a lowered bevel border.
    */
   public static JLabel okCanBorder()
   {
      JLabel Result = new JLabel();
      Result.setBorder(BorderFactory.createLoweredBevelBorder());
      Result.setHorizontalAlignment(SwingConstants.LEFT);
      Result.setVerticalAlignment(SwingConstants.TOP);
      return Result;
   }
}
