package com.prinodex.share;

import com.prinodex.share.ReportRule.Column;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * The report rules of ReportList.xls: sheet 0, a first row naming the columns
 * (ReportRule.Column), then one report a row. A row with a Height is a front
 * page (the summary page, Height and Width its size); the others are the MOD
 * reports of the [report.mod] list. Only In / Lowest Level give the level,
 * Also Required the patient characteristics, Default On (yes) and Default When
 * (a rule) whether it is on by default.
 */
public class Reports implements Iterable<Report> {
	private static final Pattern ModLine = Pattern.compile("MOD \\[([^\\]]+)\\]");

	private final List<Report> _reports = new ArrayList<Report>();
	private final List<Report> _frontPages = new ArrayList<Report>();

	public Reports(File file) throws IOException, RuleFileError {
		FileInputStream in = new FileInputStream(file);
		try {
			HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			DataFormatter text = new DataFormatter();
			HSSFRow head = sheet.getRow(0);
			Column[] cols = new Column[head.getLastCellNum()];
			for (int c = 0; c < cols.length; c++)
				cols[c] = Column.fromString(text.formatCellValue(head.getCell(c)));
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				HSSFRow row = sheet.getRow(r);
				if (row == null) continue;
				String[] v = new String[Column.values().length];
				for (int c = 0; c < cols.length; c++)
					if (cols[c] != null) v[cols[c].ordinal()] = text.formatCellValue(row.getCell(c)).trim();
				try {
					add(v, r);
				} catch (IllegalArgumentException e) {
					throw new RuleFileError(file + " row " + (r + 1) + ": " + e.getMessage());
				}
			}
		} finally {
			in.close();
		}
	}

	/** The reports named by the MOD lines of a [report.mod] section. */
	public Reports(StrList modLines) {
		for (String line : modLines) {
			Matcher m = ModLine.matcher(line);
			if (m.find()) _reports.add(new Report(m.group(1)));
		}
	}

	private void add(String[] v, int row) {
		String name = v[Column.ModName.ordinal()];
		if (S.isBlank(name)) throw new IllegalArgumentException("no MOD name");
		Report rep = new Report(name);
		String index = v[Column.Index.ordinal()];
		rep.setIndex(S.isBlank(index) ? row : Integer.parseInt(index));
		rep.setSymbolName(v[Column.SymbolName.ordinal()]);
		String onlyIn = v[Column.OnlyIn.ordinal()], lowest = v[Column.LowestLevel.ordinal()];
		if (!S.isBlank(onlyIn)) rep.addRule(new ExactLevelReportRule(level(onlyIn)));
		if (!S.isBlank(lowest)) rep.addRule(new LevelReportRule(level(lowest)));
		String also = v[Column.AlsoRequired.ordinal()];
		if (!S.isBlank(also)) rep.addRule(new CharacteristicReportRule(also));
		String on = v[Column.DefaultOn.ordinal()];
		rep.setDefaultOn(on != null && on.matches("(?i)y(es)?|true|1"));
		String when = v[Column.DefaultWhen.ordinal()];
		if (!S.isBlank(when)) rep.addDefaultWhen(ReportRule.parse(when));
		String height = v[Column.Height.ordinal()];
		if (S.isBlank(height)) {
			_reports.add(rep);
			return;
		}
		String width = v[Column.Width.ordinal()];
		rep.setHeightString(height);
		rep.setWidthString(width);
		rep.setHeightInPixels((int) LayoutUtils.parseLength(height, 0));
		rep.setWidthInPixels((int) LayoutUtils.parseLength(width, 0));
		_frontPages.add(rep);
	}

	private static Variation level(String s) {
		Variation v = Variation.fromString(s);
		if (v == null) throw new IllegalArgumentException("unknown level '" + s + "'");
		return v;
	}

	private static Report find(List<Report> reports, String name) {
		for (Report r : reports)
			if (r.getName().equalsIgnoreCase(name)) return r;
		return null;
	}

	public Iterator<Report> iterator() {
		return _reports.iterator();
	}

	public boolean contains(Report r) {
		return _reports.contains(r);
	}

	public Report getReport(String name) {
		return find(_reports, name);
	}

	public List<Report> getFrontPageReports() {
		return _frontPages;
	}

	public Report getFrontPage(String name) {
		return find(_frontPages, name);
	}

	/** The [report.mod] lines of the reports, each on or off by default. */
	public StrList getDefaultModLines() {
		StrList lines = new StrList();
		for (Report r : _reports)
			lines.add(r.getDefaultModLine());
		return lines;
	}
}
