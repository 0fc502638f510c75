/* Stand-in for the maker's analysis engine and recording access, the natives analInit, analRun, analStatus,
   analCancel, templateOverflow, getSingleEvent, procfl, open, read, close and invert of com.prinodex.share.Nms (handed on
   here from stubs/native/nms.c). A plain stand-in, not the maker's analysis: a simple R-wave detector (the slope of all
   channels against an adaptive threshold), premature beats by their RR, two templates: normal, and ventricular for a
   wide QRS; beats labelled by their runs (SVPB, pair, SVT; VPB, pair, VTAC); the minutes, hours and single events
   are counted from the beats, the SVPBs of a minute marked AFib not. datacard.dat is this stand-in's own format:
   "DC3S", int channels, int samples, int oximeter seconds, then the samples as the channel-interleaved signed-byte
   deltas that Nms.read gives, then the oximeter's SpO2 % and pulse rate, a byte each a second (also in oxypulse.dat),
   then the card's 12-lead snapshots (int first sample, then its bytes) to the end. From the snapshots it writes
   lead.001: a record each with the calipers of its first beat that has a beat after it, measured on the 12 leads
   together (P onset, Q onset, R, S end = J, T end, next R, the flattest point of the PR segment as the iso point, the
   ST point 60 ms after J), each lead's own T end, the ST level and slope of each lead and the heart rate of the RR. */
package com.prinodex.standin;

