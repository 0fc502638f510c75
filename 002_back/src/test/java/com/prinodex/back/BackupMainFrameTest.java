/*
 * Runs QRS Backup's jobs through its windows on a fresh copy of the work folder for each test.
 * copyWork copies the folder into a temporary one, rewriting paths inside .ini files and skipping
 * jars, and installs a message handler that collects fatal errors. close disposes the frame,
 * deletes the copy and fails if any fatal error came in. Each test starts main with -work, -ini
 * and any options, then drives tabs, buttons and menus on the event thread. It answers dialogs
 * found by title and checks the destination zips, the patient files, the log and back.ini.
 */
package com.prinodex.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinodex.share.ErrorMessageHandler;
import com.prinodex.share.HolterLineNumberReader;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.test.DialogWatch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The jobs of QRS Backup, started by its main on a copy of the work folder; the destination is the
 * default one, <parent of work>/backup.
 */
public class BackupMainFrameTest {
  /**
   * Fails the test on an event-thread error dialog or a stuck modal dialog; the tests answer their
   * own dialogs by title.
   */
  @Rule public DialogWatch dialogs = new DialogWatch();
  File _tmp, _work, _dest;
  /**
   * Collected rather than thrown, so the frame is disposed and the copy deleted before close fails
   * the test.
   */
  final List<String> _fatal = new ArrayList<String>();

