/*
 * Lays out a formatting button bar above a HolterRichTextEditor and forwards content, sizing and
 * caret calls to that editor. The constructor builds the bar from the editor's standard actions
 * plus its font-size and color controls and places it at NORTH, then wraps the editor in its own
 * panel at SOUTH. Content comes in either through setPage, which forces a reload, or through
 * loadPlainText, which turns each text line into an HTML paragraph.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.Document;

@SuppressWarnings("serial")
public class HolterRichTextEditControl extends JPanel
{

	HolterRichTextEditor _editor;
	JPanel _buttonPanel = new JPanel();
	private JPanel _editorPanel = new JPanel();

	public HolterRichTextEditControl() {
		_editor = new HolterRichTextEditor();

		this.setLayout(new BorderLayout());

		configureControlPanel(_editor, _buttonPanel);
		add(_buttonPanel, BorderLayout.NORTH);
		
		_editorPanel.add(_editor);
		add(_editorPanel, BorderLayout.SOUTH);
	}
	
	static final String widthTester = "012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";

	public void setSizeInChars(int rows, int columns) {
		FontMetrics fm = getFontMetrics(getFont());
		int charHeight = fm.getMaxAscent()+fm.getMaxDescent();
		// Measures columns+1 digits of the tester string, so 80 columns measures 81 characters;
		// columns must stay below the tester's length or substring throws.
		String substring = widthTester.substring(0,columns+1);
		int wholeStringWidth = fm.stringWidth(substring);
		_editor.setPreferredSize(new Dimension(wholeStringWidth, charHeight*rows));
	}

	public void setSizeLimit(float width, float height) {
		// Width is truncated to int and height is scaled by 1.33 before truncation, so 300 by 100
		// gives a preferred size of 300 by 133.
		_editor.setPreferredSize(new Dimension((int)width, (int)(height*1.33)));
	}
	

	protected void configureControlPanel(HolterRichTextEditor textEditor, JPanel controlPanel) {
		HolterRichTextEditor.HRTAction[] aActions;
		aActions = textEditor.getStandardActions();
		for(HolterRichTextEditor.HRTAction action : aActions) {
			JButton aButton;
			aButton = action.getButton();
			controlPanel.add(aButton);
		}
		controlPanel.add(textEditor.getFontSizeControl());
		controlPanel.add(textEditor.getColorControl());
	}

	public void setEditable(boolean b) {
		_editor.setEditable(b);
	}

	public void setPage(URL url) throws IOException {
		
		// Clear the stream property so the page is loaded again
		// even when the URL has not changed.
		Document doc = _editor.getDocument();
		doc.putProperty("stream", null);
		
		_editor.setPage(url);
		doc = _editor.getDocument();
	}

	public void loadPlainText(File file) throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {

			// Switching to text/html first makes getEditorKit return the HTML kit, whose new
			// default document replaces any previously loaded page.
			_editor.setContentType("text/html");
			_editor.setDocument(_editor.getEditorKit().createDefaultDocument());
			StringBuilder sb = new StringBuilder();
			String line = null;
			while (null != (line = br.readLine())) {
				sb.append("<p>");
				sb.append(escapeHtml(UnicodeUtils.instance.unescape(line)));
				sb.append("</p>");
			}
			_editor.setText(sb.toString());
		}
	}

	private static String escapeHtml(String s) {
		// Ampersands are replaced first, because otherwise the &lt; and &gt; just produced would
		// become &amp;lt; and &amp;gt;; for example a<b&c becomes a&lt;b&amp;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String getText() {
		return _editor.getText();
	}

	public Document getDocument() {
		return _editor.getDocument();
	}

	public int getCaretPosition() {
		return _editor.getCaretPosition();
	}

	public void insertText(String phrase) {
		_editor.insert(phrase);
		_editor.repaint();
	}
}
