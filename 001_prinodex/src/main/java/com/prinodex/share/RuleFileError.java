package com.prinodex.share;

/**
 * A row of the report list (ReportList.xls) that cannot be read as a report rule.
 */
public class RuleFileError extends Exception {
	/**
	 * Checked; ReportsTest expects new Reports to throw it for an unknown level.
	 */
	public RuleFileError(String message) {
		super(message);
	}
}
