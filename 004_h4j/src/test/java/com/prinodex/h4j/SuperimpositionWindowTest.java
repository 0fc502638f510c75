package com.prinodex.h4j;

import com.prinodex.share.Morph;
import com.prinodex.share.Off;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Superimposition of a recording with ventricular beats, analysed by the engine stand-in: it scans from its opening,
 * shows the heart rate of the minute reached, and draws the last beats on top of each other, the normal ones in the
 * left third, the ventricular ones in the middle third, each in its morphology's colour.
 */
public class SuperimpositionWindowTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test
	public void scansAndSuperimposesTheBeats() throws Exception {
		h4j.analysed(75, 10, "-ectopic", "12");
		SuperimpositionWindow w = (SuperimpositionWindow) Review.open(h4j, ECmd.CmdSup);
		Assert.assertTrue(Graph.auto());
		// Up to 100 polls of 100 ms, 10 s, for the automatic scan to pass minute 1.
		for (int i = 0; i < 100 && Off._cur._v < Off.mins(1); i++)
			Thread.sleep(100);
		// The scan is stopped before anything is read, so the current minute and the bar no longer
		// move.
		SwingUtilities.invokeAndWait(() -> Graph.setAuto(false));
		Review.settle();
		Assert.assertTrue(Off._cur._v >= Off.mins(1));
		// The minute index is the offset divided by the samples of a minute.
		Assert.assertEquals(E.hr2a(Min.minuteInstance.getRecord(Off._cur._v / Off.M1._v)._hr),
			Review.field(w.bar(), "Bar.Sup.Hr"));

		// on to the next normal beat (the scan may have stopped after ventricular beats, which erased the last normal
		// ones, all alike here, as they were drawn in the background colour): drawn in the left third
		next(w, Morph.Norm);
		BufferedImage bi = w.pane().bi();
		// Integer division, so a few columns at the right are left out of both thirds.
		int third = bi.getWidth() / 3;
		Assert.assertTrue(pixels(bi, 0, third, Morph.Norm) > 0);
		Assert.assertEquals(0, pixels(bi, third, 2 * third, Morph.Norm));

		// on to the next ventricular beat: drawn in the middle third
		next(w, Morph.Vent);
		Assert.assertTrue(pixels(bi, third, 2 * third, Morph.Vent) > 0);
		Assert.assertEquals(0, pixels(bi, 0, third, Morph.Vent));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}

	/** Pages on beat by beat until the current beat has the morphology */
	private static void next(SuperimpositionWindow w, Morph m) throws Exception {
		// At most 40 pages; after each, up to 20 waits of 50 ms, 1 s, while the pane is still
		// drawing.
		for (int i = 0; i < 40 && morph() != m; i++) {
			SwingUtilities.invokeAndWait(() -> Root.key(KeyEvent.VK_PAGE_DOWN, 0));
			for (int j = 0; j < 20 && w.pane().busy(); j++)
				Thread.sleep(50);
		}
		Assert.assertEquals(m, morph());
		Review.settle();
	}

	private static Morph morph() throws Exception {
		return Review.read(() -> {
			Beat.beatInstance.beat(Off._cur);
			return Templ.templInstance.getMorph(Beat.beatInstance.r());
		});
	}

	/** The pixels in the morphology's colour from x1 to x2 */
	private static int pixels(BufferedImage bi, int x1, int x2, Morph m) {
		int Result = 0;
		for (int x = x1; x < x2; x++)
			for (int y = 0; y < bi.getHeight(); y++)
				Result += (bi.getRGB(x, y) & 0xFFFFFF) == (m.color().getRGB() & 0xFFFFFF) ? 1 : 0;
		return Result;
	}
}
