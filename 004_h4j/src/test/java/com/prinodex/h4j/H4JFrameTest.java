package com.prinodex.h4j;

import com.prinodex.share.ErrorMessageHandler;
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

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start of H4J on a copy of the work folder: the level is set first (the
 * key stand-in answers no key), the key message and the About box of this
 * unreleased build are closed as a user would, and no other message may come.
 */
public class H4JFrameTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final List<String> _dialogs = new ArrayList<String>();
  private final List<String> _fatals = new ArrayList<String>();
  private H4JFrame _frame;
  private Thread _closer;

  @Test
  public void startAtProOffersItsCommandsAndOpensTheCurrentPatient() throws Exception {
    File work = start(Variation.PRO, Variation.PRO);
    assertMenusMatchLevel();
    Assert.assertEquals(new File(work, "pat/1/pat.001"), Patient.patientSingleton.key().file());
    Assert.assertTrue(_frame.getTitle(), _frame.getTitle().startsWith("Tester"));
    String pat = new String(Files.readAllBytes(new File(work, "pat/1/pat.001").toPath()), "Cp1252");
    Assert.assertTrue("config defaults added", pat.contains("Calibration = "));
    Assert.assertTrue("report list added", pat.contains("MOD [trends]"));
  }

  /** -le++ (Enhanced Plus) cannot raise the level. */
  @Test
  public void startAtBasicHasNoProCommands() throws Exception {
    start(Variation.BASIC, Variation.BASIC, "-le++");
    assertMenusMatchLevel();
    Assert.assertNull(find(_frame.getJMenuBar(), ECmd.Cmd12Graph.getName()));
    Assert.assertNull(find(_frame.getJMenuBar(), ECmd.Cmd12Trends.getName()));
  }

  @Test
  public void levelOptionLowersTheLevel() throws Exception {
    start(Variation.PRO, Variation.ENHANCED, "-le+");
    assertMenusMatchLevel();
    Assert.assertNull(find(_frame.getJMenuBar(), ECmd.Cmd12Graph.getName()));
  }

  private File start(Variation level, Variation expected, String... options) throws Exception {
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
    for (int i = 1; i <= 3; i++) new File(work, "pat/" + i).mkdirs();
    Files.write(new File(work, "pat/1/pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));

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
            if (w instanceof Dialog && w.isShowing()) showing.add(w);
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
    List<String> argv = new ArrayList<String>(Arrays.asList("-work", work.getPath(), "-ini", "h4w.ini"));
    argv.addAll(Arrays.asList(options));
    _frame = new H4JFrame(argv.toArray(new String[0]));
    Assert.assertEquals(expected, Variation.getVariation());
    Assert.assertEquals("no fatal", new ArrayList<String>(), _fatals);
    synchronized (_dialogs) {
      Assert.assertEquals(_dialogs.toString(), 2, _dialogs.size());
      Assert.assertTrue(_dialogs.get(0), _dialogs.get(0).contains("A hardware key was NOT found."));
      Assert.assertTrue(_dialogs.get(1), _dialogs.get(1).startsWith("About"));
    }
    return work;
  }

  /** Every command is in the menus exactly when its feature is on at the level. */
  private void assertMenusMatchLevel() {
    for (ECmd cmd : ECmd.values())
      if (cmd != ECmd.CmdNone)
        Assert.assertEquals(cmd + " at " + Variation.getVariation(), cmd.getFeature().isActive(),
            find(_frame.getJMenuBar(), cmd.getName()) != null);
  }

  private static JMenuItem find(JMenuBar bar, String action) {
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenuItem item = find(bar.getMenu(i), action);
      if (item != null) return item;
    }
    return null;
  }

  private static JMenuItem find(JMenu menu, String action) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      JMenuItem item = menu.getItem(i);
      if (item instanceof JMenu) item = find((JMenu) item, action);
      else if (item != null && !action.equals(item.getActionCommand())) item = null;
      if (item != null) return item;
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
