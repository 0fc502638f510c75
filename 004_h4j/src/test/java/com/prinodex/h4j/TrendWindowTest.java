package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.Off;
import com.prinodex.share.Variation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Trends (TrendWindow) of a recording analysed by the engine stand-in: the panel of each level, the counts of the
 * minute at the cursor, artifact and SVPB disable/enable on a dragged span; oximetry artifact, desaturation, sleep
 * periods and Run sleep (the apnea analysis stand-in) with the registered sleep apnea feature.
 */
public class TrendWindowTest {
	static final int SleepApnea = 1 << 7, Bins = 1 << 5;	// registration bits of Feature.LX_SLEEP_APNEA, BIN_LEGACY
	@Rule public H4JRule h4j = new H4JRule();

	/**
	 * The registration bits are static, so they are cleared for the tests that follow.
	 */
	@After
	public void registerNothing() {
		Feature.setRegBits(0);
	}

	@Test
	public void arrhythmiaTrendsOfEachLevel() throws Exception {
		Feature.setRegBits(Bins);
		h4j.analysed(75, 10, "-ectopic", "12");
		Object[][] levels = {
			{Variation.BASIC, BasicTrendPanel.class, Arrays.asList(TrendGraphRR.class, TrendGraphHR.class)},
			{Variation.ENHANCED, EnhancedTrendPanel.class,
				Arrays.asList(TrendGraphRR.class, TrendGraphHR.class, TrendGraphST.class, TrendGraphST.class, TrendGraphST.class)},
			{Variation.ENHANCED_PLUS, EnhancedPlusTrendPanel.class, Arrays.asList(TrendGraphRR.class, TrendGraphHR.class,
				TrendGraphVPB.class, TrendGraphVTAC.class, TrendGraphSVPB.class, TrendGraphSVT.class)},
			{Variation.PRO, ProTrendPanel.class, Arrays.asList(TrendGraphRR.class, TrendGraphHR.class,
				TrendGraphVPB.class, TrendGraphVTAC.class, TrendGraphSVPB.class, TrendGraphSVT.class)}};
		for (Object[] level : levels) {
			Variation.setVariation((Variation) level[0]);
			// The open window is removed so that the trend command builds the panel of the new
			// level.
			SwingUtilities.invokeAndWait(Root::remove);
			Assert.assertTrue(Review.open(h4j, ECmd.CmdTrend) instanceof TrendWindow);
			Assert.assertEquals(level[1], TrendWindow.t.pane().getClass());
			Assert.assertEquals(level[0].toString(), level[2], graphs(TrendWindow.t.pane()));
		}
		TrendWindow w = TrendWindow.t;
		TrendPanel p = w.pane();
		Review.choose(w, "Trend.Hours", "1");
		Component hr = Review.all(p, TrendGraphHR.class).get(0);

		// the cursor on minute 3: the bar shows its heart rate and counts
		Review.drag(hr, p.mins2x(3), p.mins2x(3), 10);
		Assert.assertEquals(3, Off._cur._v / Off.M1._v);
		Min.MinuteRecord m = Min.minuteInstance.getRecord(3);
		Assert.assertTrue(m._vpb > 0 && m._vtac > 0);
		Assert.assertEquals("" + m._hr, w.bar()._i._hr.getText());
		Assert.assertEquals("" + m._vpb, w.bar()._i._vpb.getText());
		Assert.assertEquals("" + m._vtac, w.bar()._i._vtac.getText());
		Assert.assertEquals("" + m._svpb, w.bar()._i._svpb.getText());

		// artifact over minutes 2 to 4 blanks them and relabels their beats
		Review.drag(hr, p.mins2x(2), p.mins2x(4), 10);
		Review.click(w.bar(), "Bar.Trend.Artifact");
		for (int i = 2; i <= 4; i++)
			Assert.assertEquals(0, Min.minuteInstance.getRecord(i)._hr + Min.minuteInstance.getRecord(i)._vpb);
		// Minutes 1 and 5, just outside the span, keep their heart rate.
		Assert.assertTrue(Min.minuteInstance.getRecord(1)._hr > 0 && Min.minuteInstance.getRecord(5)._hr > 0);
		// A beat in the middle of the span, at 3:30.
		Assert.assertEquals(41, (short) Review.read(() -> { Beat.beatInstance.beat(Off.mins(3) + Off.secs(30)); return Beat.beatInstance.r()._label; }));

		// SVPBs disabled in minutes 6 and 7 are not counted after the update; enabled, they are again
		int[] svpb = svpb();
		Assert.assertTrue(svpb[6] + svpb[7] > 0);
		afib("Bar.Trend.SvpbDis");
		Assert.assertTrue(Min.minuteInstance.getRecord(6).get(Min.AFib));
		int[] disabled = svpb();
		Assert.assertEquals(0, disabled[6] + disabled[7]);
		// Minute 8, outside the span, keeps its count.
		Assert.assertEquals(svpb[8], disabled[8]);
		afib("Bar.Trend.SvpbEna");
		Assert.assertArrayEquals(svpb, svpb());
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void oximetryAndSleep() throws Exception {
		Feature.setRegBits(SleepApnea);
		File pat = h4j.analysed(75, 10, "-spo2");
		Assert.assertTrue(Review.open(h4j, ECmd.CmdTrend) instanceof TrendWindow);
		TrendWindow w = TrendWindow.t;
		Review.choose(w, "Trend.Type", TrendWindow.Type.Oxy);
		Review.choose(w, "Trend.Hours", "1");
		TrendPanel p = w.pane();
		Assert.assertEquals(Arrays.asList(TrendGraphHR.class, TrendGraphOxi.class), graphs(p));
		// the ECG beside the trends draws its traces in its own place of the window
		Component ecg = Review.all(w, NewTrendECG.class).get(0);
		BufferedImage img = new BufferedImage(w.getWidth(), w.getHeight(), BufferedImage.TYPE_INT_RGB);
		Review.edt(() -> w.paint(img.createGraphics()));
		Rectangle place = SwingUtilities.convertRectangle(ecg.getParent(), ecg.getBounds(), w);
		int trace = 0;
		for (int x = place.x; x < place.x + place.width; x++)
			for (int y = place.y; y < place.y + place.height; y++) {
				Color c = new Color(img.getRGB(x, y));
				// A trace pixel is one whose green exceeds both red and blue by more than 60.
				if (c.getGreen() > c.getRed() + 60 && c.getGreen() > c.getBlue() + 60) trace++;
			}
		Assert.assertTrue("green trace pixels " + trace, trace > 100);
		Component oxi = Review.all(p, TrendGraphOxi.class).get(0);

		// oximetry artifact over minutes 1 to 2: their 6-second records
		Review.drag(oxi, p.mins2x(1), p.mins2x(2), 10);
		Review.click(w.bar(), "Bar.Trend.Artifact");
		// Records of 6 s make 10 per minute, so minutes 1 and 2 are records 10 to 29; records 9
		// and 30 check the bounds.
		for (int rec = 9; rec <= 30; rec++) {
			final int r = rec;
			Assert.assertEquals("record " + rec, rec >= 10 && rec < 30, Review.read(() -> { Oxi.instance.get(r); return Oxi.instance.r().isArt(); }));
		}
		// the desaturation of the recording (4:00 to 5:00) cleared, another one marked from 7:00 to 9:00
		List<Integer> desat = Review.read(() -> Oxi.instance.getDesat());
		// The desaturation is a pair of offsets: a start in minute 4 and an end at 5:00.
		Assert.assertTrue(desat.toString(), desat.size() == 2 && desat.get(0) / Off.M1._v == 4 && desat.get(1) == Off.mins(5));
		Review.drag(oxi, p.mins2x(4), p.mins2x(5), 10);
		Review.click(w.bar(), "Bar.Trend.OxiDesatOff");
		Assert.assertEquals(new ArrayList<Integer>(), Review.read(() -> Oxi.instance.getDesat()));
		Review.drag(oxi, p.mins2x(7), p.mins2x(8), 10);
		Review.click(w.bar(), "Bar.Trend.OxiDesatOn");
		// Dragging minutes 7 to 8 covers minute 8 whole, so the span ends at 9:00.
		Assert.assertEquals(Arrays.asList(Off.mins(7), Off.mins(9)), Review.read(() -> Oxi.instance.getDesat()));

		// Run sleep: one apnea episode (the SpO2 of 4:00 to 5:00) in 10 minutes, no sleep period yet
		TrendApneaGraph apnea = Review.all(w, TrendApneaGraph.class).get(0);
		Assert.assertTrue(apnea.isShowing());
		runSleep(w);
		ApneaData data = apnea.data;
		Assert.assertTrue(new File(pat, "apnea.001").isFile());
		// 20 values for 10 minutes are 30 s each: value 8 is 4:00, value 6 is 3:00, value 12 is
		// 6:00.
		Assert.assertEquals(20, data.getValues().length);
		Assert.assertEquals(6.0, data.getProcessedTimeAHI(), 0);
		// Without a sleep period there is no AHI yet.
		Assert.assertTrue(Double.isNaN(data.getAhi()));
		Assert.assertTrue(!data.getValues()[7].apnea && data.getValues()[8].apnea && !data.getValues()[11].apnea);

		// the sleep period from 3:00 to 6:00 marked on the apnea graph: the episode in 3 minutes of sleep
		int x0 = x(apnea, 0), x1 = x(apnea, Off.mins(1));
		// One pixel inside the bounds of minutes 3 and 6, so that the span ends at 6:00 and not a
		// minute later.
		Review.drag(apnea, x0 + (x1 - x0) * 3 + 1, x0 + (x1 - x0) * 6 - 1, 10);
		Review.click(w.bar(), "Bar.Trend.MarkSleepOn");
		for (int i = 0; i < 10; i++)
			Assert.assertEquals("minute " + i, i >= 3 && i < 6, Min.minuteInstance.getRecord(i).isApnea());
		Assert.assertFalse(data.isAHIUpToDate());
		runSleep(w);
		// One episode in 3 minutes of sleep is 1 / (3 / 60) = 20 an hour.
		Assert.assertEquals(20.0, data.getAhi(), 0);
		Assert.assertTrue(data.isAHIUpToDate());
		Assert.assertTrue(data.getValues()[6].isSleepPeriod() && !data.getValues()[12].isSleepPeriod());
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	private static List<Class<?>> graphs(TrendPanel p) {
		List<Class<?>> Result = new ArrayList<Class<?>>();
		for (Component c : p.getComponents())
			if (!(c instanceof TrendGraphTime)) Result.add(c.getClass());
		return Result;
	}

	/** The SVPBs of each minute */
	private static int[] svpb() {
		int[] Result = new int[Min.minuteInstance.recordCount()];
		for (int i = 0; i < Result.length; i++)
			Result[i] = Min.minuteInstance.getRecord(i)._svpb;
		return Result;
	}

	/** Minutes 6 and 7 dragged on the trends and the SVPB button pressed, then Update */
	private void afib(String button) throws Exception {
		Assert.assertTrue(Review.open(h4j, ECmd.CmdTrend) instanceof TrendWindow);
		TrendPanel p = TrendWindow.t.pane();
		Review.drag(Review.all(p, TrendGraphHR.class).get(0), p.mins2x(6), p.mins2x(7), 10);
		Review.click(TrendWindow.t.bar(), button);
		// Update is pressed from the menu bar on the event thread.
		SwingUtilities.invokeAndWait(() -> H4JRule.find(h4j.frame.getJMenuBar(), ECmd.CmdUpdate.getName()).doClick());
	}

	/** The x of the apnea graph at an offset (samples), from where two presses land */
	private static int x(TrendApneaGraph g, int off) throws Exception {
		// Two one-pixel drags at x 100 and 300 give two offsets in ms; x is interpolated linearly
		// between them.
		Review.drag(g, 100, 101, 10);
		double v1 = g.getFirstSelected();
		Review.drag(g, 300, 301, 10);
		double v2 = g.getFirstSelected();
		// Samples become ms through Off.secs(1); for example, an offset midway between v1 and v2
		// lands at x 200.
		return (int) Math.round(100 + (off * 1000.0 / Off.secs(1) - v1) * 200 / (v2 - v1));
	}

	/** Run sleep, its progress dialog left to close itself */
	private void runSleep(TrendWindow w) throws Exception {
		// Without auto-answers the progress dialog closes itself; they are turned back on in
		// finally, even when the click fails.
		h4j.autoAnswer = false;
		try {
			Review.click(w.bar(), "Bar.Trend.RunSleep");
		} finally {
			h4j.autoAnswer = true;
		}
	}
}