  @Before
  public void copyWork() throws IOException {
    // Every fatal call records its message; warnings are ignored.
    S.setMessageHandler(new ErrorMessageHandler() {
      public void fatal(IOException e, String message) { _fatal.add(message); }
      public void fatal(String msg, String origMsg, Exception stack) { _fatal.add(msg); }
      public void warning(String message) { }
    });
    _tmp = Files.createTempDirectory("back").toFile();
    _work = new File(_tmp, "work");
    _dest = new File(_tmp, "backup");
    // The source is the folder named by the "work" system property; the destination _dest starts
    // out absent.
    Path from = new File(System.getProperty("work")).toPath();
    try (Stream<Path> files = Files.walk(from)) {
      for (Path f : (Iterable<Path>) files::iterator) {
        Path to = _work.toPath().resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) {
          Files.createDirectories(to);
        } else if (f.toString().endsWith(".ini")) { // its folders named as the copy's
          // ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes survive unchanged
          // while the source path is replaced by the copy's.
          Files.write(to, new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1)
            .replace(from.toString(), _work.getPath()).getBytes(StandardCharsets.ISO_8859_1));
        } else if (!f.toString().endsWith(".jar")) {
          Files.copy(f, to);
        }
      }
    }
    // The field is static, so it is reset before each test; otherwise a value left by an earlier
    // start, such as one with -report, could carry into the next.
    BackupMainFrame._reportOnly = false;
  }

  @After
  public void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> BackupMainFrame.t.dispose());
    try (Stream<Path> files = Files.walk(_tmp.toPath())) {
      // Reverse order deletes files before their folders, since File.delete fails on a folder that
      // is not empty.
      files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }
    assertEquals("fatal errors", "[]", _fatal.toString());
  }

  @Test
  public void backupOfTwoFolders() throws Exception {
    start();
    // Rows 0 and 1 are selected. The click runs inside invokeAndWait, so the backup is done when
    // edt returns, and the zips are numbered 00001 and 00002 in row order.
    edt(() -> BackupTab.t._from.setRowSelectionInterval(0, 1));
    edt(() -> BackupTab.t._res.findButtonControl("back.backup").doClick());
    String[] zips = _dest.list();
    Arrays.sort(zips);
    assertEquals(Arrays.asList("00001.zip", "00002.zip"), Arrays.asList(zips));
    // A full backup holds every file of slot 1.
    assertEquals(Arrays.asList("beatstr.001", "datacard.dat", "flash.dat", "header.001", "hist.001", "interval.001",
      "minute.001", "out_01.cmd", "pat.001", "stevent.001", "templet.001"), entries("00001.zip"));
    // Each slot's pat.001 gets a [backup] section; here it has id 00001 or 00002 and type F.
    assertEquals("00001 F", backup(new Key(slot(1, "pat.001"), Key.KST.KnoZip)));
    assertEquals("00002 F", backup(new Key(slot(2, "pat.001"), Key.KST.KnoZip)));
    // log.csv gets one line per backup, with tab-separated quoted fields; the second line is
    // 00002.zip, for Roe, Mary, IdNo 23456.
    List<String> log = Files.readAllLines(new File(_work, "back/log.csv").toPath());
    assertEquals(2, log.size());
    assertTrue(log.get(1), log.get(1).startsWith("\"00002.zip\"\t\"Roe, Mary\"\t\"23456\"\t"));
    // The destination table lists both new zips.
    assertEquals(2, BackupTab.t._to.getRowCount());
  }

  @Test
  public void reportOnlyBacksUpTheReport() throws Exception {
    // With -report, only the two folders that have a report are listed, and the one named by
    // [Current] PatDir is selected.
    start("-report");
    assertEquals("the folders with a report", 2, BackupTab.t._from.getRowCount());
    assertEquals("[Current] PatDir", 1, BackupTab.t._from.getSelectedRowCount());
    edt(() -> BackupTab.t._res.findButtonControl("back.backup").doClick());
    assertEquals(Arrays.asList("out_01.cmd", "pat.001"), entries("00001.zip"));
    try (ZipFile zf = new ZipFile(new File(_dest, "00001.zip"))) {
      Key pat = new Key(HolterLineNumberReader.newReader(zf.getInputStream(zf.getEntry("pat.001"))), "pat.001");
      // The copy in the zip is marked R with Status 0, while the slot's own pat.001 keeps Status
      // 1.
      assertEquals("00001 R", backup(pat));
      assertEquals("0", pat.getSectionZero().fieldValue("Status"));
    }
    assertEquals("1", new Key(slot(1, "pat.001"), Key.KST.KnoZip).getSectionZero().fieldValue("Status"));
  }

  @Test
  public void backupWithNoRowSelected() throws Exception {
    start();
    // With no row selected, the click opens an Error dialog. The click goes through later so the
    // test can answer the dialog, then the latch must open and the destination stays empty.
    edt(() -> BackupTab.t._from.clearSelection());
    CountDownLatch done = later(BackupTab.t._res.findButtonControl("back.backup"));
    Dialog err = dialog("Error");
    assertEquals(Symbol.ensureSymbol("Err.NoRowsSelected").getText(), find(err, JTextArea.class).getText());
    press(err, "Continue");
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(0, _dest.list().length);
  }

  @Test
  public void restoreIntoSlot() throws Exception {
    handZip();
    // extra.txt must not survive: after the restore, slot 3 holds only the two files of 00007.zip.
    Files.write(new File(slot(3, "extra.txt")).toPath(), "x".getBytes());
    start();
    edt(() -> {
      Edit.t._tab.setSelectedIndex(1);
      RestoreTab.t._from.setRowSelectionInterval(2, 2); // pat/3
      RestoreTab.t._to.setRowSelectionInterval(0, 0);   // 00007.zip
    });
    CountDownLatch done = later(RestoreTab.t._restB);
    // The restore asks first; Yes lets it run, and the latch opens once the click's action ends.
    press(dialog("Confirm"), "Yes");
    assertTrue(done.await(30, TimeUnit.SECONDS));
    String[] files = new File(slot(3, "")).list();
    Arrays.sort(files);
    assertEquals(Arrays.asList("datacard.dat", "pat.001"), Arrays.asList(files));
    assertEquals("Moe, Jim", new Key(slot(3, "pat.001"), Key.KST.KnoZip).getSectionZero().fieldValue("PatientName"));
  }

  @Test
  public void exportCopiesTheDestination() throws Exception {
    handZip();
    start();
    edt(() -> BackupTab.t._res.findButtonControl("back.export").doClick());
    // Export puts the destination table on the system clipboard as a header and one line per zip.
    String[] lines = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString().split("\n");
    assertEquals(2, lines.length);
    assertTrue(lines[0], lines[0].startsWith("\"Archive name\"\t\"Patient name\"\t") && lines[0].endsWith("\tSerial #\tVolume"));
    // The 00007 line shows the dates as 2004-04-01 and 2004-04-02. Its backup column joins date,
    // time, id and type as "2004-04-01 10:00/00007 F".
    assertEquals("\"00007.zip\"\t\"Moe, Jim\"\t\"777\"\t\"7\"\t\"2004-04-01\"\t\"2004-04-02\"\t\"Dr. Who\"\t\"2004-04-01 10:00/00007 F\"\t\"\"\t", lines[1]);
  }

  @Test
  public void viewLog() throws Exception {
    // A log written by hand with two lines; View Log must show them as two rows of the "Backup
    // log" table.
    Files.write(new File(_work, "back/log.csv").toPath(),
      "\"00001.zip\"\t\"Doe, John\"\t\"\"\t\n\"00002.zip\"\t\"Roe, Mary\"\t\"\"\t\n".getBytes());
    start();
    edt(() -> menuItem("menu.view.log").doClick());
    JTable table = find(dialog("Backup log"), JTable.class);
    assertEquals(2, table.getRowCount());
    assertEquals("Roe, Mary", table.getValueAt(1, 1));
  }

  @Test
  public void settingsOkWritesBackIni() throws Exception {
    start();
    CountDownLatch done = later(menuItem("menu.file.settings"));
    Dialog dlg = dialog("Backup settings");
    SettingsDialog set = (SettingsDialog) dlg;
    edt(() -> {
      // Sets Compress to 9 and Save to index 1. Index 0 on col1 means no column, which
      // SettingsDialog.save skips, so the next column, ScanNo, moves up to Field1.
      set._res.findTextControl("Settings.Compress").setText("9");
      set._res.findComboBoxControl("Settings.Save").setSelectedIndex(1);  // report
      set._res.findComboBoxControl("col1").setSelectedIndex(0);          // no IdNo column
    });
    press(dlg, "OK");
    assertTrue(done.await(30, TimeUnit.SECONDS));
    Sect ini = new Key(new File(_work, "back/back.ini").getPath(), Key.KST.KnoZip).getSection("Settings");
    assertEquals("9", ini.fieldValue("Compress"));
    assertEquals("1", ini.fieldValue("Save"));
    assertEquals("ScanNo", ini.fieldValue("Field1"));
    // After OK the main tab shows Report, lists only the two folders with a report, and rebuilds
    // its table with seven columns.
    assertEquals("Report", BackupTab.t._res.findTextControl("back.save").getText());
    assertEquals("the folders with a report", 2, BackupTab.t._from.getRowCount());
    assertEquals("dir and 6 fields", 7, BackupTab.t._from.getColumnCount());
  }

  void start(String... opts) {
    // Every start uses the copy and h4w.ini; options such as -report are appended after them.
    List<String> argv = new ArrayList<String>(Arrays.asList("-work", _work.getPath(), "-ini", "h4w.ini"));
    argv.addAll(Arrays.asList(opts));
    BackupMainFrame.main(argv.toArray(new String[0]));
  }

  /**
   * The path pat/<n>/<fname> in the copy; an empty fname gives the slot folder itself.
   */
  String slot(int n, String fname) {
    return new File(_work, "pat/" + n + "/" + fname).getPath();
  }

  /** a backup made by hand in the destination */
  void handZip() throws IOException {
    // 00007.zip holds pat.001, with Status 1 and a [backup] section giving id 00007 and type F,
    // plus a 300-byte datacard.dat.
    _dest.mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(_dest, "00007.zip")))) {
      out.putNextEntry(new ZipEntry("pat.001"));
      out.write(("PatientName = Moe, Jim\nIdNo = 777\nScanNo = 7\nDateRecorded = 01-Apr-2004\nStatusDate = 02-Apr-2004\n"
        + "Physician = Dr. Who\nStatus = 1\n[backup]\ndate = 01-Apr-2004\ntime = 10:00\nid = 00007\ntype = F\n").getBytes());
      out.putNextEntry(new ZipEntry("datacard.dat"));
      out.write(new byte[300]);
    }
  }

  List<String> entries(String zip) throws IOException {
    // Entry names are sorted so the tests can compare them with fixed lists.
    try (ZipFile zf = new ZipFile(new File(_dest, zip))) {
      return zf.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
    }
  }

  /**
   * Gives "<id> <type>" from the [backup] section, for example "00001 F".
   */
  static String backup(Key pat) {
    Sect sect = pat.getSection("backup");
    return sect.fieldValue("id") + " " + sect.fieldValue("type");
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** clicks on the event thread; the latch opens when the click's action, modal dialogs and all, is done */
  static CountDownLatch later(AbstractButton b) {
    // The latch counts down only after doClick returns, which with a modal dialog is after that
    // dialog closes; tests await it with a timeout.
    CountDownLatch done = new CountDownLatch(1);
    SwingUtilities.invokeLater(() -> { b.doClick(); done.countDown(); });
    return done;
  }

  /**
   * Searches only the direct items of each top-level menu, matching on the action command.
   */
  static JMenuItem menuItem(String action) {
    JMenuBar bar = BackupMainFrame.t.getRootPane().getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      for (Component c : bar.getMenu(i).getMenuComponents()) {
        if (c instanceof JMenuItem && action.equals(((JMenuItem) c).getActionCommand())) return (JMenuItem) c;
      }
    }
    throw new AssertionError("no menu item " + action);
  }

  static Dialog dialog(String title) throws InterruptedException {
    // Polls up to 400 times, 50 ms apart (20 s), for a showing dialog with exactly this title.
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) return (Dialog) w;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  static void press(Container c, String text) throws Exception {
    for (AbstractButton b : all(c, AbstractButton.class)) {
      if (text.equals(b.getText())) {
        // invokeLater, because the click may close or open a modal dialog; press returns at once,
        // and callers wait through a latch or dialog().
        SwingUtilities.invokeLater(b::doClick);
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  static <T extends Component> T find(Container c, Class<T> type) {
    // Takes the first match in depth-first order, and fails if there is none.
    List<T> found = all(c, type);
    assertFalse("no " + type.getSimpleName(), found.isEmpty());
    return found.get(0);
  }

  static <T extends Component> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }
}
