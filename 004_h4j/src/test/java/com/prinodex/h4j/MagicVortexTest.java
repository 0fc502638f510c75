package com.prinodex.h4j;

import com.prinodex.share.Variation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * File ▸ Send recording: the patient file and its flash file are zipped and
 * the transfer host (its stand-in) delivers the zip to the address given;
 * the shipment is noted in the patient file.
 */
public class MagicVortexTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void sendZipsThePatientAndDeliversIt() throws Exception {
    Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
    Files.write(new File(h4j.slot(1), "flash.dat").toPath(), new byte[] {1, 2, 3});
    send(() -> SwingUtilities.invokeAndWait(() -> H4JRule.find(h4j.frame.getJMenuBar(), ECmd.CmdMagicVortex.getName()).doClick()));
    // The message list is read under its own lock; the last message shown must be the success one.
    synchronized (h4j.dialogs) {
      Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(h4j.dialogs.size() - 1).contains("file(s) sent: H4J00000.zip"));
    }
  }

  @Test
  public void thePatientDialogsSendButtonSendsToo() throws Exception {
    // The sample patient has a flash file, which the send button needs in order to be shown and
    // enabled.
    for (File f : new File(System.getProperty("work"), "pat/1").listFiles())	// the analysed sample patient
      Files.copy(f.toPath(), new File(h4j.slot(1), f.getName()).toPath());
    h4j.leave = h4j.leave.or(w -> w instanceof PatientDialog);
    send(() -> {
      h4j.command(ECmd.CmdInfo);
      PatientDialog dlg = H4JRule.await(PatientDialog.class);
      Assert.assertTrue("shown with a flash file", dlg.bMagicVortex.isVisible() && dlg.bMagicVortex.isEnabled());
      SwingUtilities.invokeAndWait(dlg.bMagicVortex::doClick);
    });
  }

  /** A transfer that Magic Vortex refuses (its destination a file, not a folder): no success message, the zip made kept */
  @Test
  public void aRefusedTransferKeepsTheZip() throws Exception {
    Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
    Files.write(new File(h4j.slot(1), "flash.dat").toPath(), new byte[] {1, 2, 3});
    // A file, not a folder, named like the delivery folder, so the transfer is refused.
    final File file = h4j.tmp.newFile("sent");
    h4j.start(Variation.PRO);
    h4j.leave = h4j.leave.or(w -> w instanceof MagicVortex);
    h4j.command(ECmd.CmdMagicVortex);
    final MagicVortex mv = H4JRule.await(MagicVortex.class);
    SwingUtilities.invokeAndWait(() -> { mv._popTo.setText(file.getPath()); mv._send.doClick(); });
    SwingUtilities.invokeAndWait(mv::dispose);	// it stays open on a failure
    synchronized (h4j.dialogs) {
      Assert.assertFalse(h4j.dialogs.toString(), h4j.dialogs.toString().contains("file(s) sent"));
    }
    // The zip is built in tmp/ftp before sending and stays there after a failure.
    Assert.assertTrue("the zip made is kept", new File(h4j.tmp.getRoot(), "ftp/H4J00000.zip").exists());
  }

  /** Sends slot 1's patient and flash file to a folder, through the steps that open Magic Vortex: the zip delivered, the shipment noted */
  private void send(H4JRule.Steps open) throws Exception {
    final File sent = new File(h4j.tmp.getRoot(), "sent");
    h4j.start(Variation.PRO);
    h4j.leave = h4j.leave.or(w -> w instanceof MagicVortex);
    // Registered before the steps that open the dialog, so they fill it in once it appears.
    h4j.user(() -> {
      final MagicVortex mv = H4JRule.await(MagicVortex.class);
      SwingUtilities.invokeAndWait(() -> { mv._popTo.setText(sent.getPath()); mv._send.doClick(); });
    });
    open.run();

    File[] zips = sent.listFiles();
    Assert.assertEquals(1, zips.length);
    Assert.assertEquals("H4J00000.zip", zips[0].getName());
    List<String> names = new ArrayList<String>();
    try (ZipFile zip = new ZipFile(zips[0])) {
      for (ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
    }
    // The patient file is zipped first, then the flash file.
    Assert.assertEquals("[pat.001, flash.dat]", names.toString());
    // Unlike a refused transfer, a delivery removes the zip that was built.
    Assert.assertFalse("the zip made is gone", new File(h4j.tmp.getRoot(), "ftp/H4J00000.zip").exists());
    String pat = new String(Files.readAllBytes(new File(h4j.slot(1), "pat.001").toPath()), "Cp1252");
    // The shipment is noted as an [FTP] section with Complete = 1.
    Assert.assertTrue(pat, pat.contains("[FTP]") && pat.contains("Complete = 1"));
  }
}
