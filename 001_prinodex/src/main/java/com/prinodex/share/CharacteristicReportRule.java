/*
 * Holds a list of ReportCharacteristic values, built from a comma-separated string or from a
 * single value. It accepts a patient only when ReportCharacteristicEvaluator.evaluator.checkType
 * passes for each value. The list starts as a shared empty, unmodifiable list and is swapped for a
 * mutable one on the first addition.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Report rule that accepts patients having all of its characteristics */
public class CharacteristicReportRule extends ReportRule
{
   /**
    * Shared empty sentinel: addCharacteristic compares against it by identity to decide when to
    * allocate a real list.
    */
   private static final List<ReportCharacteristic> NO_CHARACTERISTICS = Collections
      .unmodifiableList(new ArrayList<ReportCharacteristic>(0));
   List<ReportCharacteristic> characteristics = NO_CHARACTERISTICS;

   public CharacteristicReportRule(String s)
   {
      for (String component : s.split(","))
      {
         component = component.trim();
         // Each token is trimmed first, and tokens for which fromString returns null are skipped
         // rather than rejected.
         ReportCharacteristic rc = ReportCharacteristic
            .fromString(component);
         if (rc != null)
         {
            addCharacteristic(rc);
         }
      }
   }

   public CharacteristicReportRule(ReportCharacteristic c)
   {
      addCharacteristic(c);
   }
   
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      for (ReportCharacteristic c: getCharacteristics())
      {
         sb.append(c.toString()).append(" ");
      }
      sb.append("]");
      return sb.toString();
   }

   public void addCharacteristic(ReportCharacteristic rc)
   {
      if (characteristics == NO_CHARACTERISTICS)
      {
         characteristics = new ArrayList<ReportCharacteristic>();
      }
      characteristics.add(rc);
   }

   /**
    * @return characteristics that this rule considers
    */
   public List<ReportCharacteristic> getCharacteristics()
   {
      return Collections.unmodifiableList(characteristics);
   }

   @Override
   public boolean accept(Object patient)
   {
      // With no characteristics every patient is accepted; otherwise the loop returns false at the
      // first failing check.
      for (ReportCharacteristic c: characteristics)
      {
         if (!ReportCharacteristicEvaluator.evaluator.checkType(c, patient))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Does this rule have a particular characteristic
    */
   public boolean hasCharacteristic(ReportCharacteristic characteristic)
   {
      for (ReportCharacteristic c: characteristics)
      {
         // Uses reference identity, not equals, to match the characteristic.
         if (c == characteristic)
         {
            return true;
         }
      }
      return false;
   }

}
