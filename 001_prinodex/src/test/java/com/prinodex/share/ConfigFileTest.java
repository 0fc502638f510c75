/*
 * Tests ConfigFile against the test input files: constructing one from s001.ini, and loading a
 * whole directory.
 */
package com.prinodex.share;

import com.prinodex.test.NEMTestBase;

import java.io.File;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ConfigFileTest extends NEMTestBase {

	@Test
	public void testBasic() {
		File testFile = getTestInputFile("s001.ini");
		ConfigFile cf = new ConfigFile(testFile);
		Assert.assertNotNull(cf);
		
	}
	
	@Test
	public void testLoadDir() {
		File testDir = getTestInputDiretory();
		List<ConfigFile> files = ConfigFile.load(testDir);
		// load keeps only the defaults or sNNN.ini names, so exactly one match is expected.
		Assert.assertEquals((Integer)1, (Integer)files.size());

	}
}
