package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.standin.Recorder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The analysis of a recording that the recorder stand-in wrote on the patient's card, run as H4J runs it: Anal on
 * the current patient, the user answering Yes to use the card, then a reprocess after a beat is relabelled.
 */
public class AnalTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test
	public void testAnalysis() throws Exception {
		File pat = start();
		Recorder.write(new File(pat, "flash.dat"), 75, 3, true, false, "10/03/26 10:30:00", "42");
		h4j.analyse();
		Assert.assertTrue(Patient.patientSingleton.isAnalyzed());
		// 75 bpm for 3 minutes makes 225 beats, 144 samples apart, which puts the last one at 90 +
		// 144 * 224.
		Assert.assertEquals(225, Beat.beatInstance.recordCount());	// a beat every 144 samples from 90 on
		Assert.assertEquals(90 + 144 * 224, Beat.beatInstance.tot());
		Assert.assertEquals(3, Min.minuteInstance.recordCount());
		for (int m = 0; m < 3; m++)
			Assert.assertEquals(75, Min.minuteInstance.getRecord(m)._hr);
		Assert.assertEquals(0, Min.minuteInstance.getRecord(1)._vpb);
		// The third dialog shown is the question whether to use the card.
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(2).contains(Symbol.ensureSymbol("YN.UsePatientFlash").getText()));
		// the single events as AnalSave saves them: "time hr hr2 rr len order"
		String minHr = Patient.patientSingleton.key().getSection("MultMinHr").findFieldLine(0);
		// The second field of the line is the heart rate.
		Assert.assertEquals(minHr, "75", minHr.trim().split("\\s+")[1]);
		// the oximeter: 97 %, pulse 75, down to 88 % from 40 to 50 % of the recording (72 to 90 s)
		Assert.assertEquals(30, Oxi.instance.recordCount());
		// (the files' current records, shared with the painting of the review window, read on the event thread)
		Assert.assertEquals(Arrays.asList(97, 75), Review.read(() -> { Oxi.instance.get(0); return Arrays.asList(Oxi.instance.r().getAvg(), Oxi.instance.r().getHr()); }));
		// 3 minutes of 6-second records make the 30 records above.
		Assert.assertEquals(Arrays.asList(78 * 180, 90 * 180), Review.read(() -> Oxi.instance.getDesat()));

		// The relabel and the reprocess run together on the event thread, which also reads these
		// files to paint.
		SwingUtilities.invokeAndWait(() -> {
			// Beat 100 lies at 90 + 144 * 100 = 14490 samples, in minute 1, so that minute gets
			// the one VPB.
			Beat.beatInstance.relabel(100, Morph.Vent, 1);
			Anal.reprocess();
		});
		Assert.assertEquals(1, Min.minuteInstance.getRecord(1)._vpb);
		Assert.assertEquals(1, (int) Review.read(() -> { Hour.t.get(0); return (int) Hour.t.r()._vpbOne; }));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	/** Review > Update after the tachycardia limit is lowered (as Settings > Scanning criteria saves it) */
	@Test
	public void updateAfterASettingsChange() throws Exception {
		h4j.analysed(75, 3);
		Assert.assertEquals(0, (int) Review.read(() -> { Hour.t.get(0); return Hour.t.r()._tachyBeats; }));
		Patient.patientSingleton.sectionZero().setField("HRateTachy", "70");
		Patient.patientSingleton.write();
		h4j.analyse(() -> click(ECmd.CmdUpdate));
		// With the limit at 70, every one of the 225 beats at 75 bpm counts as tachycardia.
		Assert.assertEquals(225, (int) Review.read(() -> { Hour.t.get(0); return Hour.t.r()._tachyBeats; }));
		Assert.assertEquals(2, Patient.patientSingleton.getStatus());
	}

	/** Review > Re-analyse to here, the cursor 16 minutes and a bit into a 20-minute recording */
	@Test
	public void reanalyseUpToTheCursor() throws Exception {
		h4j.analysed(60, 20);
		Assert.assertEquals(20, Min.minuteInstance.recordCount());
		// 100 samples past 16 minutes. The request saved is the whole minute, 00:16:00.000.
		Off._cur.set(Off.mins(16) + 100);
		h4j.analyse(() -> click(ECmd.CmdReanalyze));
		Assert.assertEquals("00:16:00.000", Patient.patientSingleton.sectionZero().fieldValue("TapeTimeReq"));
		Assert.assertEquals(16, Min.minuteInstance.recordCount());
		// At 60 bpm, 16 minutes hold 16 * 60 beats.
		Assert.assertEquals(16 * 60, Beat.beatInstance.recordCount());
	}

	/** Review > Invert: channel 1 inverted, the samples drawn are negated */
	@Test
	public void invertFlipsTheChannel() throws Exception {
		h4j.analysed(60, 1);
		// The second channel is kept to show it is untouched.
		short[] before = samples(0), other = samples(1);
		h4j.driven();
		h4j.command(ECmd.CmdInvert);
		Invert dlg = H4JRule.await(Invert.class);
		SwingUtilities.invokeAndWait(() -> dlg._t1.setValueAt(true, 0, 0));
		H4JRule.press(dlg, "ok");
		H4JRule.gone(Invert.class);
		// One flag per channel. Only the first is set.
		Assert.assertEquals("1 0 0", Patient.patientSingleton.sectionZero().fieldValue("Invert"));
		short[] after = samples(0);
		for (int i = 0; i < before.length; i++)
			Assert.assertEquals(-before[i], after[i]);
		Assert.assertArrayEquals(other, samples(1));
	}

	/** AnalSave: a diary event of the recorder's event button gets its diary choice, the last one too */
	@Test
	public void diaryEventOfTheLastChoice() throws Exception {
		h4j.analysed(60, 1);
		String[] choices = Patient.patientSingleton.key().getSection("h.Diary").getLines(false);
		// The number after the time is the count of choices, so the event names the last one,
		// which must not be dropped.
		Files.write(new File(h4j.slot(1), "events.dat").toPath(), ("3600 " + choices.length + "\r\n").getBytes());
		SwingUtilities.invokeAndWait(() -> new AnalSave(true));
		Assert.assertEquals("10:30:10.000 " + choices[choices.length - 1],
			Patient.patientSingleton.key().getSection("Diary").findFieldLine(0));
	}

	/** Anal.saveCalSt: the ST calibration beat is the first normal one at most five minutes from the calibration time */
	@Test
	public void calibrationSearchStopsAfterFiveMinutes() throws Exception {
		File pat = start("PremSVPB = -10\r\nCalibration = 00:00:30.000 00:01:00.000 128 128 128 -14 13 25 -14 13 25 -14 13 25\r\n");
		File flash = new File(pat, "flash.dat");
		Recorder.write(flash, 60, 8, false, false, "10/03/26 10:30:00", "42");
		try (RandomAccessFile f = new RandomAccessFile(flash, "rw")) {	// 3 s flat from 7:00 on: data blocks with bad checksums
			for (int block = 497; block < 501; block++) {
				f.seek((4 + block) * 512 + 508);
				f.writeInt(0);
			}
		}
		h4j.analyse();	// every beat but the first two and the one after the gap premature
		// The calibration beat is found within the first minute, not past the gap.
		Assert.assertTrue(Patient.patientSingleton.getCalibration().toString(),
			Patient.patientSingleton.getCalibration()._stOff < Off.mins(1));
	}

	/** A recorder number 000000 in pat.001: the analysis reports the corrupted first flash block and opens the patient dialog */
	@Test
	public void corruptedFirstBlockIsReported() throws Exception {
		File pat = start("RecorderNo = 000000\r\n");
		Recorder.write(new File(pat, "flash.dat"), 75, 1, false, false, "10/03/26 10:30:00", "42");
		// The patient dialog is left open for the test to cancel.
		h4j.leave = h4j.leave.or(w -> w instanceof PatientDialog);
		h4j.analyse();
		h4j.untilShown(Symbol.ensureSymbol("Err.Flash.Corrupted.FirstBlock").getText());
		H4JRule.press(H4JRule.await(PatientDialog.class), "can");
		H4JRule.gone(PatientDialog.class);
	}

	/** H4J started at PRO; the folder of the current patient, with its pat.001 as the new patient dialog leaves it from the card's header */
	private File start(String... fields) throws Exception {
		File pat = h4j.slot(1);
		Files.write(new File(pat, "pat.001").toPath(), ("PatientNameLast = Tester\r\nIdNo = 42\r\n"
			+ "TapeTimeBeg = 10:30:00.000\r\nDateRecorded = 03-Oct-2026\r\n" + String.join("", fields)).getBytes("Cp1252"));
		h4j.start(Variation.PRO);
		return pat;
	}

	/** The samples of channel ch in the second second, as the ECG views draw them (on the event thread, as they do) */
	private static short[] samples(int ch) throws Exception {
		short[] Result = new short[Off.secs(1)];
		SwingUtilities.invokeAndWait(() -> {
			// Loads one second of leads from 1 s on. getLeadsRecords holds them in order.
			DC.t.get(Off.secs(1), Off.secs(1));
			for (int i = 0; i < Result.length; i++)
				Result[i] = DC.getLeadsRecords()[i]._chans[ch];
		});
		return Result;
	}

	/** The command's menu item clicked, on the event thread */
	private void click(ECmd cmd) {
		// Clicking the menu item runs the command as the user would.
		H4JRule.find(h4j.frame.getJMenuBar(), cmd.getName()).doClick();
	}
}
