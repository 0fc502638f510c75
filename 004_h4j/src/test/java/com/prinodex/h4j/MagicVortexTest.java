package com.prinodex.h4j;

import com.prinodex.share.Variation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Assert;
import org.junit.Test;

/**
 * File ▸ Send recording: the patient file and its flash file are zipped and
 * the transfer host (its stand-in) delivers the zip to the address given;
 * the shipment is noted in the patient file.
 */
public class MagicVortexTest extends H4JRun {
  @Test
  public void sendZipsThePatientAndDeliversIt() throws Exception {
    copyWork();
    Files.write(new File(_work, "pat/1/flash.dat").toPath(), new byte[] {1, 2, 3});
    final File sent = new File(tmp.getRoot(), "sent");
    start(Variation.PRO, 0);
    _driven.add(MagicVortex.class);
    user(() -> {
      final MagicVortex mv = await(MagicVortex.class);
      edt(() -> {
        mv._popTo.setText(sent.getPath());
        mv._send.doClick();
      });
    });
    edt(() -> find(_frame.getJMenuBar(), ECmd.CmdMagicVortex.getName()).doClick());

    File[] zips = sent.listFiles();
    Assert.assertEquals(1, zips.length);
    Assert.assertEquals("H4J00000.zip", zips[0].getName());
    List<String> names = new ArrayList<String>();
    try (ZipFile zip = new ZipFile(zips[0])) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) names.add(e.getName());
    }
    Assert.assertEquals("[pat.001, flash.dat]", names.toString());
    Assert.assertFalse("zip made in the zip folder is gone", new File(zips[0].getPath().replace("sent", "ftp")).exists());
    String pat = read("pat/1/pat.001");
    Assert.assertTrue(pat, pat.contains("[FTP]") && pat.contains("Complete = 1"));
    Assert.assertTrue(read("fput.ini"), read("fput.ini").contains("Counter      = 1"));
    synchronized (_dialogs) { Assert.assertTrue(_dialogs.toString(), _dialogs.get(_dialogs.size() - 1).contains("file(s) sent: H4J00000.zip")); }
  }
}
