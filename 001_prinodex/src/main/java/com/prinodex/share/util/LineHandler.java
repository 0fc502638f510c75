/*
 * Tests a line against a regex and hands the stored line with its matcher to a subclass, so
 * accepts must precede handle.
 */
package com.prinodex.share.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LineHandler {
    Pattern pattern;
    Matcher matcher;
    String line;
    
    public LineHandler(Pattern pattern) {
        this.pattern = pattern;
    }
    
    public final boolean accepts(String line) {
        
        matcher = pattern.matcher(line);
        return accepts(matcher);
    }
    
    // Relies on the matcher prepared by the preceding call to accepts(String).
    public final void handle(String line) {
        this.line = line;
        handle(matcher);
    }
    
    protected abstract void handle(Matcher m);
    
    /**
     * Default requires a whole-line match, so a pattern matching only part of a line rejects it.
     */
    protected boolean accepts(Matcher m) {
        return m.matches();
    }
        
}
