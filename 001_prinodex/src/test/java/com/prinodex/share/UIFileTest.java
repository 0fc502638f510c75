/*
 * Loads ini test files through UIFile and checks how many UI descriptions each holds. It also
 * checks that lookup by section name or by null returns a description, and the field count and
 * title that description parses.
 */
package com.prinodex.share;

import com.prinodex.test.NEMTestBase;

import java.io.File;
import java.io.FileNotFoundException;

import junit.framework.Assert;

import org.junit.Test;

public class UIFileTest extends NEMTestBase {

	@Test
	public void testBasic() throws FileNotFoundException {
		File testFile = getTestInputFile("file.ini");
		UIFile uifile = new UIFile(testFile);
		Assert.assertEquals(17, uifile.count());
		UIDescription uid = uifile.getUIDescription("Main");
		Assert.assertNotNull(uid);
		Assert.assertEquals(14, uid.getFields().size());
	}

	@Test
	public void testFileOnly() throws FileNotFoundException {
		File testFile = getTestInputFile("uidfile.ini");
		UIFile uifile = new UIFile(testFile);
		Assert.assertEquals(1, uifile.count());
		// In a file holding one description, a null name still finds it.
		UIDescription uid = uifile.getUIDescription(null);
		Assert.assertNotNull(uid);
		Assert.assertEquals(19, uid.getFields().size());
	}
	
	@Test
	public void testInclude() throws FileNotFoundException {
		File testFile = getTestInputFile("testInclude.ini");
		UIFile uifile = new UIFile(testFile);
		Assert.assertEquals(4, uifile.count());
		UIDescription uid = uifile.getUIDescription("Main");
		Assert.assertNotNull(uid);
		Assert.assertEquals(33, uid.getFields().size());
		Assert.assertEquals("Misc",uid.getTitle());
		
		// This path is relative to the working directory, so the test must run from a directory
		// containing source/UIResources.
		testFile = new File("source/UIResources/h4j/en/setwhat.ini");
		uifile = new UIFile(testFile);
		uid = uifile.getUIDescription(null);
		Assert.assertNotNull(uid);
		Assert.assertEquals(42, uid.getFields().size());
		Assert.assertEquals("Menu.Settings.SetWhat",uid.getTitle());
		// Null and "0" give different descriptions, 42 versus 28 fields, that share one title.
		uid = uifile.getUIDescription("0");
		Assert.assertNotNull(uid);
		Assert.assertEquals(28, uid.getFields().size());
		Assert.assertEquals("Menu.Settings.SetWhat",uid.getTitle());
	}
}
