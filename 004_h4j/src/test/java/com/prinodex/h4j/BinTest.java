package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.JSpin;
import com.prinodex.share.Morph;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Bins (Bin) of a recording with ventricular beats, analysed by the engine stand-in with the registered Bins feature:
 * the morphologies with their templates and beats, a template relabelled in the templates of its bin, and Undo.
 */
public class BinTest {
	static final int Bins = 1 << 5;	// registration bit of Feature.REVIEW_BINS
	@Rule public H4JRule h4j = new H4JRule();

	@After
	public void registerNothing() {
		Feature.setRegBits(0);
	}

	@Test
	public void relabelTemplateAndUndo() throws Exception {
		Feature.setRegBits(Bins);
		h4j.analysed(75, 10, "-ectopic", "12");
		// the ventricular template as the maker's engine may file it, in bin 5 of its morphology
		SwingUtilities.invokeAndWait(() -> {	// on the event thread, as the files' current records are shared with the painting
			Templ.templInstance.get(10);
			Templ.templInstance.r()._bin = 5;
			Templ.templInstance.put(10, Templ.templInstance.r());
			Root.remove();
		});
		Bin bin = (Bin) Review.open(h4j, ECmd.CmdBin);

		// the morphologies: 1 normal template, 1 ventricular with the 91 VPBs of the recording (16 single, 15 pairs,
		// 15 runs of three)
		JComboBox<?> morph = Review.control(bin, JComboBox.class, "Fake.Bin.Morph.Fixed");
		Assert.assertTrue(morph.getItemAt(1).toString(), morph.getItemAt(1).toString().matches(".* 1/ +91"));
		int normal = Beat.beatInstance.recordCount() - 91;
		Assert.assertTrue(morph.getItemAt(0).toString(), morph.getItemAt(0).toString().matches(".* 1/ +" + normal));

		// the templates of the ventricular bin: the template relabelled normal keeps its bin
		Review.choose(bin.bar(), "Fake.Bin.Morph.Fixed", morph.getItemAt(1));
		Assert.assertEquals(Morph.Vent.enumValue(), BinD.getMorph());
		Assert.assertEquals(5, BinD.getBin());
		Review.click(Bar.rel(), "Bar.Bin.1");
		Assert.assertTrue(Bin.isTempl());
		// text pasted (Ctrl+V typed) into the bar's number field that is no number: its number shown again when the field is left
		JSpin spin = Review.all(Bin.t, JSpin.class).get(0);
		String shown = spin.tf.getText();
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : spin.tf.getKeyListeners())
				l.keyTyped(new KeyEvent(spin.tf, KeyEvent.KEY_TYPED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, '\u0016'));
			spin.tf.setText("abc");
			for (FocusListener l : spin.tf.getFocusListeners())
				l.focusLost(new FocusEvent(spin.tf, FocusEvent.FOCUS_LOST));
		});
		Assert.assertEquals(shown, spin.tf.getText());
		// a number field given bins above its range, as the bar's bins are set for another morph: it shows the first of them
		JSpin bins = new JSpin(1, 1, 2, 1);
		bins.setVal(3);
		bins.setMin(3);
		bins.setMax(4);
		Assert.assertEquals(3, bins.getLongVal());
		Review.click(Bar.rel(), "Bar.Rel.All");
		Review.click(Bar.rel(), Morph.Norm.id());
		int norm = Morph.Norm.enumValue();
		Assert.assertEquals("morph, bin, morph of its first beat", Arrays.asList(norm, 5, norm), Review.read(() -> {
			Templ.templInstance.get(10);
			int m = Templ.templInstance.r()._morph, b = Templ.templInstance.r()._bin;
			Beat.beatInstance.beat(Templ.templInstance.r()._offInit);
			return Arrays.asList(m, b, (int) Templ.templInstance.getMorph(Beat.beatInstance.r()).enumValue());
		}));
		morph = Review.control(Bin.t, JComboBox.class, "Fake.Bin.Morph.Fixed");
		Assert.assertTrue(morph.getItemAt(0).toString(), morph.getItemAt(0).toString().matches(".* 2/ +" + (normal + 91)));

		// Undo: ventricular again
		Review.click(Bar.rel(), "Bar.Rel.Undo");
		Assert.assertEquals(Morph.Vent.enumValue(), (int) Review.read(() -> { Templ.templInstance.get(10); return (int) Templ.templInstance.r()._morph; }));
		morph = Review.control(Bin.t, JComboBox.class, "Fake.Bin.Morph.Fixed");
		Assert.assertTrue(morph.getItemAt(1).toString(), morph.getItemAt(1).toString().matches(".* 1/ +91"));
		Assert.assertEquals("no fatal", new ArrayList<String>(), h4j.fatals);
	}
}
