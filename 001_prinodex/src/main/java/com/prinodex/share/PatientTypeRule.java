/*
 * Accepts a patient only when its DataDict.PatientType value equals the stored type as decimal
 * text: 3 matches "3", not "03".
 */
package com.prinodex.share;

public class PatientTypeRule extends ReportRule {
	int type;

	public PatientTypeRule(final int parseInt) {
		type=parseInt;
	}

	@Override
	public boolean accept(final Object patient) {
		return (""+type).equals(ReportCharacteristicEvaluator.evaluator.fieldValue(DataDict.PatientType, patient));
	}
}
