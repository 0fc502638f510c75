/*
 * Toolbar of the bin view, holding the morph combo, the bin number and beat count read-outs, and
 * the single button with its count. It is paired with a BinP pane through setPane and reads the
 * BinD model from Bin.t. update pushes the pane's selected bin into the model and the global
 * offset, while morph refreshes the button states and returns the pane to the model's bin.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class BinB extends Br
   {
   static final String Prefix = "Bar.Bin.";

   private final BinD _binD;
   private final Morph[] _m;
   /**
    * Static, so it is shared by every bar; the constructor resets it and single() sets it.
    */
   private static boolean _isSingle;
   private BinP _pane;
   private JComboBox _morph;
   private JTextField _bin;
   private JTextField _matches;
   private JTextField _singleCnt;
   private JButton _single;
   private boolean _binsEmpty;

   static boolean isSingle()
      {
      return _isSingle;
      }

   static void setSingle(final boolean v)
      {
      _isSingle = v;
      }

   void setPane(final Object o)
      {
      _pane = (BinP) o;
      }

   boolean binsEmpty()
      {
      return _binsEmpty;
      }

   JComboBox getMorph()
      {
      return _morph;
      }

   BinB(final Mdi parent)
      {
      super(parent);
      _binD = Bin.t.binD();
      _m = Bin.t.Morphs;

      _isSingle = false;

      add(_morph = Bar.combo("Fake.Bin.Morph.Fixed", Prefix + "Morph", 0));
      add(_bin = Bar.readOnly("999", Prefix + "Bin"));
      add(_matches = Bar.readOnly("9999999", Prefix + "Matches"));
      add(_single = Bar.button(Prefix + "Single"));
      add(_singleCnt = Bar.readOnly("999999", Prefix + "SingleCnt"));

      Bin.t.setMorph(_morph);
      } // ctor

   void action(final ActionEvent e, final Object src)
      {
      if (Bar.event(e))
         return;

      if (src == _morph)
         morph(false);
      else if (src == _single)
         single();
      } // action

   void update()
      {
      final int cur = _pane.cur();
      // cnts is [templates, beats, offset] for the current morph in this bin; the call also makes
      // the first matching template current in the model.
      final int[] cnts = _binD.numBinBeats(cur);

      // Only a change of bin moves the model and the global offset, and the offset comes from the
      // template that setBin has just made current.
      if (BinD.getBin() != cur)
         {
         _binD.setBin(cur);
         Off._cur.set(_binD.cur().off());
         }

      // Bins are counted from 0 but shown from 1, so pane index 2 shows 3.
      _bin.setText(S.ltoa(cur + 1));
      _matches.setText(S.ltoa(cnts[1]));
      } // update

   void morph(final boolean override)
      {
      // With override false, Bin.t.setMorph must accept the combo's change before anything is
      // refreshed.
      if (override || Bin.t.setMorph())
         {
         testSingle();
         _pane.cur(BinD.getBin());
         _pane.setOld();
         } // if setMorph
      } // morph

   private void testSingle()
      {
      final JRadioButton[] buttons = Bar.rel().binButtons();

      int morphInd = Bin.morphInd();

      if (Bin.t.cnts()[morphInd] > 0)
         {
         _single.setVisible(true);
         _singleCnt.setVisible(true);
         _singleCnt.setText(S.ltoa(Bin.t.cnts()[morphInd]));
         }
      else
         {
         _single.setVisible(false);
         _singleCnt.setVisible(false);
         }

      // Empty means the chosen morph owns no template in any bin.
      _binsEmpty = _binD.numTempBeats(_m[morphInd])[0] == 0;

      if (_binsEmpty)
         {
         _bin.setText("***");
         _matches.setText("***");
         }

      // Index 0 keeps its state; only the later bin buttons follow the empty flag.
      for (int i = 1; i < buttons.length; ++i)
         {
         buttons[i].setEnabled(!_binsEmpty);
         }

      if (Bar.rel() != null && Bar.rel().getAll() != null)
         {
         Bar.rel().getAll().setEnabled(!_binsEmpty);
         }
      } // testSingle

   private void single()
      {
      _isSingle = true;
      Bin.bin123(2);
      } // single
   }
