package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.S;
import com.prinodex.share.Variation;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Calibration of a recording analysed by the engine stand-in: a gain cursor moved, Done keeps the new calibration in
 * pat.001 and analyses the recording again. Before the analysis, the review windows are refused.
 */
public class CalibrationWindowTest {
	@Rule public H4JRule h4j = new H4JRule();

	@After
	public void registerNothing() {
		Feature.setRegBits(0);
	}

	@Test
	public void doneKeepsTheCalibrationAndAnalysesAgain() throws Exception {
		File pat = h4j.analysed(75, 3);
		File beats = new File(pat, "beatstr.001");
		long analysed = beats.lastModified();
		CalibrationWindow w = (CalibrationWindow) Review.open(h4j, ECmd.CmdCal);
		String before = Patient.patientSingleton.getCalibration().toString();
		// Before the move, the calibration holds gain 128 on each of the three channels.
		Assert.assertTrue(before, before.matches("00:05:00.000 \\S+ 128 128 128 .*"));

		// the upper gain cursor of the first channel pulled to the top: the gain of that channel only
		CalibrationPane p = w.pane();
		// A press at half the width and y = 1 lands at the top of the pane, on the upper gain
		// cursor of the first channel.
		SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.getWidth() / 2, 1, 1, false, MouseEvent.BUTTON1)));
		Review.settle();
		int gain = w.calib()._gain[0];
		Assert.assertTrue("" + gain, gain != 128 && w.calib()._gain[1] == 128);

		Review.click(w.bar(), "Bar.Cal.Done");
		// Done returns before the analysis runs. A changed modification time of beatstr.001 shows
		// it started; the wait is 100 × 100 ms, 10 s at most.
		for (int i = 0; i < 100 && beats.lastModified() == analysed; i++)	// the analysis the confirmation starts
			Thread.sleep(100);
		H4JRule.analysesDone();
		Review.settle();
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.toString().contains(S.help("YN.Calibrate.confirm")));
		String after = Patient.patientSingleton.getCalibration().toString();
		// Only the first gain takes the moved value; the other channels keep 128.
		Assert.assertTrue(after, after.matches("\\S+ \\S+ " + gain + " 128 128 .*"));
		String file = new String(Files.readAllBytes(new File(pat, "pat.001").toPath()), "Cp1252");
		Assert.assertTrue(file.contains("Calibration = " + after));
		Assert.assertTrue(file.contains("ProcAutoStSelect = 0"));
		Assert.assertTrue(Patient.patientSingleton.isAnalyzed());
		Assert.assertTrue(beats.lastModified() > analysed);
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void reviewRefusedBeforeTheAnalysis() throws Exception {
		Feature.setRegBits(BinTest.Bins);
		// A pat.001 with only a name is a patient that has not been analysed.
		Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
		h4j.start(Variation.PRO);
		Assert.assertFalse(Patient.patientSingleton.isAnalyzed());
		for (ECmd cmd : new ECmd[] {ECmd.CmdTrend, ECmd.CmdBin, ECmd.CmdSig, ECmd.CmdSup, ECmd.CmdHRVScatter})
			Assert.assertNull(cmd.toString(), Review.open(h4j, cmd));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}
}
