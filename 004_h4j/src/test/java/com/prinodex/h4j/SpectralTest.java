package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.standin.Recorder;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Heart rate variability (Review ▸ HRV) on an analysed recording, with a key's registration word of the PRO level
 * and the RR and spectral features: the analysis leaves the time domain only, so the 3-D command has the spectral
 * analysis (spec.exe) run with the patient's [spectral] settings, then starts the viewer (specview.exe) over H4J's
 * window.
 */
public class SpectralTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test
	public void testHrvRunsTheAnalysisThenTheViewer() throws Exception {
		File pat = h4j.slot(1), spec = new File(pat, "spec2.001");
		Files.write(new File(pat, "pat.001").toPath(), ("PatientNameLast = Tester\r\nIdNo = 42\r\n"
			+ "TapeTimeBeg = 10:30:00.000\r\nDateRecorded = 03-Oct-2026\r\n[spectral]\r\ndiffindlim = 10 15\r\n"
			+ "rangebeg = 0.0400 0.1500 0 0 0 0 0\r\nrangeend = 0.1500 0.4000 0 0 0 0 0\r\n").getBytes("Cp1252"));
		h4j.answers = Arrays.asList("Text.Yes", "Text.Ok");	// OK stays disabled while spec.exe runs
		h4j.start(0xd000 | 1 << 1 | 1 << 4);
		Recorder.write(new File(pat, "flash.dat"), 75, 3, false, false, "10/03/26 10:30:00", "42");
		h4j.analyse();
		Sect done = new Key(spec.getPath(), Key.KST.KnoZip, 1).getSectionZero();
		Assert.assertEquals(0, done.intValue("Sz24Hr"));	// level 0: no spectrum
		Assert.assertEquals(800.0, done.doubleValue("MeanRR"), 1e-9);

		CountDownLatch cmd = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> { Cmd.cmdInstance.cmd(ECmd.CmdHRV3d, true); cmd.countDown(); });	// on the event thread, as the menu runs it
		ProcessHandle view = null;
		for (int i = 0; i < 300 && view == null; i++) {
			Thread.sleep(100);
			Optional<ProcessHandle> p = ProcessHandle.current().descendants()
				.filter(d -> d.info().commandLine().orElse("").contains("SpecView")).findFirst();
			view = p.orElse(null);
		}
		Assert.assertNotNull("viewer started", view);
		try {
			String asked = h4j.dialogs.toString();
			Assert.assertTrue(asked, asked.contains(Symbol.ensureSymbol("YN.SpecOkToRun").getText()));
			Key key = new Key(spec.getPath(), Key.KST.KnoZip);
			Assert.assertEquals(1, key.getSectionZero().intValue("Sz24Hr"));
			Assert.assertEquals("10 15", key.getSectionZero().fieldValue("DiffIndLim"));
			List<String> bands = new ArrayList<String>(Arrays.asList(key.getSection("Bands").getRawLinesArray()));
			Assert.assertEquals(2, bands.size());
			Assert.assertTrue(bands.get(1), bands.get(1).startsWith("0.1500 0.4000 "));
			Rectangle r = h4j.frame.getBounds();
			List<String> args = Arrays.asList(view.info().arguments().get());
			Assert.assertEquals(Arrays.asList("" + (r.x + 10), "" + S.hl(2), "" + (r.width - 15), "" + (r.height - S.hl(3)),
				"0"), args.subList(args.size() - 8, args.size() - 3));
			Assert.assertEquals("\"" + Symbol.ensureSymbol("Menu.HRV.3d").getText() + "\" 1",
				String.join(" ", args.subList(args.size() - 3, args.size())));
		} finally {
			view.destroy();
		}
		Assert.assertTrue(cmd.await(10, TimeUnit.SECONDS));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}
}
