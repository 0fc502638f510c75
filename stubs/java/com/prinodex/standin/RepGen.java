/* Stand-in for repgen.exe, the maker's report generator (a Windows program that is not in the suite), which H4J runs as
   <work>/repgen.exe (stubs/repgen.exe starts this class). A plain generator of its own, on the current patient of
   h4w.ini ([Current] PatDir) and the report modules <work>/mod/<name>.mod (README, "Report modules"):
   -section ALL -noprint  writes out_01.cmd, JView's command file: the front page (the verbal summary verbal.html in the
                          front page's size) and one part per report on in pat.001's [report.mod];
   -section ALL           prints the same pages: there is no printer here, so their text goes to the output;
   -section <front page>  writes the front page's module, its fields and totals filled in, as verbal.html;
   -section PRINT-SCREEN -argv0 top -argv1 samples a line -argv2 beat -args3 "label" -argv4 channel -argv5 hr
                          writes out_01.cmd: a page of 8 lines of ECG from top, the beat's time, label and rate.
   Every page begins with the heading lines ([Report] Line1-5 of pat.001), the patient's name and id. Windows hands a
   program one command line, so the arguments are taken as one line of words and "quoted words". */
package com.prinodex.standin;

import com.prinodex.share.Key;
import com.prinodex.share.Sect;
import com.prinodex.share.UnicodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepGen {
	static final int Rate = 180, Chans = 3, Left = 360, Right = 5400, Bottom = 7300, Row = 140, DcHead = 16;
	static final int MinLen = 148, HourLen = 384, StripLen = 112, Art = -32768;
	static final Pattern Field = Pattern.compile("[\u00ae\u0018]([^\u00af\u0019]*)[\u00af\u0019]");
	static final Pattern Word = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	static final Charset Cp1252 = Charset.forName("windows-1252");
	static final int[][] MaskFull = { { 0 }, { 1 }, { 0, 1 }, { 2 }, { 0, 2 }, { 1, 2 } };	// Rep.MaskFull.List

	private final File _work, _dir;
	private final Key _key;
	private final Sect _pat;
	private final ByteBuffer _cmd = ByteBuffer.allocate(1 << 24).order(ByteOrder.LITTLE_ENDIAN);
	private final StringBuilder _printed = new StringBuilder(), _html = new StringBuilder();
	private final boolean _isHtml;
	private int _y, _page;

	public static void main(String[] argv) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 1; i < argv.length; i++)
			line.append(argv[i]).append(' ');
		Map<String, String> opt = new HashMap<String, String>();
		List<String> words = new ArrayList<String>();
		for (Matcher m = Word.matcher(line); m.find(); )
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		for (int i = 0; i < words.size(); i++)
			if (words.get(i).startsWith("-"))
				opt.put(words.get(i), i + 1 < words.size() && !words.get(i).equals("-noprint") ? words.get(++i) : "");
		String section = opt.get("-section");
		if (section == null) {
			System.err.println("repgen: no -section");
			System.exit(2);
		}
		RepGen gen = new RepGen(new File(argv[0]), !section.equals("ALL") && !section.equals("PRINT-SCREEN"));
		if (gen._isHtml) {
			gen.html(section.toLowerCase());
			return;
		}
		if (section.equals("ALL"))
			gen.all();
		else
			gen.screen(num(opt, "-argv0"), num(opt, "-argv1"), num(opt, "-argv2"), opt.get("-args3"), num(opt, "-argv4"),
				num(opt, "-argv5"));
		if (section.equals("ALL") && !opt.containsKey("-noprint"))
			System.out.print(gen._printed);
		else
			Files.write(new File(gen._dir, "out_01.cmd").toPath(), java.util.Arrays.copyOf(gen._cmd.array(), gen._cmd.position()));
	}

	private static int num(Map<String, String> opt, String name) {
		return Integer.parseInt(opt.get(name));
	}

	RepGen(File work, boolean isHtml) {
		_work = work;
		_isHtml = isHtml;
		Key ini = new Key(new File(work, "h4w.ini").getPath(), Key.KST.KnoZip);
		_dir = new File(ini.getSection("Current", Key.SST.FatalIfMissing).fieldValue("PatDir"));
		_key = new Key(new File(_dir, "pat.001").getPath(), Key.KST.KnoZip);
		_pat = _key.getSectionZero();
	}

	private String f(String name) {
		return _pat.fieldValue(name, Sect.EFieldReturnBehavior.Fake);
	}

	/** The front page, then each report on in [report.mod] */
	void all() throws IOException {
		byte[] head = (f("PatientName") + "\0").getBytes(Cp1252);
		cmd(4).putShort((short) head.length).put(head);
		page(title(module(f("Front_Page_Label"))));
		verbal();
		Sect mods = _key.getSection("report.mod", Key.SST.AllowNullResult);
		for (int i = 0; mods != null && i < mods.length(); i++) {
			Matcher m = Pattern.compile("^[\u00ae\u0018]MOD \\[([^\\]]+)\\]").matcher(mods.findFieldLine(i));
			if (m.find())
				report(module(m.group(1)), m.group(1));
		}
	}

	private List<String> module(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String s : Files.readAllLines(new File(_work, "mod/" + name.toLowerCase() + ".mod").toPath(), Cp1252))
			lines.add(UnicodeUtils.instance.unescape(s));
		return lines;
	}

	private static String title(List<String> mod) {
		Matcher m = Pattern.compile("MOD \\[[^\\]]*\\]\\s*([^\u00af\u0019]*)").matcher(mod.get(0));
		return m.find() ? m.group(1).trim() : "";
	}

	/** A module's lines: [Section] a heading, ; a comment, _x what the generator fills in, the others as they stand */
	private void report(List<String> mod, String name) throws IOException {
		if (!_isHtml)
			page(title(mod));
		for (String s : mod.subList(1, mod.size())) {
			String t = s.trim();
			if (t.startsWith(";") || t.isEmpty())
				continue;
			if (t.startsWith("[") && t.endsWith("]"))
				heading(t.substring(1, t.length() - 1));
			else if (t.equals("_t"))
				table(totals());
			else if (t.equals("_h"))
				table(hours());
			else if (t.equals("_s"))
				strips();
			else if (t.equals("_g"))
				trend();
			else if (t.equals("_d"))
				disclosure(name.equals("30mindisc") ? 30 : 60);
			else if (t.equals("_v"))
				verbal();
			else
				text(fill(s));
		}
	}

	private String fill(String s) {
		Matcher m = Field.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(f(m.group(1))));
		return m.appendTail(sb).toString();
	}

	// --- the analysis files

	private byte[] read(String name) throws IOException {
		File file = new File(_dir, name);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** hh:mm:ss of an offset from the recording's beginning */
	private String time(int off) {
		String[] beg = (f("TapeTimeBeg") + ":0:0").split("[:.]");
		int s = (Integer.parseInt(beg[0].trim()) * 3600 + Integer.parseInt(beg[1]) * 60 + Integer.parseInt(beg[2])
			+ off / Rate) % 86400;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** The hour records of interval.001 as ints */
	private List<int[]> hourRecords() throws IOException {
		ByteBuffer b = le(read("interval.001"));
		List<int[]> list = new ArrayList<int[]>();
		for (int k = 0; (k + 1) * HourLen <= b.capacity(); k++) {
			int[] r = new int[58];
			for (int i = 0; i < r.length; i++)
				r[i] = b.getInt(k * HourLen + i * 4);
			list.add(r);
		}
		return list;
	}

	private List<String[]> hours() throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "Hour", "Beats", "HR min", "HR avg", "HR max", "VPB", "V runs", "SVPB", "SV runs", "Pauses" });
		for (int[] r : hourRecords())
			rows.add(new String[] { time(r[0]), "" + r[4], "" + r[1], "" + r[2], "" + r[3], "" + r[5], "" + r[8], "" + r[32],
				"" + r[35], "" + r[15] });
		return rows;
	}

	/** The hours summed: beats, heart rate, ectopy, pauses; the analysed time and ST of pat.001 */
	private List<String[]> totals() throws IOException {
		int beats = 0, min = Integer.MAX_VALUE, max = 0, sum = 0, vpb = 0, pairs = 0, vRuns = 0, svpb = 0, svRuns = 0, pauses = 0;
		for (int[] r : hourRecords()) {
			beats += r[4];
			if (r[2] > 0) {
				min = Math.min(min, r[1]);
				max = Math.max(max, r[3]);
				sum += r[2] * r[4];
			}
			vpb += r[5];
			pairs += r[7];
			vRuns += r[8];
			svpb += r[32];
			svRuns += r[35];
			pauses += r[15];
		}
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "Analysed time", f("TapeTimeTotal") });
		rows.add(new String[] { "Total beats", "" + beats });
		rows.add(new String[] { "Heart rate min / avg / max", beats == 0 ? "-" : min + " / " + sum / beats + " / " + max });
		rows.add(new String[] { "VPB / pairs / runs", vpb + " / " + pairs + " / " + vRuns });
		rows.add(new String[] { "SVPB / runs", svpb + " / " + svRuns });
		rows.add(new String[] { "Pauses", "" + pauses });
		rows.add(new String[] { "ST elevation / depression", f("StElevationTime") + " / " + f("StDepressionTime") });
		return rows;
	}

	/** Each saved strip of header.001: its time, description and rate, then 10 s of its first channel */
	private void strips() throws IOException {
		ByteBuffer b = le(read("header.001"));
		String[] labels = _key.getSection("h.Label", Key.SST.AllowNullResult) == null ? new String[0]
			: _key.getSection("h.Label", Key.SST.AllowNullResult).getRawLines().toArrayS();
		if (b.capacity() < StripLen)
			text("No saved strips");
		for (int i = 0; (i + 1) * StripLen <= b.capacity(); i++) {
			int at = i * StripLen, mask = b.getShort(at) == 0 ? 7 : b.getShort(at), off = b.getInt(at + 4), label = b.getShort(at + 10);
			String desc = new String(b.array(), at + 16, 32, Cp1252).replaceAll("\0.*", "").trim();
			if (desc.isEmpty() && label > 0 && label <= labels.length)
				desc = labels[label - 1];
			text(time(off) + "   " + desc + "   " + b.getShort(at + 8) + " bpm");
			if (!_isHtml)
				ecg(off, Rate * 10, Integer.numberOfTrailingZeros(mask), 600);
		}
	}

	/** The heart rate of each minute of minute.001, 40 to 160 a minute over the width of the page */
	private void trend() throws IOException {
		ByteBuffer b = le(read("minute.001"));
		int n = b.capacity() / MinLen, top = _y, h = 1600;
		if (_isHtml || n == 0)
			return;
		room(h + Row);
		text("Heart rate (40 - 160 a minute) from " + time(0));
		top = _y;
		line(Left, top, Right, top);
		line(Left, top + h, Right, top + h);
		List<short[]> segs = new ArrayList<short[]>();
		int x0 = -1, y0 = 0;
		for (int i = 0; i < n; i++) {
			int hr = b.getShort(i * MinLen + 8), x = Left + (Right - Left) * i / Math.max(1, n - 1);
			if (hr == Art) {
				x0 = -1;
				continue;
			}
			int y = top + h - h * (Math.max(40, Math.min(160, hr)) - 40) / 120;
			if (x0 >= 0 || n == 1)
				segs.add(new short[] { (short) (x0 < 0 ? x : x0), (short) (x0 < 0 ? y : y0), (short) x, (short) y });
			x0 = x;
			y0 = y;
		}
		ByteBuffer c = cmd(7).putShort((short) segs.size()).putShort((short) 4);
		for (short[] s : segs)
			c.putShort(s[0]).putShort(s[1]).putShort(s[2]).putShort(s[3]);
		_y = top + h + Row;
	}

	/** The hours chosen in Reports (the full disclosure bit of their minutes), a line a minute, perPage minutes a page */
	private void disclosure(int perPage) throws IOException {
		ByteBuffer b = le(read("minute.001"));
		if (_isHtml)
			return;
		Sect set = _key.getSection("h.Settings", Key.SST.AllowNullResult);
		int[] chans = MaskFull[Math.max(0, Math.min(5, set == null ? 0 : set.intValue("MaskFull", Sect.EFieldReturnBehavior.Fake)))];
		int rows = 0, h = (Bottom - 1000) / perPage;
		for (int i = 0; (i + 1) * MinLen <= b.capacity(); i++) {
			if ((b.getShort(i * MinLen + 82) & 1) == 0)
				continue;
			if (rows++ % perPage == 0 && rows > 1)
				page("Full disclosure");
			room(h);
			text(time(i * Rate * 60));
			_y -= Row;
			for (int c : chans)
				ecg(i * Rate * 60, Rate * 60, c, h / chans.length);
		}
		if (rows == 0)
			text("No hours of full disclosure chosen");
	}

	/** The verbal summary of the front page: verbal.html in the front page's size, or the sentences that begin it */
	private void verbal() throws IOException {
		if (!_isHtml) {
			text("<text:verbal?width=" + f("Front_Page_Width") + ",height=" + f("Front_Page_Height") + ">");
			return;
		}
		List<String[]> t = totals();
		text("Recorded for " + t.get(0)[1] + ": " + t.get(1)[1] + " beats, heart rate " + t.get(2)[1] + " a minute; "
			+ t.get(3)[1].split(" ")[0] + " ventricular and " + t.get(4)[1].split(" ")[0] + " supraventricular premature beats.");
	}

	// --- the front page as verbal.html

	void html(String frontPage) throws IOException {
		_html.append("<html><head><style type=\"text/css\">body { font-family: Arial; font-size: 10pt } h3 { font-size: 11pt }</style></head><body>\n");
		report(module(frontPage), frontPage);
		_html.append("</body></html>\n");
		Files.write(new File(_dir, "verbal.html").toPath(), _html.toString().getBytes(Charset.defaultCharset()));
	}

	// --- the print screen

	void screen(int top, int perLine, int off, String label, int chan, int hr) throws IOException {
		page("Print screen");
		text(time(off) + "   " + label + "   " + hr + " bpm");
		int h = (Bottom - _y) / 8;
		for (int i = 0; i < 8; i++) {
			text(time(top + i * perLine));
			_y -= Row;
			ecg(top + i * perLine, perLine, chan, h);
		}
	}

	// --- the command file (JView's codes), or the text that is printed

	private ByteBuffer cmd(int code) {
		return _cmd.put((byte) 0xFE).put((byte) code);
	}

	/** A new page (a form feed after the first): the heading lines, the patient, the title */
	private void page(String title) {
		if (_page++ > 0)
			cmd(1);
		_printed.append(_page > 1 ? "\f" : "");
		_y = 300;
		Sect hdr = _key.getSection("Report", Key.SST.AllowNullResult);
		font(100, 700);
		for (int i = 1; hdr != null && i <= 5; i++)
			if (!hdr.fieldValue("Line" + i, Sect.EFieldReturnBehavior.Fake).trim().isEmpty())
				text(hdr.fieldValue("Line" + i, Sect.EFieldReturnBehavior.Fake).trim());
		font(100, 400);
		text("Name: " + f("PatientName") + "   ID: " + f("IdNo") + "   Recorded: " + f("DateRecorded") + "   Page " + _page);
		font(140, 700);
		text(title);
		font(100, 400);
		line(Left, _y, Right, _y);
		_y += 60;
	}

	private void room(int h) {
		if (_y + h > Bottom)
			page("");
	}

	private void font(int height, int weight) {
		if (!_isHtml)
			cmd(2).putShort((short) height).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) weight)
				.put(new byte[8]).put("Arial\0".getBytes(StandardCharsets.ISO_8859_1));
	}

	private void heading(String s) {
		if (_isHtml) {
			_html.append("<h3>").append(s).append("</h3>\n");
			return;
		}
		room(3 * Row);
		_y += Row / 2;
		font(110, 700);
		text(s);
		font(100, 400);
	}

	private void text(String s) {
		text(Left, s);
		_y += Row;
	}

	private void text(int x, String s) {
		if (_isHtml) {
			_html.append("<p>").append(s).append("</p>\n");
			return;
		}
		room(Row);
		byte[] t = (UnicodeUtils.instance.escape(s) + "\0").getBytes(StandardCharsets.ISO_8859_1);
		cmd(10).putShort((short) x).putShort((short) _y).putShort((short) -1).putShort((short) -1).putShort((short) t.length).put(t);
		_printed.append(x > Left ? "\t" : "\n").append(s);
	}

	/** Rows of cells in columns */
	private void table(List<String[]> rows) {
		if (_isHtml) {
			_html.append("<table>\n");
			for (String[] r : rows)
				_html.append("<tr><td>").append(String.join("</td><td>", r)).append("</td></tr>\n");
			_html.append("</table>\n");
			return;
		}
		int w = (Right - Left) / Math.max(2, rows.get(0).length);
		for (String[] r : rows) {
			room(Row);
			for (int i = 0; i < r.length; i++)
				text(Left + (r.length == 2 ? i * 2400 : i * w), r[i]);
			_y += Row;
		}
	}

	private void line(int x, int y, int xe, int ye) {
		cmd(6).putShort((short) x).putShort((short) y);
		cmd(5).putShort((short) xe).putShort((short) ye).putShort((short) 0);
	}

	/** n samples of one channel of datacard.dat from off, as a trace over the width of the page in a band h high */
	private void ecg(int off, int n, int chan, int h) throws IOException {
		File file = new File(_dir, "datacard.dat");
		if (!file.isFile())
			return;
		room(h);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] head = new byte[DcHead];
			in.readFully(head);
			int chans = le(head).getInt(4), samples = le(head).getInt(8), from = Math.max(0, off);
			n = Math.max(0, Math.min(n, samples - from));
			byte[] all = new byte[n * chans], d = new byte[n];
			in.seek(DcHead + (long) from * chans);
			in.readFully(all);
			for (int i = 0; i < n; i++)
				d[i] = all[i * chans + Math.min(chan, chans - 1)];
			if (n > 0)
				cmd(8).putShort((short) Left).putShort((short) (_y + h / 2)).putShort((short) (Right - Left)).putShort((short) n).put(d);
		}
		_y += h;
	}
}
