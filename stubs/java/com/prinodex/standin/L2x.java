/* Stand-in for l2x.jar, the maker's converter of an XML 12-lead ECG patient (lead.001 in its XML layout,
   pat.001 [12Lead] IsXML = 1) to XML, run by the 12-lead strips' XML button as
   l2x.jar -work WORK <H4J's options> -dir PATIENT -lib LIB -done. It writes PATIENT/lead.xml: each record of
   lead.001 with its time, heart rate, exclusion, average calipers (samples) and, for each of the 12 leads, its ST
   level (counts) and samples (counts of [12Lead] Scale %). */
package com.prinodex.standin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class L2x {
	static final String[] Cal = {"p", "q", "r", "s", "t", "r1", "iso", "j", "st"};
	/** Lead order of the samples, and of the ST levels */
	static final String[] P = {"I", "aVR", "V1", "V4", "II", "aVL", "V2", "V5", "III", "aVF", "V3", "V6"};
	static final String[] P3 = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};

	public static void main(String[] args) throws IOException {
		File dir = null;
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("-dir"))
				dir = new File(args[i + 1]);
		Map<String, List<String>> pat = Spec.ini(new File(dir, "pat.001"));
		List<String> lead = pat.get("12lead");
		int rate = Integer.parseInt(Spec.field(lead, "SampRate", "720"));
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "lead.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n");
		out.append("<ecg12 manufacturer=\"" + Spec.field(lead, "Manufacturer", "") + "\" rate=\"" + rate
			+ "\" scale=\"" + Spec.field(lead, "Scale", "6.25") + "\">\r\n");
		for (int pos = 0; pos + 902 <= b.capacity(); ) {
			int off = b.getInt(pos) / 2, n = b.getInt(pos + 4);
			out.append(String.format("<record time=\"%02d:%02d:%02d\" hr=\"%d\" skip=\"%d\">\r\n<calipers", off / 648000,
				off / 10800 % 60, off / 180 % 60, b.getShort(pos + 392), b.get(pos + 170)));
			for (int c = 0; c < Cal.length; c++)
				out.append(" " + Cal[c] + "=\"" + Math.abs(b.getShort(pos + 8 + c * 2)) + "\"");
			out.append("/>\r\n");
			for (int l = 0; l < 12; l++) {
				out.append("<lead name=\"" + P[l] + "\" st=\"" + b.getShort(pos + 26 + indexOf(P3, P[l]) * 2) + "\">");
				for (int i = 0; i < n; i++)
					out.append(i > 0 ? " " : "").append(b.getShort(pos + 902 + (l * n + i) * 2));
				out.append("</lead>\r\n");
			}
			out.append("</record>\r\n");
			pos += 902 + n * 24;
		}
		Files.write(new File(dir, "lead.xml").toPath(), out.append("</ecg12>\r\n").toString()
			.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static int indexOf(String[] a, String s) {
		int Result = 0;
		while (!a[Result].equals(s))
			Result++;
		return Result;
	}
}
