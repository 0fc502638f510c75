/*
 * Drives the annotation feature through H4JRule. Each test first runs annotated() to analyse a
 * recording and open the annotation, then issues commands and checks the Find window's tables,
 * files written to slot 1, or the strip's pixels. State lives in static singletons such as
 * AnnFind.t, AnnLog.t and Strip.t, and their current record is shared with painting, so records
 * are read inside invokeAndWait. closeFind shuts any Find window a test leaves open.
 */
package com.prinodex.h4j;

import static com.prinodex.h4j.Review.command;

import com.prinodex.share.Feature;
import com.prinodex.share.Key;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The Medtronic device annotation of an analysed recording with two PVCs, made by the annotation program
 * (its stand-in) from Medtronic ▸ Annotation, at PRO with the annotation registered.
 */
public class AnnTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void findListsTheDeviceEventsAndKeepsOneAsAStripWithoutDeletingTheOthers() throws Exception {
    annotated();
    // A manually saved strip at offset 5000 exists before Find, so the final check shows that
    // keeping an event leaves it in place.
    Strip.t.add(Arrays.asList(new Strip.R(5000, Strip.SaveMan)), false, Strip.SaveMan);
    command(h4j, ECmd.CmdMedFind);
    final JTable log = table("log"), res = table("res"), equ = table("");
    Assert.assertEquals("the device's episodes: single, couplet and run of PVCs in turn", 8, log.getRowCount());
    // The second device event's time as the log shows it is half the offset AnnLog stores, and the
    // kept strip is expected at this same value.
    final int kept = AnnLog.t.offs()[1] / 2;
    Assert.assertEquals(Arrays.asList(Off.toStrRel(kept), "PVC", "Couplet", "A"),
      Arrays.asList(log.getValueAt(1, 0), log.getValueAt(1, 1), log.getValueAt(1, 2), log.getValueAt(1, 4)));
    int pvc = 0;
    for (int i = 0; i < res.getRowCount(); i++)
      pvc += res.getValueAt(i, 2).equals("DUPE (Marker = PVC) magenta") ? 1 : 0;	// each premature too: two equations met
    Assert.assertEquals("the ventricular beats among the beats meeting an equation", 15, pvc);
    Assert.assertEquals("equations searched", 2, equ.getRowCount());
    SwingUtilities.invokeAndWait(() -> {
      log.setRowSelectionInterval(1, 1);
      // Keep turns the selected row into a strip, and Cancel closes Find, which is why AnnFind.t
      // must be null afterwards.
      AnnFind.t._res.findButtonControl("keep").doClick();
      AnnFind.t._res.findButtonControl("can").doClick();
    });
    Assert.assertNull(AnnFind.t);
    final List<String> strips = new ArrayList<String>();
    SwingUtilities.invokeAndWait(() -> {	// the files' records read on the event thread, which reads them to paint
      for (int i = 0; i < Strip.t.recordCount(); i++) {
        Strip.t.get(i);
        if (Strip.t.r()._saved == Strip.SaveMan || Strip.t.r()._saved == Strip.SaveAnno)
          strips.add(Strip.t.r()._off + " " + Strip.t.r()._saved + " " + S.c2str(Strip.t.r()._text));
      }
      AnnLog.t.get(1);
      strips.add(AnnLog.t.r().status());
    });
    // The manual strip prints saved kind 1 with empty text, the kept event prints kind 11 with
    // text PVC, and the log row's status becomes "AK".
    Assert.assertEquals(Arrays.asList("5000 1 ", kept + " 11 PVC", "AK"), strips);
  }

  @Test
  public void rrOfALogRowOpenedBeforeThePageRedrawsIsSavedToThatRow() throws Exception {
    annotated();
    h4j.leave = h4j.leave.or(w -> w instanceof AnnFind.RRf);	// the test's own, not the watch's to close
    command(h4j, ECmd.CmdMedFind);
    final JTable log = table("log");
    final List<String> before = new ArrayList<String>(), after = new ArrayList<String>();
    SwingUtilities.invokeAndWait(() -> {
      AnnLog.t.get(1);
      // Records the row's offset, label and description plus the RR about to be typed, so equality
      // shows the RR reached row 1 and nothing else changed.
      before.add(AnnLog.t.r()._off + " " + AnnLog.t.r()._label + " " + AnnLog.t.r()._desc + " 377");
    });
    // The user block answers the RR window that the click below opens: it types 377 and presses
    // OK.
    h4j.user(() -> {
      AnnFind.RRf rr = H4JRule.await(AnnFind.RRf.class);	// the page under the log, moved to the row, drawn since
      H4JRule.type(rr, "annrr.rr", "377");
      H4JRule.press(rr, "OK");
    });
    SwingUtilities.invokeAndWait(() -> {	// the row selected and RR/PP pressed at once
      log.setRowSelectionInterval(1, 1);
      AnnFind.t._res.findButtonControl("rr").doClick();
      AnnLog.t.get(1);
      // The RR is read in the same event-thread task as the click, so the check expects the RR
      // window's OK to be handled before doClick returns.
      after.add(AnnLog.t.r()._off + " " + AnnLog.t.r()._label + " " + AnnLog.t.r()._desc + " " + AnnLog.t.r()._rr);
    });
    Assert.assertEquals(before, after);
  }

  @Test
  public void deviceLogGoesIntoTheAnnotationReport() throws Exception {
    annotated();
    // The device log is opened before Find so that its settings and events reach the saved report.
    command(h4j, ECmd.CmdMedDeviceLog);
    command(h4j, ECmd.CmdMedFind);
    SwingUtilities.invokeAndWait(() -> AnnFind.t._res.findButtonControl("repsave").doClick());
    String rpt = new String(Files.readAllBytes(new File(h4j.slot(1), "ann1rpt.txt").toPath()), "Cp1252");
    // The first event's row is rebuilt with the report's column widths 15, 16, 13 and 9, using
    // half the first stored offset as its time.
    for (String line : new String[] {"ID: 42", "Patient name:      Tester", "Patient ID:        42",
        "A-1        Atrium     Bipolar", "ECG1       Holter     5mV        good", "RR                   every      beat",
        "227 beats: 15 ventricular, 0 paced.", "Telem loss (ms): 2000  Telem found (ms): 500",
        String.format("%-15s %-16s %-13s %-9s false   477   477 A", Off.toStrRel(AnnLog.t.offs()[0] / 2), "PVC", "Single", "")})
      Assert.assertTrue(line + " in\n" + rpt, rpt.contains(line));
    Assert.assertFalse("form feed dropped at the end", rpt.endsWith("\f"));
    // The report must end on the last couplet row itself, with no form feed or line break after
    // it.
    Assert.assertTrue("the last line whole", rpt.endsWith("Couplet                 false   477   477 A"));
    SwingUtilities.invokeAndWait(() -> AnnFind.t._res.findButtonControl("can").doClick());
  }

  @Test
  public void editExceptionsChoosesTheValuesShownUnderTheEcg() throws Exception {
    annotated();
    h4j.leave = h4j.leave.or(w -> w instanceof AnnEdit);
    h4j.user(() -> {
      final AnnEdit edit = H4JRule.await(AnnEdit.class);
      SwingUtilities.invokeAndWait(() -> {
        // All variables are removed and only HR is added back, so HR is the one value chosen.
        edit._res.findButtonControl("vardelall").doClick();
        edit._res.listV("vars", (List<String>) null, null, true).setSelectedValue("HR", false);
        edit._res.findButtonControl("varadd").doClick();
        edit._res.findButtonControl("ok").doClick();
      });
    });
    command(h4j, ECmd.CmdMedEditEx);
    Assert.assertArrayEquals(new int[] {1}, AnnEcg._parmInd);
    // The choice must persist in slot 1's ann1.ini under Parameters.select, not only in memory.
    Key ini = new Key(new File(h4j.slot(1), "ann1.ini").getPath(), Key.KST.KnoZip);
    Assert.assertEquals(Arrays.asList("HR"), ini.getSection("Parameters.select").ff("Value", Sect.EFieldReturnBehavior.Fake));
  }

  @Test
  public void markersAndValuesAreDrawnUnderTheEcg() throws Exception {
    annotated();
    final Ecg ecg = ((PageWindow) Root.cur()).pane1();	// the strip under the page
    // Waits up to 100 × 50 ms, five seconds, for the annotation to attach to this strip.
    for (int i = 0; i < 100 && AnnEcg._ecg != ecg; i++)
      Thread.sleep(50);
    final int[] under = new int[2], over = new int[2];
    SwingUtilities.invokeAndWait(() -> {
      BufferedImage bi = ecg.getBufferedImage();
      for (int y = 0; y < bi.getHeight(); y++)
        for (int x = 0; x < bi.getWidth(); x++) {
          // The mask drops alpha; exact green 0x009900 counts as marker index 0, exact blue
          // 0x0000FF as value index 1, and every other colour is -1 and skipped.
          int rgb = bi.getRGB(x, y) & 0xFFFFFF, k = rgb == 0x009900 ? 0 : rgb == 0x0000FF ? 1 : -1;
          // Pixel rows below ecg.bot() count as under the ECG, and the rest as over it.
          if (k >= 0) (y > ecg.bot() ? under : over)[k]++;
        }
    });
    Assert.assertSame(ecg, AnnEcg._ecg);
    Assert.assertTrue("VS markers under the ECG", under[0] > 20);
    Assert.assertTrue("values under the ECG in the label colour", under[1] > 20);
    Assert.assertEquals("nothing of them over it", Arrays.asList(0, 0), Arrays.asList(over[0], over[1]));
  }

  /** H4J at PRO with the annotation registered, on a recording with ectopic beats, analysed, annotated through
      Medtronic ▸ Annotation on the page view */
  private void annotated() throws Exception {
    h4j.jars("janno", "med");
    Feature.setRegBits(1 << 11);	// the Medtronic annotation registered (Feature.ANNO_LEGACY)
    h4j.analysed(75, 3, "-ectopic", "20");
    command(h4j, ECmd.CmdPage);
    command(h4j, ECmd.CmdMedAnnotation);
    Assert.assertNotNull(Ann.t);
    Assert.assertEquals(Beat.beatInstance.recordCount(), AnnMk.t.big().length);
    Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
  }

  /** Find closed as the patient's close closes it */
  @After
  public void closeFind() throws Exception {
    // Runs only when a test leaves Find open, so no Find window carries into the next test.
    if (AnnFind.t != null) SwingUtilities.invokeAndWait(() -> AnnFind.t.shutdown());
  }

  private static JTable table(String scroll) {
    return (JTable) AnnFind.t._res.findScrollPaneControl(scroll).getViewport().getView();
  }
}
