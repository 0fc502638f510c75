/*
 * Exercises ConditionalEditor and JustPlainEditor on the module that ReportEditorFrameTest writes.
 * open fires an editor's open action through invokeLater, finds the file chooser among the showing
 * dialogs and approves the file, and type inserts text at a caret position on the event thread.
 * The conditional test checks that only the indented line takes typing, saves, compares the bytes
 * read back as Cp1252, and reopens in a new editor. The @After restores user.dir, which the
 * editors' open changes.
 */
package com.prinodex.reportEditor;

import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prinodex.test.DialogWatch;

/**
 * ConditionalEditor and JustPlainEditor: File, Open of a multi-line module, typing, File, Save.
 */
public class ModuleEditorsTest {

	/**
	 * In Cp1252 each of the two marker characters is a single byte, so the saved file can be
	 * compared as text.
	 */
	static final Charset CP1252 = Charset.forName("Cp1252");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public DialogWatch dialogs = new DialogWatch();

	/** The editors' open sets user.dir to the file's folder: the tests after these keep the JVM's own, not a folder gone */
	private final String _userDir = System.getProperty("user.dir");

	@After
	public void restoreUserDir() {
		System.setProperty("user.dir", _userDir);
	}

	/** Runs File, Open and picks f in the file chooser it shows */
	static void open(Action openAction, File f) throws Exception {
		// invokeLater leaves the test thread free, since the action does not return while its
		// chooser is open.
		SwingUtilities.invokeLater(() -> openAction.actionPerformed(null));
		JFileChooser chooser = null;
		// Polls every 50 ms for up to 10 s through every showing JDialog.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					chooser = (JFileChooser) ReportEditorFrameTest.find((JDialog) w, x -> x instanceof JFileChooser);
				}
			}
		}
		Assert.assertNotNull("File, Open shows a file chooser", chooser);
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// Selecting the file and approving it returns the chooser to the action as if the user
			// had chosen it.
			c.setSelectedFile(f);
			c.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	static void type(JTextArea area, int pos, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// replaceSelection goes through the document's insert path, as typing does, so
			// protection applies.
			area.setCaretPosition(pos);
			area.replaceSelection(text);
		});
	}

	@Test
	public void testConditionalEditor() throws Exception {
		File f = ReportEditorFrameTest.writeModule(tmp.getRoot());
		String module = ReportEditorFrameTest.MODULE;
		ConditionalEditor editor = new ConditionalEditor();
		try {
			SwingUtilities.invokeAndWait(() -> editor.setVisible(true));
			open(editor.openAction, f);
			Assert.assertEquals(module, editor.textArea.getText());

			// Inside the field and inside the comment: both must be refused.
			type(editor.textArea, module.indexOf("beats\u00af"), "X");
			type(editor.textArea, module.indexOf("total"), "X");
			Assert.assertEquals("only indented lines take typing", module, editor.textArea.getText());
			type(editor.textArea, module.indexOf("editable"), "new ");
			SwingUtilities.invokeAndWait(() -> editor.saveAction.actionPerformed(null));
		} finally {
			editor.dispose();
		}
		// The only change expected is the word typed on the indented line.
		String edited = module.replace("editable", "new editable");
		Assert.assertEquals("saved with the single-byte markers", edited,
				new String(Files.readAllBytes(f.toPath()), CP1252));

		// A second editor, never made visible, must load the saved text unchanged.
		ConditionalEditor again = new ConditionalEditor();
		try {
			open(again.openAction, f);
			Assert.assertEquals(edited, again.textArea.getText());
		} finally {
			again.dispose();
		}
	}

	@Test
	public void testJustPlainEditorOpens() throws Exception {
		File f = ReportEditorFrameTest.writeModule(tmp.getRoot());
		JustPlainEditor editor = new JustPlainEditor();
		try {
			SwingUtilities.invokeAndWait(() -> editor.setVisible(true));
			open(editor.openAction, f);
			Assert.assertEquals(ReportEditorFrameTest.MODULE, editor.textArea.getText());
			// JustPlainEditor enables Save right after a file is opened.
			Assert.assertTrue(editor.saveAction.isEnabled());
		} finally {
			editor.dispose();
		}
	}
}
