/*
 * Builds a PatientSummary from each digit-named patient directory, found once per class, and
 * checks the full name of the first one.
 */
package com.prinodex.share;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests loading of patient summaries from the test patient directories.
 */
public class PatientSummaryTest {
	static File dirs[];
	
	@BeforeClass
	public static void setupDirs(){
		// The path is relative, so it resolves against the working directory the tests run from.
		File testDir = new File("source/testdata/patient");
		
		dirs = testDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				// Only names made entirely of digits pass, so "12" is kept but "12a" is not.
				if (name.matches("\\d+")){
					return true;
				}
				return false;
			}
		});
	}
	
	@Test
	public void testLoad() {
		List<PatientSummary>sums = new ArrayList<PatientSummary>();
		for (File f : dirs) {
			sums.add(new PatientSummary(f));
		}
		
		// Index 0 is whichever directory listFiles returned first.
		Assert.assertEquals("Patient, One", sums.get(0).getField(PatientFieldConstants.F_PatFullName));
		
	}

}
