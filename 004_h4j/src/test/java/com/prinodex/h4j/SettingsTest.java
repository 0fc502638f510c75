/*
 * Opens each settings dialog through a command on a driven H4J and edits it through the H4JRule
 * helpers: await the dialog, type into fields, press a button, and wait until the dialog is gone.
 * Only then are the results read back, from pat/1/pat.001 in the work directory (or h4w.ini),
 * through a fresh Key. The tests check what is accepted, refused or kept. Feature registration
 * bits and the Variation level decide which controls exist.
 */
package com.prinodex.h4j;

import static com.prinodex.h4j.H4JRule.*;

import com.prinodex.share.Feature;
import com.prinodex.share.Key;
import com.prinodex.share.Variation;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/** The Settings menu and the six-minute walk: each edits pat.001 of the open patient. */
public class SettingsTest {
  @Rule public H4JRule h4j = new H4JRule();

  /** A criterion of the minutes and hours (not of the beats) only re-processes the analysed recording */
  @Test
  public void setScanReprocessesWithTheChangedCriterion() throws Exception {
    // Analysed at 75 beats a minute for 3 minutes, then driven, so the commands act on the
    // analysed patient.
    h4j.analysed(75, 3);
    h4j.driven();
    File work = h4j.work;
    // Loads hour 0 so that r() returns its record; at 75 a minute no beat exceeds the tachycardia
    // limit, which is 100 by default.
    Hour.t.get(0);
    Assert.assertEquals(0, Hour.t.r()._tachyBeats);
    h4j.command(ECmd.CmdSetScan);
    ScanningCriteriaSettingsDialog d = await(ScanningCriteriaSettingsDialog.class);
    // A limit of 70 puts the 75-a-minute beats above it.
    type(d, ".HRateTachy", "70");
    press(d, "ok");
    gone(ScanningCriteriaSettingsDialog.class);
    Assert.assertEquals("70", field(work, "HRateTachy"));
    // Re-processing is not finished when the dialog closes, so until polls until the patient is
    // analysed again and hour 0 counts tachycardia beats.
    until("reprocessed", () -> Patient.patientSingleton.isAnalyzed() && Hour.t.get(0) == 0 && Hour.t.r()._tachyBeats > 0);
  }

  /** A criterion of the beats needs a new analysis: without it the old value stays */
  @Test
  public void setScanKeepsABeatCriterionWithoutANewAnalysis() throws Exception {
    h4j.analysed(75, 3);
    h4j.driven();
    File work = h4j.work;
    h4j.command(ECmd.CmdSetScan);
    ScanningCriteriaSettingsDialog d = await(ScanningCriteriaSettingsDialog.class);
    type(d, ".PaceHrateMin", "50");
    press(d, "ok");
    // Answering No to the new-analysis question leaves PaceHrateMin at its previous 40 in the
    // file.
    Assert.assertTrue(answer("Text.No").startsWith("These changes need a new analysis."));
    gone(ScanningCriteriaSettingsDialog.class);
    Assert.assertEquals("40", field(work, "PaceHrateMin"));
  }

