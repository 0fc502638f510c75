/*
 * Pane for the expanded ECG view, which switches between a single page and a grid of many strips
 * and adjusts the scrollbar to match. insert() takes the offset at the strip's left edge and
 * measures the distance to the beats on either side. It opens the Insert dialog for the
 * morphology, then either overwrites the nearer beat or adds a new beat record. Afterwards it
 * marks the shared data dirty and moves the cursor to the new beat.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;

//---------------------------------
/** Pane for the expanded strip view. */
@SuppressWarnings("serial")
public class ExpP extends Ecg
//---------------------------------
{
//---------------------------------
  /** Morphologies offered for an insert. */
  static final Morph[]
    InsMorphs =
    {
      Morph.Norm,
      Morph.Vent,
      Morph.Paced,
      Morph.Aberrant,
      Morph.Artifact,
      Morph.Unknown,
      Morph.Twave,
      Morph.Svent
    }
  ;
  static final String[]
    InsCombo = new String[InsMorphs.length]
  ;
//---------------------------------
  static
  {
    // Combo entries follow the order of InsMorphs, so the selected combo index maps straight back
    // to its Morph at insert time.
    for (int i = 0; i < InsCombo.length; ++i) InsCombo[i] = InsMorphs[i].text();
  }
//---------------------------------
// ---------------------------------
  /** Combo index of the selected morphology. */
  static int _insertMorph;
//---------------------------------
  private final ExpB _bar;
//---------------------------------
  ExpP(Mdi parent, ExpB bar)
  {
    super(parent);
    _bar = bar;
    _bar.setPane(this);
  }
//---------------------------------
  protected ExpP(Mdi parent, ExpB bar, boolean isMany, int rows, int cols)
  {
    super(parent, rows, cols);
    _bar = bar;
    _bar.setPane(this);
    setExpand(isMany, false);
  }
//---------------------------------
  /** Set for strips or single page */
  void setExpand(boolean isMany) {setExpand(isMany, true);}
//---------------------------------
  void setExpand(boolean isMany, boolean isNewSel)
  {
    _isMany = isMany;
    _m._select = _isMany;
    if (_isMany) manySetup();
    else
    {
      if (_manyLayout != null) manyClose();
    }
    // The protected constructor passes false here, so building a pane does not mark it for redraw.
    if (isNewSel) setOld();
    JScrollBar scr = parent().scroll();
    // In many mode one unit step scrolls a whole grid; for example, 3 rows by 4 cols moves 12
    // strips. A single page scrolls by 1, or by 5 per block.
    scr.setUnitIncrement(_isMany ? _m._rows*_m._cols : 1);
    scr.setBlockIncrement(_isMany ? _m._rows*_m._cols : 5);
    Rel.allTest();
    ((Mdi)Root.cur()).setExpandButton();
  }
//---------------------------------
  public void paintImpl(Graphics2D g)
  {
    // The strip is redrawn only when it is marked old, but the clip and calipers are painted every
    // time.
    if (old()) draw();
    drawClip();
    drawCalipers();
  }
//---------------------------------
  /** Inserts a beat at the left edge of the strip, or replaces a neighbouring beat
   * that is too close. The user picks the morphology in a dialog. */
  void insert()
  {
    /**offset at the left edge**/int l = _beg._v + _l;
    /**beat left**/int i = Beat.beatInstance.beatLe(l);
    /**record of the beat left**/int q = Beat.beatInstance.r()._recNo;
    /**left dist**/int ld = l - i;
    // Loading the record after the left beat makes r() give the right neighbour's offset.
    Beat.beatInstance.get(q + 1);
    /**beat right**/int r = Beat.beatInstance.r()._off;
    /**right dist**/int rd = r - l;
    /**replace a neighbour that is too close**/boolean doStack = Math.min(ld, rd)<E.InsertDelta;
    // With InsertDelta 36, l=1000, a left beat at 980 and a right beat at 1020 give 20 and 20, so
    // the insert is refused. A right beat at 1100 instead replaces the beat at 980.
    if (ld < E.InsertDelta && rd < E.InsertDelta)
    {
      S.err(Symbol.Err_InsertTooClose.getText() + E.barTime(l));
      return;
    }
    // The nearer neighbour's offset is passed so the dialog can show which beat would be replaced.
    new Insert(l, doStack, ld<rd ? i : r);
    // Cancelling the dialog leaves the beats unchanged.
    if (!MDialog.saved()) return;
    Morph morph = InsMorphs[_insertMorph];
    Ecg panex = (Ecg)((Mdi)Root.cur()).panex();
    if (doStack)
    {
      // q points at the left record, so it moves one record on when the right beat is the nearer
      // one.
      if (rd < ld) ++q;
      Beat.beatInstance.get(q);
      Beat.beatInstance.r()._off = l;
      Beat.beatInstance.r()._templateNo = morph.enumValue();
      Beat.beatInstance.r()._label = morph.label();
      Beat.beatInstance.put();
    }
    else
    {
      try
      {
        // On an IOException the error is reported and the method returns before anything is marked
        // dirty.
        Beat.beatInstance.insert(l, morph);
        resetBig();
        panex.resetBig();
      }
      catch (IOException e)
      {
        e.printStackTrace(System.out);
        S.err(e.toString());
        return;
      }
    }
    // Relations and the data card are marked dirty and the cursor moves to the new beat.
    Rel.setDirty();
    Off._cur.set(l);
    DC.t.setDirty();
    panex.setOld();
  }
  //---------------------------------
  class Insert extends MDialog
  //---------------------------------
  {
    final JComboBox
      _combo
      ;
//---------------------------------
    public Insert(int b, boolean insert, int l)
    {
      // The layout name is "status" when a beat will be replaced and "nostatus" otherwise.
      defaultPanel("$app/insert.ini", (insert ? "" : "no")+ "status");
      _combo = _res.combo("insert.morph",InsCombo , _insertMorph, true);
      _res.findTextControl("insert.time").setText(E.barTime(b));
      if (insert)
      {
        JTextArea t = _res.findTextAreaControl("status");
        t.setForeground(Color.red);
        var message = Symbol.Insert_Warning.getText() + "\n" + E.barTime(l);
        t.setText(message);
      }
      Rectangle r = S.getTopFrame().getBounds();
      // The dialog is centred across the top frame and placed above this pane's height from the
      // frame's bottom, with a gap of S.hl(4).
      setLocation(r.x + (r.width - _res.winW())/2, r.y+r.height - ExpP.this.getBounds().height - _res.winH() - S.hl(4));
      setVisible(true);
    }
//---------------------------------
    public void save()
    {
      // The index is used at insert time and is preselected the next time the dialog opens.
      _insertMorph = _combo.getSelectedIndex();
    }
//---------------------------------
  }
//---------------------------------
}
