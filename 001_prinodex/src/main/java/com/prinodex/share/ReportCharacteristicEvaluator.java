package com.prinodex.share;

/**
 * Interface to be implemented by the environment to check if a ReportCharacteristic is true or
 * false in a given environment.
 *
 */
public abstract class ReportCharacteristicEvaluator {
	/**
	 * Check to see if a given patient meets the criteria or not.
	 * 
	 * @param characteristic
	 *            Characteristic to evaluate
	 * @param patient
	 *            Patient to pass into characteristic evaluation method.
	 * @return True if the characteristic holds for this patient in this
	 *         environment.
	 */
	public abstract boolean checkType(ReportCharacteristic characteristic,
			Object patient);

	/**
	 * Default evaluator. Used if no other evaluator is assigned. Only the
	 * True characteristic holds, and no field values are known.
	 */
	public static ReportCharacteristicEvaluator evaluator = new ReportCharacteristicEvaluator() {
		public boolean checkType(ReportCharacteristic c, Object p) {
			if (c == ReportCharacteristic.True) {
				return true;
			} else {
				return false;
			}
		}

		public String fieldValue(DataDict dataDict, Object obj) {
			return null;
		}
	};

	/**
	 * Query the environment for the current value for the given field of the
	 * given object.
	 * 
	 * @param dataDict
	 *            Data field to check value for
	 * @param obj
	 *            Instance to query
	 * @return Value, or null if the value is unknown, or if the dataDict is
	 *         invalid for the given object.
	 */
	public abstract String fieldValue(DataDict dataDict, Object obj);

}
