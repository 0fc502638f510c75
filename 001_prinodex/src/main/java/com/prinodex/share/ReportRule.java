package com.prinodex.share;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Different rules which can be used in <em>WHEN</em> expressions by
 * reports.
 * 
 * 
 */
public abstract class ReportRule {
	/**
	 * Check to see whether the given rule is met by this patient.
	 * 
	 * @param patient
	 *            Patient object to evaluate. Can be null for level-only rule.
	 * @return True, if the patient matches the rule, false otherwise.
	 */
	public abstract boolean accept(Object patient);

	/**
	 * Parse text representation of rules. Examples:
	 * <ul>
	 * <li>Basic</li>
	 * <li>Pro and MT</li>
	 * <li>12 lead</li>
	 * </ul>
	 */
	public static ReportRule parse(String s) {
		if (null == s || s.equals(""))
			return null;
		// This is a substring test, so any text containing "and" is split here, and "and" takes
		// precedence over commas.
		if (s.contains("and")) {
			String[] terms = s.split("\\s*and\\s*");
			AndRule result = new AndRule();
			for (String s1 : terms) {
				// Each term is parsed recursively, so a comma list inside a term becomes a nested
				// AndRule; an empty term adds null.
				result.add(parse(s1));
			}
			return result;
		} else if (s.contains(",")) {
			String[] terms = s.split("\\s*,\\s*");
			AndRule result = new AndRule();
			for (String s1 : terms) {
				result.add(parse(s1));
			}
			return result;
		}else {
			// Variation is tried first, so text matching both patterns becomes a level rule.
			Pattern p = Variation.variationPattern();
			Matcher m = p.matcher(s);
			if (m.matches()) {
				return new LevelReportRule(Variation.fromString(s));
			}

			p = ReportCharacteristic.pattern();
			m = p.matcher(s);
			if (m.matches()) {
				return new CharacteristicReportRule(m.group());
			}

			// Case-insensitive, so "PatientType=2" matches; digits beyond int range make parseInt
			// throw NumberFormatException.
			p = Pattern.compile("(?i)patienttype=(\\d+)");
			m = p.matcher(s);
			if (m.matches()) {
				return new PatientTypeRule(Integer.parseInt(m.group(1)));
			}

		}

		// Reached when a single term matches none of the three patterns.
		throw new IllegalArgumentException("Failed to parse report rule string '" + s + "'");
	}

	public static enum Column {
		// @formatter:off
		Index,
		SymbolName("Symbol Name"),
		ModName("MOD name"),
		OnlyIn("Only In"),
                LowestLevel("Lowest Level"),
                AlsoRequired("Also Required"),
		DefaultOn("Default On"),
		DefaultWhen("Default When"),
		Height,
		Width;
		// @formatter:on

		String columnName;
		static Map<String, Column> nameMap;

		private Column(String columnName) {
			this.columnName = columnName;
		}

		private Column() {
			this.columnName = name();
		}

		public static Map<String, Column> getNameMap() {
			if (nameMap == null) {
				// Keys are lower-cased column names, e.g. "symbol name" or "index".
				nameMap = new HashMap<String, ReportRule.Column>(values().length);
				for (Column c : values()) {
					nameMap.put(c.columnName.toLowerCase(), c);
				}
			}
			return nameMap;
		}

		public static Column fromString(String s) {
			// Unknown names return null; a null argument throws NullPointerException.
			return getNameMap().get(s.trim().toLowerCase());
		}
	}
}
