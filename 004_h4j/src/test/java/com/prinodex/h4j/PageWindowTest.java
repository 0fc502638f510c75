package com.prinodex.h4j;

import static com.prinodex.h4j.Review.command;
import static com.prinodex.h4j.Review.edt;
import static com.prinodex.h4j.Review.press;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.Variation;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The full-disclosure page of a recording the engine stand-in analysed (75 beats a minute, a beat every 144 samples
 * from 90 on): its beats, relabelling one or several with Undo, SVPB off, a kept strip, and the other review windows it
 * leads to (hour table, saved strips).
 */
public class PageWindowTest {
	@Rule public H4JRule h4j = new H4JRule();

	/** The window of the test closed, as the next command would (its statics outlive the H4J of the test) */
	@After
	public void close() throws Exception {
		edt(Root::remove);
	}

	@Test
	public void pageShowsTheBeatsAndMovesBeatByBeat() throws Exception {
		// 75 beats a minute for 3 minutes is 225 beats; 144 samples a beat at 75 a minute means
		// 180 samples a second.
		h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		Assert.assertSame(PageWindow.t, Root.cur());
		Assert.assertTrue(H4JRule.text(h4j.frame), H4JRule.text(h4j.frame).contains(Morph.Norm.text() + ": 225 beats"));
		Assert.assertEquals(90, Off._cur._v);
		edt(() -> PageWindow.t.pane().key(KeyEvent.VK_RIGHT, 0));
		// The right arrow moves one beat: 90 + 144 = 234.
		Assert.assertEquals(90 + 144, Off._cur._v);
		// 234 samples at 180 a second is 1.3 s after the start.
		Assert.assertEquals("10:30:01.3am-01", PageWindow.t.bar().getTime().getText());
		Assert.assertEquals(new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void relabelledBeatCountsAsVpbInTheHourTableAndUndoRestoresIt() throws Exception {
		h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		go(100);
		press(h4j, "V");
		Assert.assertEquals(Morph.Vent.label(), label(100));
		press(h4j, S("Bar.Rel.Undo"));
		Assert.assertEquals(Morph.Norm.label(), label(100));
		Assert.assertEquals(0, vpbInHourTable());

		// The hour table replaced the page, so the page is opened again before relabelling.
		command(h4j, ECmd.CmdPage);
		go(100);
		press(h4j, "V");
		Assert.assertEquals(1, vpbInHourTable());
		Assert.assertEquals(new ArrayList<String>(), h4j.fatals);
	}

	/** A click picks a beat, ctrl-clicks add beats; Keep keeps a strip at each, a relabel changes them all. */
	@Test
	public void ctrlClicksSelectSeveralBeatsToKeepAndRelabel() throws Exception {
		h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		PagePanel pane = PageWindow.t.pane();
		// Clicks at a quarter and at half of the width, 5 pixels down; the second one holds ctrl
		// to add a beat.
		click(pane, pane.w() / 4, 0);
		int first = Off._cur._v;
		click(pane, pane.w() / 2, InputEvent.CTRL_DOWN_MASK);
		int second = Off._cur._v;
		Assert.assertTrue(first + " " + second, second > first);
		int strips = Strip.t.recordCount();
		// Off while the thread below answers the Keep dialog, so the multi-strip button is pressed
		// rather than the default answer.
		h4j.autoAnswer = false;
		new Thread(() -> {
			try {
				Keep keep = (Keep) H4JRule.waitDialog(S("Strip.Keep.Title"));
				SwingUtilities.invokeLater(keep._mult::doClick);	// "Keep 2 strips"
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}).start();
		press(h4j, S("Bar.Keep"));
		h4j.autoAnswer = true;
		Assert.assertEquals(strips + 2, Strip.t.recordCount());
		press(h4j, "V");
		// Off holds a beat's offset, so (offset − 90) / 144 is that beat's index.
		Assert.assertEquals(Morph.Vent.label(), label((first - 90) / 144));
		Assert.assertEquals(Morph.Vent.label(), label((second - 90) / 144));
		Assert.assertEquals(2, vpbInHourTable());
	}

	@Test
	public void svpbOffMarksTheMinuteOfTheBeat() throws Exception {
		h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		go(100);	// 90 + 144 * 100 is in minute 1
		press(h4j, S("Bar.Trend.SvpbDis"));
		// Bit 2 of a minute's mask marks SVPB off: 90 + 144 × 100 = 14490 samples is 80.5 s, in
		// minute 1.
		Assert.assertTrue((Min.minuteInstance.getRecord(1)._mask & 2) != 0);
		// Minute 0 is left unmarked.
		Assert.assertEquals(0, Min.minuteInstance.getRecord(0)._mask & 2);
		press(h4j, S("Bar.Trend.SvpbEna"));
		Assert.assertEquals(0, Min.minuteInstance.getRecord(1)._mask & 2);
	}

	@Test
	public void keptStripIsInHeaderAndInSavedStrips() throws Exception {
		File pat = h4j.analysed(75, 3, "-spo2");
		int before = Strip.t.recordCount();
		command(h4j, ECmd.CmdPage);
		go(50);
		h4j.answers = Arrays.asList("Text.Ok");
		press(h4j, S("Bar.Keep"));
		Assert.assertEquals(before + 1, Strip.t.recordCount());
		// header.001 is read as little-endian records of 112 bytes, with the strip offset as an
		// int at byte 4 and the heart rate as a short at byte 8.
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(pat, "header.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		boolean found = false;
		// Beat 50 is at 90 + 144 × 50 = 7290.
		for (int rec = 0; rec < header.capacity() / 112; rec++)
			found |= header.getInt(rec * 112 + 4) == 90 + 144 * 50 && header.getShort(rec * 112 + 8) == 75;
		Assert.assertTrue("strip at beat 50 with its heart rate", found);

		command(h4j, ECmd.CmdEcg);
		Assert.assertSame(SavedStripsView.t, Root.cur());
		Assert.assertEquals(before + 1, SavedStripsView.t.pane().ss().length);
	}

	/** A beat inserted at the left caliper of the strip below the page, half way between two beats */
	@Test
	public void insertedBeatIsAddedToTheBeats() throws Exception {
		h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		go(20);
		// 72 is half of 144, halfway between beats 20 and 21.
		int at = Review.read(() -> Beat.beatInstance.off(20)) + 72;
		h4j.answers = Arrays.asList("Text.Ok");
		edt(() -> {
			ExpP strip = PageWindow.t.pane1();
			// _l is relative to the strip's start.
			strip._l = at - strip._beg._v;
			H4JRule.button(h4j.frame, S("Bar.Exp.Insert")).doClick();
		});
		Assert.assertEquals(226, Beat.beatInstance.recordCount());
		// The new beat becomes beat 21, and the old beat 21 moves to 22, still 144 after beat 20.
		Assert.assertEquals(at, (int) Review.read(() -> Beat.beatInstance.off(21)));
		Assert.assertEquals(Morph.Norm.label(), label(21));
		Assert.assertEquals(Review.read(() -> Beat.beatInstance.off(20)) + 144, (int) Review.read(() -> Beat.beatInstance.off(22)));
	}

	/** As Root.add refuses them: no review window on a patient not analysed */
	@Test
	public void reviewWindowsAreRefusedBeforeTheAnalysis() throws Exception {
		Files.write(new File(h4j.slot(1), "pat.001").toPath(), "PatientNameLast = Tester\r\n".getBytes("Cp1252"));
		h4j.start(Variation.PRO);
		for (ECmd cmd : new ECmd[] {ECmd.CmdPage, ECmd.CmdEcg, ECmd.CmdHour}) {
			command(h4j, cmd);
			// Root.add refuses the window, so nothing becomes current.
			Assert.assertNull(cmd.toString(), Root.cur());
		}
		Assert.assertNull(PageWindow.t);
		Assert.assertNull(SavedStripsView.t);
	}

	private void go(int beat) throws Exception {
		edt(() -> {
			Off._cur.set(Beat.beatInstance.off(beat));
			// Makes the page follow the cursor just set.
			PageWindow.t.pane().sync();
		});
	}

	private static void click(PagePanel pane, int x, int modifiers) throws Exception {
		edt(() -> {
			// The press carries BUTTON1_DOWN_MASK and the release does not, as real button events
			// do.
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, modifiers, x, 5, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static short label(int beat) throws Exception {
		return Review.read(() -> {
			// get loads the beat's record, which r() then returns.
			Beat.beatInstance.get(beat);
			return Beat.beatInstance.r()._label;
		});
	}

	/** Update (reprocess), then the VPB total of the general hour table */
	private int vpbInHourTable() throws Exception {
		command(h4j, ECmd.CmdUpdate);
		command(h4j, ECmd.CmdHour);
		IntervalTablesDialog hour = (IntervalTablesDialog) Root.cur();
		edt(() -> hour._list.setSelectedIndex(0));	// it opens on the table shown last
		// The column is found by the position of VpbTot in TableGen.
		int col = Arrays.asList(Hin.TableGen).indexOf(Hin.VpbTot);
		Object vpb = hour._table.getValueAt(0, col);
		edt(() -> hour.cancel());
		return (Integer) vpb;
	}

	private static String S(String symbol) {
		return com.prinodex.share.S.ifAnd(symbol);
	}

}
