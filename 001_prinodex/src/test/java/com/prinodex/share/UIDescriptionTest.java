/*
 * Checks UIDescription against the bundled resource UIDescriptionTest.testfile.txt, built either
 * from an array of lines or directly from the stream, and checks that its LineIterator returns the
 * lines as raw text.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import junit.framework.TestCase;

import org.junit.Test;

public class UIDescriptionTest extends TestCase {

	@Test
	public void testIterator() throws IOException {
		UIDescription.LineIterator li = new UIDescription.LineIterator(readLinesFrom((getClass().getResourceAsStream("UIDescriptionTest.testfile.txt"))));
		// The iterator keeps trailing spaces, while getTitle below yields only "Title.Rep".
		assertEquals("Title = Title.Rep  ",li.next());
		assertEquals("Field =   2  2     10    1 xCombo  $            $h.Settings.MaskStrip     14,$Set.Verbal.MaskStrip",li.next());
		// This is the Java assert statement, so it is checked only when assertions are enabled
		// with -ea.
		assert(li.hasNext());
	}

	@Test
	public void testUIDescription() throws IOException {
		String[] lines = readLinesFrom((getClass().getResourceAsStream("UIDescriptionTest.testfile.txt")));
		UIDescription uid = new UIDescription(lines);
		assertEquals("Title.Rep", uid.getTitle());
		assertEquals(32, uid.getFields().size());
	}

	@Test
	public void testUIDescriptionStream() throws IOException {
		UIDescription uid = new UIDescription((getClass().getResourceAsStream("UIDescriptionTest.testfile.txt")));
		assertEquals("Title.Rep", uid.getTitle());
	}

	/**
	 * Reads every line of the stream with the platform default charset.
	 */
	private static String[] readLinesFrom(InputStream resourceAsStream) throws IOException {
		BufferedReader isr = new BufferedReader(new InputStreamReader(resourceAsStream));
		ArrayList<String> lines = new ArrayList<String>();
		String s;
		while((s=isr.readLine())!=null){
			lines.add(s);
		}
		return lines.toArray(new String[lines.size()]);
	}

}
