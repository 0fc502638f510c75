/*
 * Grid pane of the bin view, showing one cell per bin of the current morph and paired with a BinB
 * bar. Each cell's offset and label come from BinD counts in manyGetOff, and an empty cell returns
 * -1. relBeats moves a bin's templates to another morph and hides that cell.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

public class BinP extends Ecg
   {
   private final BinB _bar;
   private final BinD _binD;
   private final boolean _showT;
   
   BinP(final Mdi parent, final BinB bar)
      { // ctor
      super(parent, 4, 4);
      _binD = Bin.t.binD();
      _showT = Ini.iniSingleton.set().booleanValue("ShowTemplateCounts",
         Sect.EFieldReturnBehavior.Fake);
      _bar = bar;
      // The bar must know its pane before its update or morph runs, since both call into it.
      _bar.setPane(this);
      manySetup();
      _m._select = true;
      _isMany = true;
      _obj = new Object[_many.length];
      } // ctor

   @Override
   void manyUpdate()
      {
      _bar.update();
      }

   int manyGetOff(final int ind, final int offInd)
      {
      final Ecg m = _many[ind];
      final int[] cnts = _binD.numBinBeats(ind);
      final boolean hide = cnts[0] == 0;
      // An empty bin shows *** unless the whole morph is empty, in which case the label is
      // cleared.
      if (hide)
         m._m._label = _bar.binsEmpty() ? null : "***";
      else
         {
         // The label is the beat sum, with the template count appended when ShowTemplateCounts is
         // set, e.g. "42 3".
         m._m._label = S.ltoa(cnts[1]);
         if (_showT)
            m._m._label += " " + cnts[0]; // template cnt
         } // if
      return hide ? -1 : cnts[2];
      } // manyGetOff

   void setExpand()
      {
      Bin.bin123(1);
      } // setExpand

   void relMany()
      {
		for (int i = 0; i < _many.length; ++i)
      	if (!_many[i]._m._hide)
      		{
				Off._cur.set(_many[i]._m._off);
         	break;
				} // for i

      Bin.t.relDone();
      setOld();
      } // relMany

   void relUndo()
      {
      Bin.t.relUndo();
      }

   Undo.Undo_R[] relBeats(final int manyInd, final Beat.BeatRecord r)
      {
      final Undo.Undo_R[] Result = super.relBeats(manyInd, r);
      final Rel rel = Bar.rel();
      final Morph morph = rel.morph();
      final BinD.Data[] d = _binD.data();
      final int curMorph = BinD.getMorph();

      // Relabelling to the morph already shown would change nothing, so the result from super is
      // returned as it is.
      if (morph == Bin.t.Morphs[Bin.morphInd()])
         return Result;

      for (int i = 0; i < d.length; ++i)
         {
         if (d[i].morph() == curMorph && d[i].bin() == manyInd)
            {
            final BinD.Data data = d[i];
            Templ.templInstance.relabel(data.templ(), morph, manyInd);
            data.setMorph(morph.enumValue());
            _many[manyInd]._m._hide = true;
            }
         } // for i

      Result[0]._numBeats = 0;
      return Result;
      } // relBeats
   }
