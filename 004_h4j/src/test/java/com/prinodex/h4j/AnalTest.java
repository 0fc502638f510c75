package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.standin.Recorder;

import java.io.File;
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
		Assert.assertEquals(225, Beat.beatInstance.recordCount());	// a beat every 144 samples from 90 on
		Assert.assertEquals(90 + 144 * 224, Beat.beatInstance.tot());
		Assert.assertEquals(3, Min.minuteInstance.recordCount());
		for (int m = 0; m < 3; m++)
			Assert.assertEquals(75, Min.minuteInstance.getRecord(m)._hr);
		Assert.assertEquals(0, Min.minuteInstance.getRecord(1)._vpb);
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(2).contains(Symbol.ensureSymbol("YN.UsePatientFlash").getText()));
		// the single events as AnalSave saves them: "time hr hr2 rr len order"
		String minHr = Patient.patientSingleton.key().getSection("MultMinHr").findFieldLine(0);
		Assert.assertEquals(minHr, "75", minHr.trim().split("\\s+")[1]);
		// the oximeter: 97 %, pulse 75, down to 88 % from 40 to 50 % of the recording (72 to 90 s)
		Assert.assertEquals(30, Oxi.instance.recordCount());
		// (the files' current records, shared with the painting of the review window, read on the event thread)
		Assert.assertEquals(Arrays.asList(97, 75), Review.read(() -> { Oxi.instance.get(0); return Arrays.asList(Oxi.instance.r().getAvg(), Oxi.instance.r().getHr()); }));
		Assert.assertEquals(Arrays.asList(78 * 180, 90 * 180), Review.read(() -> Oxi.instance.getDesat()));

		SwingUtilities.invokeAndWait(() -> {
			Beat.beatInstance.relabel(100, Morph.Vent, 1);
			Anal.reprocess();
		});
		Assert.assertEquals(1, Min.minuteInstance.getRecord(1)._vpb);
		Assert.assertEquals(1, (int) Review.read(() -> { Hour.t.get(0); return (int) Hour.t.r()._vpbOne; }));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	/** H4J started at PRO; the folder of the current patient, with its pat.001 as the new patient dialog leaves it from the card's header */
	private File start() throws Exception {
		File pat = h4j.slot(1);
		Files.write(new File(pat, "pat.001").toPath(), ("PatientNameLast = Tester\r\nIdNo = 42\r\n"
			+ "TapeTimeBeg = 10:30:00.000\r\nDateRecorded = 03-Oct-2026\r\n").getBytes("Cp1252"));
		h4j.start(Variation.PRO);
		return pat;
	}
}
