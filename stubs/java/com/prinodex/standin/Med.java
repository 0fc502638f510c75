/* Stand-in for med (med.jar), the maker's device log program of Medtronic devices, which H4J starts from
   Medtronic ▸ Device log ("-work W -pat DIR"). It interrogates no device: it writes the device log header that
   H4J's annotation report prints (devlog.001: the patient of pat.001, the device of ann1.ini, the leads, the three
   channels of the recording and a summary of its beats from beatstr.001) and the parameters the device saves to
   disk (ann1s2d.txt: one line a parameter of ann1.ini). */
package com.prinodex.standin;

import com.prinodex.share.Key;
import com.prinodex.share.Sect;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Med {
	public static void main(String[] args) throws IOException {
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("-pat"))
				log(new File(args[i + 1]));
	}

	static void log(File dir) throws IOException {
		Sect pat = new Key(new File(dir, "pat.001").getPath(), Key.KST.KnoZip).getSectionZero();
		Key ann = new Key(new File(dir, "ann1.ini").getPath(), Key.KST.KnoZip);
		Sect set = ann.getSection("Settings", Key.SST.AllowNullResult), parm = ann.getSection("Parameters", Key.SST.AllowNullResult);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "beatstr.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int beats = b.capacity() / 8, vent = 0, paced = 0;
		for (int i = 0; i < beats; i++) {
			int label = b.getShort(i * 8 + 6);
			vent += label == 17 || label == 19 || label == 20 || label == 22 || label == 94 ? 1 : 0;
			paced += label == 64 || label == 77 ? 1 : 0;
		}
		Date now = new Date();
		StringBuilder s = new StringBuilder();
		s.append("patientname = ").append((f(pat, "PatientNameFirst") + " " + f(pat, "PatientNameLast")).trim())
			.append("\r\npatientid = ").append(f(pat, "IdNo")).append("\r\nphysician = ").append(f(pat, "Physician"))
			.append("\r\ndaterecorded = ").append(f(pat, "DateRecorded")).append("\r\ntapetimebeg = ").append(f(pat, "TapeTimeBeg"))
			.append("\r\ndevmodel = ").append(set == null ? "" : f(set, "Device")).append("\r\nrecid = ").append(f(pat, "IdNo"))
			.append("\r\nlogged = ").append(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(now))
			.append("\r\nrecorderno = ").append(f(pat, "RecorderNo")).append("\r\npurpose = Holter with device markers")
			.append("\r\nsavetodisk = Yes\r\nsessiondate = ").append(new SimpleDateFormat("dd-MMM-yyyy").format(now))
			.append("\r\nsessiontime = ").append(new SimpleDateFormat("HH:mm").format(now));
		for (int c = 1; c <= Recorder.Chans; c++)
			s.append("\r\nsig").append(c).append(" = ECG").append(c).append("\r\nsrc").append(c).append(" = Holter\r\nrange")
				.append(c).append(" = 5mV\r\nqual").append(c).append(" = ").append(beats > 0 ? "good" : "none");
		s.append("\r\ncomment = ").append(beats).append(" beats: ").append(vent).append(" ventricular, ").append(paced)
			.append(" paced.\r\n\r\n[Lead]\r\nModel = A-1\r\nLocation = Atrium\r\nDesc = Bipolar\r\n\r\n"
				+ "[Lead]\r\nModel = V-1\r\nLocation = Ventricle\r\nDesc = Bipolar\r\n");
		Files.write(new File(dir, "devlog.001").toPath(), s.toString().getBytes(StandardCharsets.ISO_8859_1));
		StringBuilder s2d = new StringBuilder();
		if (parm != null)
			for (String p : parm.ff("Value", Sect.EFieldReturnBehavior.Fake))
				s2d.append(p).append(" every beat\r\n");
		Files.write(new File(dir, "ann1s2d.txt").toPath(), s2d.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	static String f(Sect s, String name) {
		return s.fieldValue(name, Sect.EFieldReturnBehavior.Fake);
	}
}
