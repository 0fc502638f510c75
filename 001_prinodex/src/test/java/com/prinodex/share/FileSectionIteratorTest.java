/*
 * Runs FileSectionIterator over the testBasic.ini input, expecting an unnamed leading section
 * followed by a section named "0", then exhaustion. Each test opens its own reader, so no iterator
 * state is shared between tests. The three tests count lines, skip sections unread, and compare
 * first and last lines.
 */
package com.prinodex.share;

import com.prinodex.test.NEMTestBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import junit.framework.Assert;

import org.junit.Test;

public class FileSectionIteratorTest extends NEMTestBase {
	@Test
	public void testContents() throws FileNotFoundException {
		File f = getTestInputFile("testBasic.ini");
		BufferedReader br=new BufferedReader(new FileReader(f));
		FileSectionIterator it = new FileSectionIterator(br);
		Assert.assertNotNull(it);
		Assert.assertTrue(it.hasNext());
		int i=0;
		FileSection fs = it.next();
		// The name is null because content lines come before any "[name]" header; the iterator
		// pushes the first such line back into this section.
		Assert.assertNull(fs.getSectionName());
		while (fs.hasNext()) {
			i++;
			fs.next();
		}
		// 43 is the number of lines FileSection is expected to return before the "[0]" header.
		Assert.assertEquals(43,i);
		
		i=0;
		fs = it.next();
		Assert.assertEquals("0",fs.getSectionName());
		while (fs.hasNext()) {
			i++;
			fs.next();
		}
		Assert.assertEquals(29,i);
		
		// After the last section, hasNext is false and next returns null rather than throwing.
		Assert.assertFalse(it.hasNext());
		Assert.assertNull(it.next());
	}

	
	@Test
	public void testSkippingContents() throws FileNotFoundException {
		File f = getTestInputFile("testBasic.ini");
		BufferedReader br=new BufferedReader(new FileReader(f));
		FileSectionIterator it = new FileSectionIterator(br);
		Assert.assertNotNull(it);
		Assert.assertTrue(it.hasNext());
		FileSection fs = it.next();
		Assert.assertNull(fs.getSectionName());
		// Calling it.next() without reading fs works because next() first advances the previous
		// section to its end.
		fs = it.next();
		Assert.assertEquals("0",fs.getSectionName());
		Assert.assertFalse(it.hasNext());
		Assert.assertNull(it.next());
	}
	
	@Test
	public void testCorrectness() throws FileNotFoundException {
		String last=null;
		File f = getTestInputFile("testBasic.ini");
		BufferedReader br=new BufferedReader(new FileReader(f));
		FileSectionIterator it = new FileSectionIterator(br);
		Assert.assertNotNull(it);
		Assert.assertTrue(it.hasNext());
		FileSection fs = it.next();
		Assert.assertNull(fs.getSectionName());
		Assert.assertTrue(fs.hasNext());
		Assert.assertEquals("Title = Menu.Settings.SetWhat",fs.next());
		while (fs.hasNext()) last = fs.next();
		Assert.assertEquals("Field = +.5 +0    10  1    Button  Can      $Text.Cancel",last);
		fs = it.next();
		Assert.assertEquals("0",fs.getSectionName());
		Assert.assertTrue(fs.hasNext());
		// Both sections are expected to share the same first and last lines.
		Assert.assertEquals("Title = Menu.Settings.SetWhat",fs.next());
		while (fs.hasNext()) last = fs.next();
		Assert.assertEquals("Field = +.5 +0    10  1    Button  Can      $Text.Cancel",last);
		Assert.assertFalse(it.hasNext());
		Assert.assertNull(it.next());
	}
	
}
