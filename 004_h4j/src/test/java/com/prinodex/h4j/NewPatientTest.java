package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.standin.Recorder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The jobs of a flash card, as a user goes through them: File > New on the card that the recorder stand-in wrote in
 * the work folder's card/ ([Settings] PcmciaFlashPath), the patient dialog with the card's data, a name typed, Start
 * and the page view of the analysed recording; New with no card; Preview; Flash > Find; Flash > Erase.
 */
public class NewPatientTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test
	public void newFromTheCardThenStart() throws Exception {
		// The 150 beats asserted at the end are 75 × 2 of these arguments, and the ID 4711 and the
		// start time 10:30:00 show up again in the dialog and in pat.001.
		Recorder.write(card(), 75, 2, false, false, "10/03/26 10:30:00", "4711");
		File ini = new File(h4j.work, "h4w.ini");	// the page view after an analysis, as chosen in File > Preferences
		// The replace needs the line "[Settings]" ended by a bare \n; without it nothing is
		// inserted and the wait for the page view below is never met.
		H4JRule.write(ini, H4JRule.read(ini).replace("[Settings]\n", "[Settings]\nAfterAnalysis = page\n"));
		h4j.start(Variation.PRO);
		h4j.command(ECmd.CmdNew);
		// The null checks come first so the condition can be polled before the dialog or its copy
		// thread exists; the dialog's fields are read only after that thread has ended.
		H4JRule.until("the card copied", () -> PatientDialog.patDlgSingleton != null
			&& PatientDialog.patDlgSingleton._thrCp != null && !PatientDialog.patDlgSingleton.thrAlive());
		PatientDialog dlg = PatientDialog.patDlgSingleton;
		Assert.assertEquals("4711", dlg._res.text(".IdNo", null, true).getText());
		Assert.assertTrue("the card copied", new File(h4j.slot(1), "flash.dat").isFile());
		H4JRule.type(dlg, ".PatientNameLast", "Newman");
		H4JRule.click(dlg.bStart);
		H4JRule.until("the page view", () -> Root.cur() instanceof PageWindow);
		H4JRule.until("the slot list shows it analysed (the analysis' last step)", () ->
			StatusBar.t.dir().getItemAt(0).toString().matches(" .*/pat/1 +Newman *"));
		Key pat = new Key(h4j.slot(1).getPath(), "pat.001", Key.KST.KnoZip);
		Assert.assertEquals("Newman", pat.getSectionZero().fieldValue("PatientNameLast"));
		Assert.assertEquals("10:30:00.000", pat.getSectionZero().fieldValue("TapeTimeBeg"));
		Assert.assertEquals(150, Beat.beatInstance.recordCount());
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void newWithNoCardSaysSo() throws Exception {
		card().delete();
		h4j.start(Variation.PRO);
		h4j.driven();
		h4j.command(ECmd.CmdNew);
		// Only the first line of the message symbol is compared, so the text shown needs to
		// contain just that line.
		String notFound = Symbol.ensureSymbol("YNC.FlashNotFound").getText().split("\n")[0];
		String said = H4JRule.answer("Text.No");
		Assert.assertTrue(said, said.contains(notFound));
		// An empty task on the event thread lets the events queued by the command run first, so a
		// patient dialog would already be showing if one had been opened.
		SwingUtilities.invokeAndWait(() -> { });
		Assert.assertTrue("no patient dialog", H4JRule.showing(PatientDialog.class).isEmpty());
	}

	@Test
	public void previewShowsTheCardWithoutImportingIt() throws Exception {
		Recorder.write(card(), 60, 1, false, false, "10/03/26 10:30:00", "4711");
		h4j.start(Variation.PRO);
		h4j.driven();
		h4j.command(ECmd.CmdPreview);
		Preview dlg = H4JRule.await(Preview.class);
		Assert.assertEquals("4711", dlg._res.text(".IdNo", null, true).getText());
		Assert.assertEquals("Synthetic, Heart", dlg._res.text(".PatientName", null, true).getText());
		H4JRule.press(dlg, "ok");
		H4JRule.gone(Preview.class);
		Assert.assertFalse(new File(h4j.slot(1), "flash.dat").exists());
	}

	@Test
	public void findFlashSetsTheCardFolder() throws Exception {
		File folder = h4j.tmp.newFolder("sd");
		Recorder.write(new File(folder, "flash.dat"), 60, 1, false, false, "10/03/26 10:30:00", "4711");
		h4j.start(Variation.PRO);
		h4j.driven();
		h4j.command(ECmd.CmdFlashFind);
		FindFlashDialog dlg = H4JRule.await(FindFlashDialog.class);
		JTable drives = (JTable) dlg._res.findScrollPaneControl("table").getViewport().getView();
		H4JRule.onEdt(() -> drives.setValueAt(folder.getPath(), 0, 0));	// typed in the first row
		H4JRule.press(dlg, "ok");
		H4JRule.gone(FindFlashDialog.class);
		// OK stores the path of flash.dat inside the folder, not the folder itself, and
		// NP.autoFind then returns that same path.
		Assert.assertEquals(new File(folder, "flash.dat").getPath(), Ini.iniSingleton.setF("PcmciaFlashPath"));
		Assert.assertEquals(new File(folder, "flash.dat").getPath(), NP.autoFind(false));
	}

	@Test
	public void eraseZeroesTheCard() throws Exception {
		Recorder.write(card(), 60, 1, false, false, "10/03/26 10:30:00", "4711");
		// The length is taken before the erase so the card can be checked to keep its size with
		// every byte zero.
		long length = card().length();
		h4j.jars("erase");
		h4j.start(Variation.PRO);
		h4j.command(ECmd.CmdFlashZero);
		H4JRule.until("EraseFile read back", () ->
			!S.isBlank(Ini.iniSingleton.set().fieldValue("EraseFile", Sect.EFieldReturnBehavior.Fake)));
		Assert.assertEquals(card().getPath(), Ini.iniSingleton.set().fieldValue("EraseFile"));
		Assert.assertArrayEquals(new byte[(int) length], Files.readAllBytes(card().toPath()));
	}

	private File card() {
		return new File(h4j.work, "card/flash.dat");
	}
}
