/*
 * Checks UnicodeUtils escaping against input/expected pairs, null passthrough, and the switch that
 * controls escaping of ampersands.
 */
package com.prinodex.share;

import junit.framework.TestCase;

import org.junit.Assert;

public class testUnicodeUtils extends TestCase {
    
    private String [] cases = new String[]{
	    "abc", "abc",
	    "ab\u00ffc", "ab&#255.c",
	    "ab\u00f0c", "ab&#240.c",
	    "ab\u00aec", "ab\u00aec",
	    "ab\u00afc", "ab\u00afc",
	    "&", "&amp.",
	    "\u00aeabc\u00af", "\u00aeabc\u00af"
    };
    
    public void testEncoding() {
	// Steps by two, with the even index as input and the odd index as expected.
	for (int i=0; i<cases.length; i+=2) {
	    assertEquals(cases[i+1], UnicodeUtils.instance.escape(cases[i]));
	}
    }
    
    public void testNulls() {
    	Assert.assertNull(UnicodeUtils.instance.escape(null));
    	Assert.assertNull(UnicodeUtils.instance.unescape(null));
    }

    public void testAmpersandAvoidence() {
    	UnicodeUtils uu = new UnicodeUtils();
    	// With ampersand escaping off, a bare "&" is left as is, but numeric escapes are still
    	// produced.
    	uu.setAmpersandEscape(false);
    	Assert.assertEquals("ab&#255.c",uu.escape("ab\u00ffc"));
    	Assert.assertEquals("&",uu.escape("&"));

    	uu.setAmpersandEscape(true);
    	Assert.assertEquals("ab&#255.c",uu.escape("ab\u00ffc"));
    	Assert.assertEquals("&amp.",uu.escape("&"));
    }
}
