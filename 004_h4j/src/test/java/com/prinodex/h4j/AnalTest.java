package com.prinodex.h4j;

import com.prinodex.share.ErrorMessageHandler;
import com.prinodex.share.Morph;
import com.prinodex.share.S;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.standin.Recorder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The analysis of a recording that the recorder stand-in wrote on the patient's card, run as H4J runs it: Anal on
 * the current patient, the user answering Yes to use the card, then a reprocess after a beat is relabelled.
 */
public class AnalTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final List<String> _dialogs = new ArrayList<String>();
	private final List<String> _fatals = new ArrayList<String>();
	private H4JFrame _frame;
	private Thread _closer;

	@Test
	public void testAnalysis() throws Exception {
		File pat = start();
		Recorder.write(new File(pat, "flash.dat"), 75, 3, true, false, "10/03/26 10:30:00", "42");
		analyse();
		Assert.assertTrue(Patient.patientSingleton.isAnalyzed());
		Assert.assertEquals(225, Beat.beatInstance.recordCount());	// a beat every 144 samples from 90 on
		Assert.assertEquals(90 + 144 * 224, Beat.beatInstance.tot());
		Assert.assertEquals(3, Min.minuteInstance.recordCount());
		for (int m = 0; m < 3; m++)
			Assert.assertEquals(75, Min.minuteInstance.getRecord(m)._hr);
		Assert.assertEquals(0, Min.minuteInstance.getRecord(1)._vpb);
		Assert.assertTrue(_dialogs.toString(), _dialogs.get(2).contains(Symbol.ensureSymbol("YN.UsePatientFlash").getText()));
		// the single events as AnalSave saves them: "time hr hr2 rr len order"
		String minHr = Patient.patientSingleton.key().getSection("MultMinHr").findFieldLine(0);
		Assert.assertEquals(minHr, "75", minHr.trim().split("\\s+")[1]);
		// the oximeter: 97 %, pulse 75, down to 88 % from 40 to 50 % of the recording (72 to 90 s)
		Assert.assertEquals(30, Oxi.instance.recordCount());
		Oxi.instance.get(0);
		Assert.assertEquals(97, Oxi.instance.r().getAvg());
		Assert.assertEquals(75, Oxi.instance.r().getHr());
		Assert.assertEquals(Arrays.asList(78 * 180, 90 * 180), Oxi.instance.getDesat());

		Beat.beatInstance.relabel(100, Morph.Vent, 1);
		SwingUtilities.invokeAndWait(() -> Anal.reprocess());
		Assert.assertEquals(1, Min.minuteInstance.getRecord(1)._vpb);
		Hour.t.get(0);
		Assert.assertEquals(1, Hour.t.r()._vpbOne);
		Assert.assertEquals("no fatal", new ArrayList<String>(), _fatals);
	}

	/** Runs Anal on the current patient and waits for its thread */
	private void analyse() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		SwingUtilities.invokeAndWait(() -> Anal.go());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(60000);
	}

	/** H4J started at PRO on a copy of the work folder; the folder of the current patient */
	private File start() throws Exception {
		File work = tmp.newFolder("work");
		Path from = new File(System.getProperty("work")).toPath();
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				String rel = from.relativize(p).toString();
				if (rel.endsWith(".jar") || rel.startsWith("lib") || rel.startsWith("pat" + File.separator)) continue;
				Path to = work.toPath().resolve(rel);
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path ini = new File(work, "h4w.ini").toPath();
		Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1)
			.replace(from.toString(), work.getPath()).getBytes(StandardCharsets.ISO_8859_1));
		File pat = new File(work, "pat/1");
		pat.mkdirs();
		// as the new patient dialog leaves it from the card's header
		Files.write(new File(pat, "pat.001").toPath(), ("PatientNameLast = Tester\r\nIdNo = 42\r\n"
			+ "TapeTimeBeg = 10:30:00.000\r\nDateRecorded = 03-Oct-2026\r\n").getBytes("Cp1252"));
		S.setMessageHandler(new ErrorMessageHandler() {
			public void fatal(IOException e, String message) { _fatals.add(message); }
			public void warning(String message) { }
			public void fatal(String msg, String origMsg, Exception stack) { _fatals.add(msg); }
		});
		_closer = new Thread() {
			// a modal dialog is answered Yes (or closed) once seen showing twice, when its modal loop surely runs
			public void run() {
				List<Window> seen = new ArrayList<Window>();
				while (!isInterrupted()) {
					List<Window> showing = new ArrayList<Window>();
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()) showing.add(w);
					for (Window w : showing)
						if (seen.contains(w)) {
							synchronized (_dialogs) { _dialogs.add(((Dialog) w).getTitle() + ": " + text(w)); }
							AbstractButton yes = yes(w);
							if (yes != null) SwingUtilities.invokeLater(yes::doClick);
							else w.dispose();
						}
					seen = showing;
					try { Thread.sleep(100); } catch (InterruptedException e) { return; }
				}
			}
		};
		_closer.setDaemon(true);
		_closer.start();
		com.prinodex.h4j.Files.filesListeners.clear();	// those of the patients of an H4J started before in this JVM
		H4JFrame.inTestingMode = true;
		Variation.setVariation(Variation.PRO);
		_frame = new H4JFrame(new String[] {"-work", work.getPath(), "-ini", "h4w.ini"});
		return pat;
	}

	private static AbstractButton yes(Container c) {
		for (Component k : c.getComponents()) {
			AbstractButton b = k instanceof AbstractButton && S.ifAnd("Text.Yes").equals(((AbstractButton) k).getText())
				? (AbstractButton) k : k instanceof Container ? yes((Container) k) : null;
			if (b != null) return b;
		}
		return null;
	}

	private static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel && ((JLabel) k).getText() != null) sb.append(((JLabel) k).getText()).append(' ');
			if (k instanceof Container) sb.append(text((Container) k));
		}
		return sb.toString();
	}

	@After
	public void close() {
		_closer.interrupt();
		if (_frame != null) _frame.dispose();
	}
}
