/*
 * Reads lines until end of input and gives each to the first registered handler whose accepts test
 * passes, in registration order; lines no handler accepts are dropped.
 */
package com.prinodex.share.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LineParser {
    BufferedReader reader;
    List<LineHandler> handlers = new ArrayList<LineHandler>();
    
    public LineParser(BufferedReader reader) {
        this.reader = reader;
    }
    
    public void parse() throws IOException {
        String line;
        
        while (null != (line = reader.readLine())) {
            for (LineHandler lh : handlers) {
                if (lh.accepts(line)) {
                    lh.handle(line);
                    // Stop at the first match so later handlers never see a claimed line.
                    break;
                }
            }
        }
    }
    
    public void add(LineHandler lh) {
        handlers.add(lh);
    }
    
    public void remove(LineHandler lh) {
        handlers.remove(lh);
    }
}
