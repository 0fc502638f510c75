package com.prinodex.h4j;

import java.util.ArrayList;

import javax.swing.JComboBox;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * The Lorenz plot (RR against the RR before) of a recording with ventricular beats analysed by the engine stand-in:
 * the beats plotted of each morphology.
 */
public class LorenzPlotWindowTest {
	@Rule public H4JRule h4j = new H4JRule();

	@Test
	public void plotsTheBeatsOfTheMorphology() throws Exception {
		h4j.analysed(75, 10, "-ectopic", "12");
		LorenzPlotWindow w = (LorenzPlotWindow) Review.open(h4j, ECmd.CmdHRVScatter);
		JComboBox<?> type = Review.control(w, JComboBox.class, "Scatter.Type");
		Assert.assertEquals("2000", Review.control(w, JComboBox.class, "Scatter.Scale").getSelectedItem().toString().trim());
		// all beats but the first two; the 91 VPBs of the recording (16 single, 15 pairs, 15 runs of three)
		Review.choose(w, "Scatter.Type", type.getItemAt(LorenzPlot.MorphAll));
		// The first two beats have no pair of RRs before them, so they are not plotted.
		Assert.assertEquals("" + (Beat.beatInstance.recordCount() - 2), Review.field(w, "Bar.Lor.Matches"));
		Review.choose(w, "Scatter.Type", type.getItemAt(LorenzPlot.MorphVent));
		// 16 single + 2 × 15 pairs + 3 × 15 runs = 91.
		Assert.assertEquals("91", Review.field(w, "Bar.Lor.Matches"));
		// normal beats between normal beats: an ectopic event takes the points of its beats and of the two after
		// its last one (16 SVPBs, 16 VPBs, 15 pairs, 15 runs)
		Review.choose(w, "Scatter.Type", type.getItemAt(LorenzPlot.MorphNorm));
		// Each event removes its own beats plus two: 3 per single SVPB or VPB, 4 per pair, 5 per
		// run.
		Assert.assertEquals("" + (Beat.beatInstance.recordCount() - 2 - 3 * 16 - 3 * 16 - 4 * 15 - 5 * 15),
			Review.field(w, "Bar.Lor.Matches"));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}
}
