package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;
import com.prinodex.standin.Recorder;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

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
		Recorder.write(card(), 75, 2, false, false, "10/03/26 10:30:00", "4711");
		h4j.start(Variation.PRO);
		h4j.menu(ECmd.CmdNew);
		PatientDialog dlg = H4JRule.waitFor(() -> PatientDialog.patDlgSingleton != null
			&& PatientDialog.patDlgSingleton._thrCp != null && !PatientDialog.patDlgSingleton.thrAlive()
			? PatientDialog.patDlgSingleton : null);
		Assert.assertEquals("4711", dlg._res.text(".IdNo", null, true).getText());
		Assert.assertTrue("the card copied", new File(h4j.slot(1), "flash.dat").isFile());
		SwingUtilities.invokeAndWait(() -> dlg._res.text(".PatientNameLast", null, true).setText("Newman"));
		SwingUtilities.invokeLater(() -> dlg.bStart.doClick());
		Assert.assertNotNull(H4JRule.waitFor(() -> Root.cur() instanceof PageWindow ? Root.cur() : null));
		Assert.assertNotNull("the slot list shows it analysed (the analysis' last step)", H4JRule.waitFor(() ->
			StatusBar.t.dir().getItemAt(0).toString().matches(" .*/pat/1 +Newman *") ? h4j : null));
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
		h4j.answers = Arrays.asList("Text.No");
		h4j.menu(ECmd.CmdNew);
		String notFound = Symbol.ensureSymbol("YNC.FlashNotFound").getText().split("\n")[0];
		Assert.assertNotNull(H4JRule.waitFor(() -> h4j.dialogs.toString().contains(notFound) ? h4j.dialogs : null));
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows())
			Assert.assertFalse("no patient dialog", w instanceof PatientDialog && w.isShowing());
	}

	@Test
	public void previewShowsTheCardWithoutImportingIt() throws Exception {
		Recorder.write(card(), 60, 1, false, false, "10/03/26 10:30:00", "4711");
		h4j.start(Variation.PRO);
		h4j.autoAnswer = false;
		h4j.menu(ECmd.CmdPreview);
		Preview dlg = (Preview) H4JRule.waitDialog(Symbol.ensureSymbol("Preview.Title").getText());
		Assert.assertEquals("4711", dlg._res.text(".IdNo", null, true).getText());
		Assert.assertEquals("Synthetic, Heart", dlg._res.text(".PatientName", null, true).getText());
		SwingUtilities.invokeAndWait(() -> H4JRule.button(dlg, S.ifAnd("Text.Ok")).doClick());
		Assert.assertFalse(new File(h4j.slot(1), "flash.dat").exists());
	}

	@Test
	public void findFlashSetsTheCardFolder() throws Exception {
		File folder = h4j.tmp.newFolder("sd");
		Recorder.write(new File(folder, "flash.dat"), 60, 1, false, false, "10/03/26 10:30:00", "4711");
		h4j.start(Variation.PRO);
		h4j.autoAnswer = false;
		h4j.menu(ECmd.CmdFlashFind);
		FindFlashDialog dlg = (FindFlashDialog) H4JRule.waitDialog(Symbol.ensureSymbol("Flash.Title.Select").getText());
		JTable drives = (JTable) dlg._res.findScrollPaneControl("table").getViewport().getView();
		SwingUtilities.invokeAndWait(() -> drives.setValueAt(folder.getPath(), 0, 0));	// typed in the first row
		SwingUtilities.invokeAndWait(() -> H4JRule.button(dlg, S.ifAnd("Flash.Select")).doClick());
		Assert.assertEquals(new File(folder, "flash.dat").getPath(), Ini.iniSingleton.setF("PcmciaFlashPath"));
		Assert.assertEquals(new File(folder, "flash.dat").getPath(), NP.autoFind(false));
	}

	/** Flash > Erase runs the card's erase program; here &lt;work&gt;/erase.exe, which S.jexec runs when there is no erase.jar */
	@Test
	public void eraseZeroesTheCard() throws Exception {
		Recorder.write(card(), 60, 1, false, false, "10/03/26 10:30:00", "4711");
		File exe = new File(h4j.work, "erase.exe");
		Files.write(exe.toPath(), ("#!/bin/sh\nexec java -cp " + System.getProperty("java.class.path")
			+ " com.prinodex.standin.Erase -work " + h4j.work + "\n").getBytes());
		exe.setExecutable(true);
		long length = card().length();
		h4j.start(Variation.PRO);
		h4j.menu(ECmd.CmdFlashZero);
		Assert.assertNotNull(H4JRule.waitFor(() ->
			S.isBlank(Ini.iniSingleton.set().fieldValue("EraseFile", Sect.EFieldReturnBehavior.Fake)) ? null : h4j));
		Assert.assertEquals(card().getPath(), Ini.iniSingleton.set().fieldValue("EraseFile"));
		Assert.assertArrayEquals(new byte[(int) length], Files.readAllBytes(card().toPath()));
	}

	private File card() {
		return new File(h4j.work, "card/flash.dat");
	}
}
