/*
 * Checks DataDict matching using TapeTimeBeg, which sits in section Zero under its own constant
 * name.
 */
package com.prinodex.share;

import junit.framework.Assert;

import org.junit.Test;

public class DataDictTest {
	@Test
	public void testMatches() {
		Assert.assertTrue(DataDict.TapeTimeBeg.matches(SectionDict.Zero, "TapeTimeBeg"));
		Assert.assertFalse(DataDict.TapeTimeBeg.matches(SectionDict.Time_Domain_Intervals, "TapeTimeBeg"));
		Assert.assertFalse(DataDict.TapeTimeBeg.matches(SectionDict.Zero, "fooTimeBeg"));

	}
	@Test
	public void testAssertSection() {
		// should succeed
		DataDict.TapeTimeBeg.assertSection("");
		try {
			// An empty name passes above, so a different name must throw IllegalArgumentException.
			DataDict.TapeTimeBeg.assertSection("foo");
			Assert.fail("should have thrown exception");
		} catch (IllegalArgumentException e) {
			
		}
	}
}
