/*
 * Tests the 12-lead strips, trends and graph windows of H4J, each on a recording analysed afresh
 * by analysed. After that, open issues one window command on the Swing thread and checks that Root
 * reports it. Each test reads the records of Lead.t and compares the window's figures with values
 * recomputed from the averaged points of the record. Some tests also check the byte that an
 * exclusion writes into lead.001. Swing is touched only through invokeAndWait or invokeLater, with
 * sleeping polls where a window fills in later, and every test ends by asserting that the rule
 * collected no fatal messages.
 */
package com.prinodex.h4j;

import com.klg.jclass.chart3d.data.JCEditable3dGridDataSource;
import com.prinodex.share.S;
import com.prinodex.standin.Recorder;

import java.awt.Dialog;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The 12-lead windows on a recording whose recorder took a 12-lead snapshot every 30 s (the recorder stand-in's
 * heart at 75 beats a minute: RR 0.8 s), analysed by Anal (the engine stand-in measures the snapshots into
 * lead.001), at the PRO level of a key's registration word.
 */
public class TwelveLeadTest {
	/**
	 * The rule gives the patient slot, starts and analyses H4J, answers dialogs unless autoAnswer
	 * is cleared, and collects the fatal messages.
	 */
	@Rule public H4JRule h4j = new H4JRule();
	/**
	 * Rate turns sample counts into seconds (576 samples / 720 = 0.8 s). RecLen is the stride of
	 * one record in lead.001, and Pro is the level passed to h4j.start.
	 */
	static final int Rate = 720, RecLen = 902 + 9 * 3 * Rate, Pro = 0xd000;

