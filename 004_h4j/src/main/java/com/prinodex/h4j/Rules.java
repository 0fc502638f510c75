/*
 * Holds the report definitions and answers questions about front-page reports: which one is the
 * default for the patient, which ones apply, their readable names, and lookups by name that ignore
 * case. The constructor stores itself in the static rulesInstance, so the most recently built
 * Rules is the one reached elsewhere, such as by the summary dialog when sizing its editors.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.Report;
import com.prinodex.share.Reports;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

public class Rules {
	static Rules rulesInstance;
  static final String Options = "Options", Summary = "Summary";
  private Reports reportsFile;

  Rules(String setDir, Reports ruleFile) {
  	rulesInstance = this;
  	reportsFile = ruleFile;
  }

  /**
   * Keeps h.settings/summary when it names an existing front page; otherwise sets it to the first
   * front page's name.
   */
  private void patSummary(Key key) {
    String cur = key.f("h.settings/summary");
    if (cur != null && reportsFile.getFrontPage(cur) != null) {
      return;
    }
    key.rep("h.settings/summary",reportsFile.getFrontPageReports().get(0).getName());
  }

  String[] text() {
  	List<String> reports = new ArrayList<String>();
  	for (Report r : reportsFile.getFrontPageReports()) {
  		reports.add(r.getReadableName());
  	}
    return reports.toArray(new String[reports.size()]);
  }
  /**
   * Position among the front pages, ignoring case; an unknown name gives 0, the first report,
   * rather than -1.
   */
  int sumIndex(String report) {
  	List<Report> reps = reportsFile.getFrontPageReports();
  	for (int i = 0;i < reps.size();i++) {
  		if (reps.get(i).getName().equalsIgnoreCase(report)) return i;
  	}
  	return 0;
  }

  /**
   * False when there are no reports or the name is unknown; otherwise the report's accept test for
   * the current patient decides.
   */
  boolean keepIt(String name) {
  	if (reportsFile == null) return false;
  	Report rep = reportsFile.getReport(name);
  	if (rep == null) return false;
  	return rep.accept(name, Patient.patientSingleton);
  }

  /**
   * A missing report.mod section is created from the default mod lines. An existing one keeps its
   * lines, and each report not yet listed gets its default line appended, which also marks the key
   * dirty.
   */
  void repUpdate(Key to) {
    Sect sect = to.getSection("report.mod", Key.SST.AllowNullResult);
    if (sect == null) { to.addSect(new Sect(to, "report.mod", reportsFile.getDefaultModLines())); return; }
    StrList argv = sect.getRawLines();
    Reports pat001Reports = new Reports(argv);
    for (Report r : reportsFile) {
    	if (!pat001Reports.contains(r)) {
    		argv.add(r.getDefaultModLine());
    		to.setDirty(true);
    	}
    }
  }

	public Reports getRulesFile() {
		return reportsFile;
	}

	/**
	 * A report marked default for the patient comes first, then the first accepted one, then a
	 * placeholder built from Report_No_Default, so null is never returned.
	 */
	public Report getDefaultFrontPage() {
		for (Report r : reportsFile.getFrontPageReports()) {
			if (r.isDefault(Patient.patientSingleton)) {
				return r;
			}
		}
		List<Report> reports = reportsFile.getFrontPageReports();
		for (Report r : reports) {
			if (r.accept(r.getName(),Patient.patientSingleton)) {
				return r;
			}
		}
		return new Report(Symbol.Report_No_Default);
	}

	public Report[] getApplicableFrontPages(Patient patientSingleton) {
		List<Report> reports = new ArrayList<Report>();
		for (Report r : reportsFile.getFrontPageReports()) {
			if (r.accept(r.getName(), patientSingleton)) {
				reports.add(r);
			}
		}
		return reports.toArray(new Report[reports.size()]);
	}

	/**
	 * Searches front pages only, ignoring case; returns null when no name matches.
	 */
	public Report find(String name) {
		for (Report r : reportsFile.getFrontPageReports()) {
			if (r.getName().equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}
}
