package com.prinodex.share;

/**
 * AnalysisType with names
 * <ul>
 * <li>Normal ("Normal", "norm")</li>
 * 
 * <li>Sleep</li>
 * 
 * <li>SixMinuteWalk ("6MWA" ,"SixMinuteWalk", "6min" "6 minute")</li>
 * 
 * </ul>
 */
public enum AnalysisType {
	/**
	 * Normal ("Normal", "norm")
	 */
	Normal("Normal", "norm"),
	/**
	 * Sleep
	 */
	Sleep("Sleep"),
	/**
	 * SixMinuteWalk ("6MWA" ,"SixMinuteWalk", "6min" "6 minute")
	 */
	SixMinuteWalk("6MWA", "SixMinuteWalk", "6min", "6 minute");
	String[] names;

	AnalysisType() {
		this.names = new String[] {
			name()
		};
	}

	AnalysisType(String... names) {
		this.names = names;
	}

	public String toString() {
		return names[0];
	}

	public static AnalysisType fromString(String s) {
		for (AnalysisType t : values()) {
			for (String n : t.names) {
				if (n.equalsIgnoreCase(s)) {
					return t;
				}
			}
		}
		return null;
	}
}
