/*
 * Editor pane that shows one ReportDocument at a time through a StyledEditorKit and stays
 * read-only until the first open. open replaces the document and calls onClose on the previous
 * one. save writes the document to the recorded file and clears its modified flag. isModified
 * reports false before any file is opened.
 */
package com.prinodex.reportEditor;

import com.prinodex.share.Settings;

import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.StyledEditorKit;

public class ReportEditorPane extends JEditorPane {

	File currentFile = null;
	ReportDocument doc;

	public ReportEditorPane() {
		super();
		this.setEditable(false);
		this.setEditorKit(new StyledEditorKit());

		this.setFont(Settings.instance().getChineseFont(12));
	}
	public void open(File f) throws IOException {
		// Warns only when the document being replaced has unsaved changes; those changes are
		// dropped, not saved.
		if (null != currentFile) {
			this.onClose();
		}
		doc = new ReportDocument(f);
		this.setDocument(doc);
		this.setEditable(true);
		currentFile = f;
	}
	private void onClose() {
		if (doc.isModified()) {
			JOptionPane.showMessageDialog(this, "File "+currentFile+ " changes discarded");
			this.currentFile = null;
		}
	}
	public void save() throws IOException {
		// Needs a prior open, which sets doc and currentFile together.
		doc.save(currentFile);
		doc.setModified(false);
	}
	
	public boolean isModified() {
		if (null == this.doc) {
			return false;
		}
		return doc.isModified();
	}
}
