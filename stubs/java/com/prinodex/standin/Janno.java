/* Stand-in for janno (janno.jar), the maker's annotation program of Medtronic device data, which H4J starts from
   Medtronic ▸ Annotation with the patient's files closed ("-work W"; "-old" from Edit exceptions). It reads no device:
   it annotates the current patient of W/h4w.ini from the beats of the analysis (beatstr.001) as a dual chamber
   pacemaker (device description med/pacemaker.ini) would: a marker at each beat (ann1mk.dat: VS, VP paced, PVC
   ventricular; an artifact is a missing VS), the beat's values RR, HR and marker (ann1ex.dat), the beats meeting the
   equations of ann1.ini (ann1equ.dat), and the device log's episodes (ann1log.dat: each PVC run, each pause of more
   than 2 s). ann1.ini and ann1log.dat are written only when missing or empty: they hold the user's choices and log
   edits. */
package com.prinodex.standin;

import com.prinodex.share.Key;
import com.prinodex.share.Sect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Janno {
	static final int Rate = Recorder.Rate, LogLen = 132, Episode = 1;
	static final String[] Marker = {"", "VS", "VP", "PVC"};
	static final String Ini = "[Settings]\r\nDevice = pacemaker\r\nRelease = janno stand-in\r\nSaveOff = 2000\r\n"
		+ "SaveOn = 500\r\n\r\n[Parameters]\r\nValue = RR\r\nValue = HR\r\nValue = Marker\r\n\r\n[Equations]\r\n"
		+ "Value = Short RR (RR < 600) red, 1\r\nValue = Ventricular (Marker = PVC) magenta, 1\r\n"
		+ "Value = Slow (HR < 40) blue, 0\r\n";

	public static void main(String[] args) throws IOException {
		String work = ".";
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("-work"))
				work = args[i + 1];
		Key h4w = new Key(new File(work, "h4w.ini").getPath(), Key.KST.KnoZip);
		annotate(new File(h4w.getSection("Current").fieldValue("PatDir")));
	}

	static void annotate(File dir) throws IOException {
		File ini = new File(dir, "ann1.ini");
		if (!ini.isFile())
			Files.write(ini.toPath(), Ini.getBytes(StandardCharsets.ISO_8859_1));
		Sect equs = new Key(ini.getPath(), Key.KST.KnoZip).getSection("Equations", Key.SST.AllowNullResult);
		List<String> equ = equs == null ? new ArrayList<String>() : equs.ff("Value", Sect.EFieldReturnBehavior.Fake);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "beatstr.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int n = b.capacity() / 8;
		ByteBuffer mk = buffer(n * 12), eq = buffer(n * equ.size() * 20);
		ByteArrayOutputStream ex = new ByteArrayOutputStream(), log = new ByteArrayOutputStream();
		int prev = -1, rr = 0, run = 0, runRr = 0;
		for (int i = 0, state = 0; i <= n; i++) {
			int off = i < n ? b.getInt(i * 8) : 0, label = i < n ? b.getShort(i * 8 + 6) : 0;
			int marker = label == 17 || label == 19 || label == 20 || label == 22 || label == 94 ? 3
				: label == 64 || label == 77 ? 2 : 1;
			if (run > 0 && (i == n || marker != 3)) {	// a run of PVCs ended
				log.write(logRecord(b.getInt((i - run) * 8) * 2, runRr, "PVC", run == 1 ? "Single" : run == 2 ? "Couplet" : "Run"));
				run = 0;
			}
			if (i == n)
				break;
			if (label == 41) {	// artifact: the device saw no beat
				mk.putInt(off * 2).putShort((short) 1).putShort((short) 1).putInt(-1);
				prev = -1;
				continue;
			}
			rr = prev < 0 ? 0 : (off - prev) * 1000 / Rate;
			if (rr > 2000)
				log.write(logRecord(off * 2, rr, "Pause", "Long RR"));
			if (marker == 3 && run++ == 0)
				runRr = rr;
			String[] values = {rr == 0 ? "" : Integer.toString(rr), rr == 0 ? "" : Integer.toString(60000 / rr), Marker[marker]};
			byte[] data = (String.join("\0", values) + "\0").getBytes(StandardCharsets.ISO_8859_1);
			ex.write(buffer(6).putInt(off * 2).putShort((short) (2 + data.length)).array());
			ex.write(data);
			mk.putInt(off * 2).putShort((short) marker).putShort((short) 0).putInt(state++);
			for (int k = 0; k < equ.size(); k++)
				if (meets(equ.get(k), values))
					eq.putInt(off * 2).putShort((short) k).put(new byte[14]);
			prev = off;
		}
		Files.write(new File(dir, "ann1ex.dat").toPath(), ex.toByteArray());
		Files.write(new File(dir, "ann1mk.dat").toPath(), java.util.Arrays.copyOf(mk.array(), mk.position()));
		Files.write(new File(dir, "ann1equ.dat").toPath(), java.util.Arrays.copyOf(eq.array(), eq.position()));
		if (new File(dir, "ann1log.dat").length() == 0)
			Files.write(new File(dir, "ann1log.dat").toPath(), log.toByteArray());
	}

	/** Whether the beat's values (RR, HR, Marker) meet the equation "name (PARAM OP VALUE) colour, checked" */
	static boolean meets(String equ, String[] values) {
		String[] t = equ.substring(equ.indexOf('(') + 1, equ.lastIndexOf(')')).trim().split("\\s+");
		String v = t[0].equalsIgnoreCase("RR") ? values[0] : t[0].equalsIgnoreCase("HR") ? values[1] : values[2];
		if (t.length < 3 || v.isEmpty())
			return false;
		if (t[1].equals("="))
			return v.equalsIgnoreCase(t[2]);
		int a = Integer.parseInt(v), c = Integer.parseInt(t[2]);
		return t[1].equals("<") ? a < c : a > c;
	}

	/** An episode of the device log: int off (360 Hz), short mode, rr, pp (ms), induced, label[16], desc[40], comment[64] */
	static byte[] logRecord(int off, int rr, String label, String desc) {
		ByteBuffer r = buffer(LogLen).putInt(off).putShort((short) Episode).putShort((short) rr).putShort((short) rr)
			.putShort((short) 0);
		r.put(label.getBytes(StandardCharsets.ISO_8859_1)).position(28).put(desc.getBytes(StandardCharsets.ISO_8859_1));
		return r.array();
	}

	static ByteBuffer buffer(int len) {
		return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
	}
}
