/*
 * Checks that makeHTMLFile replaces a file's extension with html, for a bare file name and for a
 * nested relative path.
 */
package com.prinodex.h4j;

import java.io.File;

import junit.framework.Assert;

import org.junit.Test;

public class RichVerbalSummaryDialogTest {
	@Test
	public void testMakeHTMLFile() {
		Assert.assertEquals(new File("testing.html"),RichVerbalSummaryDialog.makeHTMLFile(new File("testing.001")));
		// The directory part before the file name must come through unchanged, so only the
		// extension differs.
		Assert.assertEquals(new File("some/path/to/testing.html"),RichVerbalSummaryDialog.makeHTMLFile(new File("some/path/to/testing.001")));
	}
}