	@Test
	public void testStripsShowTheMeasurementsAndKeepTheExclusion() throws Exception {
		// The QTc asserted below divides by the cube root of RR, and this line appended to pat.001
		// selects that formula.
		File pat = analysed("QTcCalculation = 2\r\n");	// Fridericia
		open(ECmd.Cmd12Strips);
		// Snapshots every 30 s over the 3-minute recording give 180 / 30 = 6 records.
		Assert.assertEquals(6, Lead.t.recordCount());
		SwingUtilities.invokeAndWait(() -> TwelveLeadStrips.t.bar()._expand.doClick());	// the 12 leads, labelled
		String[] labels = new String[2];
		// Polls for up to 5 s (50 × 100 ms) until the fifth strip has its label, since the
		// expanded strips are labelled later.
		for (int i = 0; i < 50 && labels[1] == null; i++, Thread.sleep(100))
			SwingUtilities.invokeAndWait(() -> {
				labels[0] = TwelveLeadStrips.t.pane()._many[0]._m._label;
				labels[1] = TwelveLeadStrips.t.pane()._many[4]._m._label;
			});
		Assert.assertEquals("I II", labels[0] + " " + labels[1]);
		SwingUtilities.invokeAndWait(() -> TwelveLeadStrips.t.bar()._expand.doClick());
		Lead.LeadRecord r = Lead.t._cur;
		int[] q = TwelveLeadStrips.t.pane().getQrs(0, 0);
		double qt = (r._avg[4] - r._avg[1]) / (double) Rate;
		// RR in samples: 0.8 s at 75 beats a minute × 720 = 576.
		Assert.assertEquals(576, q[TwelveLeadStripsPanel.Q_rr]);
		Assert.assertTrue("QT " + qt, qt > 0.38 && qt < 0.44);	// the recorder's Q onset to T end
		// Worked example: qt 0.4 s is 288 samples, and 288 / cbrt(0.8) = 288 / 0.9283 ≈ 310.2. The
		// tolerance of 1 allows for rounding to whole samples.
		Assert.assertEquals(Rate * qt / Math.cbrt(0.8), q[TwelveLeadStripsPanel.Q_qtc], 1);

		// Moves _cur to the second snapshot, so the exclusion below lands on record 1.
		SwingUtilities.invokeAndWait(() -> Lead.t.getNext());
		SwingUtilities.invokeAndWait(() -> bar(TwelveLeadStrips.t, "Bar.L1.Excl.Excl").doClick());
		// Record n starts n × RecLen bytes into lead.001, and the exclusion flag is read at byte
		// 170 of it.
		Assert.assertEquals(Lead.SkipManual, Files.readAllBytes(new File(pat, "lead.001").toPath())[RecLen + 170]);
		// Closing and reopening reloads the records from the file, so the flag is checked as
		// stored and not only in memory.
		Lead.t.close();
		Lead.t.open();
		Assert.assertTrue(Lead.t._records[1].isSkipManual());
		// Only the excluded snapshot changes; the first stays unskipped.
		Assert.assertFalse(Lead.t._records[0].isSkip());
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void testStripsEditTheHeartRateAndTheDescription() throws Exception {
		File pat = analysed("");
		open(ECmd.Cmd12Strips);
		// The test fills in the heart-rate dialog itself, so the rule must not answer it.
		h4j.autoAnswer = false;
		// Posted with invokeLater so the test thread can go on to wait for the dialog the click
		// opens.
		SwingUtilities.invokeLater(() -> bar(TwelveLeadStrips.t, "Bar.L1.HR").doClick());
		Dialog d = H4JRule.waitDialog(S.ifAnd("L12.Edit.HR"));
		SwingUtilities.invokeAndWait(() -> ((TwelveLeadStripsBar.HrSet) d)._hrT.setText("80"));
		SwingUtilities.invokeLater(() -> H4JRule.button(d, S.ifAnd("Text.Ok")).doClick());
		waitGone(d);
		Assert.assertEquals(80, Lead.t._records[0]._hr);
		// The new rate is stored as a little-endian short at byte 392 of the first record.
		Assert.assertEquals(80, java.nio.ByteBuffer.wrap(Files.readAllBytes(new File(pat, "lead.001").toPath()))
			.order(java.nio.ByteOrder.LITTLE_ENDIAN).getShort(392));

		SwingUtilities.invokeLater(() -> bar(TwelveLeadStrips.t, "Bar.L1.Edit").doClick());
		Dialog e = H4JRule.waitDialog(S.ifAnd("L12.Edit.Title"));
		SwingUtilities.invokeAndWait(() -> ((L1E) e)._t1.setValueAt("ST changes", 0, 1));
		SwingUtilities.invokeLater(() -> H4JRule.button(e, S.ifAnd("Text.Ok")).doClick());
		waitGone(e);
		// Saving the description rewrites leadhdr.001, whose length is checked.
		Assert.assertEquals(487, new File(pat, "leadhdr.001").length());
		Assert.assertEquals("ST changes", Lead.t._records[0]._desc);
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void testTrendsGiveTheQtcOfEachFormula() throws Exception {
		File pat = analysed("");
		open(ECmd.Cmd12Trends);
		Lead.LeadRecord r = Lead.t._cur;
		// QT runs from avg[1] to avg[4] and RR from avg[2] to avg[5]; the recording's RR must come
		// out at exactly 0.8 s.
		double qt = (r._avg[4] - r._avg[1]) / (double) Rate, rr = (r._avg[5] - r._avg[2]) / (double) Rate;
		Assert.assertEquals(0.8, rr, 1e-9);
		// The four formulas are indexed by QTCTypes ordinal, so their order must follow the enum's
		// declaration order. At RR 0.8 the additive ones add 0.154 × 0.2 = 0.0308 s and 0.00175 ×
		// (75 − 60) = 0.02625 s.
		double[] qtc = {qt / Math.sqrt(rr), qt + 0.154 * (1 - rr), qt / Math.cbrt(rr), qt + 0.00175 * (60 / rr - 60)};
		for (QTCTypes type : QTCTypes.values())
			Assert.assertEquals(type.name(), Rate * qtc[type.ordinal()], r.getQtc(-1, type), 1);
		// PR and QRS are returned in samples, straight from the averaged points.
		Assert.assertEquals(r._avg[1] - r._avg[0], r.getPr(-1));
		Assert.assertEquals(r._avg[3] - r._avg[1], r.getQrs(-1));

		// The trends bar excludes the current record r, whose flag is found at r._recNo × RecLen +
		// 170.
		SwingUtilities.invokeAndWait(() -> TwelveLeadTrends.t.bar().excl());
		Assert.assertEquals(Lead.SkipManual, Files.readAllBytes(new File(pat, "lead.001").toPath())[r._recNo * RecLen + 170]);
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void testGraphDrawsTheStLevelsAndPicksTheSnapshotUnderTheMouse() throws Exception {
		analysed("");
		// Record 3 is excluded before the graph opens, so its column must hold Double.MAX_VALUE
		// instead of ST levels.
		Lead.t._records[3].setSkip(Lead.SkipManual);
		open(ECmd.Cmd12Graph);
		L3P pane = TwelveLeadGraph.t.pane();
		JCEditable3dGridDataSource grid = pane._dview.data;
		// One grid column per snapshot, the excluded one included. Row i takes lead _l3i[i] of
		// each record, scaled by Lead.t.scale().
		Assert.assertEquals(6, grid.y.length);
		for (int j = 0; j < 6; j++)
			for (int i = 0; i < 12; i++)
				Assert.assertEquals(j == 3 ? Double.MAX_VALUE : Lead.t.scale() * Lead.t._records[j]._stValue[pane._l3i[i]],
					grid.z[i][j], 1e-9);
		Assert.assertTrue(Lead.t._records[2]._stValue[1] > 8);	// the ST elevation the recorder put in lead II

		List<Object[]> cells = new ArrayList<Object[]>();
		// Waits up to 5 s for the chart to publish its drawn cells.
		for (int i = 0; i < 50 && cells.isEmpty(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> cells.addAll(pane._dview.cells));
		}
		Object[] cell = null;
		for (Object[] c : cells)
			if ((Integer) c[2] == 4 && (Integer) c[3] == 1)
				cell = c;
		Polygon p = (Polygon) cell[0];	// the cell of leads aVL-aVF from the 2nd snapshot: its corner at the 2nd
		// A point a quarter of the way from corner 0 toward corner 2 lies inside the cell near its
		// corner 0. For example, xpoints 100 and 140 give x = 110.
		int x = (p.xpoints[0] * 3 + p.xpoints[2]) / 4, y = (p.ypoints[0] * 3 + p.ypoints[2]) / 4;
		// A button-1 release dispatched straight to the chart component picks the snapshot under
		// it, which must become pane.cur().
		SwingUtilities.invokeAndWait(() -> pane._c3d.dispatchEvent(new MouseEvent(pane._c3d, MouseEvent.MOUSE_RELEASED,
			System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
		Assert.assertSame(Lead.t._records[1], pane.cur());
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	/** H4J at PRO with a recording of 3 minutes and its 12-lead snapshots, analysed; pat.001 gets the extra lines */
	private File analysed(String extra) throws Exception {
		File pat = h4j.slot(1);
		// pat.001 is written in Cp1252 with CRLF line ends before H4J starts, with the extra lines
		// last.
		Files.write(new File(pat, "pat.001").toPath(), ("PatientNameLast = Tester\r\nIdNo = 42\r\n"
			+ "TapeTimeBeg = 10:30:00.000\r\nDateRecorded = 03-Oct-2026\r\n" + extra).getBytes("Cp1252"));
		h4j.start(Pro);
		// Writes 3 minutes at 75 beats a minute, with the same id as IdNo in pat.001. The next
		// call adds a 12-lead snapshot every 30 s.
		Recorder.write(new File(pat, "flash.dat"), 75, 3, false, false, "10/03/26 10:30:00", "42");
		Recorder.writeLeads(new File(pat, "flash.dat"), 75, 30);
		h4j.analyse();
		return pat;
	}

	private void open(ECmd cmd) throws Exception {
		SwingUtilities.invokeAndWait(() -> Cmd.cmdInstance.cmd(cmd, true));
		// An empty task queued behind the command runs only after the events the command posted,
		// so Root.cmd() is read once they have run.
		SwingUtilities.invokeAndWait(() -> { });
		Assert.assertEquals(cmd, Root.cmd());
	}

	private static javax.swing.AbstractButton bar(Mdi window, String symbol) {
		return H4JRule.button(window, S.ifAnd(symbol));
	}

	private static void waitGone(Dialog d) throws InterruptedException {
		// Waits at most 10 s and returns even if the dialog still shows, leaving the following
		// assertions to catch it.
		for (int i = 0; i < 100 && d.isShowing(); i++)
			Thread.sleep(100);
	}
}
