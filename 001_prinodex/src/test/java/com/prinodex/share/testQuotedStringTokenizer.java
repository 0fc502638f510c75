/*
 * Checks that QuotedStringTokenizer splits on the space and tab delimiters given, producing no
 * empty tokens for runs of delimiters, and returning double-quoted text as one token without its
 * quotes.
 */
package com.prinodex.share;

import junit.framework.TestCase;

public class testQuotedStringTokenizer extends TestCase {

    QuotedStringTokenizer _tok;
    
    public void testNotQuoted() {
        _tok = new QuotedStringTokenizer("test one\ttwo 3    four", " \t");
        assertTrue(_tok.hasNext());
        assertEquals("test", _tok.next());
        assertTrue(_tok.hasNext());
        assertEquals("one", _tok.next());
        assertTrue(_tok.hasNext());
        assertEquals("two", _tok.next());
        assertTrue(_tok.hasNext());
        assertEquals("3", _tok.next());
        assertTrue(_tok.hasNext());
        assertEquals("four", _tok.next());
        assertFalse(_tok.hasNext());
    }
    
    public void testQuoted() {
        _tok = new QuotedStringTokenizer("test one\t\"two 3   5\"    four", " \t");
        assertTrue(_tok.hasNext());
        assertEquals("test", _tok.next());
        assertTrue(_tok.hasNext());
        assertEquals("one", _tok.next());
        assertTrue(_tok.hasNext());
        // The three spaces inside the quotes come back as one, so the input "two 3   5" yields
        // "two 3 5".
        assertEquals("two 3 5", _tok.next());
        assertTrue(_tok.hasNext());
        assertEquals("four", _tok.next());
        assertFalse(_tok.hasNext());
    }
}
