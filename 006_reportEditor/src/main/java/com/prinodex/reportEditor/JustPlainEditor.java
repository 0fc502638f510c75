/*
 * Shows one .mod file in a plain text area whose document, a ModfileDocument, limits where typing
 * is accepted. The Open action picks a file through a chooser filtered on the ".mod" suffix and
 * passes it to openFile. openFile installs a freshly loaded document, records the file, enables
 * Save and points the user.dir system property at the file's folder. Save writes the whole text
 * area back over the recorded file in Cp1252, the same charset the document reads with. Save stays
 * disabled until a file is open, so the file field is set whenever it runs.
 */
package com.prinodex.reportEditor;

import com.prinodex.share.Settings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

public class JustPlainEditor extends JFrame {
	JTextArea textArea;
	/**
	 * Null until openFile runs; SaveAction writes to this file.
	 */
	File file; // The current file

	OpenAction openAction = new OpenAction();
	SaveAction saveAction = new SaveAction();

	public JustPlainEditor() {
		this.setMinimumSize(new Dimension(400, 600));
		this.textArea = new JTextArea();
		this.textArea.setFont(Settings.instance().getChineseFont(12));
		this.getContentPane().add(this.textArea);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setJMenuBar(this.buildMenu());
	}
	
	private JMenuBar buildMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		JMenuItem open = new JMenuItem(this.openAction);
		JMenuItem save = new JMenuItem(this.saveAction);

		fileMenu.add(open);
		fileMenu.add(save);
		return menuBar;
	}
	
	public static void main(String[] args) {
		JustPlainEditor editor = new JustPlainEditor();
		editor.setVisible(true);
	}
	private void openFile(File f) {
		// Each open builds a new document, and its constructor reads the file, so the earlier text
		// is replaced rather than appended to.
		this.textArea.setDocument(new ModfileDocument(f));
		this.file = f;
		this.saveAction.setEnabled(true);
		
		System.setProperty("user.dir", f.getParent());
		
	}
	class OpenAction extends AbstractAction {
		public OpenAction() {
			super("Open");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = this.getModFileChooser();
			int result = chooser.showOpenDialog(JustPlainEditor.this);
			if (result == JFileChooser.APPROVE_OPTION) {
				JustPlainEditor.this.openFile(chooser.getSelectedFile());
			}
		}
		private JFileChooser getModFileChooser() {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(File f) {
					// The test is on the path suffix and is case-sensitive, so a file named
					// "X.MOD" is not listed.
					if (f.getPath().endsWith(".mod")) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public String getDescription() {
					return "mod files";
				}
				
			});
			return chooser;
		}
		
	}
	class SaveAction extends AbstractAction {
		public SaveAction() {
			super("Save");
			this.setEnabled(false);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Overwrites the file with the current text.
				FileWriter fw = new FileWriter(JustPlainEditor.this.file, Charset.forName("Cp1252"));
				fw.write(JustPlainEditor.this.textArea.getText());
				fw.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
	}
}
