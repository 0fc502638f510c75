/* Stand-in for spec.exe, the maker's spectral analysis of heart rate variability (a host program that H4J starts
   as <work>/spec.exe -LEVEL; stubs/spec/spec.exe runs this class). It analyses the current patient of the work
   folder's h4w.ini ([Current] PatDir): the normal-to-normal RRs of beatstr.001 (two Normal beats in a row), less
   those that differ from the RR before by more than pat.001's [spectral] diffindlim (% shorter, % longer), in
   5-minute segments from the recording's start. Level 0: the time domain only; level 1 also the spectrum of each
   segment (the RRs resampled at 4 Hz, Hann window, 64 bins from 0 to 0.5 Hz, ms^2/Hz) and its power in each band
   of [spectral] rangebeg/rangeend. It writes spec2.001: section zero Sz24Hr (segments with a spectrum; 0 at level
   0), Beats, Used, MeanRR, SDNN, SDANN, RMSSD (ms), pNN50 (%), DiffIndLim; [Bands] "beg end power" a line;
   [Segments] "clock RRs meanRR SDNN RMSSD pNN50 power..." a line; [Spectrum] "segment power x 64" a line. */
package com.prinodex.standin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Spec {
	static final int Rate = 180, Segment = 300, Resample = 4, Bins = 64, Normal = 40;
	static final double BinHz = 0.5 / Bins;

	public static void main(String[] args) throws IOException {
		File dir = patient(new File(args[0]));
		int level = args.length > 1 ? Math.abs(Integer.parseInt(args[1])) : 1;
		Map<String, List<String>> pat = ini(new File(dir, "pat.001"));
		String[] lim = field(pat.get("spectral"), "diffindlim", "20 20").trim().split("\\s+");
		String[] beg = field(pat.get("spectral"), "rangebeg", "").trim().split("\\s+");
		String[] end = field(pat.get("spectral"), "rangeend", "").trim().split("\\s+");
		List<double[]> bands = new ArrayList<double[]>();
		for (int i = 0; i < Math.min(beg.length, end.length); i++)
			if (!beg[i].isEmpty() && Double.parseDouble(end[i]) > Double.parseDouble(beg[i]))
				bands.add(new double[] {Double.parseDouble(beg[i]), Double.parseDouble(end[i])});
		double shorter = Double.parseDouble(lim[0]), longer = Double.parseDouble(lim.length > 1 ? lim[1] : lim[0]);
		String start = field(pat.get(""), "TapeTimeBeg", "00:00:00");
		int t0 = 3600 * Integer.parseInt(start.substring(0, 2)) + 60 * Integer.parseInt(start.substring(3, 5))
			+ Integer.parseInt(start.substring(6, 8));

		// the normal-to-normal RRs kept: time of the beat (s) and RR (ms)
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "beatstr.001").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		List<double[]> rrs = new ArrayList<double[]>();
		int beats = 0;
		double prev = 0;
		for (int i = 0; i < b.capacity() / 8; i++) {
			boolean normal = b.getShort(i * 8 + 6) == Normal;
			beats += normal ? 1 : 0;
			if (!normal || i == 0 || b.getShort(i * 8 - 2) != Normal)
				continue;
			double rr = (b.getInt(i * 8) - b.getInt(i * 8 - 8)) * 1000.0 / Rate;
			double diff = prev == 0 ? 0 : 100 * (rr - prev) / prev;
			prev = rr;
			if (diff >= -shorter && diff <= longer)
				rrs.add(new double[] {b.getInt(i * 8) / (double) Rate, rr});
		}

		StringBuilder segs = new StringBuilder(), spec = new StringBuilder();
		double[] power = new double[bands.size()];
		List<Double> means = new ArrayList<Double>();
		int sz = 0;
		for (int s = 0, from = 0; from < rrs.size(); s++) {
			int to = from;
			while (to < rrs.size() && rrs.get(to)[0] < (s + 1) * Segment)
				to++;
			List<double[]> seg = rrs.subList(from, to);
			from = to;
			if (seg.size() < 10)
				continue;
			double[] td = timeDomain(seg);
			means.add(td[0]);
			int clock = t0 + s * Segment;
			segs.append(String.format(Locale.ROOT, "%02d:%02d:%02d %d %.1f %.1f %.1f %.1f", clock / 3600 % 24,
				clock / 60 % 60, clock % 60, seg.size(), td[0], td[1], td[2], td[3]));
			if (level > 0) {
				double[] p = spectrum(seg);
				spec.append(sz++);
				for (double v : p)
					spec.append(String.format(Locale.ROOT, " %.2f", v));
				spec.append("\r\n");
				for (int k = 0; k < bands.size(); k++) {
					double bp = 0;
					for (int f = 0; f < Bins; f++)
						bp += f * BinHz >= bands.get(k)[0] && f * BinHz < bands.get(k)[1] ? p[f] * BinHz : 0;
					power[k] += bp;
					segs.append(String.format(Locale.ROOT, " %.2f", bp));
				}
			}
			segs.append("\r\n");
		}
		double[] all = timeDomain(rrs);
		double sdann = sd(means);
		StringBuilder out = new StringBuilder("; spec.exe stand-in, level " + level + "\r\n");
		out.append("Sz24Hr = " + sz + "\r\nBeats = " + beats + "\r\nUsed = " + rrs.size() + "\r\n");
		out.append(String.format(Locale.ROOT, "MeanRR = %.1f\r\nSDNN = %.1f\r\nSDANN = %.1f\r\nRMSSD = %.1f\r\n"
			+ "pNN50 = %.1f\r\nDiffIndLim = %s %s\r\n[Bands]\r\n", all[0], all[1], sdann, all[2], all[3], lim[0],
			lim.length > 1 ? lim[1] : lim[0]));
		for (int k = 0; k < bands.size(); k++)
			out.append(String.format(Locale.ROOT, "%.4f %.4f %.2f\r\n", bands.get(k)[0], bands.get(k)[1],
				sz == 0 ? 0 : power[k] / sz));
		out.append("[Segments]\r\n").append(segs).append("[Spectrum]\r\n").append(spec);
		Files.write(new File(dir, "spec2.001").toPath(), out.toString().getBytes(StandardCharsets.ISO_8859_1));
		System.out.println("spec2.001: " + rrs.size() + " RRs, " + sz + " spectra");
	}

	/** Mean RR, SDNN, RMSSD (ms) and pNN50 (%) of the RRs */
	private static double[] timeDomain(List<double[]> rrs) {
		List<Double> v = new ArrayList<Double>();
		double sq = 0;
		int nn50 = 0;
		for (int i = 0; i < rrs.size(); i++) {
			v.add(rrs.get(i)[1]);
			if (i > 0) {
				double d = rrs.get(i)[1] - rrs.get(i - 1)[1];
				sq += d * d;
				nn50 += Math.abs(d) > 50 ? 1 : 0;
			}
		}
		int n = Math.max(1, rrs.size() - 1);
		return new double[] {mean(v), sd(v), Math.sqrt(sq / n), 100.0 * nn50 / n};
	}

	private static double mean(List<Double> v) {
		double Result = 0;
		for (double d : v)
			Result += d / v.size();
		return Result;
	}

	private static double sd(List<Double> v) {
		double m = mean(v), Result = 0;
		for (double d : v)
			Result += (d - m) * (d - m) / Math.max(1, v.size() - 1);
		return Math.sqrt(Result);
	}

	/** The power spectral density (ms^2/Hz) of the RRs resampled at 4 Hz, Hann windowed, at 0, BinHz, ... */
	private static double[] spectrum(List<double[]> rrs) {
		double t0 = rrs.get(0)[0], t1 = rrs.get(rrs.size() - 1)[0];
		int n = (int) ((t1 - t0) * Resample) + 1;
		double[] x = new double[n];
		for (int i = 0, k = 0; i < n; i++) {
			double t = t0 + i / (double) Resample;
			while (k + 2 < rrs.size() && rrs.get(k + 1)[0] < t)
				k++;
			double[] a = rrs.get(k), c = rrs.get(Math.min(k + 1, rrs.size() - 1));
			x[i] = c[0] == a[0] ? a[1] : a[1] + (c[1] - a[1]) * (t - a[0]) / (c[0] - a[0]);
		}
		double m = 0, w2 = 0;
		for (double v : x)
			m += v / n;
		double[] Result = new double[Bins];
		for (int f = 0; f < Bins; f++) {
			double re = 0, im = 0;
			for (int i = 0; i < n; i++) {
				double w = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / Math.max(1, n - 1)), a = 2 * Math.PI * f * BinHz * i / Resample;
				re += (x[i] - m) * w * Math.cos(a);
				im -= (x[i] - m) * w * Math.sin(a);
				w2 += f == 0 ? w * w : 0;
			}
			Result[f] = re * re + im * im;
		}
		for (int f = 0; f < Bins; f++)
			Result[f] *= 2 / (Resample * Math.max(w2, 1e-9));
		return Result;
	}

	/** The patient folder: [Current] PatDir of h4w.ini in the work folder */
	static File patient(File work) throws IOException {
		return new File(field(ini(new File(work, "h4w.ini")).get("current"), "PatDir", "").trim());
	}

	/** The lines of each section of an ini file (section zero under ""), by lower-cased name */
	static Map<String, List<String>> ini(File f) throws IOException {
		Map<String, List<String>> Result = new LinkedHashMap<String, List<String>>();
		List<String> sect = new ArrayList<String>();
		Result.put("", sect);
		for (String line : new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).split("\r?\n")) {
			if (line.startsWith("["))
				Result.put(line.substring(1, line.indexOf(']')).toLowerCase(), sect = new ArrayList<String>());
			else if (!line.trim().isEmpty() && !line.startsWith(";"))
				sect.add(line);
		}
		return Result;
	}

	static String field(List<String> sect, String name, String dflt) {
		for (String line : sect == null ? new ArrayList<String>() : sect) {
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(name))
				return line.substring(eq + 1).trim();
		}
		return dflt;
	}
}
