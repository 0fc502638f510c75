package com.prinodex.h4j;

import static com.prinodex.h4j.Review.command;
import static com.prinodex.h4j.Review.edt;

import com.prinodex.share.S;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Printing from the review windows of an analysed recording on a machine with no print service: the JDK says so in
 * place of its print dialog and nothing is printed; what a printer would get is drawn here on an image.
 */
public class ReviewPrintTest {
	/**
	 * The dialog text that shows printing found no service.
	 */
	static final String NoService = "No print service found";
	@Rule public H4JRule h4j = new H4JRule();

	/** The window of the test closed, as the next command would (its statics outlive the H4J of the test) */
	@After
	public void close() throws Exception {
		edt(Root::remove);
	}

	@Test
	public void printScreenOfThePage() throws Exception {
		h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		command(h4j, ECmd.CmdPrintScreen);	// on the next tick of the timer
		// Polls up to 5 s for the message, then lets the queued events finish.
		for (int i = 0; i < 50 && !h4j.dialogs.toString().contains(NoService); i++)
			Thread.sleep(100);
		edt(() -> { });
		// The message must come from the last dialog, not an earlier one.
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(h4j.dialogs.size() - 1).contains(NoService));
		Assert.assertFalse("back to screen colours", H4JFrame.isPrint());
		Assert.assertSame(PageWindow.t, Root.cur());
		assertPage(h4j.frame, 0);
	}

	/** Two strips a page; the saved strips of the recording are its five automatic strips */
	@Test
	public void printStrips() throws Exception {
		h4j.analysed(75, 6, "-spo2");
		command(h4j, ECmd.CmdPrintStrips);
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(h4j.dialogs.size() - 1).contains(NoService));
		Assert.assertTrue("not ended", h4j.frame.isDisplayable());
		PrStrips[] pr = new PrStrips[1];
		edt(() -> pr[0] = new PrStrips());
		// Five saved strips at two a page: ceil(5 / 2) = 3 pages.
		Assert.assertEquals(3, pr[0]._tot);
		assertPage(pr[0], 0);
		// Page 2 is the last and holds a single strip.
		assertPage(pr[0], 2);	// every page of the total, the last one too
	}

	/** The Print button of the page asks where the current beat goes; the report generator does the rest */
	@Test
	public void pagePrintAsksWhereTheBeatGoes() throws Exception {
		File pat = h4j.analysed(75, 3, "-spo2");
		command(h4j, ECmd.CmdPage);
		h4j.answers = Arrays.asList("Text.Cancel");
		// Cancel is the queued answer, so the status stays -1 and no command file is made.
		edt(H4JRule.button(h4j.frame, S.ifAnd("Bar.Exp.Print"))::doClick);
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(h4j.dialogs.size() - 1)
			.startsWith(S.ifAnd("PrintReview.Title") + ": " + S.ifAnd("PrintReview.Text")));
		Assert.assertEquals(-1, Root.PrintReviewDialog._status);
		Assert.assertFalse(new File(pat, "out_01.cmd").exists());
	}

	/** The page drawn on a white image as a printer would get it: something is drawn */
	private static void assertPage(Printable p, int page) throws Exception {
		PageFormat pf = new PageFormat();
		// Default PageFormat, one pixel a point.
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setClip(0, 0, img.getWidth(), img.getHeight());	// as a page graphics: its clip, black
			g.setColor(java.awt.Color.black);
			try {
				Assert.assertEquals(Printable.PAGE_EXISTS, p.print(g, pf, page));
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions. A failed assertion is an Error and
				// passes through unwrapped.
				throw new RuntimeException(e);
			}
		});
		int drawn = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) drawn++;
		Assert.assertTrue(drawn > 100);
	}

}
