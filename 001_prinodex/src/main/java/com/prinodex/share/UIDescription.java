/*
 * Builds a title and a list of FieldInfo entries from text given as a string array, a stream, a
 * classpath resource or a line iterator. A line is a comment or blank, an #include resolved
 * through a UIDIncludeFiller, a "title = ..." line, or a "field = ..." line whose value
 * FieldInfo.parseTo turns into entries. Each parsing constructor throws if no field results, so
 * text with only a title fails.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Description of a UI.  This includes a list of UI elements.
 * In addition, the title is separated from the list's elements.
 *
 * A UI Descritption may include other descriptions.
 */
public class UIDescription {
	private static final Pattern equalsPattern = Pattern.compile("\\s*=\\s*");
	/**
	 * A '#' starts a comment only when a character other than 'i' follows it, so "#include" lines
	 * get through to the include check; ';' lines and whitespace-only lines are skipped too.
	 */
	private static final Pattern commentOrBlankLine = Pattern.compile("^((;|#[^i]).*)|\\s*$");
	/**
	 * Group 1 holds the quoted name, e.g. "common.uid" from #include "common.uid".
	 */
	private static final Pattern includeLine = Pattern.compile("^\\s*#include\\s+\"(.+)\"\\s*$");

	// The name is kept separate from the title.
	String title, name;
	List<FieldInfo> fields;

    /** Good for testing or building dynamically.
     */
    public UIDescription() {
        fields = new ArrayList<FieldInfo>();
    }

    public UIDescription(String[] argv) {
		// LineIterator drops comment lines and lines without '='; the one-argument parse also
		// turns any include into an exception.
		fields = parse(new LineIterator(argv));
		assertValid();
	}


    /** UIDescription from a stream.  Title comes from a "title" line.
      */
	public UIDescription(InputStream s) {
        BufferedReader r = new BufferedReader(new InputStreamReader(s));
        // The reader iterator ends quietly on an IOException, and includes are refused as with the
        // array form.
        fields = parse(new ReaderLineIterator(r));
        assertValid();
    }


	/** UIDescription from a resource.  Title comes from a "title" line.
      */
	public UIDescription(String s) {
		if (null == s) throw new IllegalArgumentException("string cannot be null");
		InputStream i = getClass().getResourceAsStream(s);
		// A missing resource is reported as a NullPointerException carrying its name.
		if (null == i) throw new NullPointerException("Resource '" + s + "' not found");
		BufferedReader r = new BufferedReader(new InputStreamReader(i));
        fields = parse(new ReaderLineIterator(r));
        assertValid();
    }

    /** UIDescription from embedded ui description
     */
    public UIDescription(Iterator<String> s) {
        // With a null filler, any #include line fails with a NullPointerException when getInclude
        // is called.
        this(s, null);
    }
    public UIDescription(Iterator<String> s, UIDIncludeFiller filler) {
        fields = parse(s, filler);
        assertValid();
    }

    public void addControl(String string) {
        // The text is parsed straight into the current fields with no validity check, which is how
        // standardOKCancel builds a description without a parse.
        parseField(string, fields);
    }

    public List<FieldInfo> parse(String[] lines) {
        // Replaces the fields, but a title set earlier stays unless the new lines set one.
        return fields = parse(new LineIterator(lines));
    }
    /**
     * parse the lines as title or 'field' descriptions; includes are not allowed
     */
    private List<FieldInfo> parse(Iterator<String> iterator) {
        return parse(iterator, new UIDIncludeFiller() {
            public UIDescription getInclude(String name) { throw new NullPointerException("can't include " + name); }
        });
    }

    private List<FieldInfo> parse(Iterator<String> iterator, UIDIncludeFiller filler) {
        List<FieldInfo> list = new ArrayList<FieldInfo>();
		while (iterator.hasNext()) {
            // Lines are trimmed before matching, so leading spaces do not affect comment, include
            // or keyword detection.
            String line = iterator.next().trim();
            if (commentOrBlankLine.matcher(line).matches()) {
                continue;
            }
            Matcher includeMatcher = includeLine.matcher(line);
            if (includeMatcher.matches()) {
                String otherUIDName = includeMatcher.group(1);
                UIDescription includedUID = filler.getInclude(otherUIDName);
                list.addAll(includedUID.getFields());
                // An included title is used only while none is set; a later title line still
                // overrides it.
                if (title == null || title.equals("")) {
                    title = includedUID.getTitle();
                }
                continue;
            }
            // The split happens at the first '=' and takes up surrounding spaces, so "Field = 2 0
            // 40 1 Label msg" gives "Field" and "2 0 40 1 Label msg", and later '=' signs stay in
            // the value.
            String[] assign = equalsPattern.split(line,2);
            // The keywords are compared case-insensitively; any other kind of line throws.
            if ("title".equals(assign[0].toLowerCase())) {
                title = assign[1];
            } else if ("field".equals(assign[0].toLowerCase())) {
				parseField(assign[1],list);
			} else {
				throw new RuntimeException("Internal programming error: can't recognize line " + line );
			}
		}
		return list;
	}

    private void parseField(String string, List<FieldInfo> list) {
        FieldInfo.parseTo(string, list);
    }

    private void assertValid() {
        // Both null and empty field lists count as a failed read.
        if (fields == null || fields.size() == 0) {
			throw new RuntimeException("Failed to read UI description");
		}
	}
    /**
     * Reads one line ahead so hasNext is a null check; a read error is treated as end of input.
     */
    static class ReaderLineIterator implements Iterator<String> {
        private BufferedReader reader;
        private String next = null;

        public ReaderLineIterator(BufferedReader reader) {
            this.reader = reader;
            fillNext();
        }

        private void fillNext() {
            try {
                next = reader.readLine();
            } catch (IOException e) {
                next = null;
            }
        }

        public boolean hasNext() { return next != null; }
        public String next() {
            String ret = next;
            fillNext();
            return ret;
        }
        public void remove() {
            throw new UnsupportedOperationException("Can't remove");
        }
    }


	/**
	 * Walks a string array one line ahead, skipping comment and blank lines and any line without
	 * '='. Because of that, #include lines in an array never reach the parser.
	 */
	static class LineIterator implements Iterator<String> {
		String[] lines;
		int index =0;
		int length;
		public LineIterator(String[] lines) {
			this.lines = lines;
			length = lines.length;
			nextLine = nextLine();
		}

		private String nextLine() {
			String line;
			do {
				// Returning null at the end of the array makes hasNext false.
				if (index == length) return null;
				line = lines[index++];
			} while (commentOrBlankLine.matcher(line).matches() || !line.contains("=") );
			return line;
        }

        public boolean hasNext() { return nextLine != null; }
        public String next() { String s = nextLine; nextLine = nextLine(); return s; }
        String nextLine;

        public void remove() {
            throw new UnsupportedOperationException("Can't remove");
        }
    }

	public String getTitle() { return title; }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public boolean hasTitle() {
        return !S.isBlank(title);
    }

    /**
     * Builds a titleless description by adding three control lines directly: a left-aligned label,
     * a horizontal border, and a button using ButtonPanelUtility.TextCan's text.
     */
    public static UIDescription standardOKCancel() {
        UIDescription uid = new UIDescription();
        uid.addControl("2    0 40 1   Label  msg - left");
        uid.addControl("0 +1.5  e 2.5 Border - -"); // horizontal line
        uid.addControl("16 --.2 12 1   Button Can "+ButtonPanelUtility.TextCan.getText());
        return uid;
    }

    /** getName returns the name given by setName */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
