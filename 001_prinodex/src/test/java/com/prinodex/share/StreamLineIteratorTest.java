/*
 * Tests StreamLineIterator on one sample file, read once with no filters and once with patterns
 * that skip comment and blank lines.
 */
package com.prinodex.share;

import com.prinodex.test.NEMTestBase;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class StreamLineIteratorTest extends NEMTestBase {
	@Test
	/** Use a stream with comment lines and blank lines, ignoring none of them
	  */
	public void testIgnoreNothing() throws IOException {
		StreamLineIterator i = new StreamLineIterator(getTestInputStream("StreamLineIteratorTest.testBasic.txt"));
		Assert.assertTrue(i.hasNext());
  	Assert.assertEquals("# testing", i.next());
		Assert.assertTrue(i.hasNext());
  	// The blank line comes back as an empty string rather than being skipped.
  	Assert.assertEquals("", i.next());
  	Assert.assertTrue(i.hasNext());
		Assert.assertEquals("This is a non-blank line", i.next());
		Assert.assertTrue(i.hasNext());
		Assert.assertEquals("This is another non-blank line", i.next());
		Assert.assertFalse(i.hasNext());
	}


	@Test
	/** Use a stream with comment lines and blank lines 
	  */
	public void testBasic() throws IOException {
		// The first pattern matches a line holding only a # comment, with optional leading space.
		// The second matches an empty or whitespace-only line, so both lines the unfiltered test
		// saw first are dropped.
		StreamLineIterator i = new StreamLineIterator(getTestInputStream("StreamLineIteratorTest.testBasic.txt"),
				"\\s*#.*$",
				"^\\s*$");
		Assert.assertTrue(i.hasNext());
		Assert.assertEquals("This is a non-blank line", i.next());
		Assert.assertTrue(i.hasNext());
		Assert.assertEquals("This is another non-blank line", i.next());
		Assert.assertFalse(i.hasNext());
	}
}
