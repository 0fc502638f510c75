/* Stand-in for specview.exe, the viewer of the maker's spectral analysis (a host program that H4J starts as
   <work>/specview.exe "X Y WIDTH HEIGHT VIEW \"TITLE\" 1"; stubs/spec/specview.exe runs this class). It shows, in a
   window of that place, size and title, the view asked for of the current patient's spec2.001 (see Spec): 0 the
   3-D spectrum (the spectra of the segments one behind the other), 1 circadian (heart rate and band powers by hour
   of the day), 2 time domain (mean RR, SDNN, RMSSD of the segments), 3 the table of the segments, 4 24 hours (the
   band powers of the segments by clock time). Without a display it prints the view's values instead. */
package com.prinodex.standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class SpecView {
	static final String[] Views = {"3-D spectrum", "Circadian", "Time domain", "Table", "24 hours"};

	public static void main(String[] args) throws Exception {
		File dir = Spec.patient(new File(args[0]));
		int[] r = new int[5];
		for (int i = 0; i < 5; i++)
			r[i] = Integer.parseInt(args[i + 1]);
		StringBuilder title = new StringBuilder();
		for (int i = 6; i < args.length - 1; i++)
			title.append(i > 6 ? " " : "").append(args[i].replace("\"", "").replace("&", ""));
		Map<String, List<String>> spec = Spec.ini(new File(dir, "spec2.001"));
		final int view = Math.max(0, Math.min(Views.length - 1, r[4]));
		List<String> head = new ArrayList<String>();
		List<double[]> rows = new ArrayList<double[]>();
		head.add("Time");
		head.add("RRs");
		head.add("Mean RR");
		head.add("SDNN");
		head.add("RMSSD");
		head.add("pNN50");
		for (String band : spec.get("bands"))
			head.add(band.trim().split("\\s+")[0] + "-" + band.trim().split("\\s+")[1] + " Hz");
		for (String line : spec.get("segments")) {
			String[] f = line.trim().split("\\s+");
			double[] row = new double[f.length];
			String[] hms = f[0].split(":");
			row[0] = Integer.parseInt(hms[0]) + Integer.parseInt(hms[1]) / 60.0 + Integer.parseInt(hms[2]) / 3600.0;
			for (int i = 1; i < f.length; i++)
				row[i] = Double.parseDouble(f[i]);
			rows.add(row);
		}
		List<double[]> spectra = new ArrayList<double[]>();
		for (String line : spec.get("spectrum")) {
			String[] f = line.trim().split("\\s+");
			double[] p = new double[f.length - 1];
			for (int i = 1; i < f.length; i++)
				p[i - 1] = Double.parseDouble(f[i]);
			spectra.add(p);
		}
		final List<double[]> series = series(view, rows, spectra, head.size() - 6);
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + " (" + Views[view] + ")");
			for (double[] s : view == 3 ? rows : series)
				System.out.println(java.util.Arrays.toString(s));
			return;
		}
		final String t = title.toString();
		SwingUtilities.invokeLater(() -> {
			JFrame f = new JFrame(t + " - " + Views[view]);
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			if (view == 3) {
				Object[][] cells = new Object[rows.size()][head.size()];
				for (int i = 0; i < rows.size(); i++)
					for (int j = 0; j < head.size() && j < rows.get(i).length; j++)
						cells[i][j] = j == 0 ? String.format("%02d:%02d", (int) rows.get(i)[0], (int) (rows.get(i)[0] * 60) % 60)
							: rows.get(i)[j];
				f.add(new JScrollPane(new JTable(cells, head.toArray())));
			} else
				f.add(new Plot(series, view == 0));
			f.setBounds(r[0], r[1], r[2], r[3]);
			f.setVisible(true);
		});
	}

	/** The lines drawn: x then y values, by view */
	private static List<double[]> series(int view, List<double[]> rows, List<double[]> spectra, int bands) {
		List<double[]> Result = new ArrayList<double[]>();
		if (view == 0) {
			for (double[] p : spectra) {
				double[] s = new double[p.length * 2];
				for (int i = 0; i < p.length; i++) {
					s[i * 2] = i * Spec.BinHz;
					s[i * 2 + 1] = p[i];
				}
				Result.add(s);
			}
			return Result;
		}
		int[] cols = view == 2 ? new int[] {2, 3, 4} : new int[bands + (view == 1 ? 1 : 0)];
		for (int k = 0; view != 2 && k < cols.length; k++)
			cols[k] = view == 1 && k == bands ? 2 : 6 + k;
		for (int c : cols) {
			double[] sum = new double[24], cnt = new double[24];
			List<Double> s = new ArrayList<Double>();
			for (double[] row : rows) {
				double v = view == 1 && c == 2 ? 60000 / row[2] : c < row.length ? row[c] : 0;
				if (view == 1) {
					sum[(int) row[0]] += v;
					cnt[(int) row[0]]++;
				} else {
					s.add(row[0]);
					s.add(v);
				}
			}
			for (int h = 0; view == 1 && h < 24; h++)
				if (cnt[h] > 0) {
					s.add((double) h);
					s.add(sum[h] / cnt[h]);
				}
			double[] a = new double[s.size()];
			for (int i = 0; i < a.length; i++)
				a[i] = s.get(i);
			Result.add(a);
		}
		return Result;
	}

	/** Lines, each scaled to its own largest value; stacked one behind the other for the 3-D spectrum */
	static class Plot extends JComponent {
		final List<double[]> _series;
		final boolean _stacked;

		Plot(List<double[]> series, boolean stacked) {
			_series = series;
			_stacked = stacked;
		}

		@Override protected void paintComponent(Graphics g) {
			g.setColor(Color.black);
			g.fillRect(0, 0, getWidth(), getHeight());
			double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, max = 0;
			for (double[] s : _series)
				for (int i = 0; i < s.length; i += 2) {
					x0 = Math.min(x0, s[i]);
					x1 = Math.max(x1, s[i]);
					max = Math.max(max, s[i + 1]);
				}
			int n = _series.size(), w = getWidth() - 80, h = getHeight() - 40;
			for (int k = 0; k < n; k++) {
				double[] s = _series.get(k);
				double top = 0;
				for (int i = 1; i < s.length; i += 2)
					top = Math.max(top, s[i]);
				top = _stacked ? max : top;
				int dy = _stacked ? k * h / 2 / Math.max(1, n) : 0, dx = _stacked ? k * w / 4 / Math.max(1, n) : 0;
				g.setColor(Color.getHSBColor(k / (float) Math.max(1, n), 0.7f, 1f));
				for (int i = 2; i < s.length; i += 2)
					g.drawLine(x(s[i - 2], x0, x1, w) + dx, y(s[i - 1], top, h, _stacked) - dy,
						x(s[i], x0, x1, w) + dx, y(s[i + 1], top, h, _stacked) - dy);
				if (!_stacked)
					g.drawString(String.format("%.1f", top), w + 10, 20 + k * 15);
			}
			g.setColor(Color.white);
			g.drawString(String.format("%.2f", x0), 40, h + 30);
			g.drawString(String.format("%.2f", x1), w, h + 30);
		}

		private static int x(double v, double x0, double x1, int w) {
			return 40 + (int) ((v - x0) / (x1 > x0 ? x1 - x0 : 1) * (w - 40));
		}

		private static int y(double v, double top, int h, boolean stacked) {
			return h + 10 - (int) (v / (top > 0 ? top : 1) * (stacked ? h / 2 : h - 10));
		}
	}
}
