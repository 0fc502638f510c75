package com.prinodex.share;

import java.util.regex.Pattern;

/**
 * Characteristics which can be present in a patient, which may be used in
 * determining a report definition.
 *
 * Used in <code>WHEN <em>characteristic-value</em></code> expressions.
 *
 */
public enum ReportCharacteristic {
	Oxy("oxi", "oxy patient"),
	TwelveLead("12 lead", "12l"),
        Anno("annotated"),
        RR,
	Spectrum("spec"),
	SixMinuteWalk("6mwa", "SixMinuteWalk", "6min", "6 minute"),
	/**
	 * always true; used for debugging and as a sort of "placeholder" in the
	 * event a <code>when=</code> isn't actually spec'ed.
	 */
	True;

	String[] names = new String[0];

	private ReportCharacteristic(String... names) {
		this.names = names;
	}

	public static Pattern pattern() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		sb.append("(?i)(");
		for (ReportCharacteristic v : values()) {
			if (!first) {
				sb.append("|");
			}
			first = false;
			sb.append(v.name());

			for (String s : v.names) {
				sb.append("|");
				sb.append(s);
			}
		}
		sb.append(")");
		return Pattern.compile(sb.toString());
	}

	public static ReportCharacteristic fromString(String s) {
		for (ReportCharacteristic v : values()) {
			if (ews(v.name()).equalsIgnoreCase(ews(s)))
				return v;
			for (String n : v.names) {
				if (ews(n).equalsIgnoreCase(ews(s)))
					return v;
			}
		}
		return null;
	}

	private static String ews(String s) {
		return s.replace(" ", "");
	}
}
