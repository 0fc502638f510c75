package com.prinodex.h4j;

import static com.prinodex.h4j.Review.edt;

import com.prinodex.share.H;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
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
 * The hour tables of a recording the engine stand-in analysed (75 beats a minute for 3 minutes, with an oximeter that
 * reads 97 % but 88 % from 72 to 90 s): counts, oximetry, an hour edited and zeroed, ST events added, edited and deleted.
 */
public class HourTablesTest {
	@Rule public H4JRule h4j = new H4JRule();
	private File _pat;
	private IntervalTablesDialog _hour;

	@Test
	public void tablesShowTheCountsAndTheOximetry() throws Exception {
		open();
		// 75 beats a minute for 3 minutes give 75 × 3 = 225 beats.
		Assert.assertEquals(Arrays.asList(75, 75, 75, 225, "00:03:00", 0, 0, 0, ""), row(0));
		// The recording fits in one hour, so the totals equal the hour row.
		Assert.assertEquals("totals", Arrays.asList(75, 75, 75, 225, "00:03:00", 0, 0, 0, ""), row(1));
		table("Hour.List.Oxi0");
		Assert.assertEquals(Arrays.asList(88, 75), row(0));	// lowest SpO2, lowest heart rate
		Assert.assertEquals(Arrays.asList(97, 75), row(2));
		table("Hour.List.Oxi3");
		Assert.assertEquals(1, _hour._table.getRowCount());
		Assert.assertEquals(Off.toStr(Off.secs(12), 7), row(0).get(2));	// 78 to 90 s
		Assert.assertEquals(new ArrayList<String>(), h4j.fatals);
	}

	@Test
	public void hourEditIsKeptInIntervalAndZeroClearsIt() throws Exception {
		open();
		answer(S.ifAnd("HourEdit.Title"), d -> {
			((HourEdit) d)._res.findTextControl("Hedi.VpbOne").setText("5");
			((HourEdit) d)._res.findTextControl("Hedi.HrMin").setText("0");	// out of range: an artifact
		});
		press("edit");
		// Each hour is an int record, little-endian. Field 6 is at byte 6 × 4 = 24 and field 5 at
		// 20.
		Assert.assertEquals(5, interval(0).getInt(6 * 4));	// vpbOne
		Assert.assertEquals(5, interval(0).getInt(5 * 4));	// vpbTot, counted again by Hour.put
		Assert.assertEquals(5, row(0).get(6));
		Assert.assertEquals("***", row(0).get(0));
		// the totals counted again after a cell is set (Hin.totals a second time on the same hours)
		edt(() -> _hour._table.getModel().setValueAt(7, 0, 6));
		Assert.assertEquals(7, row(1).get(6));
		Assert.assertEquals("***", row(1).get(0));

		answer(S.ifAnd("HourZero.Title"), d -> ((HourZero) d)._res.findCheckBoxControl("Hedi.VpbOne").setSelected(true));
		press("zero");
		Assert.assertEquals(0, interval(0).getInt(6 * 4));
		Assert.assertEquals(0, row(0).get(6));
	}

	@Test
	public void stEventsAddedEditedAndDeleted() throws Exception {
		open();
		table("Hour.List.St");
		Assert.assertEquals(0, _hour._table.getRowCount());
		answer(S.ifAnd("STedit.Title"), d -> {
			set(d, "ch", "1");
			set(d, "onset", "10:31:00.000");
			set(d, "end", "10:32:00.000");
			set(d, "maxHr", "80");
			set(d, "maxDevTime", "10:31:30.000");
			set(d, "maxDevHr", "78");
			set(d, "maxDevStDev", "-1.50");
			set(d, "maxDevIso", "-1.50");
			set(d, "maxDevSlope", "-");
			set(d, "integral", "2.00");
		});
		press("add");
		// Adding an event gives a single ST event record.
		Assert.assertEquals(1, STevent.t.recordCount());
		Assert.assertEquals(Arrays.asList("1", "10:31am-01", "10:32am-01", "00:01:00", 80, "10:31am-01", 78, "-1.50", "-1.50",
			"-", "2.00"), row(0));
		answer(S.ifAnd("STedit.Title"), d -> set(d, "maxHr", "90"));
		press("edit");
		Assert.assertEquals(90, row(0).get(4));
		Assert.assertEquals(92, new File(_pat, "stevent.001").length());
		answer(S.ifAnd("STedit.Title"), d -> set(d, "integral", "-2.00"));
		press("edit");
		answer(S.ifAnd("STedit.Title"), d -> { });
		press("edit");	// an edit that leaves the integral keeps its sign
		// Stored as -16, the edit to -2.00 keeps its minus sign through the later edit that leaves
		// the integral as it is.
		Assert.assertEquals(-16, (int) Review.read(() -> { STevent.t.get(0); return STevent.t.r()._eventInt; }));
		edt(() -> _hour.cancel());	// the ST strips are kept on close
		Assert.assertTrue("ST maximum deviation strip", Review.read(() -> {	// the strips' current record is shared with the painting
			Strip.t.getSort(1);
			boolean stStrip = false;
			for (Strip.Sort s : Strip.t.sort())
				stStrip |= s._saved == Strip.SaveSt && s._desc.equals(Patient.patientSingleton.label(75) + " (ch 1)");
			return stStrip;
		}));
		Assert.assertTrue("the ST maximum deviation strip by its label", Review.read(() -> Arrays.stream(Strip.t.sort()).anyMatch(s -> s._label == H.LabelStMaxDev)));

		open();
		table("Hour.List.St");
		edt(() -> _hour._table.setRowSelectionInterval(0, 0));
		press("del");
		Assert.assertEquals(0, STevent.t.recordCount());
	}

