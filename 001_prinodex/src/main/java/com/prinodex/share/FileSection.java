/*
 * Iterates the lines of one section, reading them from the reader it shares with its parent
 * FileSectionIterator. Iteration stops at end of input or at the next line matching the parent's
 * section pattern. That header line is pushed back so the following section starts on it. Because
 * the reader is shared, sections must be consumed in order, and advanceToEnd() skips any unread
 * lines.
 */
package com.prinodex.share;

import java.util.Iterator;

public class FileSection implements Iterator<String> {
    String sectionName;
    private FileSectionIterator parent;
    String nextLine = null;
    boolean finished = false;

    FileSection(FileSectionIterator parent, String name) {
        this.parent = parent;
        sectionName = name;
    }

    @Override
    public boolean hasNext() {
        if (finished) return false;
        // nextLine holds one line of lookahead, fetched by advance().
        if (nextLine!=null) return true;
        return advance();
    }

    private boolean advance() {
        nextLine = parent.reader.getLine();
        if (null==nextLine) {
            finished = true;
            return false;
        }
        if (FileSectionIterator.section.matcher(nextLine).matches()) {
            // Pushing the header back keeps it available for the next section.
            parent.reader.unget(nextLine);
            finished = true;
            nextLine = null;
            return false;
        }
        return true;
    }

    @Override
    public String next() {
        String r = nextLine;
        advance();
        return r;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }

    public String getSectionName() { return sectionName; }

    /*
     * Advance reading the input to the end of the section, discarding anything that isn't read
     */
    public void advanceToEnd() {
        while (hasNext()) {
            next();
        }
    }
}
