package com.prinodex.h4j;

import com.prinodex.share.Nms;
import com.prinodex.standin.Recorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The analysis of a recording made by the recorder stand-in (for now through Nms, as Anal drives it) */
public class AnalTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private File _dir;

	private String analyse(double bpm, double minutes, String patFields) throws IOException {
		File card = _tmp.newFolder("card");
		_dir = _tmp.newFolder("pat");
		Recorder.write(new File(card, "flash.dat"), bpm, minutes, false, false, "10/03/26 10:30:00", "42");
		Files.write(new File(_dir, "pat.001").toPath(), ("TapeTimeBeg = 10:30:00.000\n" + patFields).getBytes());
		String pat = new File(_dir, "pat.001").getPath();
		Nms.analInit(pat, new File(card, "flash.dat").getPath(), 0);
		while (Nms.analRun() < 0)
			;
		Nms.analInit(pat, "", 1);
		Nms.analRun();
		return pat;
	}

	private ByteBuffer file(String name) throws IOException {
		return ByteBuffer.wrap(Files.readAllBytes(new File(_dir, name).toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void testAnalysis() throws IOException {
		String pat = analyse(75, 3, "");
		ByteBuffer beats = file("beatstr.001"), min = file("minute.001"), hour = file("interval.001");
		Assert.assertEquals(225 * 8, beats.capacity());	// a beat every 144 samples from 90 on
		Assert.assertEquals(90 + 144 * 224, beats.getInt(224 * 8));
		Assert.assertEquals(3 * 148, min.capacity());
		for (int m = 0; m < 3; m++)
			Assert.assertEquals(75, min.getShort(m * 148 + 8));
		Assert.assertEquals(225, hour.getInt(16));
		Assert.assertEquals(10 * 144, file("templet.001").capacity());

		// a beat relabelled ventricular (the morph record 8), and the minutes again
		beats.putShort(100 * 8 + 4, (short) 8).putShort(100 * 8 + 6, (short) 17);
		Files.write(new File(_dir, "beatstr.001").toPath(), beats.array());
		Nms.analInit(pat, "", 1);
		Nms.analRun();
		min = file("minute.001");
		Assert.assertEquals(1, min.getShort(148 + 14));
		Assert.assertEquals(1, file("interval.001").getInt(24));	// one single VPB

		byte[] buf = new byte[14 * 201];
		Nms.getSingleEvent(buf, 84);
		ByteBuffer e = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
		Assert.assertEquals(75, e.getShort(4));
		Nms.getSingleEvent(buf, 88);
		Assert.assertEquals(0, e.getInt(0));
	}

	@Test
	public void testAnalysisLength() throws IOException {
		analyse(60, 3, "TapeTimeReq = 00:02:00.000\n");
		Assert.assertEquals(2 * 148, file("minute.001").capacity());
		Assert.assertEquals(120, file("beatstr.001").capacity() / 8);
	}
}
