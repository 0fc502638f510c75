/*
 * Reads the work folder's ReportList.xls through Reports. It checks that front pages and MOD
 * reports are kept apart, that the level decides which front pages are accepted, and that an
 * unknown level makes the file fail.
 */
package com.prinodex.share;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The report rules of the work folder's ReportList.xls. */
public class ReportsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static Reports workReports() throws Exception {
		return new Reports(new File(System.getProperty("work"), "ReportList.xls"));
	}

	@Test
	public void frontPagesAndModReports() throws Exception {
		Reports reports = workReports();
		// Concise has a Height, so it is only a front page: getReport misses it, though name
		// lookups ignore case, and its height comes to 540 pixels.
		Report concise = reports.getFrontPage("Concise");
		Assert.assertNotNull(concise);
		Assert.assertEquals(540, concise.getHeightInPixels());
		Assert.assertNull(reports.getReport("concise"));
		Assert.assertNotNull(reports.getReport("trends"));
		// Round trip: the default MOD lines must rebuild a Reports that contains every MOD report
		// of the sheet.
		Reports fromModLines = new Reports(reports.getDefaultModLines());
		for (Report r : reports)
			Assert.assertTrue(r.getName(), fromModLines.contains(r));
	}

	@Test
	public void levelDecidesTheFrontPages() throws Exception {
		Reports reports = workReports();
		// The variation is global: ENHANCED accepts concise but not narrative, and PRO accepts
		// narrative.
		Variation.setVariation(Variation.ENHANCED);
		Assert.assertTrue(reports.getFrontPage("concise").accept("concise", null));
		Assert.assertFalse(reports.getFrontPage("narrative").accept("narrative", null));
		Variation.setVariation(Variation.PRO);
		Assert.assertTrue(reports.getFrontPage("narrative").accept("narrative", null));
	}

	@Test(expected = RuleFileError.class)
	public void unknownLevelIsARuleFileError() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		// A header and one row whose Lowest Level, "Gold", level() rejects; the constructor turns
		// the IllegalArgumentException into a RuleFileError naming row 2.
		String[][] rows = { { "MOD name", "Lowest Level" }, { "trends", "Gold" } };
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				row.createCell(c).setCellValue(rows[r][c]);
		}
		File file = tmp.newFile("ReportList.xls");
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		new Reports(file);
	}
}
