/*
 * Parses the testfile.css resource and checks that a td rule exists and that its border value is
 * kept as the raw string "3em", not converted to a length.
 */
package com.prinodex.jview;

import com.prinodex.test.NEMTestBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class StyleSheetTest 
	extends NEMTestBase {
    static Logger logger = Logger.getLogger( StyleSheetTest.class.getName() );

    @Test
	public void testParsing() throws IOException {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'testParsing'" );
	    }
		InputStream is = getTestInputStream("testfile.css");
		StyleSheet ss = new StyleSheet();
		ss.parse(is);
		Assert.assertNotNull(ss.getBinding("td"));
		Assert.assertEquals("3em", ss.getBinding("td").getAttribute("border"));


	}
}
