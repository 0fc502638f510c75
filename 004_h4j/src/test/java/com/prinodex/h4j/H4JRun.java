package com.prinodex.h4j;

import com.prinodex.share.ErrorMessageHandler;
import com.prinodex.share.Feature;
import com.prinodex.share.S;
import com.prinodex.share.Variation;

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
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * H4J started on a copy of the work folder, for the tests of its jobs: the
 * level and the registration bits are set first (the key stand-in answers no
 * key), the dialogs a test does not drive itself are closed as a user would
 * and listed with their text, and the fatal messages are listed.
 */
public abstract class H4JRun {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  final List<String> _dialogs = new ArrayList<String>();
  final List<String> _fatals = new ArrayList<String>();
  /** dialogs of these classes are left to the test */
  final List<Class<?>> _driven = new ArrayList<Class<?>>();
  H4JFrame _frame;
  File _work;
  private Thread _closer;
  private final List<Throwable> _failures = new ArrayList<Throwable>();

  /** The work folder copied with empty patient slots, slot 1 holding a patient named Tester. */
  File copyWork() throws IOException {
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
    for (String ini : new String[] {"h4w.ini", "fput.ini"}) {
      Path p = new File(work, ini).toPath();
      if (Files.exists(p)) Files.write(p, new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1)
          .replace(from.toString(), work.getPath()).getBytes(StandardCharsets.ISO_8859_1));
    }
    for (int i = 1; i <= 3; i++) new File(work, "pat/" + i).mkdirs();
    Files.write(new File(work, "pat/1/pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
    return _work = work;
  }

  /** Starts H4J at the level with the registration bits, on the work folder copied unless copied before. */
  H4JFrame start(Variation level, int regBits, String... options) throws Exception {
    if (_work == null) copyWork();
    S.setMessageHandler(new ErrorMessageHandler() {
      public void fatal(IOException e, String message) { _fatals.add(message); }
      public void warning(String message) { }
      public void fatal(String msg, String origMsg, Exception stack) { _fatals.add(msg); }
    });
    _closer = new Thread() {
      // a dialog is closed once seen showing twice, when its modal loop surely runs
      public void run() {
        List<Window> seen = new ArrayList<Window>();
        while (!isInterrupted()) {
          List<Window> showing = new ArrayList<Window>();
          for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && !_driven.contains(w.getClass())) showing.add(w);
          for (Window w : showing)
            if (seen.contains(w)) {
              synchronized (_dialogs) { _dialogs.add(((Dialog) w).getTitle() + ": " + text(w)); }
              w.dispose();
            }
          seen = showing;
          try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
      }
    };
    _closer.setDaemon(true);
    _closer.start();

    H4JFrame.inTestingMode = true;
    Variation.setVariation(level);
    Feature.setRegBits(regBits);
    List<String> argv = new ArrayList<String>(Arrays.asList("-work", _work.getPath(), "-ini", "h4w.ini"));
    argv.addAll(Arrays.asList(options));
    _frame = new H4JFrame(argv.toArray(new String[0]));
    return _frame;
  }

  /** Runs the steps of a user in their own thread; a failure there fails the test at its end. */
  void user(final Steps steps) {
    Thread t = new Thread() {
      public void run() {
        try { steps.run(); } catch (Throwable e) { synchronized (_failures) { _failures.add(e); } }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  interface Steps { void run() throws Exception; }

  /** The dialog of the class once it shows and its modal loop runs. */
  <T extends Window> T await(Class<T> c) throws InterruptedException {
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

  /** Runs on the event thread and waits; runs in a modal loop that a step opens too. */
  static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  /** Runs on the event thread without waiting, e.g. a click that opens a modal dialog. */
  static void later(Runnable r) { SwingUtilities.invokeLater(r); }

  /** The button with the action command or text in the window. */
  static AbstractButton button(Container c, String name) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && (name.equals(((AbstractButton) k).getActionCommand())
          || name.equals(((AbstractButton) k).getText()))) return (AbstractButton) k;
      if (k instanceof Container) {
        AbstractButton b = button((Container) k, name);
        if (b != null) return b;
      }
    }
    return null;
  }

  static JMenuItem find(JMenuBar bar, String action) {
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenuItem item = find(bar.getMenu(i), action);
      if (item != null) return item;
    }
    return null;
  }

  static JMenuItem find(JMenu menu, String action) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      JMenuItem item = menu.getItem(i);
      if (item instanceof JMenu) item = find((JMenu) item, action);
      else if (item != null && !action.equals(item.getActionCommand())) item = null;
      if (item != null) return item;
    }
    return null;
  }

  static String text(Container c) {
    StringBuilder sb = new StringBuilder();
    for (Component k : c.getComponents()) {
      if (k instanceof JLabel && ((JLabel) k).getText() != null) sb.append(((JLabel) k).getText()).append(' ');
      if (k instanceof Container) sb.append(text((Container) k));
    }
    return sb.toString();
  }

  @After
  public void close() throws Throwable {
    if (_closer != null) _closer.interrupt();
    if (_frame != null) _frame.dispose();
    Feature.setRegBits(0);
    synchronized (_failures) { if (!_failures.isEmpty()) throw _failures.get(0); }
  }

  /** The work folder's file as text (Windows-1252). */
  String read(String name) throws IOException {
    File f = new File(_work, name);
    Assert.assertTrue(name + " exists", f.isFile());
    return new String(Files.readAllBytes(f.toPath()), "Cp1252");
  }
}
