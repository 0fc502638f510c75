/*
 * Checks that ReportCharacteristic.fromString resolves enum names and aliases ignoring case and
 * spaces.
 */
package com.prinodex.share;

import org.junit.Assert;
import org.junit.Test;

public class ReportCharacteristicTest {

	@Test
	public void testFromString() {
		Assert.assertEquals(ReportCharacteristic.Oxy, ReportCharacteristic.fromString("oxi"));
		Assert.assertEquals(ReportCharacteristic.Oxy, ReportCharacteristic.fromString("oxy"));

		Assert.assertEquals(ReportCharacteristic.TwelveLead, ReportCharacteristic.fromString("12l"));
		Assert.assertEquals(ReportCharacteristic.TwelveLead, ReportCharacteristic.fromString("12lead"));
		// "twelve lead" loses its space and then equals the enum name TwelveLead, ignoring case.
		Assert.assertEquals(ReportCharacteristic.TwelveLead, ReportCharacteristic.fromString("twelve lead"));
	}

}
