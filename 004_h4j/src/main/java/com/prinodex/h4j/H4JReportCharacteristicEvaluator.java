/*
 * Answers report-characteristic questions for a Patient: checkType maps each ReportCharacteristic
 * to a live data check or feature flag, and fieldValue reads a data-dictionary field from the
 * patient's key.
 */
package com.prinodex.h4j;

import com.prinodex.share.AnalysisType;
import com.prinodex.share.DataDict;
import com.prinodex.share.Feature;
import com.prinodex.share.ReportCharacteristic;
import com.prinodex.share.ReportCharacteristicEvaluator;

/**
 * H4J implementation of ReportCharacteristicEvaluator.
 */
public class H4JReportCharacteristicEvaluator extends
    ReportCharacteristicEvaluator {

  public boolean checkType(ReportCharacteristic c, Object o) {
    // The object is cast to Patient before the switch, so any other type throws even for cases
    // that never use it; unlisted characteristics return false.
    Patient p = (Patient) o;
    switch (c) {
    case Oxy:
      return Oxi.instance.hasData();
    case TwelveLead:
      return Lead.isGood();
    case Anno:
      return Ann.data();
    case RR:
      return Feature.RR_LEGACY.isActive(); 
    case Spectrum:
      return Feature.SPEC_LEGACY.isActive();
    case SixMinuteWalk:
      return p.getPatientAnalysisType() == AnalysisType.SixMinuteWalk;
    case True:
      return true;
    default:
      return false;
    }
  }

  public String fieldValue(DataDict d, Object o) {
    Patient p = (Patient) o;
    return p.key().getFieldValue(d);
  }
}
