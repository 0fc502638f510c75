package com.prinodex.h4j;

import com.prinodex.share.BackgroundOperation;
import com.prinodex.share.DeprecatedCancelDialog;
import com.prinodex.share.ErrorMessageHandler;
import com.prinodex.share.Feature;
import com.prinodex.share.MDialog;
import com.prinodex.share.MessageDialog;
import com.prinodex.share.Nms;
import com.prinodex.share.NonfatalErrorDialog;
import com.prinodex.share.S;
import com.prinodex.share.Variation;
import com.prinodex.standin.Recorder;
import com.prinodex.test.DialogWatch;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assert;
import org.junit.rules.TemporaryFolder;

/**
 * H4J started by a test as the program starts: on a copy of the built work folder (target/work, without its program jars and
 * patient slots) in a temporary folder, at the level the test sets (the licence check itself untouched). S.fatal
 * messages are collected in {@link #fatals}; while {@link #autoAnswer} is on, every modal dialog the watch hands on is
 * answered with the first of {@link #answers} it has as a button, or closed, and its title and texts are collected in
 * {@link #dialogs}; those of {@link #leave} (at first the progress dialogs of an outside program and of JView, which
 * close themselves) are left alone.
 */
public class H4JRule extends DialogWatch {
	/**
	 * Created in before and deleted in after by hand, not as a rule of its own.
	 */
	public final TemporaryFolder tmp = new TemporaryFolder();
	public final List<String> dialogs = new ArrayList<String>();
	public final List<String> fatals = new ArrayList<String>();
	public volatile boolean autoAnswer = true;
	public volatile List<String> answers = Arrays.asList("Text.Yes");
	public volatile Predicate<Window> leave = w -> w instanceof BackgroundOperation || w instanceof DeprecatedCancelDialog;
	public H4JFrame frame;
	public File work;
	private final List<Throwable> _failures = new ArrayList<Throwable>();
	/**
	 * Set by driven(). After the test, any S.fatal then fails it.
	 */
	private boolean _noFatal;

