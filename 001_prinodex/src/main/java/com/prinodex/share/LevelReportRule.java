package com.prinodex.share;

/**
 * Class LevelReportRule applies a criterion of level to the records.
 */

public class LevelReportRule extends ReportRule {
	
	// -- PRIVATE DATA --
	
	Variation level;
	
	// -- LIFE --

	public LevelReportRule() {}
	
	public LevelReportRule(Variation level) {
		this.level = level;
	}
	
	// -- PUBLIC --
	
	@Override
	public String toString() {
		return "level at least " + level ;
	}

	public Variation getLevel() {
		return level;
	}

	@Override
	public boolean accept(Object patient) {
		return level.isAtLeast();
	}

	public void setLevel(Variation level) {
		this.level = level;
	}

}