import com.prinodex.share.Key;
import com.prinodex.share.Off;
import com.prinodex.share.Sect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {
	static final int Rate = Recorder.Rate, Chans = Recorder.Chans, M1 = 60 * Rate, H1 = 60 * M1, Head = 16;
	static final byte[] Magic = "DC3S".getBytes(StandardCharsets.ISO_8859_1);
	static final int Chunk = 10 * M1;	// samples analysed by one call of analRun
	static final int Refractory = Rate / 5, Search = Rate / 10, Floor = 10;
	static final int Templates = 9;	// templet.001 records 0-8: one per morph; 9: the normal template; 10: the ventricular
	static final int Wide = 10;	// a QRS wider than this (samples, at half its peak) is ventricular
	static final int TemplLen = 144, MinLen = 148, HourLen = 384, SingleLen = 14, OxiLen = 10, Art = -32768;
	static final int OxiSecs = 6, Desat = 90;	// oxymin.001: a record every 6 s; desaturation below 90 %
	static final int Unmask = 0xFFF, SvpbPre = 0x8000, Pause = 0x1000, AFib = 0x02;

	// recording access
	private static RandomAccessFile _dc;
	private static int _dcSamps;
	private static final boolean[] _invert = new boolean[Chans];

	// analysis
	private static String _dir, _patFn, _flashFn;
	private static volatile String _text = "";
	private static volatile int _status;
	private static volatile boolean _cancel;
	private static int _repr, _phase;
	private static Sect _set;
	private static byte[] _deltas, _oxi;
	private static List<Object[]> _leads = new ArrayList<Object[]>();
	private static int _end, _pos, _peak, _blank, _last;
	private static double _avgRr;
	private static int[] _off = new int[1024];
	private static short[] _tno = new short[1024];
	private static int _n;

	public static void open(String fn, String patFn, int[] info) {
		close();
		info[0] = info[1] = 0;
		try {
			_dc = new RandomAccessFile(fn, "r");
			ByteBuffer b = header(_dc);
			info[0] = b.getInt(4);
			info[1] = _dcSamps = b.getInt(8);
		} catch (IOException e) {
			System.err.println(e);
			close();
		}
		String[] inv = field(settings(patFn), "Invert").trim().split("\\s+");
		for (int c = 0; c < Chans; c++)
			_invert[c] = c < inv.length && inv[c].equals("1");
	}

	/** n samples from first as deltas, channels inverted as set; none past the end */
	public static int read(byte[] buf, int first, int n) {
		n = Math.min(n, buf.length / Chans);
		Arrays.fill(buf, 0, n * Chans, (byte) 0);
		int from = Math.max(0, first), len = Math.max(0, Math.min(first + n, _dcSamps) - from);
		try {
			if (_dc != null && len > 0) {
				_dc.seek(Head + (long) from * Chans);
				_dc.readFully(buf, (from - first) * Chans, len * Chans);
			}
		} catch (IOException e) {
			System.err.println(e);
		}
		for (int i = 0; i < n * Chans; i++)
			if (_invert[i % Chans])
				buf[i] = (byte) -buf[i];
		return len;
	}

	public static int close() {
		try {
			if (_dc != null)
				_dc.close();
		} catch (IOException e) {
			System.err.println(e);
		}
		_dc = null;
		_dcSamps = 0;
		return 0;
	}

	public static void invert(int[] ch) {
		for (int c = 0; c < Chans && c < ch.length; c++)
			_invert[c] = ch[c] != 0;
	}

	private static ByteBuffer header(RandomAccessFile in) throws IOException {
		byte[] h = new byte[Head];
		in.readFully(h);
		if (!Arrays.equals(Arrays.copyOf(h, 4), Magic))
			throw new IOException("not a datacard.dat of this stand-in");
		return ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static Sect settings(String patFn) {
		Key key = new Key(patFn, Key.KST.KnoZip);
		return key.good() ? key.getSectionZero() : null;
	}

	private static String field(Sect s, String name) {
		return s == null ? "" : s.fieldValue(name, Sect.EFieldReturnBehavior.Fake);
	}

	private static double setting(String name, double dflt) {
		try {
			return Double.parseDouble(field(_set, name).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** pat: pat.001 of the patient folder; flash: the card's flash.dat, "" for the folder's datacard.dat; repr 1:
	    minutes and hours again from the beats as they stand */
	public static void analInit(String pat, String flash, int repr) {
		_patFn = pat;
		_dir = new File(pat).getAbsoluteFile().getParent();
		_flashFn = flash == null ? "" : flash;
		_repr = repr;
		_phase = _status = 0;
		_cancel = false;
		_text = "";
	}

	/** < 0 while there is more to do */
	public static int analRun() {
		try {
			_set = settings(_patFn);
			if (_repr == 1 && _phase == 0) {
				reprocess();
				_phase = 2;
			} else if (_phase == 0) {
				load();
				_phase = 1;
			} else if (_phase == 1 && detect()) {
				save();
				_phase = 2;
			}
		} catch (IOException e) {
			_text = e.toString();
			System.err.println(e);
			_phase = 2;
		}
		return _phase == 2 ? 0 : -1;
	}

	/** The sample offset reached; buf gets the status text */
	public static int analStatus(byte[] buf) {
		byte[] t = _text.getBytes(StandardCharsets.ISO_8859_1);
		int len = Math.min(t.length, buf.length - 1);
		System.arraycopy(t, 0, buf, 0, len);
		buf[len] = 0;
		return _status;
	}

	public static void analCancel() {
		_cancel = true;
	}

	/** One template a recording: the table never overflows */
	public static int templateOverflow() {
		return 0;
	}

	private static File file(String name) {
		return new File(_dir, name);
	}

	/** Pass 0, first call: the samples from the card (writing datacard.dat and cleric.dat) or from datacard.dat */
	private static void load() throws IOException {
		int samples;
		if (!_flashFn.isEmpty()) {
			Recorder.Card card = Recorder.read(_flashFn);
			_deltas = card._deltas;
			samples = card._samples;
			_oxi = card._oxi;
			ByteBuffer h = ByteBuffer.allocate(Head).order(ByteOrder.LITTLE_ENDIAN).put(Magic).putInt(Chans)
				.putInt(samples).putInt(_oxi == null ? 0 : _oxi.length / 2);
			try (RandomAccessFile out = new RandomAccessFile(file("datacard.dat"), "rw")) {
				out.setLength(0);
				out.write(h.array());
				out.write(_deltas, 0, samples * Chans);
				if (_oxi != null)
					out.write(_oxi);
				_leads = Recorder.leads(_flashFn);
				for (Object[] snap : _leads) {
					out.write(buffer(4).putInt((Integer) snap[0]).array());
					out.write((byte[]) snap[1]);
				}
			}
			Files.write(file("cleric.dat").toPath(), Recorder.header(_flashFn, _oxi == null ? ""
				: "SPO2_Detected_SPHR=1\nSPO2_Desat_calculated=1\n").getBytes(StandardCharsets.ISO_8859_1));
		} else
			try (RandomAccessFile in = new RandomAccessFile(file("datacard.dat"), "r")) {
				ByteBuffer h = header(in);
				samples = h.getInt(8);
				_deltas = new byte[samples * Chans];
				in.readFully(_deltas);
				_oxi = h.getInt(12) > 0 ? new byte[h.getInt(12) * 2] : null;
				if (_oxi != null)
					in.readFully(_oxi);
				_leads.clear();
				for (byte[] first = new byte[4]; in.read(first) == 4; ) {
					_leads.add(new Object[] {ByteBuffer.wrap(first).order(ByteOrder.LITTLE_ENDIAN).getInt(),
						new byte[Recorder.LeadBytes]});
					in.readFully((byte[]) _leads.get(_leads.size() - 1)[1]);
				}
			}
		if (_oxi != null)
			Files.write(file("oxypulse.dat").toPath(), _oxi);
		int req = Off.str2off(field(_set, "TapeTimeReq"));
		_end = req > 0 ? Math.min(req, samples) : samples;
		_n = _pos = _blank = _last = 0;
		_avgRr = _peak = 0;
		for (int i = 0; i < Math.min(_end, 2 * Rate); i++)
			_peak = Math.max(_peak, slope(i));
	}

	/** Slope at n over all channels */
	private static int slope(int n) {
		int Result = 0;
		for (int c = 0; c < Chans && (n + 1) * Chans + c < _deltas.length; c++)
			Result += Math.abs(_deltas[n * Chans + c] + _deltas[(n + 1) * Chans + c]);
		return Result;
	}

	/** Excursion at m from the sample before n over all channels */
	private static int excursion(int n, int m) {
		int Result = 0;
		for (int c = 0; c < Chans; c++) {
			int v = 0;
			for (int j = n; j <= m; j++)
				v += _deltas[j * Chans + c];
			Result += Math.abs(v);
		}
		return Result;
	}

	/** Width of the QRS at r, in samples: how long the excursion from the level 0.1 s before stays above half its peak */
	private static int width(int r) {
		int from = Math.max(0, r - Rate / 10), to = Math.min(_end - 1, r + Rate / 10), max = 0, Result = 0;
		int[] v = new int[Chans], e = new int[to - from + 1];
		for (int m = from; m <= to; m++) {
			for (int c = 0; c < Chans; c++) {
				v[c] += _deltas[m * Chans + c];
				e[m - from] += Math.abs(v[c]);
			}
			max = Math.max(max, e[m - from]);
		}
		for (int x : e)
			Result += x * 2 >= max ? 1 : 0;
		return Result;
	}

	/** Pass 0: the R waves of the next chunk; true when the end (or a cancel) is reached */
	private static boolean detect() {
		int stop = Math.min(_end, _pos + Chunk), premSvpb = (int) setting("PrematuritySVPB", 20);
		int pause = (int) (setting("LengthPause", 2.5) * Rate);
		for (int n = _pos; n < stop; n++) {
			if (n - _last > 2 * Rate && _peak > Floor) {	// no beat for 2 s: lower the threshold
				_peak /= 2;
				_last = n;
			}
			if (n < _blank || slope(n) * 5 < Math.max(_peak, Floor) * 2)
				continue;
			// the R wave: the largest excursion within the search window
			int r = n, max = -1, dmax = 0;
			for (int m = n; m < Math.min(_end, n + Search); m++) {
				int e = excursion(n, m);
				if (e > max) {
					max = e;
					r = m;
				}
				dmax = Math.max(dmax, slope(m));
			}
			int rr = _n > 0 ? r - _off[_n - 1] : 0, w = width(r), tno = w > Wide ? Templates + 1 : Templates;
			if (rr > 0 && rr * 100 < _avgRr * (100 - premSvpb))
				tno |= tno == Templates ? SvpbPre : 0;
			else if (rr > 0)
				_avgRr = _avgRr == 0 ? rr : (_avgRr * 7 + rr) / 8;
			if (rr > pause)
				_tno[_n - 1] |= Pause;
			if (_n == _off.length) {
				_off = Arrays.copyOf(_off, _n * 2);
				_tno = Arrays.copyOf(_tno, _n * 2);
			}
			_off[_n] = r;
			_tno[_n++] = (short) tno;
			_peak = (_peak * 7 + dmax) / 8;
			_last = r;
			_blank = r + Refractory;
			n = r;
		}
		_status = _pos = stop;
		if (_cancel)
			_end = _pos;
		return _pos >= _end;
	}

	/** Pass 0, last: beatstr.001, templet.001, minute.001, interval.001, header.001, stevent.001 */
	private static void save() throws IOException {
		_deltas = null;
		if (_n == 0) {
			_text = "no beats found";
			return;
		}
		int[] cnt = new int[2], first = {-1, -1};
		for (int i = 0; i < _n; i++) {
			int k = (_tno[i] & Unmask) - Templates;
			cnt[k]++;
			first[k] = first[k] < 0 ? _off[i] : first[k];
		}
		int templates = Templates + (cnt[1] > 0 ? 2 : 1);
		byte[] morphs = new byte[templates];
		for (int k = 0; k < templates; k++)
			morphs[k] = (byte) (k < Templates ? k : k == Templates ? 0 : 8);
		Beats beats = new Beats(Arrays.copyOf(_off, _n), Arrays.copyOf(_tno, _n), morphs);
		short[] labels = new short[_n];
		Arrays.fill(labels, (short) 40);
		for (int[] run : beats.runs('S'))	// SVPB, SVPB pair, SVT
			Arrays.fill(labels, run[0], run[1] + 1, (short) (run[2] == 1 ? 9 : run[2] == 2 ? 12 : 13));
		for (int[] run : beats.runs('V'))	// VPB, VPB pair, VTAC
			Arrays.fill(labels, run[0], run[1] + 1, (short) (run[2] == 1 ? 17 : run[2] == 2 ? 20 : 22));
		ByteBuffer b = buffer(_n * 8);
		for (int i = 0; i < _n; i++)
			b.putInt(_off[i]).putShort(_tno[i]).putShort(labels[i]);
		Files.write(file("beatstr.001").toPath(), b.array());
		b = buffer(templates * TemplLen);
		for (int k = 0; k < templates; k++) {
			int pos = k * TemplLen;
			b.putShort(pos + 74, morphs[k]).putShort(pos + 76, (short) (k < Templates ? 16 : 0));
			if (k >= Templates)
				b.putInt(pos, first[k - Templates]).putInt(pos + 4, first[k - Templates]).putInt(pos + 8, cnt[k - Templates]);
		}
		Files.write(file("templet.001").toPath(), b.array());
		ByteArrayOutputStream strips = new ByteArrayOutputStream();	// the automatic strips: the most extreme single
		ByteBuffer e = buffer(200 * SingleLen);	// event of each kind, the one its alternates list last
		for (short label = 84; label <= 91; label++) {
			getSingleEvent(e.array(), label);
			int last = -1;
			while (e.getInt((last + 1) * SingleLen) != 0)
				last++;
			if (last >= 0)
				strips.write(buffer(112).putInt(4, e.getInt(last * SingleLen)).putShort(8, e.getShort(last * SingleLen + 4))
					.putShort(10, label).putShort(12, e.getShort(last * SingleLen + 6)).array());
		}
		Files.write(file("header.001").toPath(), strips.toByteArray());
		Files.write(file("stevent.001").toPath(), new byte[0]);
		summarize(beats, _end, null, null);
		if (_oxi != null)
			oxymin();
		if (!_leads.isEmpty())
			lead001();
	}

	static final int LeadRate = Recorder.LeadRate, LeadSamps = Recorder.LeadSamps, LeadHead = 902;
	/** Cal_* of Lead: P, Q, R, S, T, R1, iso, J, seg */
	static final int CalP = 0, CalQ = 1, CalR = 2, CalS = 3, CalT = 4, CalR1 = 5, CalIso = 6, CalJ = 7, CalSeg = 8;

	/** lead.001 from the 12-lead snapshots */
	private static void lead001() throws IOException {
		ByteBuffer b = buffer(_leads.size() * (LeadHead + Recorder.LeadBytes));
		for (Object[] snap : _leads) {
			int pos = b.position();
			double[][] l = leads((byte[]) snap[1]);
			int[] cal = calipers(l);
			b.putInt((Integer) snap[0] * 2).putInt(LeadSamps);
			for (int c : cal)
				b.putShort((short) c);
			for (double[] lead : l)	// ST level, then slope, in counts
				b.putShort((short) (cal[CalR1] == 0 ? Art : Math.round(lead[cal[CalSeg]] - lead[cal[CalIso]])));
			for (double[] lead : l)
				b.putShort((short) (cal[CalR1] == 0 ? Art : Math.round(lead[cal[CalSeg]] - lead[cal[CalJ]])));
			b.position(pos + 170);
			b.put((byte) (cal[CalR1] == 0 ? 1 : 0)).put((byte) 2).putShort((short) 0);
			for (double[] lead : l)	// each lead's calipers: its own T end
				for (int c = 0; c < cal.length; c++)
					b.putShort((short) (c == CalT && cal[CalR1] > 0 ? tEnd(lead, cal) : cal[c]));
			b.put((byte) 1).put((byte) 0);
			b.putShort((short) (cal[CalR1] == 0 ? Art : Math.round(60.0 * LeadRate / (cal[CalR1] - cal[CalR]))));
			b.position(pos + LeadHead);
			b.put((byte[]) snap[1]);
		}
		Files.write(file("lead.001").toPath(), b.array());
	}

	/** The 12 leads (1, 2, 3, avr, avl, avf, v1-v6) from the electrodes' deltas (v5, ra, v1, la, ll, v2, v6, v4, v3) */
	private static double[][] leads(byte[] data) {
		double[][] e = new double[Recorder.Electrodes][LeadSamps], Result = new double[12][LeadSamps];
		for (int k = 0; k < e.length; k++)
			for (int i = 0, sum = 0; i < LeadSamps; i++)
				e[k][i] = sum += data[k * LeadSamps + i];
		int[] chest = {2, 5, 8, 7, 0, 6};
		for (int i = 0; i < LeadSamps; i++) {
			double ra = e[1][i], la = e[3][i], ll = e[4][i];
			double[] v = {la - ra, ll - ra, ll - la, ra - (la + ll) / 2, la - (ra + ll) / 2, ll - (la + ra) / 2};
			for (int k = 0; k < 12; k++)
				Result[k][i] = k < 6 ? v[k] : e[chest[k - 6]][i] - (ra + la + ll) / 3;
		}
		return Result;
	}

	/** The calipers of the first beat with a P wave in the snapshot and a beat after it; all 0 if none */
	private static int[] calipers(double[][] l) {
		int[] Result = new int[9];
		double[] sv = new double[LeadSamps];	// spatial velocity
		double max = 0;
		for (int i = 1; i < LeadSamps - 1; i++) {
			for (double[] lead : l)
				sv[i] += Math.abs(lead[i + 1] - lead[i - 1]);
			max = i >= LeadRate * 15 / 100 ? Math.max(max, sv[i]) : max;
		}
		List<Integer> rs = new ArrayList<Integer>();
		for (int i = LeadRate * 15 / 100; i < LeadSamps; i++)
			if (sv[i] > max * .3) {	// a QRS: its R is the largest excursion from its start
				int r = i, base = Math.max(0, i - LeadRate / 50);
				double big = -1;
				for (int j = i; j < Math.min(LeadSamps, i + LeadRate / 10); j++)
					if (dev(l, j, base) > big) {
						big = dev(l, j, base);
						r = j;
					}
				rs.add(r);
				i = r + LeadRate / 4;
			}
		for (int k = 0; k + 1 < rs.size(); k++) {
			int r = rs.get(k), r1 = rs.get(k + 1);
			if (r - LeadRate * 3 / 10 < LeadRate * 15 / 100)
				continue;
			double qrs = 0;
			int iso = r - LeadRate / 10;
			for (int i = r - LeadRate / 10; i < r + LeadRate / 20; i++)
				qrs = Math.max(qrs, sv[i]);
			for (int i = r - LeadRate / 10; i <= r - LeadRate / 25; i++)
				iso = sv[i] < sv[iso] ? i : iso;
			int q = r, j = r, p = iso;
			for (int i = r - LeadRate / 20; i < r + LeadRate / 20; i++) {	// from the QRS's steepest on each side
				q = i < r && sv[i] > sv[q] ? i : q;
				j = i > r && sv[i] > sv[j] ? i : j;
			}
			while (q > iso && sv[q] > qrs * .05)
				q--;
			while (j < r1 && sv[j] > qrs * .05)
				j++;
			int t = j + LeadRate / 25;
			for (int i = j + LeadRate / 25; i < Math.min(r1 - LeadRate / 5, r + LeadRate / 2); i++)
				t = dev(l, i, iso) > dev(l, t, iso) ? i : t;
			double tPeak = dev(l, t, iso);
			while (t < r1 && dev(l, t, iso) > tPeak * .05)
				t++;
			for (int i = r - LeadRate * 3 / 10; i < iso; i++)
				p = dev(l, i, iso) > dev(l, p, iso) ? i : p;
			double pPeak = dev(l, p, iso);
			while (p > r - LeadRate * 3 / 10 && dev(l, p, iso) > pPeak * .05)
				p--;
			return new int[] {p, q, r, j, t, r1, iso, j, j + LeadRate * 6 / 100};
		}
		return Result;
	}

	/** The excursion at i from base over the 12 leads */
	private static double dev(double[][] l, int i, int base) {
		double Result = 0;
		for (double[] lead : l)
			Result += (lead[i] - lead[base]) * (lead[i] - lead[base]);
		return Math.sqrt(Result);
	}

	/** The end of a lead's T wave: its last sample 5 % of its height off the iso point before the common T end (50 ms
	    after it at most), the common one if the lead has hardly any T wave */
	private static int tEnd(double[] lead, int[] cal) {
		double iso = lead[cal[CalIso]], peak = 0;
		for (int i = cal[CalSeg]; i < cal[CalT]; i++)
			peak = Math.max(peak, Math.abs(lead[i] - iso));
		int t = Math.min(cal[CalR1], cal[CalT] + LeadRate / 20);
		while (t > cal[CalSeg] && Math.abs(lead[t] - iso) < peak * .05)
			t--;
		return peak < 8 ? cal[CalT] : t;
	}


	/** oxymin.001 from the oximeter's seconds up to the end: short min, max, avg SpO2 %, short pulse rate,
	    short flags (1 no SpO2, 2 no pulse, 4 desaturation) */
	private static void oxymin() throws IOException {
		int recs = (_end + OxiSecs * Rate - 1) / (OxiSecs * Rate), secs = _oxi.length / 2;
		ByteBuffer b = buffer(recs * OxiLen);
		for (int k = 0; k < recs; k++) {
			int min = 0, max = 0, sum = 0, cnt = 0, pulse = 0, pulses = 0;
			for (int s = k * OxiSecs; s < Math.min(secs, (k + 1) * OxiSecs); s++) {
				int v = _oxi[s * 2] & 0xFF, p = _oxi[s * 2 + 1] & 0xFF;
				if (v > 0) {
					min = cnt == 0 ? v : Math.min(min, v);
					max = Math.max(max, v);
					sum += v;
					cnt++;
				}
				pulse += p;
				pulses += p > 0 ? 1 : 0;
			}
			int avg = cnt == 0 ? 0 : Math.round((float) sum / cnt);
			b.putShort((short) min).putShort((short) max).putShort((short) avg)
				.putShort((short) (pulses == 0 ? Art : Math.round((float) pulse / pulses)))
				.putShort((short) ((cnt == 0 ? 1 : 0) | (pulses == 0 ? 2 : 0) | (cnt > 0 && avg < Desat ? 4 : 0)));
		}
		Files.write(file("oxymin.001").toPath(), b.array());
	}

	/** Pass 1: minute.001 and interval.001 again from beatstr.001 and templet.001 */
	private static void reprocess() throws IOException {
		Beats beats = beats();
		byte[] min = file("minute.001").isFile() ? Files.readAllBytes(file("minute.001").toPath()) : null;
		byte[] hour = file("interval.001").isFile() ? Files.readAllBytes(file("interval.001").toPath()) : null;
		int end;
		try (RandomAccessFile in = new RandomAccessFile(file("datacard.dat"), "r")) {
			end = header(in).getInt(8);
		}
		int req = Off.str2off(field(_set, "TapeTimeReq"));
		if (min != null && min.length >= MinLen)
			end = Math.min(end, min.length / MinLen * M1);
		else if (req > 0)
			end = Math.min(end, req);
		summarize(beats, end, min, hour);
		_status = end;
	}

	private static ByteBuffer buffer(int len) {
		return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The beats of beatstr.001 with the morphs of templet.001, and their classes and RRs */
	static class Beats {
		final int[] _off;
		final short[] _tno;
		final char[] _cls;	// N normal, S supraventricular, A aberrant, V ventricular, P paced, X artifact, T no beat
		final int[] _rr;	// samples from the beat before; 0 if none or after an artifact

		Beats(int[] off, short[] tno, byte[] morphs) {
			_off = off;
			_tno = tno;
			_cls = new char[off.length];
			_rr = new int[off.length];
			boolean paceSvpb = setting("PaceSvpbAllowed", 1) != 0;
			int prev = -1;
			for (int i = 0; i < off.length; i++) {
				int t = tno[i] & Unmask, m = t < morphs.length ? morphs[t] : 0;
				char before = prev < 0 ? 'N' : _cls[prev];
				boolean pre = (tno[i] & SvpbPre) != 0 && before != 'V' && (paceSvpb || before != 'P');
				_cls[i] = m == 0 ? (pre ? 'S' : 'N') : "NSPXATNNV".charAt(Math.max(0, Math.min(8, m)));
				if (_cls[i] == 'T')
					continue;
				if (prev >= 0 && _cls[prev] != 'X' && _cls[i] != 'X')
					_rr[i] = off[i] - off[prev];
				prev = i;
			}
		}

		boolean counted(int i) {
			return _cls[i] != 'T' && _cls[i] != 'X';
		}

		/** Runs of consecutive beats of class c: first beat, last beat, number of beats */
		List<int[]> runs(char c) {
			List<int[]> Result = new ArrayList<int[]>();
			int[] run = null;
			for (int i = 0; i < _off.length; i++)
				if (_cls[i] == c) {
					if (run == null)
						Result.add(run = new int[] {i, i, 0});
					run[1] = i;
					run[2]++;
				} else if (_cls[i] != 'T')
					run = null;
			return Result;
		}

		int rate(int[] run) {
			return run[2] < 2 ? 0 : (int) Math.round((double) M1 * (run[2] - 1) / (_off[run[1]] - _off[run[0]]));
		}
	}

	private static Beats beats() throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file("beatstr.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int n = b.capacity() / 8;
		int[] off = new int[n];
		short[] tno = new short[n];
		for (int i = 0; i < n; i++) {
			off[i] = b.getInt(i * 8);
			tno[i] = b.getShort(i * 8 + 4);
		}
		ByteBuffer t = ByteBuffer.wrap(Files.readAllBytes(file("templet.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		byte[] morphs = new byte[t.capacity() / TemplLen];
		for (int k = 0; k < morphs.length; k++)
			morphs[k] = (byte) t.getShort(k * TemplLen + 74);
		return new Beats(off, tno, morphs);
	}

	/** minute.001 and interval.001 from the beats up to end; other fields of the minutes and the hours' comments are
	    kept from min and hour (null: none) */
	private static void summarize(Beats beats, int end, byte[] min, byte[] hour) throws IOException {
		int minutes = (end + M1 - 1) / M1, n = beats._off.length;
		int beg = Off.str2off(field(_set, "TapeTimeBeg")), first = H1 - ((beg % H1) + H1) % H1;
		int hours = end <= first ? 1 : 2 + (end - first - 1) / H1;
		ByteBuffer m = buffer(minutes * MinLen), h = buffer(hours * HourLen);
		if (min != null)
			m.put(min, 0, Math.min(min.length, m.capacity()));
		for (int j = 0; min != null && j < n; j++)	// no SVPB in a minute marked AFib (minute.001 mask 2, @82)
			if (beats._cls[j] == 'S' && (beats._off[j] / M1 + 1) * MinLen <= min.length
				&& (min[beats._off[j] / M1 * MinLen + 82] & AFib) != 0)
				beats._cls[j] = 'N';
		int[][] hr = new int[hours][58 + 1 + 7];	// the ints of an hour record before the comment
		int[] pauses = new int[hours];
		int pause = (int) (setting("LengthPause", 2.5) * Rate);
		int brady = (int) setting("HRateBrady", 50), tachy = (int) setting("HRateTachy", 100);
		for (int k = 0; k < hours; k++) {
			int hBeg = k == 0 ? 0 : first + (k - 1) * H1;
			hr[k][0] = hBeg;
			hr[k][1] = Integer.MAX_VALUE;
			hr[k][17] = Math.min(end, k == 0 ? first : hBeg + H1) - hBeg;
		}
		int[] hrSum = new int[hours], hrCnt = new int[hours];
		int[] vtac = inRuns(beats, 'V'), svt = inRuns(beats, 'S');
		for (int i = 0, j = 0; i < minutes; i++) {
			int mBeg = i * M1, mEnd = Math.min(end, mBeg + M1), k = hour(mBeg, first);
			int rrMin = 0, rrMax = 0, rrSum = 0, rrCnt = 0, beatCnt = 0, vpb = 0, svpb = 0, vt = 0, st = 0;
			while (j < n && beats._off[j] < mBeg)
				j++;
			int beatNo = j;
			for (; j < n && beats._off[j] < mEnd; j++) {
				char c = beats._cls[j];
				int rr = beats._rr[j], kb = hour(beats._off[j], first);
				if (!beats.counted(j))
					continue;
				beatCnt++;
				vpb += c == 'V' ? 1 : 0;
				svpb += c == 'S' || c == 'A' ? 1 : 0;
				vt += vtac[j];
				st += svt[j];
				hr[kb][4]++;
				hr[kb][57] += c == 'A' ? 1 : 0;
				hr[kb][16] += c == 'P' ? 1 : 0;
				if (rr > 0) {
					rrMin = rrCnt == 0 ? rr : Math.min(rrMin, rr);
					rrMax = Math.max(rrMax, rr);
					rrSum += rr;
					rrCnt++;
					pauses[kb] += rr > pause ? 1 : 0;
				}
			}
			int rate = rrCnt == 0 ? Art : (int) Math.round((double) M1 * rrCnt / rrSum);
			m.putShort(i * MinLen + 8, (short) rate).putShort(i * MinLen + 10, (short) rrMin)
				.putShort(i * MinLen + 12, (short) rrMax).putShort(i * MinLen + 14, (short) vpb)
				.putShort(i * MinLen + 16, (short) svpb).putShort(i * MinLen + 18, (short) vt)
				.putShort(i * MinLen + 20, (short) st).putInt(i * MinLen + 32, beatNo);
			if (rate != Art) {
				hr[k][1] = Math.min(hr[k][1], rate);
				hr[k][3] = Math.max(hr[k][3], rate);
				hrSum[k] += rate;
				hrCnt[k]++;
				boolean slow = rate < brady, fast = rate > tachy;
				hr[k][12] += slow ? mEnd - mBeg : 0;
				hr[k][13] += slow ? beatCnt : 0;
				hr[k][64] += fast ? mEnd - mBeg : 0;
				hr[k][65] += fast ? beatCnt : 0;
			}
		}
		runs(beats, 'V', (int) setting("HRateVTAC", 120), first, hr, 6, 7, 18);
		runs(beats, 'S', (int) setting("HRateSVT", 120), first, hr, 33, 34, 37);
		for (int k = 0; k < hours; k++) {
			int[] r = hr[k];
			r[2] = hrCnt[k] == 0 ? 0 : (int) Math.round((double) hrSum[k] / hrCnt[k]);
			r[1] = hrCnt[k] == 0 ? 0 : r[1];
			r[15] = pauses[k];
			r[9] = r[18] * 3 + r[19] * 3 + r[20] * 4 + r[21] * 4 + r[22] * 5 + r[23] * 5 + r[25] + r[27] + r[29] + r[31];
			r[8] = r[18] + r[19] + r[20] + r[21] + r[22] + r[23] + r[24] + r[26] + r[28] + r[30];
			r[5] = r[6] + r[7] * 2 + r[9] + r[10] + r[14];
			r[36] = r[37] * 3 + r[38] * 3 + r[39] * 4 + r[40] * 4 + r[41] * 5 + r[42] * 5 + r[44] + r[46] + r[48] + r[50];
			r[35] = r[37] + r[38] + r[39] + r[40] + r[41] + r[42] + r[43] + r[45] + r[47] + r[49];
			r[32] = r[33] + r[34] * 2 + r[36] + r[57];
			h.position(k * HourLen);
			for (int i = 0; i < 58; i++)
				h.putInt(r[i]);
			h.position(k * HourLen + 236);
			for (int i = 59; i < 66; i++)
				h.putInt(r[i]);
			if (hour != null && (k + 1) * HourLen <= hour.length)
				h.put(hour, k * HourLen + 264, 81);
		}
		Files.write(file("minute.001").toPath(), m.array());
		Files.write(file("interval.001").toPath(), h.array());
	}

	/** Hour record of offset off */
	private static int hour(int off, int first) {
		return off < first ? 0 : 1 + (off - first) / H1;
	}

	/** 1 for each beat in a run of three or more beats of class c */
	private static int[] inRuns(Beats beats, char c) {
		int[] Result = new int[beats._off.length];
		for (int[] run : beats.runs(c))
			for (int i = run[0]; run[2] >= 3 && i <= run[1]; i++)
				Result[i] = beats._cls[i] == c ? 1 : 0;
		return Result;
	}

	/** Singles, pairs and runs of class c into the hour records: one, pair, run3l (then run3g, run4l, run4g,
	    run5l, run5g, run69l, run69lBeats, run69g, run69gBeats, run10l, run10lBeats, run10g, run10gBeats) */
	private static void runs(Beats beats, char c, int fast, int first, int[][] hr, int one, int pair, int run3) {
		for (int[] run : beats.runs(c)) {
			int[] r = hr[Math.min(hr.length - 1, hour(beats._off[run[0]], first))];
			int len = run[2], g = beats.rate(run) >= fast ? 1 : 0;
			if (len == 1)
				r[one]++;
			else if (len == 2)
				r[pair]++;
			else if (len <= 5)
				r[run3 + (len - 3) * 2 + g]++;
			else {
				int at = run3 + 6 + (len < 10 ? 0 : 4) + g * 2;
				r[at]++;
				r[at + 1] += len;
			}
		}
	}

	/** The single events of label (84 min HR, 85 max HR, 86 shortest RR, 87 longest RR, 88 longest VTAC,
	    89 fastest VTAC, 90 longest SVT, 91 fastest SVT) in the beats of the patient analysed last: 14-byte records
	    (int off, short hr, short hr2, short rr, int len), the most extreme last, ended by a zero record */
	public static void getSingleEvent(byte[] buf, int label) {
		List<int[]> events = new ArrayList<int[]>();	// off, hr, rr, len, key
		try {
			_set = settings(_patFn);
			Beats beats = beats();
			if (label == 84 || label == 85 || label == 86 || label == 87) {
				int[] best = null, last = new int[8];	// the heart rate over the last 8 RRs
				for (int i = 0, sum = 0, cnt = 0; i < beats._off.length; i++) {
					int rr = beats._rr[i];
					if (beats._cls[i] == 'T')
						continue;
					if (rr <= 0) {
						sum = cnt = 0;
						continue;
					}
					sum += rr - (cnt >= 8 ? last[cnt % 8] : 0);
					last[cnt++ % 8] = rr;
					if (label <= 85 && cnt < 8)
						continue;
					int[] e = label <= 85 ? new int[] {beats._off[i] - sum, (int) Math.round(8.0 * M1 / sum), sum / 8, 8, 0}
						: new int[] {beats._off[i] - rr, (int) Math.round((double) M1 / rr), rr, 1, 0};
					e[4] = label == 84 ? -e[1] : label == 85 ? e[1] : label == 86 ? -e[2] : e[2];
					// one event a minute
					if (best != null && best[0] / M1 != e[0] / M1) {
						events.add(best);
						best = null;
					}
					if (best == null || e[4] > best[4])
						best = e;
				}
				if (best != null)
					events.add(best);
			} else if (label >= 88 && label <= 91)
				for (int[] run : beats.runs(label <= 89 ? 'V' : 'S'))
					if (run[2] >= 3) {
						int rate = beats.rate(run);
						events.add(new int[] {beats._off[run[0]], rate, (int) Math.round((double) M1 / rate), run[2],
							label % 2 == 0 ? run[2] : rate});
					}
		} catch (IOException e) {
			System.err.println(e);
		}
		events.sort((a, b) -> a[4] - b[4]);
		events = events.subList(Math.max(0, events.size() - (int) setting("SingleEventMax", 40)), events.size());
		ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
		int at = 0;
		for (int[] e : events.subList(Math.max(0, events.size() - 199), events.size())) {
			b.putInt(at, Math.max(1, e[0])).putShort(at + 4, (short) e[1]).putShort(at + 6, (short) Art)
				.putShort(at + 8, (short) e[2]).putInt(at + 10, e[3]);
			at += SingleLen;
		}
		Arrays.fill(buf, at, Math.min(buf.length, at + SingleLen), (byte) 0);
	}

	/** "dummy 0 DIR FLASH 0": DIR/cleric.dat from the header of the card FLASH */
	public static void procfl(String arg) {
		String rest = arg.replaceFirst("^\\S+ \\S+ ", "").replaceFirst(" \\S+$", "");
		for (int i = rest.indexOf(' '); i > 0; i = rest.indexOf(' ', i + 1)) {
			File dir = new File(rest.substring(0, i)), flash = new File(rest.substring(i + 1));
			if (dir.isDirectory() && flash.isFile())
				try {
					Files.write(new File(dir, "cleric.dat").toPath(),
						Recorder.header(flash.getPath(), "").getBytes(StandardCharsets.ISO_8859_1));
					return;
				} catch (IOException e) {
					System.err.println(e);
				}
		}
	}
}
