/*
 * Parses INI-like text into named UIDescription entries, keyed by lower-cased section name so that
 * lookups ignore case. Each constructor wraps its source in a BufferedReader for readFromReader,
 * which builds one UIDescription per section from FileSectionIterator. Each UIDescription gets an
 * IncludeFiller that resolves names back through this same map. Entries keep file order, and a
 * repeated section name replaces the earlier entry in that entry's original position.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIFile {

    /**
     * Captures the text between the square brackets of a header line, e.g. "  [Main] " gives
     * "Main".
     */
    final static Pattern section = Pattern.compile("^\\s*\\[(.*)\\]\\s*$");
    /**
     * Matches blank lines, ';' comment lines and '#' comment lines, except those where the
     * character after '#' is 'i', which are kept as content.
     */
    final static Pattern empty = Pattern.compile("^\\s*((#[^i]|;).*)?$");

    Map<String, UIDescription> uids = new LinkedHashMap<String, UIDescription>();

    public UIFile(File testFile) throws FileNotFoundException {
        this(new FileInputStream(testFile));
    }

    public UIFile(String resource) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            getClass().getResourceAsStream(resource)));
            readFromReader(reader);
        } catch (NullPointerException e) {
            // A missing resource gives a null stream, and the InputStreamReader constructor then
            // throws NullPointerException, which is reported as ResourceMissingException naming
            // the resource.
            throw new ResourceMissingException(resource);
        }
    }

    
    public UIFile(FileInputStream fileInputStream) {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(fileInputStream));
        readFromReader(reader);
    }

    public int count() {
        return uids.size();
    }

    public UIDescription getUIDescription(String key){
        return uids.get(key==null ? null : key.toLowerCase());
    }
    
    private void readFromReader(BufferedReader reader) {
        FileSectionIterator it = new FileSectionIterator(reader);
        while(it.hasNext()){
            FileSection section  = it.next();
            UIDescription uid = new UIDescription(section,new IncludeFiller(this));
            String sectionName = section.getSectionName();
            uid.setName(sectionName);
            // A header with no name is stored under the null key, which getUIDescription reaches
            // when it is passed null.
            uids.put(sectionName==null ? null : sectionName.toLowerCase(), uid);
        }
    }

    /**
     * Splits the lines into content lines, read with next(), and section names, read with
     * nextSection(). It reads one line ahead, so while a header is pending hasNext is false and
     * the caller must call nextSection() to get past it.
     */
    class SectionBreakingIterator implements Iterator<String> {

        private BufferedReader reader;
        private String next;
        private String nextSection;
        private boolean allDone = false;

        public SectionBreakingIterator(BufferedReader reader) {
            this.reader = reader;
            fillNext();
        }
        
        /**
         * Loads the next significant line into either next or nextSection and leaves the other
         * null. End of input or an IOException sets allDone, which makes every has-method return
         * false.
         */
        private void fillNext(){
            try {
                while(true){
                    next = reader.readLine();
                    if(null == next) {
                        allDone = true;
                        nextSection = null;
                        next = null;
                        return;
                    }
                    if(!empty.matcher(next).matches()) break;
                    next = null;
                    nextSection = null;
                }
                Matcher m = section.matcher(next);
                if(m.matches()){
                    nextSection = m.group(1);
                    next = null;
                } else {
                    nextSection = null;
                }
            } catch (IOException e) {
                next = null;
                nextSection = null;
                allDone = true;
            }
        }

        @Override
        public boolean hasNext() {
            return (null != next) && !allDone;
        }
        
        public boolean hasNextSection(){
            return(null !=nextSection) && !allDone;
        }
        
        public boolean hasMore(){
            return !allDone;
        }

        public String nextSection(){
            String n = nextSection;
            fillNext();
            return n;
        }
        
        @Override
        public String next() {
            String r = next;
            fillNext();
            return r;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Can't remove");
        }
        
    }

    class IncludeFiller implements UIDIncludeFiller {

        /**
         * The argument is not kept; lookups go through the enclosing UIFile instance.
         */
        public IncludeFiller(UIFile file) {
        }

        @Override
        public UIDescription getInclude(String name) {
            return getUIDescription(name);
        }

    }

}
