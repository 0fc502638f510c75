package com.prinodex.h4j;

import com.prinodex.share.Morph;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Critical events (Sig) of a recording analysed by the engine stand-in, an ectopic event every 12 beats for 10
 * minutes: 16 SVPBs, 16 VPBs, 15 VPB pairs and 15 runs of three VPBs, each beat 60 % of an RR after the one before.
 * The counts and RR histograms of the types; singles relabelled normal, pairs made singles, runs made pairs, each
 * with Undo.
 */
public class SigTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test
	public void countsAndRelabelWithUndo() throws Exception {
		// 75 beats a minute for 10 minutes is 750 beats; an event every 12 beats gives 62 = 16 +
		// 16 + 15 + 15.
		h4j.analysed(75, 10, "-ectopic", "12");
		Sig sig = (Sig) Review.open(h4j, ECmd.CmdSig);
		JTable table = Review.all(sig, JTable.class).get(0);
		// Pairs of label and expected count; label 12 must count none.
		int[][] counts = {{17, 16}, {20, 15}, {22, 15}, {9, 16}, {12, 0}};
		for (int[] c : counts) {
			SigT t = SigT.getLabel(c[0]);
			Assert.assertEquals(t.text(), c[1], SigT._counts[c[0]]);
			Assert.assertEquals(t.text(), c[1], table.getValueAt(t.comboInd(), 1));
		}
		// the RR of a VPB: 60 % of 144 samples, 86 or 87 (478 ms), histogram bin 43
		Assert.assertEquals(16, SigT._hist[17][43]);

		// the VPBs shown relabelled normal, and back
		select(table, 17);
		Assert.assertEquals(17, SigT._cur._label);
		int shown = sig.pane1().manyAvail();
		// One page shows 12 events, so relabelling all those shown leaves 16 - 12 = 4.
		Assert.assertEquals(12, shown);
		Review.click(Bar.rel(), "Bar.Rel.All");
		Review.click(Bar.rel(), Morph.Norm.id());
		Assert.assertEquals(16 - shown, SigT._counts[17]);
		Assert.assertEquals(16 - shown, table.getValueAt(SigT._cur.comboInd(), 1));
		// The current beat is moved to the first event before Undo, and Undo must still restore
		// all 16.
		Beat.beatInstance.beat(SigT.s()[0][0]);
		Review.click(Bar.rel(), "Bar.Rel.Undo");
		Assert.assertEquals(16, SigT._counts[17]);

		// the VPB pairs shown made singles, their second beat normal
		select(table, 20);
		// Read before relabelling, while the sorted list still holds the pairs.
		int off = SigT.s()[SigT._sortInd][0];
		Review.click(Bar.rel(), "Bar.Rel.All");
		Review.click(Bar.rel(), "Bar.Rel.123.0");
		// 12 pairs become singles: 15 - 12 = 3 pairs left, 16 + 12 = 28 single VPBs.
		Assert.assertEquals(15 - 12, SigT._counts[20]);
		Assert.assertEquals(16 + 12, SigT._counts[17]);
		Assert.assertEquals(Arrays.asList(17, (int) Morph.Norm.label()), Review.read(() -> {
			Beat.beatInstance.beat(off);
			int first = Beat.beatInstance.r()._label;
			// The record after the pair's first beat is its second beat.
			Beat.beatInstance.get(Beat.beatInstance.lastRecNo() + 1);
			return Arrays.asList(first, (int) Beat.beatInstance.r()._label);
		}));
		Review.click(Bar.rel(), "Bar.Rel.Undo");
		Assert.assertEquals(15, SigT._counts[20]);
		// The cast unboxes the generic result so that the numeric assertion compares values.
		Assert.assertEquals(20, (short) Review.read(() -> { Beat.beatInstance.beat(off); return Beat.beatInstance.r()._label; }));

		// the VTAC runs shown made pairs
		select(table, 22);
		Review.click(Bar.rel(), "Bar.Rel.All");
		Review.click(Bar.rel(), "Bar.Rel.123.1");
		Assert.assertEquals(15 - 12, SigT._counts[22]);
		Assert.assertEquals(15 + 12, SigT._counts[20]);
		Review.click(Bar.rel(), "Bar.Rel.Undo");
		Assert.assertEquals(15, SigT._counts[22]);
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	/** The row of the label chosen in the list of types */
	private static void select(JTable table, int label) throws Exception {
		int row = SigT.getLabel(label).comboInd();
		// Selected on the event thread, then left to settle so that SigT._cur follows the row.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		Review.settle();
	}
}
