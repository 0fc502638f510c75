package com.prinodex.h4j;

import com.prinodex.share.Variation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The start of H4J on a copy of the work folder: the level is set first (the
 * key stand-in answers no key), the key message and the About box of this
 * unreleased build are closed as a user would, and no other message may come.
 */
public class H4JFrameTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void startAtProOffersItsCommandsAndOpensTheCurrentPatient() throws Exception {
    File work = start(Variation.PRO, Variation.PRO);
    assertMenusMatchLevel();
    Assert.assertEquals(new File(work, "pat/1/pat.001"), Patient.patientSingleton.key().file());
    Assert.assertTrue(h4j.frame.getTitle(), h4j.frame.getTitle().startsWith("Tester"));
    String pat = new String(Files.readAllBytes(new File(work, "pat/1/pat.001").toPath()), "Cp1252");
    // The start writes its defaults into a pat.001 that held only the name.
    Assert.assertTrue("config defaults added", pat.contains("Calibration = "));
    Assert.assertTrue("report list added", pat.contains("MOD [trends]"));
  }

  /** -le++ (Enhanced Plus) cannot raise the level. */
  @Test
  public void startAtBasicHasNoProCommands() throws Exception {
    // BASIC with -le++ stays BASIC.
    start(Variation.BASIC, Variation.BASIC, "-le++");
    assertMenusMatchLevel();
    Assert.assertNull(H4JRule.find(h4j.frame.getJMenuBar(), ECmd.Cmd12Graph.getName()));
    Assert.assertNull(H4JRule.find(h4j.frame.getJMenuBar(), ECmd.Cmd12Trends.getName()));
  }

  @Test
  public void levelOptionLowersTheLevel() throws Exception {
    // At PRO, -le+ lowers the level to ENHANCED.
    start(Variation.PRO, Variation.ENHANCED, "-le+");
    assertMenusMatchLevel();
    Assert.assertNull(H4JRule.find(h4j.frame.getJMenuBar(), ECmd.Cmd12Graph.getName()));
  }

  /** Without ReportList.xls the start says so, and the current patient opens with no reports. */
  @Test
  public void startWithoutReportListOpensTheCurrentPatient() throws Exception {
    Files.delete(new File(h4j.work, "ReportList.xls").toPath());
    Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
    h4j.start(Variation.PRO);
    Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
    Assert.assertEquals(new File(h4j.work, "pat/1/pat.001"), Patient.patientSingleton.key().file());
    // Dialogs are added from the watch's thread, so they are read under its lock.
    synchronized (h4j.dialogs) {
      // Three dialogs: the key message, About, and the error for the missing ReportList.xls.
      Assert.assertEquals(h4j.dialogs.toString(), 3, h4j.dialogs.size());
      Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.toString().contains("Cannot open " + new File(h4j.work, "ReportList.xls")));
    }
  }

  private File start(Variation level, Variation expected, String... options) throws Exception {
    Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
    h4j.start(level, options);
    Assert.assertEquals(expected, Variation.getVariation());
    Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
    synchronized (h4j.dialogs) {
      // Exactly two dialogs are allowed; any third one is an unexpected message.
      Assert.assertEquals(h4j.dialogs.toString(), 2, h4j.dialogs.size());
      Assert.assertTrue(h4j.dialogs.get(0), h4j.dialogs.get(0).contains("A hardware key was NOT found."));
      Assert.assertTrue(h4j.dialogs.get(1), h4j.dialogs.get(1).startsWith("About"));
    }
    return h4j.work;
  }

  /** Every command is in the menus exactly when its feature is on at the level. */
  private void assertMenusMatchLevel() {
    // CmdNone is skipped. Every other command must be in the menus exactly when its feature is
    // active.
    for (ECmd cmd : ECmd.values())
      if (cmd != ECmd.CmdNone)
        Assert.assertEquals(cmd + " at " + Variation.getVariation(), cmd.getFeature().isActive(),
            H4JRule.find(h4j.frame.getJMenuBar(), cmd.getName()) != null);
  }
}
