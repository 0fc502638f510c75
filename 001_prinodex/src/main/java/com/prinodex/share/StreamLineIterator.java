/*
 * Reads a stream line by line, skipping each line that wholly matches one of the regular
 * expressions given to the constructor. The next kept line is read one step ahead, so hasNext only
 * checks it for null, and next returns it before fetching the following one. The object is its own
 * Iterable, so a for-each loop can walk it only once.
 */
package com.prinodex.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class StreamLineIterator implements Iterable<String>, Iterator<String> {
	String nextLine;
	List<Pattern> ignoredLines = new ArrayList<Pattern>();
	BufferedReader reader;
	
	public StreamLineIterator(InputStream stream, String...patterns) throws IOException {
		reader=new BufferedReader(new InputStreamReader(stream));
		for (String s: patterns) addIgnoredLine(s);
		// The patterns are added before the first read, so the first line is filtered too.
		nextLine = nextLine();
	}
	
	private String nextLine() throws IOException {
		String nextLine;
		lines: while (null!=(nextLine=reader.readLine())) {
			for (Pattern p: ignoredLines) {
				// A matching line jumps to the outer loop and reads the next line, so runs of
				// ignored lines are skipped in one call.
				if (p.matcher(nextLine).matches()) continue lines;
			}
			return nextLine;
		}
		return null;
	}
	
	private void addIgnoredLine(String pattern) {
		addIgnoredLine(Pattern.compile(pattern));
	}
	
	private void addIgnoredLine(Pattern pattern) {
		ignoredLines.add(pattern);
	}

	@Override
	public Iterator<String> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return nextLine != null;
	}

	@Override
	public String next() {
		try {
			String s = nextLine;
			nextLine = nextLine();
			return s;
		} catch (IOException e) {
			// Iterator.next cannot declare IOException, so a read failure is rethrown unchecked.
			throw new RuntimeException("I/O error reading stream", e);
		}
	}

	@Override
	public void remove() {
		// do nothing
	}
}
