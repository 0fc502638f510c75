/*
 * Loads a Cp1252 report file into a styled document in which spans matching a fixed set of regular
 * expressions are read-only, drawn gray on a light-gray background. The constructor reads the file
 * while initializing is true, so its own inserts skip the read-only check. It then clears modified
 * and sets initializing to false. After that, insertString, replace and remove silently drop any
 * edit that touches a read-only character, and otherwise set modified. save escapes the text and
 * writes it back through a temporary file.
 */
package com.prinodex.reportEditor;

import com.prinodex.share.UnicodeUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ReportDocument extends DefaultStyledDocument {
	

	public static final String ReadOnlyAttribute = "ReadOnly";
	private static final Color ColorReadOnly = new Color(220, 220, 220);
	
	/**
	 * Every accepted edit sets this, including the loader's own inserts, which is why the
	 * constructor resets it afterwards.
	 */
	private boolean modified = false;
	private boolean initializing = true;
	
	public ReportDocument(File file) throws IOException{
		super();
		
		this.readInFile(file, this);
		this.setModified(false);
		this.setInitializing(false);
	}
	
	public boolean isInitializing() {
		return initializing;
	}
	public void setInitializing(boolean initializing) {
		this.initializing = initializing;
	}
	public boolean isModified() {
		return modified;
	}
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	@Override
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		// The check looks at the character already at offs. Typing just before a read-only span is
		// refused, while typing just after it is allowed unless the next character is also
		// read-only.
		if (this.isReadOnly(offs)) {
			return;
		}
		this.modified = true;
		super.insertString(offs, str, a);
	}
	@Override
	public void replace(int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		if (this.isReadOnly(offset)) {
			return;
		}
		this.modified = true;
		super.replace(offset, length, text, attrs);
	}
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// The do-while tests offs even when len is 0, and one read-only character anywhere in the
		// range cancels the whole removal.
		int i = offs;
		do {
			if (this.isReadOnly(i)) {
				return;
			}
		} while (++i < offs + len);
		modified = true;
		super.remove(offs, len);
	}
	@Override
	public Color getBackground(AttributeSet attr) {
		if (this.isReadOnly(attr)) {
			return ReportDocument.ColorReadOnly;
		}
		return super.getBackground(attr);
	}
	
	private boolean isReadOnly(AttributeSet attr){
		return attr.getAttribute(ReadOnlyAttribute) != null;
	}
	
	private boolean isReadOnly(int pos) {
		// While loading, every position counts as editable, so the loader is never blocked by
		// attributes it has just applied.
		if (this.isInitializing()) {
			return false;
		}
		Element ce = this.getCharacterElement(pos);
		AttributeSet attrs = ce.getAttributes();
		if (isReadOnly(attrs)) {
			return true;
		}
		return false;
	}
	private void readInFile(File f, Document doc) throws IOException{
		
		BufferedReader reader = new BufferedReader(new FileReader(f, Charset.forName("Cp1252")));
		
		SimpleAttributeSet readOnly = new SimpleAttributeSet();
		readOnly.addAttribute(ReadOnlyAttribute, Boolean.TRUE);
		readOnly.addAttribute(StyleConstants.Foreground, Color.gray);
		
		String line;
		while (null != (line = reader.readLine())){
			// Map the two marker characters to beginChar and endChar before unescaping
			line = line.replace('\u00ae', '\u0018');
			line = line.replace('\u00af', '\u0019');
			line = UnicodeUtils.instance.unescape(line);
			try {
				this.insertLine(doc, line, readOnly);
			} catch (BadLocationException e) {
				throw new RuntimeException("Internal Error", e);
			}
		}
		reader.close();
	}
	private void insertLine(Document doc, String line, SimpleAttributeSet readOnly) throws BadLocationException {
		Pattern p = this.getRestrictedPatterns();
		Matcher m = p.matcher(line);
		// Trace for "a _xy b": the match "_xy" starts at 2, so "a " goes in plain, then "_xy" goes
		// in read-only, and " b" plus a newline goes in plain after the loop.
		int last = 0; // Keep track of where we're processing
		while (m.find()) {
			int insertionPoint = doc.getLength();
			
			int start = m.start();
			if (start != last) {
				String substring = line.substring(last, start);
				doc.insertString(insertionPoint, substring, null);
				insertionPoint += substring.length();
			}
			String match = m.group();
			doc.insertString(insertionPoint, match, readOnly);
			last = m.end();
		}
		String rest = line.substring(last);
		doc.insertString(doc.getLength(), rest+"\n",null);
	}
	
	char beginChar = '\u0018';
	char endChar = '\u0019';
	String [] restrictedEditPatterns = {
			beginChar+"[^"+endChar+"]*"+endChar,
			"^" + beginChar + ".*",
			"^;",
			"^\\[.*",
			"\\b_+\\w{1,2}"
	};
	private Pattern getRestrictedPatterns() {
		if (this.restrictedEditPatterns.length < 1) {
			return Pattern.compile(this.restrictedEditPatterns[0]);
		}
		// The patterns are joined into one group of alternatives, tried in array order at each
		// position. For ";x", only ";" becomes read-only, while "[Sec]" is read-only to the end of
		// the line. The ^ anchors act per line because each line is matched on its own.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		boolean first = true;
		for (String s: this.restrictedEditPatterns){
			if (!first) {
				sb.append("|");
			}
			first = false;
			sb.append(s);
		}
		sb.append(")");
		return Pattern.compile(sb.toString());
	}
	public void save(File currentFile) throws IOException  {
		// The text is written first to a sibling ".tmp" file with ampersands left unescaped. Only
		// after that write is the original deleted and the temporary file renamed over it.
		File toWrite = new File(currentFile.getPath() + ".tmp");
		FileWriter writer = new FileWriter(toWrite, Charset.forName("Cp1252"));
		UnicodeUtils uu = new UnicodeUtils();
		uu.setAmpersandEscape(false);
		Document document = this;
		try {
			String text = document.getText(0, document.getLength());
			writer.write(uu.escape(text));
			writer.close();
			currentFile.delete();
			toWrite.renameTo(currentFile);
		} catch (BadLocationException e) {
			throw new RuntimeException("Internal Error", e);
		}
		
	}
}
