/*
 * Each test analyses a synthetic recording through the rule, then drives the Reports dialog, the
 * verbal summary or the page view's print from the test thread, and waits either on the event
 * thread or by polling with sleeps. It checks what was written into the patient folder: the
 * command file, the PDF read with PDFBox, and verbal.html. The helpers find components depth
 * first, tick the report table's rows, click buttons without waiting, and wait for a dialog to
 * close.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The reports of an analysed recording as H4J makes them: the Reports dialog (View through the report generator's
 * stand-in and JView, Print, the empty report, the heading presets, the auto-print after the analysis), the verbal
 * summary and the print of the page view.
 */
public class ReportsDialogTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test(timeout = 120000)
	public void viewMakesThePdfOfTheCheckedReports() throws Exception {
		// a heading preset in a configuration file of its own
		Files.write(new File(h4j.work, "set/s001.ini").toPath(),
			"[h.Settings]\r\nDescription = Clinic B\r\n[p.report]\r\nLine1 = Clinic B Holter Service\r\n".getBytes("Cp1252"));
		File pat = analysed();
		// a report the patient's [report.mod] lacks is added to it when the patient is opened
		Path pat001 = new File(pat, "pat.001").toPath();
		// Every line that contains [strips] is dropped from pat.001 together with its \n, and
		// reopening the patient on the event thread makes the dialog list Saved strips again as
		// the third row.
		Files.write(pat001, new String(Files.readAllBytes(pat001), "Cp1252").replaceAll(".*\\[strips\\].*\n", "").getBytes("Cp1252"));
		SwingUtilities.invokeAndWait(() -> Patient.patientSingleton.open());

		Dialog rep = reports();
		Assert.assertEquals(Arrays.asList("Trends", "Hourly tables", "Saved strips"), rows(rep));
		// The answers are set before the click that needs them, because that click runs later on
		// the event thread.
		h4j.answers = Arrays.asList("Rep.List.Copy", "Text.Ok");
		click(rep, "Rep.Headings");
		// Polls up to 50 × 100 ms, five seconds in all, for the preset's Line1 to appear in any
		// text component of the dialog.
		for (int i = 0; i < 50 && !text(rep).contains("Clinic B Holter Service"); i++)
			Thread.sleep(100);
		// Rows 0 and 1 (Trends, Hourly tables) are ticked and row 2 (Saved strips) is left off,
		// which the command file and the PDF text then reflect.
		check(rep, true, true, false);
		click(rep, "Rep.View");
		closed(rep);

		String cmd = new String(Files.readAllBytes(new File(pat, "out_01.cmd").toPath()), "Cp1252");
		Assert.assertTrue(cmd.contains("Tester, Anna") && cmd.contains("Hourly tables") && !cmd.contains("Saved strips"));
		PDDocument pdf = Loader.loadPDF(new File(pat, "out_01.pdf"));
		String text = new PDFTextStripper().getText(pdf);
		Assert.assertTrue(text, text.contains("Clinic B Holter Service") && text.contains("Tester, Anna"));
		Assert.assertTrue(text, text.contains("Trends") && text.contains("Hourly tables") && !text.contains("Saved strips"));
		// Each page is rendered at scale 1 to a PNG numbered from 1 under test-output; nothing is
		// asserted on these images.
		for (int i = 0; i < pdf.getNumberOfPages(); i++) {
			BufferedImage page = new PDFRenderer(pdf).renderImage(i, 1);
			File png = new File("test-output/com/prinodex/h4j/report-page" + (i + 1) + ".png");
			png.getParentFile().mkdirs();
			ImageIO.write(page, "png", png);
		}
		pdf.close();
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test(timeout = 120000)
	public void viewOfARecordingEndedBeforeTheCalibrationStripDrawsItsStrips() throws Exception {
		// a front-page phrase with an accented letter
		File mod = new File(h4j.work, "mod/concise.mod");
		// The phrase is appended in Cp1252 so é is one byte in the file, and the PDF text must
		// bring it back as é.
		Files.write(mod.toPath(), (new String(Files.readAllBytes(mod.toPath()), "Cp1252") + "  Coffee at the caf\u00e9 today.\r\n").getBytes("Cp1252"));
		File pat = h4j.analysed(88, 4);
		h4j.leave = h4j.leave.or(w -> w instanceof ReportsDialog);
		Dialog rep = reports();
		check(rep, true, true, true);
		click(rep, "Rep.View");
		closed(rep);
		PDDocument pdf = Loader.loadPDF(new File(pat, "out_01.pdf"));
		String text = new PDFTextStripper().getText(pdf);
		pdf.close();
		Assert.assertTrue(text, text.contains("Saved strips") && text.replace(" ", "").contains("Coffeeatthecaf\u00e9today."));	// the PDF's text is spaced
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test(timeout = 120000)
	public void noReportCheckedShowsReportEmpty() throws Exception {
		File pat = analysed();
		Dialog rep = reports();
		// With all three rows off, View must raise Err.Report.Empty, leave the dialog showing and
		// write no out_01.cmd.
		check(rep, false, false, false);
		h4j.answers = Arrays.asList("Text.Ok");
		click(rep, "Rep.View");
		String empty = Symbol.ensureSymbol("Err.Report.Empty").getText();
		for (int i = 0; i < 100 && !empty.equals(S.errLast()); i++)
			Thread.sleep(100);
		Assert.assertEquals(empty, S.errLast());
		Assert.assertTrue(rep.isShowing());
		Assert.assertFalse(new File(pat, "out_01.cmd").exists());
		// cancel runs on the event thread; invokeLater keeps the test thread free to wait for the
		// close.
		SwingUtilities.invokeLater(() -> ((ReportsDialog) rep).cancel());
		closed(rep);
	}

	/** At Basic, the PrintAnnotate chosen is saved as chosen by OK after a View that found no report checked */
	@Test(timeout = 120000)
	public void printAnnotateChosenIsSavedAfterAnEmptyView() throws Exception {
		analysed();
		Variation.setVariation(Variation.BASIC);
		ReportsDialog rep = (ReportsDialog) reports();
		// Index 1 of the combo box as it is shown at Basic; the assert at the end wants 2 stored
		// in the patient's h.Settings.
		SwingUtilities.invokeAndWait(() -> rep._res.findComboBoxControl("h.Settings.PrintAnnotate").setSelectedIndex(1));
		check(rep, false, false, false);
		h4j.answers = Arrays.asList("Text.Ok");
		click(rep, "Rep.View");
		h4j.untilShown(Symbol.ensureSymbol("Err.Report.Empty").getText());
		click(rep, "Text.Ok");
		closed(rep);
		Assert.assertEquals("2", Patient.patientSingleton.key().getSection("h.Settings").fieldValue("PrintAnnotate"));	// of the full list, "-" first
	}

	@Test(timeout = 120000)
	public void verbalSummaryKeepsAnEditedPhrase() throws Exception {
		File pat = analysed();
		h4j.leave = h4j.leave.or(w -> w instanceof RichVerbalSummaryDialog);
		SwingUtilities.invokeLater(() -> Cmd.cmdInstance.cmd("menu.review.verbal.check", false));
		Window dialog = null;
		// Polls up to 200 × 100 ms, twenty seconds in all, for a showing verbal summary dialog;
		// the sleep is in the loop's update, so none follows a search that succeeds.
		for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(100))
			dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof RichVerbalSummaryDialog && w.isShowing())
				.findFirst().orElse(null);
		// the generator's front page, then a phrase of info.ini added at the end
		JTextComponent editor = find(dialog, JTextComponent.class);
		for (int i = 0; i < 100 && !editor.getText().contains("Tester, Anna"); i++)
			Thread.sleep(100);
		Assert.assertTrue(editor.getText(), editor.getText().contains("Tester, Anna"));
		JList<?> phrases = find(dialog, JList.class);
		SwingUtilities.invokeAndWait(() -> {
			// The caret goes to the end of the text so the phrase at index 1 is added after the
			// front page.
			editor.setCaretPosition(editor.getDocument().getLength());
			phrases.setSelectedIndex(1);
		});
		click(dialog, "Phrases.Add");
		click(dialog, "Text.Ok");
		closed(dialog);
		String html = new String(Files.readAllBytes(new File(pat, "verbal.html").toPath()), "Cp1252");
		Assert.assertTrue(html, html.contains(phrases.getModel().getElementAt(1).toString()) && html.contains("Tester, Anna"));
	}

	@Test(timeout = 120000)
	public void printReviewOfThePageMakesAPdfOfIt() throws Exception {
		File pat = analysed();
		SwingUtilities.invokeAndWait(() -> Cmd.cmdInstance.cmd("menu.review.page.check", false));
		h4j.answers = Arrays.asList("PrintReview.Center");
		SwingUtilities.invokeAndWait(() -> Cmd.cmdInstance.cmd("menu.print.review", false));
		PDDocument pdf = Loader.loadPDF(new File(pat, "out_01.pdf"));
		String text = new PDFTextStripper().getText(pdf);
		Assert.assertTrue(text, text.contains("Print screen") && text.contains("Tester, Anna") && text.contains("10:30:00"));
		Assert.assertEquals(1, pdf.getNumberOfPages());
		pdf.close();
		Assert.assertFalse("the command file goes", new File(pat, "out_01.cmd").exists());
		SwingUtilities.invokeAndWait(Root::remove);
	}

	@Test(timeout = 120000)
	public void analysisEndsInTheReportsPrintingAfterTheCountdown() throws Exception {
		File ini = new File(h4j.work, "h4w.ini");
		// Inserted after the [Settings] line, AfterAnalysis = report and AutoPrint = 1 make the
		// analysis end in the Reports dialog printing with no click.
		Files.write(ini.toPath(), new String(Files.readAllBytes(ini.toPath()), "Cp1252")
			.replace("[Settings]\n", "[Settings]\nAfterAnalysis = report\nAutoPrint = 1\n").getBytes("Cp1252"));
		h4j.leave = h4j.leave.or(w -> w instanceof ReportsDialog);
		// Windows that exist before the analysis are left out, so only a Report Printing dialog
		// opened by this run is read.
		List<Window> before = Arrays.asList(Window.getWindows());
		h4j.analysed(75, 3, "-spo2");
		String out = "";	// the output of the printing's dialog, shown or not (a short printing closes it as it shows)
		// Polls up to 300 × 100 ms for a new dialog titled Report Printing whose text area holds
		// Saved strips, whether or not that dialog is still showing.
		for (int i = 0; i < 300 && !out.contains("Saved strips"); i++, Thread.sleep(100))
			out = Arrays.stream(Window.getWindows()).filter(w -> !before.contains(w) && w instanceof Dialog && "Report Printing"
				.equals(((Dialog) w).getTitle())).map(w -> find(w, TextArea.class).getText()).findFirst().orElse("");
		Assert.assertTrue(out, out.contains("ID: 42") && out.contains("Saved strips") && out.contains("Total beats"));
		for (int i = 0; i < 50 && reportsShowing(); i++)	// closed by the event that waited for the printing
			Thread.sleep(100);
		Assert.assertFalse(ReportsDialog.class.getName(), reportsShowing());
	}

	private static boolean reportsShowing() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ReportsDialog && w.isShowing());
	}

	/** An analysed recording of 3 minutes at 75 a minute; the patient named in the patient dialog */
	private File analysed() throws Exception {
		File pat = h4j.analysed(75, 3, "-spo2");
		// The name is set on the patient singleton and written, so the reports and the verbal
		// summary made later carry "Tester, Anna".
		Patient.patientSingleton.sectionZero().setField("PatientName", "Tester, Anna");
		Patient.patientSingleton.write();
		h4j.leave = h4j.leave.or(w -> w instanceof ReportsDialog);
		return pat;
	}

	/** Review ▸ Reports, once showing */
	private Dialog reports() throws Exception {
		// invokeLater because the command opens the dialog; waitDialog then finds it by the
		// Rep.Title text, and a null result fails the assert with the dialogs recorded so far.
		SwingUtilities.invokeLater(() -> Cmd.cmdInstance.cmd("menu.review.report.check", false));
		Dialog rep = H4JRule.waitDialog(Symbol.ensureSymbol("Rep.Title").getText());
		Assert.assertNotNull(h4j.dialogs.toString(), rep);
		return rep;
	}

	/** The names of the report list */
	private static List<String> rows(Dialog rep) {
		JList<?> list = find(rep, JList.class);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			rows.add(list.getModel().getElementAt(i).toString());
		return rows;
	}

	/**
	 * Sets column 0 of rows 0 to on.length − 1 to each flag in one event-thread task; rows past
	 * the flags are left as they are.
	 */
	private static void check(Dialog rep, boolean... on) throws Exception {
		JTable table = find(rep, JTable.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < on.length; i++)
				table.setValueAt(on[i], i, 0);
		});
	}

	private static void click(Container c, String symbol) throws Exception {
		// The button is found by the label that S.ifAnd gives for the symbol; a missing button
		// fails with the symbol's name.
		AbstractButton b = H4JRule.button(c, S.ifAnd(symbol));
		Assert.assertNotNull(symbol, b);
		// The click is queued and not awaited, so a dialog it opens cannot hold the test thread;
		// callers wait for the outcome themselves.
		SwingUtilities.invokeLater(b::doClick);
	}

	private static void closed(Window d) throws InterruptedException {
		// There is no limit here: a dialog that never closes is stopped only by the test's
		// timeout.
		while (d.isShowing())
			Thread.sleep(100);
	}

	private static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		// Collects the text of every text component, depth first, each one followed by a space; a
		// text component is also searched as a container.
		for (Component k : c.getComponents()) {
			if (k instanceof JTextComponent) sb.append(((JTextComponent) k).getText()).append(' ');
			if (k instanceof Container) sb.append(text((Container) k));
		}
		return sb.toString();
	}

	/** The first component of the type in the container */
	private static <T> T find(Container c, Class<T> type) {
		// The search is depth first and in component order: a container's own children are
		// searched before its next sibling, and null comes back when nothing matches.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null) return t;
		}
		return null;
	}
}
