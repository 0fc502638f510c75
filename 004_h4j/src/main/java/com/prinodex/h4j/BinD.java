/*
 * Holds one record per template read from Templ and answers counts and lookups grouped by morph
 * and bin. The constructor copies the records, then sort orders them so that each morph-and-bin
 * group is contiguous with its largest beat count first. The lookups take the first match, so they
 * rely on that order. The current morph and bin are static and therefore shared by every instance,
 * while the current template is per instance; setMorph, setBin, templateNo and numBinBeats change
 * them, so later lookups depend on which of these ran last.
 */
package com.prinodex.h4j;

import com.prinodex.share.Morph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BinD
   {
   /**
    * One template's record; besides sort, only setMorph and decrBeatCnt change it after
    * construction.
    */
   class Data
      { // Morph bin template offset beatCnt
      private int _templ, _bin, _morph, _beatCnt, _off;

      int off()
         {
         return _off;
         }

      int bin()
         {
         return _bin;
         }

      int morph()
         {
         return _morph;
         }

      int templ()
         {
         return _templ;
         }

      int beatCnt()
         {
         return _beatCnt;
         }

      void setMorph(final int morph)
         {
         _morph = morph;
         }

      void decrBeatCnt()
         {
         --_beatCnt;
         } // decrBeatCnt
      }
   static final CompSortData SortData = new CompSortData();

   private static int _curMorph;
   private static int _curBin;
   Data[] _d;
   Data _cur;

   static int getMorph()
      {
      return _curMorph;
      }

   static int getBin()
      {
      return _curBin;
      }

   int[] numTempBeats(final Morph m)
      {
      return numTempBeats(m.enumValue());
      } // numTempBeats

   int[] numTempBeats()
      {
      return numTempBeats(_curMorph);
      } // numTempBeats

   int[] numBinBeats()
      {
      return numBinBeats(_curBin);
      }

   Data cur()
      {
      return _cur;
      }

   Data cur(final Data d)
      {
      return _cur = d;
      }

   Data[] data()
      {
      return _d;
      }

   BinD()
      { // ctor
      // Records below 9 are skipped and one more is dropped from the count: with 20 records, 11
      // entries hold templates 9 to 19.
      int recCnt = Templ.templInstance.recordCount() - 1 - 8;
      recCnt = Math.max(0, recCnt);
      final Templ.R r = Templ.templInstance.r();
      _d = new Data[recCnt];
      for (int i = 0, templ = 9; i < _d.length; ++i, ++templ)
         {
         final Data d = _d[i] = new Data();
         // get loads the record into the shared object r, so its fields must be copied before the
         // next get.
         Templ.templInstance.get(templ);
         d._templ = templ;
         d._off = r._offInit;
         d._beatCnt = r._beatCnt;
         d._bin = r._bin;
         d._morph = r._morph;
         } // for i
      sort();
      } // ctor

   void sort()
      {
      for (int i = 0; i < _d.length; ++i)
         {
         Data d = _d[i];
         // A template with no beats loses its number and is moved into morph 255, bin 16, so the
         // empty ones group together.
         if (d._beatCnt < 1)
            {
            d._templ = -1;
            d._morph = 255;
            d._bin = 16;
            } // empty morph stream
         } // for i

      Arrays.sort(_d, SortData);
      } // sort

   private static class CompSortData implements Comparator<Data>
      {
      @Override
      public int compare(final Data d1, final Data d2)
         {
         final Data r1 = d1;
         final Data r2 = d2;
         final int
            bin = r1._bin - r2._bin,
            morph = r1._morph - r2._morph,
            count = r1._beatCnt - r2._beatCnt,
            off = r1._off - r2._off;

         // Order is morph, then bin, then more beats first, then lower offset; with the same morph
         // and bin and 5 and 3 beats, count is 2 and is returned as -2, so the 5-beat template
         // sorts first.
         return morph != 0 ? morph : // morphs first
            bin != 0 ? bin :
               count != 0 ? -count :
                  off; // order matters!!
         } // compare
      } // CompSortData

   int[] numTempBeats(final int morph)
      {
      final int[] Result = new int[2]; // nTempl nBeat
      for (int i = 0; i < _d.length; ++i)
         {
         if (_d[i]._morph == morph)
            {
            ++Result[0];
            Result[1] += _d[i]._beatCnt;
            } // if
         } // outer for
      return Result;
      } // numTempBeats

   int[] numBinBeats(final int bin)
      {
      final int[] Result = new int[3]; // nTempl nBeat off
      for (int i = 0; i < _d.length; ++i)
         {
         if (_d[i]._morph == _curMorph && _d[i]._bin == bin)
            {
            // The first match, which after sort has the most beats in the bin, supplies the offset
            // and becomes current; with no match _cur is left unchanged.
            if (Result[0] == 0)
               {
               _cur = _d[i];
               Result[2] = _d[i]._off;
               } // if
            ++Result[0];
            Result[1] += _d[i]._beatCnt;
            } // if
         } // outer for
      return Result;
      } // numBinBeats

   Data[] binTemplates()
      {
      final java.util.List<Data> Result = new ArrayList<>();
      for (int i = 0; i < _d.length; ++i)
         {
         if (_d[i]._morph == _curMorph && _d[i]._bin == _curBin)
            {
            Result.add(_d[i]);
            } // if
         } // for i
      return Result.toArray(new Data[Result.size()]);
      } // binTemplates

   void setMorph(final int morph)
      {
      _curMorph = morph;
      _cur = null;
      _curBin = 0;

      // Takes the first entry of the morph, which is its lowest bin; if the morph has none, _cur
      // stays null and the bin stays 0.
      for (int i = 0; i < _d.length; ++i)
         {
         if (_d[i]._morph == _curMorph)
            {
            _cur = _d[i];
            _curBin = _d[i]._bin;
            break;
            } // if
         } // outer for
      } // setMorph

   void setBin(final int bin)
      {
      _curBin = bin;
      _cur = null;

      for (int i = 0; i < _d.length; ++i)
         {
         if (_d[i]._morph == _curMorph && _d[i]._bin == bin)
            {
            _cur = _d[i];
            break;
            } // if
         } // outer for
      } // setBin

   boolean templateNo(final int tempNo, final boolean set)
      {
      boolean Result = false;

      for (int i = 0; i < _d.length; ++i)
         {
         // Only when set is true does a found template move the current morph and bin to its own.
         if (_d[i]._templ == tempNo)
            {
            Result = true;
            if (set)
               {
               _cur = _d[i];
               _curMorph = _d[i]._morph;
               _curBin = _d[i]._bin;
               } // if
            break;
            } // if
         } // outer for

      return Result;
      } // templateNo
   }