	@Override
	protected void before() throws Throwable {
		tmp.create();
		work = tmp.newFolder("work");
		// The system property work must name the built work folder; without it, new File(null)
		// throws.
		Path from = new File(System.getProperty("work")).toPath();
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				String rel = from.relativize(p).toString();
				// Skipped: program jars other than prinodex.jar (jars() copies chosen ones), lib,
				// and the contents of the patient slots.
				if ((rel.endsWith(".jar") && !rel.equals("prinodex.jar")) || rel.startsWith("lib") || rel.startsWith("pat" + File.separator)) continue;
				Path to = work.toPath().resolve(rel);
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// h4w.ini holds the built folder's path, which is replaced with the copy's. ISO-8859-1
		// maps every byte to one char, so the other bytes are written back unchanged.
		Path ini = new File(work, "h4w.ini").toPath();
		Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1)
			.replace(from.toString(), work.getPath()).getBytes(StandardCharsets.ISO_8859_1));
		// Slots 1 to 3 start empty.
		for (int i = 1; i <= 3; i++)
			new File(work, "pat/" + i).mkdirs();
		S.setMessageHandler(new ErrorMessageHandler() {
			// Fatals may come from any thread, so the list is filled under its lock.
			public void fatal(IOException e, String message) { synchronized (fatals) { fatals.add(message); } }
			public void warning(String message) { }
			public void fatal(String msg, String origMsg, Exception stack) { synchronized (fatals) { fatals.add(msg); } }
		});
		super.before();
		com.prinodex.h4j.Files.filesListeners.clear();	// those of the patients of an H4J started before in this JVM
		com.prinodex.h4j.Files._files.clear();	// the files of an H4J started before, which each start's Ini adds again
		PatientDialog.patDlgSingleton = null;	// one that a test closed by dispose() (it stops a scan: SuperimpositionPane)
		Field up = NP.class.getDeclaredField("_isUp");	// left set by a new patient that an exception ended (no patient.ini
		up.setAccessible(true);	// yet): every patient dialog after would be refused
		up.setBoolean(null, false);
	}

	/** The folder of patient slot i (1..3) */
	public File slot(int i) {
		return new File(work, "pat/" + i);
	}

	/** The program jars named, with lib/ that prinodex.jar runs on, from the built work folder: for the programs H4J starts */
	public void jars(String... names) throws IOException {
		Path from = new File(System.getProperty("work")).toPath();
		for (String n : names)
			Files.copy(from.resolve(n + ".jar"), work.toPath().resolve(n + ".jar"));
		Files.createSymbolicLink(work.toPath().resolve("lib"), from.resolve("lib"));
	}

	/** Builds the main frame through its own constructor at the given level, the test's options added */
	public H4JFrame start(Variation level, String... options) throws Exception {
		// Testing mode and the level are set before the constructor, which reads them.
		H4JFrame.inTestingMode = true;
		Variation.setVariation(level);
		List<String> argv = new ArrayList<String>(Arrays.asList("-work", work.getPath(), "-ini", "h4w.ini"));
		argv.addAll(Arrays.asList(options));
		frame = new H4JFrame(argv.toArray(new String[0]));
		return frame;
	}

	/** Builds the main frame at the level and with the registered features of a key's registration word, set as Opt
	    sets them from the key (Variation.setVariation, Feature.setRegBits) */
	public H4JFrame start(int regBits, String... options) throws Exception {
		Feature.setRegBits(regBits);
		// The level is derived from the registration word and read back for the start.
		Variation.setVariation(regBits);
		return start(Variation.getVariation(), options);
	}

	/** Runs Anal on the current patient, as File ▸ Info's Start does, and waits for its thread */
	public void analyse() throws Exception {
		analyse(() -> Anal.go());
	}

	/** Runs the job on the event thread and waits for the threads it starts */
	public void analyse(Runnable job) throws Exception {
		// Threads already running are noted, so only those the job starts are joined. Unnamed
		// threads get Java's default name Thread-N, and each is joined for up to 60 s.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		SwingUtilities.invokeAndWait(job);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(60000);
	}

	/** H4J started at PRO on slot 1, whose card holds a recording of the recorder stand-in (bpm, minutes and its
	    options, such as -spo2) from 10:30 on, analysed as AnalTest does; the patient's folder */
	public File analysed(int bpm, int minutes, String... options) throws Exception {
		File pat = slot(1);
		Files.write(new File(pat, "pat.001").toPath(), ("PatientNameLast = Tester\r\nIdNo = 42\r\n"
			+ "TapeTimeBeg = 10:30:00.000\r\nDateRecorded = 03-Oct-2026\r\n").getBytes("Cp1252"));
		start(Variation.PRO);
		List<String> argv = new ArrayList<String>(Arrays.asList(pat.getPath(), "" + bpm, "" + minutes, "-start",
			"10/03/26 10:30:00", "-id", "42"));
		argv.addAll(Arrays.asList(options));
		Recorder.main(argv.toArray(new String[0]));
		analyse();
		// An empty task waits until the events queued before it have run, among them the opening
		// of the review window.
		SwingUtilities.invokeAndWait(() -> { });	// the review window opened after the analysis
		return pat;
	}

	/**
	 * Builds the main frame at the level on the patient of slot 1 (Tester unless the test wrote one), driven by
	 * the test
	 */
	public File startDriven(Variation level) throws Exception {
		File pat = new File(slot(1), "pat.001");
		// A pat.001 the test wrote is kept.
		if (!pat.exists()) write(pat, "PatientNameLast = Tester\r\nPatientName = Tester\r\n");
		start(level);
		driven();
		return work;
	}

	/** From now on the test drives the dialogs itself (no auto answer), and no S.fatal may come */
	public void driven() {
		autoAnswer = false;
		_noFatal = true;
	}

	/** Runs the command as a click on its menu item does */
	public void command(ECmd cmd) {
		JMenuItem item = find(frame.getJMenuBar(), cmd.getName());
		Assert.assertNotNull(cmd + " in the menus", item);
		// invokeLater keeps the test thread free while a modal dialog opened by the click blocks
		// the event thread.
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Waits until no window of this type shows; at most 20 s */
	public static void gone(Class<? extends Window> type) {
		until(type.getSimpleName() + " closed", () -> showing(type).isEmpty());
	}

	public static List<Window> showing(Class<? extends Window> type) {
		List<Window> result = new ArrayList<Window>();
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()) result.add(w);
		return result;
	}

	/** Waits until a dialog with this text has been shown; at most 20 s */
	public void untilShown(String text) {
		until(text, () -> { synchronized (dialogs) { return dialogs.toString().contains(text); } });
	}

	/** Waits until the condition holds; at most 20 s */
	public static void until(String what, BooleanSupplier condition) {
		// The wait is 400 × 50 ms, 20 s at most. The condition is checked once more so the
		// assertion reports its final state.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) S.sleep(50);
		Assert.assertTrue(what, condition.getAsBoolean());
	}

	/** Clicks the button of the dialog's description (what the click opens is awaited next) */
	public static void press(MDialog d, String var) {
		click(d._res.findButtonControl(var));
	}

	public static void click(AbstractButton b) {
		Assert.assertNotNull("button", b);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Types the text into the text control of the dialog's description */
	public static void type(MDialog d, String var, String text) {
		JTextComponent c = (JTextComponent) d._res.o(var, true);
		onEdt(() -> c.setText(text));
	}

	public static void onEdt(Runnable r) {
		try { SwingUtilities.invokeAndWait(r); }
		catch (Exception e) { throw new AssertionError(e); }
	}

	/** The text of the error or question that shows next, answered with the button of this symbol (null: closed) */
	public static String answer(String button) {
		Dialog d = null;
		for (int i = 0; i < 400 && d == null; i++) {
			// A dialog counts only once it was showing both before and after a 50 ms sleep, either
			// as a MessageDialog or as a JDialog whose first content component is a JOptionPane.
			List<Window> before = showing(Dialog.class);
			S.sleep(50);
			for (Window w : showing(Dialog.class))
				if (before.contains(w) && (w instanceof MessageDialog || w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)) d = (Dialog) w;
		}
		Assert.assertNotNull("a message shows", d);
		String text = text(d);
		if (button != null) click(button(d, S.ifAnd(button)));
		else d.dispose();
		Dialog answered = d;
		// Waiting until it is gone keeps a following answer() from finding the same dialog.
		until("answered", () -> !answered.isShowing());
		return text;
	}

	/** Closes the patient dialog that opening a recording not analysed shows (or the error of its missing description) */
	public static void patientDialog() {
		until("the patient dialog", () -> !showing(PatientDialog.class).isEmpty() || !showing(NonfatalErrorDialog.class).isEmpty());
		for (Window w : showing(PatientDialog.class)) w.dispose();
		for (Window w : showing(NonfatalErrorDialog.class)) w.dispose();
	}

	public static String read(File f) {
		try { return new String(Files.readAllBytes(f.toPath()), "Cp1252"); }
		catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("Cp1252"));
	}

	/** Waits until no thread runs an analysis (Anal.run), as one a dialog's answer started may still do */
	public static void analysesDone() throws InterruptedException {
		// The wait is 1200 × 100 ms, 120 s at most. It returns without failing if an analysis
		// still runs.
		for (int i = 0; i < 1200 && analysing(); i++)
			Thread.sleep(100);
	}

	private static boolean analysing() {
		// An analysis is running while any thread has Anal.run on its stack.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement s : stack)
				if (s.getClassName().equals(Anal.class.getName()) && s.getMethodName().equals("run"))
					return true;
		return false;
	}

	public interface Steps { void run() throws Exception; }

	/** Runs the steps of a user in a thread of their own; a failure leaves the dialogs to be closed and fails the test at its end */
	public void user(final Steps steps) {
		Thread t = new Thread() {
			public void run() {
				// Only the first step failure matters; from then on no dialog is left alone, so
				// the watch closes or answers even the progress dialogs.
				try { steps.run(); } catch (Throwable e) { synchronized (_failures) { _failures.add(e); leave = w -> false; } }
			}
		};
		// As a daemon, a user thread stuck in a dialog does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** The dialog of the class once seen showing twice, when its modal loop surely runs */
	public static <T extends Window> T await(Class<T> c) throws InterruptedException {
		// The same window must be seen in two rounds 100 ms apart; 300 rounds give 30 s at most.
		Window seen = null;
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing()) {
					if (w == seen) return c.cast(w);
					seen = w;
				}
			Thread.sleep(100);
		}
		throw new AssertionError(c.getSimpleName() + " not shown");
	}

	/** The modal dialog whose title contains the text, once showing (null after 10 s) */
	public static Dialog waitDialog(String title) throws InterruptedException {
		// 100 rounds of 100 ms give 10 s.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle() != null && ((Dialog) w).getTitle().contains(title))
					return (Dialog) w;
			Thread.sleep(100);
		}
		return null;
	}

	public static JMenuItem find(JMenuBar bar, String action) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenuItem item = find(bar.getMenu(i), action);
			if (item != null) return item;
		}
		return null;
	}

	private static JMenuItem find(JMenu menu, String action) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			// Submenus are searched depth first and the first item with the action command wins.
			// Null items are passed over.
			if (item instanceof JMenu) item = find((JMenu) item, action);
			else if (item != null && !action.equals(item.getActionCommand())) item = null;
			if (item != null) return item;
		}
		return null;
	}

	@Override
	protected void answer(Dialog d) {
		// Dialogs not answered here are not recorded in dialogs either.
		if (!autoAnswer || leave.test(d)) return;
		synchronized (dialogs) { dialogs.add(d.getTitle() + ": " + text(d)); }
		AbstractButton b = null;
		// The first symbol of answers that the dialog has as a button wins, so the list is in
		// order of preference.
		for (String a : answers)
			if (b == null) b = button(d, S.ifAnd(a));
		if (b != null) SwingUtilities.invokeLater(b::doClick);
		else d.dispose();
	}

	@Override
	protected void after() {
		try {
			// Analyses finish first, so none writes into the folder deleted below.
			analysesDone();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Feature.setRegBits(0);
		if (frame != null) {
			try {	// the review window closed as H4J's exit closes it, so that no window of this start outlives it
				SwingUtilities.invokeAndWait(Root::remove);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			frame.dispose();
		}
		// The finally block disposes dialogs, restores the working folder and deletes the copy
		// even when super.after throws. User-thread failures and fatals are checked only after
		// that.
		try {
			super.after();
		} finally {
			for (Window w : showing(Dialog.class)) w.dispose();
			Nms.chdir(System.getProperty("user.dir"));	// the program changes to its work folder (AvgQT)
			tmp.delete();
			synchronized (_failures) { if (!_failures.isEmpty()) throw new AssertionError(_failures.get(0)); }
			if (_noFatal) Assert.assertEquals("no fatal", new ArrayList<String>(), fatals);
		}
	}
}
