/*
 * Drives the saved-strip review of an analysed recording through commands, bar buttons and keys,
 * then checks the result both on screen and in the binary strip header of the patient directory.
 * Each test first stores the directory returned by analysed in _pat, which header() reads, so
 * header must only be called after that. Screen checks go through SavedStripsView.t's pane and
 * bar. text() finds bar fields by their tooltip help text. The window is removed after each test
 * so the next one starts without it.
 */
package com.prinodex.h4j;

import static com.prinodex.h4j.Review.command;
import static com.prinodex.h4j.Review.edt;
import static com.prinodex.h4j.Review.press;

import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.StrList;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The saved strips of a recording the engine stand-in analysed (75 beats a minute for 6 minutes): its automatic strips
 * of the single events and their alternates, the one and many strip views, channel masks, edit, delete, diary strips.
 */
public class SavedStripsTest {
	@Rule public H4JRule h4j = new H4JRule();
	/**
	 * Patient directory of the current test; header() reads header.001 from it.
	 */
	private File _pat;

	/** The window of the test closed, as the next command would (its statics outlive the H4J of the test) */
	@After
	public void close() throws Exception {
		edt(Root::remove);
	}

	@Test
	public void manyThenOneStripShowTheAutomaticStrips() throws Exception {
		_pat = h4j.analysed(75, 6, "-spo2");
		command(h4j, ECmd.CmdEcg);
		SavedStripsPanel pane = SavedStripsView.t.pane();
		Assert.assertTrue(pane.isMany());
		List<String> descs = new ArrayList<String>();
		// Description and heart rate are joined per strip, so one string comparison checks both
		// the sort order and the contents.
		for (Strip.Sort s : pane.ss())
			descs.add(s.desc() + " " + s._hr);
		Assert.assertEquals("sorted by label, the single events first",
			"[*Min. heart rate 75, *Max. heart rate 75, *Shortest RR 75, *Longest RR 75, Calibration 75]", descs.toString());
		press(h4j, S.ifAnd("Bar.One"));
		Assert.assertFalse(pane.isMany());
		Assert.assertEquals("1/5", text("Bar.Ss.Strip"));
		Assert.assertEquals("75", text("Bar.Ss.HR"));
		// PAGE_DOWN through key0 moves to the next strip; the counter becomes 2/5 and the cursor
		// Off._cur must sit on the second strip's offset.
		edt(() -> pane.key0(KeyEvent.VK_PAGE_DOWN, 0));
		Assert.assertEquals("2/5", text("Bar.Ss.Strip"));
		Assert.assertEquals(pane.ss()[1]._off, Off._cur._v);
		Assert.assertEquals(new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void channelMaskEditAndDeleteAreKeptInHeader() throws Exception {
		_pat = h4j.analysed(75, 6, "-spo2");
		command(h4j, ECmd.CmdEcg);
		press(h4j, S.ifAnd("Bar.One"));
		Strip.Sort strip = SavedStripsView.t.pane().ss()[0];
		// Clicking channel 2's check box clears it, leaving only channel 1, so the mask short at
		// byte 0 of the strip's record reads 1.
		JCheckBox chan2 = (JCheckBox) H4JRule.button(h4j.frame, "2");
		edt(chan2::doClick);
		Assert.assertEquals("channel 1 only", 1, header(strip._index).getShort(0));

		// With automatic answers off, the Edit dialog waits for the helper thread, which finds it,
		// sets the combo and heart rate and clicks OK on the event thread, so the header read
		// after press holds the edited values.
		h4j.autoAnswer = false;
		new Thread(() -> {
			try {
				Keep keep = (Keep) H4JRule.waitDialog(S.ifAnd("Title.Strip.Edit"));
				SwingUtilities.invokeAndWait(() -> {
					keep._combo.setSelectedItem("Lowest rate");
					keep._hr.setText("74");
					keep._res.getOKButton().doClick();
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		press(h4j, S.ifAnd("Bar.Ss.Edit"));
		// Layout of a record as read here, little-endian: short at 0 channel mask, int at 4 strip
		// offset, short at 8 heart rate, short at 14 save kind, Cp1252 text from byte 16 (11 bytes
		// for "Lowest rate").
		ByteBuffer r = header(strip._index);
		Assert.assertEquals(74, r.getShort(8));
		Assert.assertEquals("Lowest rate", new String(r.array(), 16, 11, "Cp1252"));

		// Delete toggles: the first press sets the save kind to SaveDel, the second puts back
		// SaveAuto.
		press(h4j, S.ifAnd("Bar.Ss.Del"));
		Assert.assertEquals(Strip.SaveDel, header(strip._index).getShort(14));
		press(h4j, S.ifAnd("Bar.Ss.Del"));
		Assert.assertEquals(Strip.SaveAuto, header(strip._index).getShort(14));
	}

	/** The alternates of the lowest heart rate strip: another one saved in its place */
	@Test
	public void alternateReplacesTheStrip() throws Exception {
		_pat = h4j.analysed(75, 6, "-spo2");
		command(h4j, ECmd.CmdEcg);
		press(h4j, S.ifAnd("Bar.One"));
		SavedStripsPanel pane = SavedStripsView.t.pane();
		Strip.Sort strip = pane.ss()[0];
		press(h4j, S.ifAnd("Bar.Ss.Altern"));
		Assert.assertTrue(SavedStripsView.isAltern());
		// Alternate mode lists six candidates for the 6-minute recording, the current one starting
		// at the saved strip's own offset.
		Assert.assertEquals(6, pane.ss().length);	// one a minute
		Assert.assertEquals(strip._off, pane.ss()[pane.cur()]._off);
		edt(() -> pane.key0(KeyEvent.VK_RIGHT, 0));
		int alt = pane.ss()[pane.cur()]._off;
		Assert.assertNotEquals(strip._off, alt);
		press(h4j, S.ifAnd("Bar.Ss.Altern.Save"));
		Assert.assertFalse(SavedStripsView.isAltern());
		// Saving writes the alternate's offset into byte 4 of the strip's record and leaves
		// alternate mode; the patient key's MultMinHr line ending in " 0" must start with that
		// offset in text form.
		Assert.assertEquals(alt, header(strip._index).getInt(4));
		String first = null;
		for (String line : Patient.patientSingleton.key().getSection("MultMinHr").getRawLinesArray())
			if (line.trim().endsWith(" 0")) first = line;
		Assert.assertTrue(first, first.startsWith(Off.toStr(alt)));
	}

	/** Diary entries of the patient are kept as strips when the recording is processed */
	@Test
	public void diaryEntryBecomesAStrip() throws Exception {
		_pat = h4j.analysed(75, 6, "-spo2");
		StrList diary = new StrList();
		// The expected offset Off.secs(90) places this entry 90 seconds into the recording.
		diary.add("10:31:30.000 Chest pain");
		Patient.patientSingleton.key().getSection("Diary").setRawLines(diary);
		Patient.patientSingleton.key().write();
		// Update reprocesses, so the diary written to the key becomes a strip before the ECG view
		// opens.
		command(h4j, ECmd.CmdUpdate);
		command(h4j, ECmd.CmdEcg);
		Strip.Sort found = null;
		for (Strip.Sort s : SavedStripsView.t.pane().ss())
			if (s._desc.equals("Chest pain")) found = s;
		Assert.assertNotNull(found);
		Assert.assertEquals(Off.secs(90), found._off);
		Assert.assertEquals(Strip.SaveDiary, header(found._index).getShort(14));
	}

	private ByteBuffer header(int rec) throws Exception {
		byte[] all = Files.readAllBytes(new File(_pat, "header.001").toPath());
		// Each strip has a 112-byte record at rec * 112, e.g. index 2 covers bytes 224 to 335;
		// copying it out keeps the get offsets relative to the record.
		return ByteBuffer.wrap(Arrays.copyOfRange(all, rec * 112, rec * 112 + 112)).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The text of the bar field that has the help of this symbol */
	private String text(String help) {
		// Walks every nested component of the bar; returns null when no text field carries that
		// help as tooltip.
		for (java.awt.Component c : allComponents(SavedStripsView.t.bar()))
			if (c instanceof javax.swing.JTextField && S.help(help).equals(((javax.swing.JTextField) c).getToolTipText()))
				return ((javax.swing.JTextField) c).getText();
		return null;
	}

	private static List<java.awt.Component> allComponents(java.awt.Container c) {
		List<java.awt.Component> all = new ArrayList<java.awt.Component>();
		for (java.awt.Component k : c.getComponents()) {
			all.add(k);
			// Recurses so that fields inside nested panels are found too.
			if (k instanceof java.awt.Container) all.addAll(allComponents((java.awt.Container) k));
		}
		return all;
	}

}
