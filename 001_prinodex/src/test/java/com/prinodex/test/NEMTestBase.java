package com.prinodex.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;

/**
 * Base of the tests that read data: a test's input files lie in
 * source/testdata/&lt;its package path&gt;/, its output goes to
 * test-output/&lt;its package path&gt;/ (both relative to the working folder).
 */
public abstract class NEMTestBase {

	private String packagePath() {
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
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * The output must hold the canon's lines, apart from those that change on
	 * every run (a PDF's dates and file id).
	 */
	protected void compareOutputFileToCanonFile(File canon, File output) throws IOException {
		Assert.assertEquals(stableLines(canon), stableLines(output));
	}

	private static List<String> stableLines(File f) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new FileReader(f));
		for (String s; (s = r.readLine()) != null;) {
			if (!s.matches(".*/(CreationDate|ModDate|ID)\\b.*"))
				lines.add(s);
		}
		r.close();
		return lines;
	}
}
