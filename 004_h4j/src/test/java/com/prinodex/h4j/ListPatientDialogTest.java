/*
 * Drives File > Open's patient list and the status bar's slot controls against patient files in
 * numbered slot folders under the work directory (pat/1, pat/2, pat/3). Each test writes pat.001
 * or other files into a slot, starts the program, opens the list with the Open command, selects
 * table rows and presses named buttons. It then checks the table's name column, files on disk,
 * h4w.ini or the current patient. Helpers read that column and select rows on the EDT, find the
 * status bar's combo box, and look up child processes by command line.
 */
package com.prinodex.h4j;

import static com.prinodex.h4j.H4JRule.*;

import com.prinodex.share.Variation;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/** File > Open: the patient slots of h4w.ini, and the status bar's slot list. */
public class ListPatientDialogTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void listShowsEachSlotsPatientAndOpensTheChosenOne() throws Exception {
    File work = h4j.work;
    // Written before the program starts, so slot 2 is already filled when the list first reads the
    // slots.
    write(new File(work, "pat/2/pat.001"), "PatientNameLast = Second\r\nPatientNameFirst = Sue\r\nPatientName = Second, Sue\r\n");
    h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    // Three rows, one per slot, read from column 2: "Tester" for slot 1, "Second, Sue" taken from
    // PatientName for slot 2, and an empty string for slot 3.
    Assert.assertEquals("[Tester, Second, Sue, ]", names(list).toString());
    // Row index 1 is slot 2.
    select(list, 1);
    press(list, "ok");
    gone(ListPatientDialog.class);
    patientDialog();
    Assert.assertEquals(new File(work, "pat/2/pat.001"), Patient.patientSingleton.key().file());
    // Opening a slot also records its folder as PatDir in h4w.ini.
    Assert.assertTrue(read(new File(work, "h4w.ini")).contains("PatDir = " + new File(work, "pat/2")));
  }

  @Test
  public void refreshReadsTheSlotsAgain() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    // This slot is written after the list has been read, so only a refresh can show it; the check
    // polls for row 2 because the refresh may finish later.
    write(new File(work, "pat/3/pat.001"), "PatientName = Third\r\n");
    press(list, "refresh");
    until("refreshed", () -> names(list).get(2).equals("Third"));
    press(list, "can");
    gone(ListPatientDialog.class);
  }

  @Test
  public void deleteEmptiesTheSlotAndTheListNoLongerShowsIt() throws Exception {
    File work = h4j.work;
    write(new File(work, "pat/2/pat.001"), "PatientName = Second\r\n");
    write(new File(work, "pat/2/flash.dat"), "card");
    h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    select(list, 1);
    press(list, "delete");
    // The confirmation question is checked while it is answered with Yes.
    Assert.assertEquals("Delete the recordings of the selected patients? ", answer("Text.Yes"));
    // The deleted slot stays in the list with an empty name, and its folder is emptied of both
    // files.
    until("deleted", () -> names(list).toString().equals("[Tester, , ]"));
    Assert.assertEquals(0, new File(work, "pat/2").list().length);
    press(list, "can");
    gone(ListPatientDialog.class);
  }

  @Test
  public void demoSlotIsNeverDeleted() throws Exception {
    File work = h4j.work, ini = new File(work, "h4w.ini");
    // Inserting the demo folder's path just before the [Current] section adds a fourth slot, so
    // the demo patient is row 3.
    write(ini, read(ini).replace("[Current]", new File(work, "pat/demo") + "\r\n[Current]"));
    write(new File(work, "pat/demo/pat.001"), "PatientName = Demo\r\n");
    h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    select(list, 3);
    press(list, "delete");
    answer("Text.Yes");
    // After Yes, a second message reports that the demo patient is kept, and it stays in the list.
    Assert.assertTrue(answer(null).startsWith("The demo patient is never deleted."));
    Assert.assertEquals("[Tester, , , Demo]", names(list).toString());
    press(list, "can");
    gone(ListPatientDialog.class);
  }

  @Test
  public void importFromTheNetworkFolderFillsTheChosenSlot() throws Exception {
    File work = h4j.work;
    new File(work, "net").mkdirs();
    // The zip holds a pat.001 with an FTP section and a four-byte flash.dat; the patient text is
    // encoded as Cp1252.
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(work, "net/rec.zip")));
    zip.putNextEntry(new ZipEntry("pat.001"));
    zip.write(("PatientName = Remote, Ray\r\nIdNo = 42\r\nstatus = 1\r\n"
        + "[FTP]\r\nDate = 10-Dec-2026\r\nTime = 10:00:00\r\nDR180 = 1\r\nLocation = Lab\r\nCounter = 7\r\n").getBytes("Cp1252"));
    zip.putNextEntry(new ZipEntry("flash.dat"));
    zip.write(new byte[] {1, 2, 3, 4});
    zip.close();
    h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    press(list, "netscan");
    // The network scan brings up a second list dialog; the wait ends only when exactly one list
    // dialog shows and it is not the first one.
    until("the network list", () -> showing(ListPatientDialog.class).size() == 1 && showing(ListPatientDialog.class).get(0) != list);
    ListPatientDialog net = await(ListPatientDialog.class);
    Assert.assertEquals(1, net._tableFtp.getRowCount());
    // The row label joins the FTP section's Location and Counter: "Lab" and 7 give "Lab-7".
    Assert.assertEquals("Lab-7", net._tableFtp.getValueAt(0, 0));
    // Row 2 chooses slot 3 as the target of the copy.
    select(net, 2);
    press(net, "ftpcopy");
    answer("Text.Yes");
    until("imported", () -> new File(work, "pat/3/flash.dat").exists() && names(net).get(2).equals("Remote, Ray"));
    Assert.assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(work, "pat/3/flash.dat").toPath()));
    String pat = read(new File(work, "pat/3/pat.001"));
    // The imported pat.001 gains PatientOrigin, keeps IdNo and loses the status line.
    Assert.assertTrue(pat, pat.contains("PatientOrigin = Remote") && pat.contains("IdNo = 42") && !pat.contains("status"));
    press(net, "can");
    gone(ListPatientDialog.class);
  }

  @Test
  public void backupStartsQrsBackup() throws Exception {
    File work = h4j.work;
    h4j.jars("back");
    h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    press(list, "backup");
    // The child process is found by polling, since it starts after the button press returns.
    until("back.jar runs", () -> child("back.jar") != null);
    ProcessHandle back = child("back.jar");
    // The command line must end with the jar's path in the work folder, followed by -work and the
    // work folder with a trailing separator.
    Assert.assertTrue(back.info().commandLine().get(),
        back.info().commandLine().get().endsWith("-jar " + new File(work, "back.jar") + " -work " + work + File.separator));
    back.destroy();
    // Once the child is destroyed, the wait ends when the frame title again starts with the
    // patient's name.
    until("back.jar ended", () -> h4j.frame.getTitle().startsWith("Tester"));
    press(list, "can");
    gone(ListPatientDialog.class);
  }

  @Test
  public void hisExportRunsTheCommandWithTheFieldsFilledAndMarksThePatient() throws Exception {
    File work = h4j.work, ini = new File(work, "h4w.ini"), his = h4j.tmp.newFolder("his");
    // The path and command keys are inserted before the [Dir] section; with IdNo 4711 the test
    // expects 4711-0.txt, which the touch command creates.
    write(ini, read(ini).replace("[Dir]", "HISExportPath = " + his + "/$IdNo-#.txt\r\nHISExportCommand = touch $HISExportPath\r\n[Dir]"));
    write(new File(work, "pat/1/pat.001"), "PatientName = Tester\r\nIdNo = 4711\r\n");
    h4j.startDriven(Variation.PRO);
    ListPatientDialog list = open();
    press(list, "hisexport");
    until("exported", () -> new File(his, "4711-0.txt").exists());
    // After the command runs, the patient file gains an HISExportDate entry.
    until("marked", () -> read(new File(work, "pat/1/pat.001")).contains("HISExportDate = 2"));
    press(list, "can");
    gone(ListPatientDialog.class);
  }

  /** Only Pro exports to the HIS. */
  @Test
  public void hisExportIsProOnly() throws Exception {
    h4j.startDriven(Variation.ENHANCED);
    ListPatientDialog list = open();
    // In the ENHANCED variation the HIS export button exists but is hidden.
    Assert.assertFalse(list._res.findButtonControl("hisexport").isVisible());
    press(list, "can");
    gone(ListPatientDialog.class);
  }

  @Test
  public void statusBarSwitchesSlots() throws Exception {
    File work = h4j.work;
    h4j.startDriven(Variation.PRO);
    // ">>" moves to the next slot and "<<" moves back, while the combo index picks a slot
    // directly; index 2 is slot 3.
    click(button(StatusBar.t, ">>"));
    patientDialog();
    Assert.assertEquals(new File(work, "pat/2/pat.001"), Patient.patientSingleton.key().file());
    click(button(StatusBar.t, "<<"));
    patientDialog();
    Assert.assertEquals(new File(work, "pat/1/pat.001"), Patient.patientSingleton.key().file());
    JComboBox slots = combo(StatusBar.t);
    onEdt(() -> slots.setSelectedIndex(2));
    patientDialog();
    Assert.assertEquals(new File(work, "pat/3/pat.001"), Patient.patientSingleton.key().file());
  }

  /**
   * A depth-first search that returns the first JComboBox under the container, or null when none
   * is found.
   */
  private static JComboBox combo(Container c) {
    for (Component k : c.getComponents()) {
      JComboBox b = k instanceof JComboBox ? (JComboBox) k : k instanceof Container ? combo((Container) k) : null;
      if (b != null) return b;
    }
    return null;
  }

  /**
   * Processes whose command line cannot be read count as empty, so they never match.
   */
  private static ProcessHandle child(String jar) {
    return ProcessHandle.current().descendants()
        .filter(p -> p.info().commandLine().orElse("").contains(jar)).findFirst().orElse(null);
  }


  private ListPatientDialog open() throws InterruptedException {
    h4j.command(ECmd.CmdOpen);
    return await(ListPatientDialog.class);
  }

  /**
   * Cells are read on the EDT, and String.valueOf turns a null cell into "null".
   */
  private static List<String> names(final ListPatientDialog list) {
    final List<String> result = new ArrayList<String>();
    onEdt(new Runnable() { public void run() {
      JTable t = list._table;
      for (int r = 0; r < t.getRowCount(); r++) result.add(String.valueOf(t.getValueAt(r, 2)));
    } });
    return result;
  }

  private static void select(final ListPatientDialog list, final int row) {
    onEdt(new Runnable() { public void run() { list._table.setRowSelectionInterval(row, row); } });
  }
}
