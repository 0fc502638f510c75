/*
 * Combines report rules with logical AND: accept stops and returns false at the first rule that
 * rejects, and returns true for an empty list.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.List;

public class AndRule extends ReportRule {

	List<ReportRule> rules = new ArrayList<ReportRule>();

	@Override
	public boolean accept(Object patient) {
		for (ReportRule r : rules) {
			if (!r.accept(patient)) {
				return false;
			}
		}
		return true;
	}

	public void add(ReportRule parse) {
		rules.add(parse);
	}
}
