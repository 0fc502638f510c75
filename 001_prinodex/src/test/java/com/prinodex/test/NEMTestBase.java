package com.prinodex.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Assert;

/**
 * Base of the tests that read data: a test's input files lie in
 * source/testdata/&lt;its package path&gt;/, its output goes to
 * test-output/&lt;its package path&gt;/ (both relative to the working folder).
 */
public abstract class NEMTestBase {

	private String packagePath() {
		// For example, com.prinodex.share becomes com/prinodex/share.
		return getClass().getPackage().getName().replace('.', '/');
	}

	protected File getTestInputDiretory() {
		return new File("source/testdata/" + packagePath());
	}

	protected File getTestInputFile(String name) {
		return new File(getTestInputDiretory(), name);
	}

	protected InputStream getTestInputStream(String name) throws FileNotFoundException {
		return new FileInputStream(getTestInputFile(name));
	}

	protected File getTestOutputFile(String name) {
		File dir = new File("test-output/" + packagePath());
		// Creates the folder if needed; a folder that already exists is fine.
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * The output PDF must draw what the canon PDF draws: the same pages with
	 * the same page contents (its dates, file id and object offsets aside).
	 */
	protected void compareOutputFileToCanonFile(File canon, File output) throws IOException {
		// List equality also checks that both files have the same number of pages.
		Assert.assertEquals(pageContents(canon), pageContents(output));
	}

	private static List<String> pageContents(File pdf) throws IOException {
		List<String> pages = new ArrayList<String>();
		PDDocument doc = Loader.loadPDF(pdf);
		for (PDPage page : doc.getPages()) {
			InputStream in = page.getContents();
			// ISO-8859-1 maps each byte to one char, so the strings compare byte for byte.
			pages.add(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			in.close();
		}
		doc.close();
		return pages;
	}
}