  @Test
  public void setScanRefusesTachycardiaBelowBradycardia() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdSetScan);
    ScanningCriteriaSettingsDialog d = await(ScanningCriteriaSettingsDialog.class);
    type(d, ".HRateTachy", "70");
    type(d, ".HRateBrady", "90");
    press(d, "ok");
    // answer(null) takes the error text without choosing a button; the dialog stays open and the
    // file keeps 100.
    String error = answer(null);
    Assert.assertTrue(error, error.startsWith("Tachycardia (70) must be greater than bradycardia (90)."));
    Assert.assertTrue(d.isShowing());
    Assert.assertEquals("100", field(work, "HRateTachy"));
    press(d, "can");
    gone(ScanningCriteriaSettingsDialog.class);
  }

  @Test
  public void setWhatWritesTheStripsToSave() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdSetWhat);
    SetWhat d = await(SetWhat.class);
    // After sel and OK, the file is expected to hold AutoStripPacerFail as 1 as well as the typed
    // StripMaxPause.
    press(d, "sel");
    type(d, ".StripMaxPause", "3");
    press(d, "ok");
    gone(SetWhat.class);
    Assert.assertEquals("1", field(work, "AutoStripPacerFail"));
    Assert.assertEquals("3", field(work, "StripMaxPause"));
  }

  /** The seven ST strips are Pro's. */
  @Test
  public void setHowHasTheStStripsAtPro() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdSetHow);
    SetHow d = await(SetHow.class);
    click(d._res.findCheckBoxControl(".autoStripSTBaseline"));
    press(d, "ok");
    gone(SetHow.class);
    Assert.assertEquals("1", field(work, "autoStripSTBaseline"));
  }

  @Test
  public void setHowHasNoStStripsBelowPro() throws Exception {
    h4j.startDriven(Variation.ENHANCED);
    h4j.command(ECmd.CmdSetHow);
    SetHow d = await(SetHow.class);
    // Below Pro the ST baseline check box is absent, so the lookup gives null.
    Assert.assertNull(d._res.findCheckBoxControl(".autoStripSTBaseline", false));
    press(d, "can");
    gone(SetHow.class);
  }

  @Test
  public void oximeterSettingsWriteTheOximetersFields() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdOxiSettings);
    SetOxi d = await(SetOxi.class);
    click(d._res.findCheckBoxControl("Cleric.SPO2_Detected_SPHR"));
    press(d, "ok");
    gone(SetOxi.class);
    Key pat = new Key(new File(work, "pat/1/pat.001"));
    Assert.assertEquals("1", pat.f("Cleric.SPO2_Detected_SPHR", '.'));
    // Runs of spaces are collapsed, so the check does not depend on how the values are padded.
    Assert.assertEquals("0 128 255", pat.f("h.Trend.Oxi", '.').replaceAll(" +", " "));
  }

  @Test
  public void setSpecWritesTheBands() throws Exception {
    // Registered before startDriven, so the spectral settings are there when the command runs.
    Feature.setRegBits(1 << 4); // the key's registered spectral analysis
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdSetSpec);
    SetSpec d = await(SetSpec.class);
    type(d, "spec06", "0.5");
    type(d, "diffindlimhi", "30");
    press(d, "ok");
    gone(SetSpec.class);
    Key pat = new Key(new File(work, "pat/1/pat.001"));
    // spec06 changes only the sixth band start to 0.5; the other values keep what the file already
    // had, padded as written.
    Assert.assertEquals("0.0000 0.0033 0.0400 0.1500 0.0000 0.0000    0.5", pat.f("spectral.rangebeg", '.'));
    Assert.assertEquals("20 30", pat.f("spectral.diffindlim", '.'));
  }

  @Test
  public void setResNewPatientEmptiesTheSlot() throws Exception {
    File work = h4j.work;
    // A report command left in the slot before start, which New patient must delete.
    write(new File(work, "pat/1/out_01.cmd"), "report");
    h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdSetRes);
    SetRes d = await(SetRes.class);
    Assert.assertFalse("Avg QT needs an analysed 12-lead recording", d._res.findButtonControl("avgqt").isVisible());
    press(d, "new");
    // Yes confirms emptying; patientDialog handles the patient dialog that follows, after which
    // the old name is gone and TapeTimeReq is back to 24:00:00.000.
    answer("Text.Yes");
    patientDialog();
    Assert.assertFalse(new File(work, "pat/1/out_01.cmd").exists());
    Assert.assertFalse(read(new File(work, "pat/1/pat.001")).contains("Tester"));
    Assert.assertEquals("24:00:00.000", field(work, "TapeTimeReq"));
  }

  /** Avg QT runs the host program on the slot with the options it saves, shows its output, and re-processes */
  @Test
  public void avgQtRunsTheHostProgramAndReprocesses() throws Exception {
    h4j.analysed(75, 3);
    h4j.driven();
    File work = h4j.work;
    // Taken before, so the re-processing after Avg QT must raise the status by exactly one.
    int status = Patient.patientSingleton.getStatus();
    h4j.command(ECmd.CmdSetRes);
    SetRes d = await(SetRes.class);
    press(d, "avgqt");
    AvgQT q = await(AvgQT.class);
    type(q, "Settings.AvgQTOpt", "-v");
    press(q, "ok");
    gone(AvgQT.class);
    // The Avg QT options are kept in h4w.ini, not in pat.001.
    Assert.assertEquals("-v", new Key(new File(work, "h4w.ini")).f("Settings.AvgQTOpt", '.'));
    Assert.assertEquals("no 12-lead data in " + h4j.slot(1), q._res.findLabelControl("status").getText());
    Assert.assertEquals(status + 1, Patient.patientSingleton.getStatus());
  }

  @Test
  public void sixMinuteWalkWritesTheWalk() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    // No command opens this dialog here, so it is built on the event thread directly.
    SwingUtilities.invokeLater(() -> new SixMinuteWalkDialog(Patient.patientSingleton));
    SixMinuteWalkDialog d = await(SixMinuteWalkDialog.class);
    type(d, "6MWA.Distance", "420");
    final JComboBox pace = d._res.findComboBoxControl("6MWA.WalkPace");
    // Selected index 2 is stored as "2" in 6MWA.WalkPace.
    onEdt(new Runnable() { public void run() { pace.setSelectedIndex(2); } });
    press(d, "ok");
    gone(SixMinuteWalkDialog.class);
    Key pat = new Key(new File(work, "pat/1/pat.001"));
    Assert.assertEquals("420", pat.f("6MWA.Distance", '.'));
    Assert.assertEquals("2", pat.f("6MWA.WalkPace", '.'));
  }

  private static String field(File work, String name) {
    // A new Key on each call reads the current file on disk and takes the field from section zero.
    return new Key(new File(work, "pat/1/pat.001")).getSectionZero().fieldValue(name);
  }
}