	/** No print service here: the JDK says so and nothing is printed; the pages the table gives a printer */
	@Test
	public void printWithoutPrinterAndThePagesOfTheTable() throws Exception {
		open();
		press("print");
		// The print message is the latest dialog recorded.
		Assert.assertTrue(h4j.dialogs.toString(), h4j.dialogs.get(h4j.dialogs.size() - 1).contains("No print service found"));
		Assert.assertTrue(_hour.isShowing());
		PageFormat pf = new PageFormat();
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			try {
				// The table fits on one page of the default PageFormat: page 0 exists, page 1 does
				// not.
				Assert.assertEquals(Printable.PAGE_EXISTS, _hour.print(img.createGraphics(), pf, 0));
				Assert.assertEquals(Printable.NO_SUCH_PAGE, _hour.print(img.createGraphics(), pf, 1));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The window of the test closed, as the next command would (its statics outlive the H4J of the test) */
	@After
	public void close() throws Exception {
		edt(Root::remove);
	}

	private void open() throws Exception {
		h4j.autoAnswer = true;
		// The recording is analysed once per test; a second open reuses the folder.
		if (_pat == null) _pat = h4j.analysed(75, 3, "-spo2");
		edt(() -> H4JRule.find(h4j.frame.getJMenuBar(), ECmd.CmdHour.getName()).doClick());
		_hour = (IntervalTablesDialog) Root.cur();
	}

	private void table(String symbol) throws Exception {
		// While there are no ST events, the St item's text ends with the empty marker, and the
		// selection must match it exactly.
		edt(() -> _hour._list.setSelectedValue(S.ifAnd(symbol) + (symbol.equals("Hour.List.St") && STevent.t.recordCount() == 0
			? " " + S.ifAnd("Hour.Table.Empty") : ""), false));
	}

	private ArrayList<Object> row(int r) {
		ArrayList<Object> Result = new ArrayList<Object>();
		for (int c = 0; c < _hour._table.getColumnCount(); c++)
			Result.add(_hour._table.getValueAt(r, c));
		return Result;
	}

	private ByteBuffer interval(int hour) throws Exception {
		byte[] all = Files.readAllBytes(new File(_pat, "interval.001").toPath());
		// Hour records are 384 bytes each: hour 1 starts at byte 384.
		return ByteBuffer.wrap(Arrays.copyOfRange(all, hour * 384, hour * 384 + 384)).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void set(Dialog d, String field, String value) {
		((STedit) d)._res.findTextControl(STedit.Prefix + field).setText(value);
	}

	/** Fills the modal dialog with this title once it shows and presses its OK (then Yes when it asks) */
	private void answer(String title, java.util.function.Consumer<Dialog> fill) {
		// The watch must not answer the dialog this thread fills.
		h4j.autoAnswer = false;
		new Thread(() -> {
			try {
				// If no dialog shows within 10 s, d is null. The fill then throws, only the stack
				// trace is printed, and the test fails on its next assertion.
				Dialog d = H4JRule.waitDialog(title);
				SwingUtilities.invokeAndWait(() -> fill.accept(d));
				// The fill has run through invokeAndWait, so OK is clicked on the filled fields.
				SwingUtilities.invokeLater(((com.prinodex.share.MDialog) d)._res.getOKButton()::doClick);
				// Only an hour edit asks for confirmation before it is kept.
				if (d instanceof HourEdit) {
					Dialog yes = H4JRule.waitDialog("Confirm");
					SwingUtilities.invokeLater(H4JRule.button(yes, S.ifAnd("Text.Yes"))::doClick);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** Presses the button of the hour tables with this name */
	private void press(String name) throws Exception {
		edt(_hour._res.findButtonControl(name)::doClick);
	}

}
