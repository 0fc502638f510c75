package com.prinodex.reportEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prinodex.share.Report;
import com.prinodex.share.Reports;
import com.prinodex.test.DialogWatch;

/**
 * The report file editor on a folder holding one multi-line module written with the
 * single-byte markers: it opens, its protected parts refuse typing, an edit of a free line is saved.
 */
public class ReportEditorFrameTest {

	/** A module with a section, a comment, a command line, fields, a placeholder and an indented line */
	static final String MODULE = "[Summary]\n; total beats\n\u00aeMOD [summary] Summary\u00af\n"
			+ "Beats: \u00aebeats\u00af Name: ___n1\n  indented editable line\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public DialogWatch dialogs = new DialogWatch() {
		@Override
		protected void answer(Dialog d) {	// Yes to saving (on closing or before another module), OK to an error
			AbstractButton b = button(d, "Yes");
			if (b == null) b = button(d, "OK");
			if (b != null) SwingUtilities.invokeLater(b::doClick);
		}
	};

	private ReportEditorFrame frame;

	static File writeModule(File dir) throws Exception {
		File f = new File(dir, "summary.mod");
		Files.write(f.toPath(), MODULE.getBytes(Charset.forName("Cp1252")));
		return f;
	}

	static Component find(Container c, Predicate<Component> wanted) {
		for (Component child : c.getComponents()) {
			Component found = wanted.test(child) ? child
					: child instanceof Container ? find((Container) child, wanted) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the frame on dir and chooses its first module, as a click in the list does */
	private ReportEditorPane open(File dir) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (frame != null) {
				close();
			}
			frame = new ReportEditorFrame(new String[] { dir.getPath() });
			frame.setVisible(true);
			((JList<?>) find(frame.getContentPane(), x -> x instanceof JList)).setSelectedIndex(0);
		});
		return (ReportEditorPane) find(frame.getContentPane(), x -> x instanceof ReportEditorPane);
	}

	private void type(ReportEditorPane pane, int pos, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			pane.setCaretPosition(pos);
			pane.replaceSelection(text);
		});
	}

	private void delete(ReportEditorPane pane, int from, int to) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			pane.select(from, to);
			pane.replaceSelection("");
		});
	}

	@After
	public void close() {
		// the frame ends the program when it is closed: take that off first
		for (WindowListener l : frame.getWindowListeners()) {
			frame.removeWindowListener(l);
		}
		frame.dispose();
	}

	@Test
	public void testOpenEditSave() throws Exception {
		File dir = tmp.getRoot();
		File file = writeModule(dir);
		ReportEditorPane pane = open(dir);
		String shown = MODULE.replace('\u00ae', '\u0018').replace('\u00af', '\u0019');
		Assert.assertEquals(shown, pane.getText());
		JEditorPane help = (JEditorPane) find(frame.getContentPane(),
				x -> x instanceof JEditorPane && !(x instanceof ReportEditorPane));
		Assert.assertTrue("the format help is shown", help.getText().contains("[Section]"));

		JButton save = (JButton) find(frame.getContentPane(),
				x -> x instanceof JButton && "Save".equals(((JButton) x).getText()));
		for (String kept : new String[] { "[Summary]", ";", "MOD", "beats\u0019", "n1" }) {
			type(pane, shown.indexOf(kept), "X");
		}
		Assert.assertEquals("protected parts refuse typing", shown, pane.getText());
		delete(pane, shown.indexOf("Name"), shown.indexOf("n1") + 2);	// from a free part over a protected one
		Assert.assertEquals("a deletion keeps the protected part it reaches", shown, pane.getText());
		Assert.assertFalse(save.isEnabled());

		type(pane, shown.indexOf("editable"), "new ");
		Assert.assertTrue(save.isEnabled());
		SwingUtilities.invokeAndWait(() -> save.doClick());
		Assert.assertFalse(save.isEnabled());

		pane = open(dir);
		String edited = shown.replace("editable", "new editable");
		Assert.assertEquals(edited, pane.getText());
		type(pane, edited.indexOf("beats\u0019"), "X");
		Assert.assertEquals("the saved markers still protect their field", edited, pane.getText());
		Assert.assertFalse(new File(dir, "summary.mod.tmp").exists());
		Assert.assertTrue(file.exists());
	}

	/** Choosing another module or closing, with unsaved edits whose save fails (its temporary file is a folder), keeps the window and the edits */
	@Test
	public void testSaveFailureKeepsEdits() throws Exception {
		File dir = tmp.getRoot();
		Files.copy(writeModule(dir).toPath(), new File(dir, "other.mod").toPath());
		ReportEditorPane pane = open(dir);
		JList<?> list = (JList<?>) find(frame.getContentPane(), x -> x instanceof JList);
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue("summary.mod", false));
		type(pane, MODULE.indexOf("editable"), "new ");
		Assert.assertTrue(new File(dir, "summary.mod.tmp").mkdir());
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue("other.mod", false));
		Assert.assertTrue(pane.getText().contains("new editable"));
		Assert.assertEquals("summary.mod", list.getSelectedValue());

		boolean[] showing = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			showing[0] = frame.isShowing();
			close();	// before the closed event, which ends the program
		});
		Assert.assertTrue("the window stays open", showing[0]);
		Assert.assertTrue(pane.getText().contains("new editable"));
	}

	/** Each report of ReportList.xls has its module in the work folder's mod/, and each opens */
	@Test
	public void testShippedModulesOpen() throws Exception {
		File work = new File(System.getProperty("work"));
		Reports reports = new Reports(new File(work, "ReportList.xls"));
		List<Report> all = new ArrayList<Report>(reports.getFrontPageReports());
		for (Report r : reports) {
			all.add(r);
		}
		File dir = new File(work, "mod");
		ReportEditorPane pane = open(dir);
		JList<?> list = (JList<?>) find(frame.getContentPane(), x -> x instanceof JList);
		Assert.assertEquals(all.size(), list.getModel().getSize());
		for (Report r : all) {
			String name = r.getName() + ".mod";
			String text = new String(Files.readAllBytes(new File(dir, name).toPath()), Charset.forName("Cp1252"));
			Assert.assertTrue(name, text.startsWith("\u00aeMOD [" + r.getName() + "] "));
			SwingUtilities.invokeAndWait(() -> list.setSelectedValue(name, false));
			Assert.assertEquals(name, text.replace('\u00ae', '\u0018').replace('\u00af', '\u0019'), pane.getText());
		}
	}
}
