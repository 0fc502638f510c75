/*
 * Checks that AnalysisType.fromString resolves each listed alias to its constant regardless of
 * letter case.
 */
package com.prinodex.share;

import junit.framework.Assert;

import org.junit.Test;

public class AnalysisTypeTest {
	@Test
	public void testFromString() {
		// Lowercase input still matches the stored "6MWA" alias because fromString compares with
		// equalsIgnoreCase.
		Assert.assertEquals(AnalysisType.SixMinuteWalk, AnalysisType.fromString("6mwa"));
		Assert.assertEquals(AnalysisType.SixMinuteWalk, AnalysisType.fromString("6MWA"));
		Assert.assertEquals(AnalysisType.SixMinuteWalk, AnalysisType.fromString("SixMinuteWalk"));
		Assert.assertEquals(AnalysisType.SixMinuteWalk, AnalysisType.fromString("6min"));
		Assert.assertEquals(AnalysisType.Normal, AnalysisType.fromString("normal"));
		Assert.assertEquals(AnalysisType.Normal, AnalysisType.fromString("norm"));
	}
}
