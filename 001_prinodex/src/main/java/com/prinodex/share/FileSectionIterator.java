package com.prinodex.share;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Class to iterate through the sections of a configuration file. A line of the form
 * [name]
 * starts a section. Lines before the first such line form a section with a null name.
 * Returns sections one at a time; unread lines of a section are skipped on advancing.
 */
public class FileSectionIterator implements Iterator<FileSection> {
	UngettableReader reader;

	/*
	 * Line reader that can push back a single line
	 */
	class UngettableReader {
		String line = null;
		private BufferedReader reader;

		public UngettableReader(BufferedReader reader) {
			this.reader = reader;
		}

		public String getLine() {
			try {
				if (null != line) {
					String r = line;
					line = null;
					return r;
				}
				return reader.readLine();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void unget(String s) {
			if (line != null)
				throw new RuntimeException("Cannot unget more than a single line");
			line = s;
		}

		public boolean hasMore() {
			try {
				if (line != null)
					return true;
				line = reader.readLine();
				if (line == null)
					return false;
				return true;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	FileSection lastSection = null;

	public FileSectionIterator(BufferedReader reader) {
		this.reader = new UngettableReader(reader);
	}

	@Override
	public boolean hasNext() {
		if (lastSection != null)
			lastSection.advanceToEnd();
		return reader.hasMore();
	}

	static final Pattern section = Pattern.compile("^\\s*\\[(.*)\\]\\s*$");
	static final Pattern empty = Pattern.compile("^\\s*((#[^i]|;).*)?$");

	@Override
	public FileSection next() {
		if (lastSection != null)
			lastSection.advanceToEnd();

		// Read the next nonempty line
		String line = null;
		do {
			line = reader.getLine();
			if (line == null)
				return null;
		} while (empty.matcher(line).matches());

		Matcher m = section.matcher(line);
		if (m.matches())
			return lastSection = new FileSection(this, m.group(1));

		// No section header: the line belongs to an unnamed section
		reader.unget(line);
		return lastSection = new FileSection(this, null);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove unsupported");
	}

}
