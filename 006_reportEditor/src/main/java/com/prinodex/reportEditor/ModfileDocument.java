/*
 * Plain text document for .mod files that loads a file line by line and then refuses insertions
 * into any line that does not begin with whitespace. The loading flag is true only while the file
 * constructor reads, so the document's own inserts skip the check.
 */
package com.prinodex.reportEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

class ModfileDocument extends PlainDocument {
	boolean loading = true;
	public ModfileDocument() {
		super();
		this.loading = false;
	}
	public ModfileDocument(File f) {
		super();
		try {
			FileReader reader = new FileReader(f, Charset.forName("Cp1252"));
			BufferedReader br = new BufferedReader(reader);
			String s;
			while (null != (s = br.readLine())) {
				// Each line read loses its terminator, so a single "\n" is appended; CRLF files
				// therefore come back with LF only.
				this.insertString(this.getLength(), s + "\n", null);
			}
			br.close();
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.loading = false;
	}

	@Override
	public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException {
		if (this.loading) {
			super.insertString(offs, text, attributes);
		} else {
			// Only lines that start with whitespace accept edits
			Element e = this.getParagraphElement(offs);
			int startOfLine = e.getStartOffset();
			int endOfLine = e.getEndOffset();
			// A paragraph's end offset is one past its newline, so the length leaves the newline
			// out. For example, a line "  ab\n" that starts at 10 ends at 15, which gives
			// getText(10, 4) = "  ab". An empty line gives "", which fails the pattern, so nothing
			// can be typed on it.
			String lineStart = this.getText(startOfLine, endOfLine - startOfLine - 1);
			if (lineStart.matches("^\\s+.*")) {
				super.insertString(offs, text, attributes);
			}
		}
	}
}
