/*
 * A modal dialog lets the user choose which report sections and which hour pages go into a
 * patient's report, then previews it as a PDF or prints it by running the external report
 * generator. The constructor loads a layout file picked by option level. It reads section on/off
 * states from the patient's "report.mod" lines and hour flags from the minute store, and shows
 * both as one-column checkbox tables whose models share the dialog's Boolean arrays. valid()
 * writes those arrays back by adding or stripping a leading ';' on each line, then saves settings.
 * acrobat() and print1() reach it through valid1() before launching the generator. Nested dialogs
 * pick a stored heading set and show an Adobe printing warning.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.jview.JViewMain;
import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.Nms;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.Report;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.TableRow;
import com.prinodex.share.UIDescription;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

public class ReportsDialog extends MDialog {
	static Logger logger = Logger.getLogger(ReportsDialog.class.getName()) ;
	
	
	/**
	 * Count of heading lines read from each config file's p.report section, as fields Line1 to
	 * Line5.
	 */
	static final int
		MaxHdrLines = 5 ;
	/**
	 * Full30 and Full60 are the lowercase bracketed line names that the two checkboxes drive
	 * instead of the section table.
	 */
	static final String	
		Repgen = "repgen.exe",
		Hview = "hview.exe",
		OutCmd = "out_01.cmd",
		OutPdf = "out_01.pdf",
		NoPrint = "-noprint",
		ViewOnly = "-view",
		Full30 = "30mindisc",
		Full60 = "fuldis" ;
	static final String PrintAnno = "PrintAnnotate" ;
	/**
	 * When set before construction, the next dialog opened shows a countdown and prints by itself;
	 * testCount clears it, so only that one dialog does this.
	 */
	static boolean _printCount ;
	
	private Timer
		_timer ;
	private JTable
		_tabRep, _tabFul ;
	private RepTableModel
		_atmRep, _atmFul ;
	/**
	 * The same arrays are the table models' data, so checkbox edits land here directly and valid()
	 * reads them.
	 */
	private Boolean[]
		_chkRep, _chkFul ;
	private String[]
		_colRep, _colFul ;
	private String
		_ch12 ;
	/**
	 * Parallel to _chkRep and _colRep: for each table row, the index of its line in report.mod.
	 */
	private List<Integer>
		_argRep = new ArrayList() ;
	private List<StrList>
		_headers = new ArrayList() ;
	/**
	 * Display order into _headers, sorted by CompHdr; set only when at least one heading set was
	 * found.
	 */
	private Integer[]
		_headerInt ;
	private JComboBox
		_summary, _fullMask, _panno ;
	private JCheckBox
		_onRep, _onFul, _full30, _full60 ;
	private JTextField
		_count ;
	private JButton	
		_butHdr, _acrobat ;
	private Report lastReport = null ;
	/**
	 * Countdown deadline in S.time() units; it stays 0 when no countdown runs and becomes -1 once
	 * the countdown is cancelled or has fired.
	 */
	private long 
		_time ;
	/**
	 * _isEmpty is recomputed by valid(). _testSpectral lets valid() run the spectral step only
	 * when called through valid1(). _noAskSpectral makes that step run without asking.
	 */
	private boolean
		_isEmpty,
		_testSpectral, _noAskSpectral ;
	Patient patient;
	
	public ReportsDialog(Patient patient) {
		super(H4JFrame.h4jSingleton, true) ;
		
		this.patient = patient;

		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'ReportsDialog'");
		}
		
		String
			strRep = Symbol.Rep_Table_Col_Rep.getText(),
			strFul = Symbol.Rep_Table_Col_Ful.getText(),
			dlg = "$app/rep" ;
		// Basic mode uses "$app/repoxi.ini", other modes use "$app/rep.ini", and enhanced mode
		// overrides both with "$app/repwa.ini".
		dlg += ( Opt.optInstance.isBasic() ? "oxi.ini" : ".ini") ;
		if(Opt.optInstance.isEnhanced()) dlg = "$app/repwa.ini";
		
		Root.set(this) ;
		defaultPanel(dlg, null, patient.key()) ;
		// The two checkboxes must be found before getRep(), because addRep() sets their state from
		// the report lines.
		_full30 = _res.findCheckBoxControl("full30") ;
		_full60 = _res.findCheckBoxControl("full60") ;
		_onRep = _res.findCheckBoxControl("onRep") ;
		_onFul = _res.findCheckBoxControl("onFul") ;
		_acrobat = _res.findButtonControl("acrobat", false) ;
		JScrollPane 
			scrRep = _res.scroll("scrRep", true),
			scrFul = _res.scroll("scrFul", true) ;

		// In basic mode the PrintAnnotate combo loses its first item and the selection shifts down
		// by one, clamped at 0: stored index 3 shows as 2. save() reverses this. Without the
		// combo, the field is forced to 3.
		if (Opt.optInstance.isBasic()) {
			if ((_panno =_res.combo("h.Settings.PrintAnnotate", null, null, false)) != null) {
				int ind = Math.max(0, _panno.getSelectedIndex() - 1) ;
				_panno.removeItemAt(0) ;
				_panno.setSelectedIndex(ind) ;
			}
			else patient.getSection("h.Settings").setField(PrintAnno, 3L);
		}

		getRep() ;
		getFul();
		testCount() ;
		testHist() ;
		
		getHeaders();
		// Both boxes on is reduced to Full60 alone, matching the mutual exclusion kept in
		// action1(Object).
		if (_full30.isSelected() && _full60.isSelected())
			_full30.setSelected(false) ;

		_atmRep = new RepTableModel(strRep, _chkRep) ;
		_atmFul = new RepTableModel(strFul, _chkFul) ;
		_tabRep = new JTable(_atmRep) ;
		_tabFul = new JTable(_atmFul) ;
		_tabRep.setToolTipText(Symbol.Rep_Table_Report.getHelpText());
		_tabFul.setToolTipText(Symbol.Rep_Table_Full.getHelpText());
		scrRep.setViewportView(_tabRep) ;
		scrFul.setViewportView(_tabFul) ;
		JList lisRep = new JList(_colRep) ;
		TableRow tr ;
		lisRep.setCellRenderer(tr = new TableRow(_tabRep)) ;
		// The row header cells take the table's row height so each name lines up with its
		// checkbox.
		lisRep.setFixedCellHeight(_tabRep.getRowHeight() + _tabRep.getRowMargin() - 1) ;
		tr.setHorizontalAlignment(SwingConstants.LEFT) ;
		lisRep.setBackground(_tabRep.getTableHeader().getBackground()) ;
		scrRep.setRowHeaderView(lisRep) ;
		JList lisFul = new JList(_colFul) ;
		lisFul.setCellRenderer(new TableRow(_tabFul)) ;
		lisFul.setFixedCellHeight(_tabFul.getRowHeight() + _tabFul.getRowMargin() - 1) ;
		lisFul.setBackground(_tabFul.getTableHeader().getBackground()) ;
		scrFul.setRowHeaderView(lisFul) ;
		_fullMask = _res.findComboBoxControl("h.Settings.MaskFull") ;
		// With two channels, items are removed from the highest index down so earlier indices stay
		// put. Items 0, 1 and 3 remain, and item 2 is kept in _ch12 for save(). Any selection
		// above 2 is clamped to 2.
		if (DC.t.nChansSt() == 2) {
			int sel = Math.min(2, _fullMask.getSelectedIndex()) ;
			_ch12 = (String) _fullMask.getItemAt(2) ;
			_fullMask.removeItemAt(5) ;
			_fullMask.removeItemAt(4) ;
			_fullMask.removeItemAt(2) ;
			_fullMask.setSelectedIndex(sel) ;
		}
		// The summary chooser is hidden when at most one front page applies. Otherwise it selects
		// the patient's current front page, and lastReport records it so testSummaryChanged() can
		// detect a change.
		if ((_summary = _res.combo("summary", null, null, false)) != null) {
			Report[] reports = Rules.rulesInstance.getApplicableFrontPages(patient);
			if (reports.length <= 1) {
				_summary.setVisible(false);
				_res.labelO("summary").setVisible(false);
			}
			else {
				int reportIndex = patient.getFrontPageIndex();
				int index = findSelectedIndex(reports, reportIndex) ;		// not every report needs to be listed
				Res.combo(_summary, reports, index);
				lastReport = (Report) _summary.getSelectedItem();
			}
		}
		// A locked patient cannot confirm or view the summary, and the PDF button stays usable
		// only if a report PDF already exists.
		if (patient.isLock()) {
			_res.getOKButton().setEnabled(false) ;
			_res.findButtonControl("viewsum").setEnabled(false);
			if (!patient.getReportPDFFile().exists())
				_acrobat.setEnabled(false) ;		// no report
		}
		H4JFrame.h4jSingleton.centerBelowToolbar(this);
		if (_timer != null) _timer.start() ;
		setVisible(true) ;
	}
	
	/**
	 * Returns the array position whose report index matches, or 0 when none does: indices [4, 7,
	 * 9] with reportIndex 7 give 1.
	 */
	private int findSelectedIndex(Report[] reports, int reportIndex) {
		for (int i = 0; i < reports.length; i++) {
			if (reports[i].getIndex() == reportIndex) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Nulling _count turns any later timer tick into a no-op. The timer is stopped only while a
	 * countdown is still pending.
	 */
	public void shutdown() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'shutdown'");
		}
		
		_count = null ;
		if (_time > 0) _timer.stop() ;
		super.shutdown() ;
		Root.removeDialog() ;
	}
	
	/**
	 * Hides the counter unless a countdown was requested. With now at 1000 and printCount 5, _time
	 * is 1006 and the first tick, at delay 0, shows 6. Ticks repeat every 1000 ms, and the first
	 * tick where the remaining time is negative stops the timer and prints without asking about
	 * the spectral run.
	 */
	private void testCount() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'testCount'");
		}
		
		_count = _res.findTextControl("count") ;
		if (!_printCount) {
			_count.setVisible(false) ;
			return;
		}
		
		_time = S.time() + Ini.iniSingleton.printCount() + 1;
		_printCount = false;
		_timer = new Timer(1000, null) ;
		_timer.setInitialDelay(0) ;
		_timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'actionPerformed'");
				}
				
				if (_time < 0 || _count == null) return ;
				long t = _time - S.time() ;
				if (t < 0) {
					_timer.stop() ;
					_time = -1 ;
					if (_count != null) {
						_noAskSpectral = true;
						print1();
						_noAskSpectral = false;
					}
				}
				else if (_count != null) _count.setText("" + t);
			}
		});
	}

	/**
	 * Any command cancels a pending countdown. onrep and onful set every row of one table to the
	 * state of its "all" checkbox by writing into the shared model array.
	 */
	public boolean action1(String cmd) {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'action1'");
		}
		
		if (_time > 0) {
			_timer.stop() ;
			_time = -1 ;
			_count.setVisible(false) ;
		}
		if (cmd.equals("onrep") || cmd.equals("onful")) {
			boolean rep = cmd.equals("onrep") ;
			Object[] o = rep ? _atmRep._obj : _atmFul._obj ;
			boolean on = rep ? _onRep.isSelected() : _onFul.isSelected() ;
			for (int i = 0; i < o.length; i++)
				o[i] = new Boolean(on) ;
			_tabRep.repaint() ;
			_tabFul.repaint() ;
		}
		else if (cmd.equals("viewsum")) {
			if (_summary != null && _summary.getSelectedItem() != null)
				patient.setCurrentSummary((Report)_summary.getSelectedItem());
			new RichVerbalSummaryDialog(patient);
			_res.getOKButton().requestFocus();
		}
		else if (cmd.equals("summary")) {
			testSummaryChanged();			
		}
		return true ;
	}
	
	 public void generateVerbal() {
		 if(logger.isLoggable(Level.FINEST)) {
				logger.finest("ENTERING 'generateVerbal'");
			}		
		 PatientUIAdapter.generateVerbal(patient);
	 }
	
	/**
	 * Keeps full30 and full60 mutually exclusive: checking one unchecks the other.
	 */
	public boolean action1(Object o) {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'action1'");
		}
		
		if (o == _full30 || o == _full60) {
			if (o == _full30 && _full30.isSelected() && _full60.isSelected())
				_full60.setSelected(false) ;
			if (o == _full60 && _full60.isSelected() && _full30.isSelected())
				_full30.setSelected(false) ;
		}
		else if (o == _butHdr) {
			new Headers(this) ;
		}
		else if (o == _acrobat) acrobat() ;
		return true ;
	}
	
	/**
	 * Turns on the spectral step for this one valid() call, so the plain OK path skips it.
	 */
	private boolean valid1() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'valid1'");
		}
		
		_testSpectral = true ;
		boolean Result = valid() ;
		_testSpectral = false ;
		return Result ;
	}

	/**
	 * The do/while(true) loop acts only as a block: each path leaves in the first pass, either by
	 * return or by break to the viewer launch.
	 */
	void acrobat() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'acrobat'");
		}
		
		boolean start = true, isFile, isLock ;
		File pdf ;
		int ync = -1 ;
		pdf = patient.getReportPDFFile() ;
		isFile = patient.isReportUpToDate() ;
		isLock = patient.isLock() ;
		do {
			// A locked patient with an existing PDF just opens it, with no regeneration.
			if (isLock && pdf.exists()) {
				Nms.acrobat(pdf.getPath(), 0);	
				return;
			}
			if (Nms.acrobat("", 2) != 0) {
				return; }
			if (!Ini.iniSingleton.set().booleanValue("WarnAdobePrint", Sect.EFieldReturnBehavior.Fake))
				new AcrobatWarning() ;
			// Opening the PDF for append fails when the file cannot be written; the user is told
			// and nothing is generated.
			if (!touchFile(pdf)) {
				JOptionPane.showMessageDialog(null, Symbol.PDF_File_Open.getText());
				return; }
			// For an up-to-date report the user chooses: answer 0 reuses it, 2 cancels, and any
			// other answer regenerates.
			if (isFile && !isLock) {
				ync = YesOrNoDialog.ync("$YN.PrintReviewOld", null, 0) ;
				if (ync == 2) return;
			}
			// valid1() runs even when the old report is reused, so the current choices are still
			// saved.
			if (!valid1()) return ;
			// an up-to-date report is shown as it is
			if (isFile && (isLock || ync == 0)) break;
			if (_isEmpty) {
				S.err("$Err.Report.Empty");
				return; }
			
			// The generator needs the summary and verbal files on disk; the comments file is only
			// created, never truncated, when absent.
			patient.writeVersumFile();
			File verbalFile = patient.getVerbalHTMLFile();
			if (!verbalFile.exists()) {
				generateVerbal();
			}

			touchFile(verbalFile);
			
			File commentsFile = patient.getCommentHTMLFile();
			if (!commentsFile.exists())
				touchFile(commentsFile);
			
			logger.fine("Launching repgen " + S.dirWork() + Repgen	+ " -section ALL");
			// The -noprint run only builds the report. If it fails, start becomes false and the
			// viewer is not launched.
			if (!BackgroundProcessOperation.runSynchronously("Report Generator", 
					S.dirWork() + Repgen,
							"-section", "ALL",
							 "-noprint")) { start = false; }
			
			break ;
		} while (true) ;
		// The dialog closes only when the viewer reports success.
		if (start) {
			logger.fine("Starting JView");
			JViewMain jview = new JViewMain();
			if (jview.performWork()) {
				shutdown();
			}
		}
	}

	/**
	 * Opening in append mode creates an empty file when absent and leaves existing content intact;
	 * any IOException gives false.
	 */
	public static boolean touchFile(File file) {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'touchFile'");
		}

		try {
			FileWriter fw = new FileWriter(file, true) ;
			fw.close() ;
		} catch (IOException e) { return false; }
		return true;
	}

	/**
	 * Runs the generator without -noprint and then closes the dialog whatever the run returned. It
	 * always returns 0.
	 */
	public int print1() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'print1'");
		}
		
		if(valid1()) {
			if (_isEmpty) {
				S.err("$Err.Report.Empty");
			}
			else {
				BackgroundProcessOperation.runSynchronously("Report Printing",S.dirWork() + Repgen,"-section", "ALL");
				shutdown();
			}
		}
		return 0;
	}

	/**
	 * Every line of report.mod is offered to addRep(), which may comment lines out, so the section
	 * is written back afterwards.
	 */
	void getRep() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getRep'");
		}
		
		Sect sect = patient.getSection("report.mod") ;
		StrList list = new StrList() ;
		
		List<Boolean> onOff = new ArrayList() ;
		for (int i = 0; i < sect.length(); i++) {
			String fieldLine = sect.findFieldLine(i);
			addRep(sect, i, fieldLine, list, onOff) ;
		}
		this._colRep = list.toArrayS() ;
		this._chkRep = onOff.toArray(new Boolean[onOff.size()]) ;
		patient.write() ;
	}
	
	/**
	 * A line is used only if it parses into at least 3 fields, its lowercased first field contains
	 * the tested marker, it has '[' after position 0, and it has ']' at least two places later, so
	 * the name is non-empty. A leading ';' means off.
	 */
	void addRep(Sect sect, int index, String line, StrList list, List<Boolean> onOff) {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'addRep'");
		}
		
		Parse p = new Parse(line) ;
		int 
			pos0, pos1 ;
		boolean 
			on ;
		String
			name ;
		if ((p.cnt() < 3) 
				|| p.get(0).toLowerCase().indexOf("\u0018mod") <= -1
				|| (pos0 = line.indexOf('[')) <= 0 
				|| (pos1 = line.indexOf(']')) <= pos0 + 1) return ;
		on = !p.get(0).startsWith(";") ;
		name = line.substring(pos0 + 1, pos1).toLowerCase() ;
		// The two hour-page lines feed the checkboxes and get no table row.
		if (name.equals(Full30) || name.equals(Full60)) {
			if (name.equals(Full30))
				_full30.setSelected(on) ;
			else _full60.setSelected(on) ;
			return ;
		}
		
		// Lines that Rules rejects, and the named table line, are commented out if on and never
		// listed.
		if (!Rules.rulesInstance.keepIt(name) || name.equals("anno-mc-cl-table")) {
			if (on) sect.rep(index, ";" + line) ;
			return ;
		}
		// The label is the last parsed field, prefixed with "Med - " for names starting with
		// "anno-".
		if (name.startsWith("anno-"))
			name = "Med - " + p.get(p.cnt() - 1) ;
		else name = p.get(p.cnt() - 1) ;
		list.add(name) ;
		this._argRep.add(new Integer(index)) ;
		onOff.add(new Boolean(on)) ;
	}

	/**
	 * One label per flag from fullGet(), starting at the patient's hour boundary and one hour
	 * apart.
	 */
	void getFul() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getFul'");
		}
		
		int off = patient.beg().getHourBoundary();
		_chkFul = Min.minuteInstance.fullGet();
		_colFul = new String[_chkFul.length] ;
		for (int i = 0; i < _colFul.length; i++) {
			_colFul[i] = Off.toStr(off, 14) ;
			off += Off.hours(1) ;
		}
	}
	
	/**
	 * Builds the history only when the hist.001 file is missing; failures are reported to the user
	 * rather than thrown.
	 */
	void testHist() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'testHist'");
		}
		
		if (S.isFile(Ini.iniSingleton.fname("hist.001")))
			return;
		try {
			AnalSave.hist(); 
		}
		catch(Exception e) {
			S.err(e.toString());
		}
	}

	public boolean valid() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'valid'");
		}
		
		if (!super.valid()) return false ;
		Sect sect = patient.getSection("report.mod") ;
		boolean prev, cur, specOn = false ;
		int ind ;
		// Pending cell edits are committed first, so the arrays hold what the user last typed.
		S.tableEditSave(_tabRep) ;
		S.tableEditSave(_tabFul) ;
		Min.minuteInstance.fullSet(_chkFul);
		_isEmpty = true ;
		for (int i = 0; i < _chkRep.length; i++) {
			ind = _argRep.get(i).intValue() ;
			String buf = sect.findFieldLine(ind);
			String buf1 = buf.toLowerCase() ;
			// Turning a line on strips every leading ';', so ";;x" becomes "x"; turning it off
			// adds exactly one. Unchanged lines are not rewritten.
			prev = (buf.charAt(0) != ';') ;
			cur = _chkRep[i] ;
			// Any selected line whose text contains "[spectrum" requests the spectral run.
			if (cur && buf1.indexOf("[spectrum") > -1) specOn = true ;
			if (cur) _isEmpty = false ;
			if (prev != cur) {
				if (cur) {
					for (int j = 0; j < buf.length(); j++) {
						if (buf.charAt(j) != ';') {
							buf = buf.substring(j) ;
							break;
						}
					}
				}
				else buf = ";" + buf ;
				sect.rep(ind, buf) ;
			}
		}
		// When asked, a declined or failed spectral run returns false before anything is saved.
		if (_testSpectral && specOn) {
			if (_noAskSpectral) AnalSave.spectralRun(1);
			else if(!AnalSave.spectral(1)) return false ;
		}
		// The same on/off rewrite runs for the two hour-page lines, using the checkbox whose
		// bracketed name the line contains.
		for (int i = 0; i < sect.length(); i++) {
			String buf = sect.findFieldLine(i);
			String buf1 = buf.toLowerCase() ;
			if (buf1.indexOf("[" + Full30 + "]") <= -1
					&& buf1.indexOf("[" + Full60 + "]") <= -1) continue ;
			prev = (buf.charAt(0) != ';') ;
			cur = (buf1.indexOf("[" + Full30 + "]") > -1) 
					? _full30.isSelected() : _full60.isSelected() ;
				 
			if (cur) _isEmpty = false ;
			if (cur != prev) {
				if (cur) {
					for (int j = 0; j < buf.length(); j++) {
						if (buf.charAt(j) != ';') {
							buf = buf.substring(j) ;
							break;
						}
					}
				}
				else buf = ";" + buf ;
				sect.rep(i, buf) ;
			}
		}
		testSummaryChanged();
		save() ;
		patient.hToIni() ;
		Ini.iniSingleton.write() ;
		return true;
	}

	/** Saves MaskFull and PrintAnnotate as indices of their full lists, of which the dialog shows a part. */
	public void save() {
		// For two channels, shown position 2 is saved by appending _ch12 and selecting it. For
		// annotation, shown index 2 is saved as 3. Both lists are trimmed back after super.save().
		boolean addCh12 = DC.t.nChansSt() == 2 && _fullMask.getSelectedIndex() == 2 ;
		boolean addAnno = Opt.optInstance.isBasic() && _panno != null ;
		int ind = addAnno ? _panno.getSelectedIndex() : 0 ;
		if (addCh12) {
			_fullMask.addItem(_ch12) ;
			_fullMask.setSelectedIndex(3) ;
		}
		if (addAnno) {
			_panno.insertItemAt("-", 0) ;
			_panno.setSelectedIndex(ind + 1) ;
		}
		super.save() ;
		if (addCh12) {
			_fullMask.removeItemAt(3) ;
			_fullMask.setSelectedIndex(2) ;
		}
		if (addAnno) {
			_panno.removeItemAt(0) ;
			_panno.setSelectedIndex(ind) ;
		}
	}
	
	/**
	 * Acts only when the selected object differs from the last one seen: it deletes the verbal
	 * file and reports, then regenerates the verbal text for the new summary.
	 */
	private void testSummaryChanged() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'testSummaryChanged'");
		}
		
		if (_summary == null) return;
		Report report = (Report)_summary.getSelectedItem();
		int ind = _summary.getSelectedIndex();
		if (ind < 0) return;
		if (report != lastReport) {
			lastReport = report;
			patient.deleteVerbalFile();
			patient.removeReports();
			patient.setCurrentSummary(report);
			generateVerbal();
		}
	}
	
	/**
	 * Single-column model over a shared array. The column class comes from row 0, so Boolean data
	 * shows as checkboxes.
	 */
	class RepTableModel extends AbstractTableModel {
		Object[] _obj ;
		String _colName ;
		public int getColumnCount() { return 1; }
		public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
		public int getRowCount() { return _obj.length; }
		public Object getValueAt(int r, int c) { return _obj[r]; }
		public boolean isCellEditable(int r, int c) { return true; }
		public void setValueAt(Object v, int r, int c) { _obj[r] = v; }
		public String getColumnName(int c) { return _colName;}
		public RepTableModel(String colName, Object[] obj) {
			_colName = colName ;
			_obj = obj ;
		}
	}

	static Logger headerLogger = Logger.getLogger(ReportsDialog.Headers.class.getName());
	/**
	 * Heading picker: confirming copies the selected row into the parent dialog's Report.Line
	 * fields.
	 */
	public class Headers extends MDialog {
		final Header1
			_hdr1 = new Header1() ;
		final JTable
			_hdrTab ;
		final ReportsDialog
			_rep ;
		public Headers(ReportsDialog rep) {
			if(headerLogger.isLoggable(Level.FINEST)) {
				headerLogger.finest("ENTERING 'Headers'");
			}
			
			_rep = rep ;
			// The empty override keeps a row selected at all times, so save() always finds a row.
			_hdrTab = new JTable(_hdr1) {
				// keeps the row selection in place
				public void removeRowSelectionInterval(int x, int y) {
					if(headerLogger.isLoggable(Level.FINEST)) {
						headerLogger.finest("ENTERING 'removeRowSelectionInterval'");
					}
				}
			} ;
			panels() ;
			setVisible(true) ;
		}
		
		/**
		 * Each of the five columns goes to Report.Line1 to Report.Line5; fields missing from the
		 * layout are skipped.
		 */
		public void save() {
			if(headerLogger.isLoggable(Level.FINEST)) {
				headerLogger.finest("ENTERING 'save'");
			}
			
			int 
				row = _hdrTab.getSelectedRow(), nc ;
			if (row < 0) return ;
			nc = _hdr1.getColumnCount() ;
			for (int i = 0; i < nc; i++) {
				String val = (String) _hdr1.getValueAt(row, i) ;
				JTextField fld = (JTextField) _rep._res.text("Report.Line" + (i+1), null, false) ;
				if (fld != null) fld.setText(val) ;
			}
		}
		
		void panels() {
			if(headerLogger.isLoggable(Level.FINEST)) {
				headerLogger.finest("ENTERING 'panels'");
			}
			
			JPanel pane = new JPanel(new BorderLayout()) ;
			// The list is one row taller than the number of heading sets, capped at 10 rows.
			int rows = Math.min(10, _headers.size() + 1) ;
			String[] list = {
				"Title = Title.Rep.Headings",
				"Field =   3  2    90 " + rows + " Scroll list -",
				"Field =   0 +1.5   e  2.5  \t   Border -    -",
				"Field =  73 --.20 10  1    \t   Button Ok  $Rep.List.Copy",
				"Field = +.5 +0    10  1    \t   Button Can $Text.Cancel" } ;
			_res = new Res(this, new UIDescription(list)) ;
			JScrollPane scroll = _res.scroll("list", true) ;
			scroll.setBorder(new EmptyBorder(Res.Inset0)) ;
			scroll.setViewportView(_hdrTab) ;
			_hdrTab.setToolTipText(Symbol.Rep_Headings_List.getHelpText());
			_hdrTab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
			_hdrTab.setCellSelectionEnabled(false) ;
			_hdrTab.setColumnSelectionAllowed(false) ;
			_hdrTab.setRowSelectionAllowed(true) ;
			_hdrTab.getTableHeader().setReorderingAllowed(false) ;
			_hdrTab.setRowSelectionInterval(0,0) ;
			_hdrTab.setRequestFocusEnabled(false) ;
			_hdrTab.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(headerLogger.isLoggable(Level.FINEST)) {
						headerLogger.finest("ENTERING 'mouseClicked'");
					}
					
					// A double click confirms, like the copy button.
					if (e.getClickCount() == 2) ok() ;
				}
			}) ;
			_res.layoutAndFocus(pane) ;
			_res.center() ;
			getContentPane().add(pane, BorderLayout.CENTER) ;
		}

	}

	/**
	 * Rows follow _headerInt, so they appear sorted. Missing columns show as blank, and the
	 * padding added in getHeaders() is trimmed.
	 */
	class Header1 extends AbstractTableModel {
		final String _fmt;

		public int getColumnCount() {
			return 5;
		}

		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public int getRowCount() {
			return _headers.size();
		}

		public boolean isCellEditable(int r, int c) {
			return false;
		}

		public void setValueAt(Object v, int r, int c) {
		}

		public Header1() {
			_fmt = Symbol.Rep_List_Line.getText();
		}

		public Object getValueAt(int r, int c) {
			StrList list = (StrList) _headers.get(_headerInt[r]) ;
			return c < list.size() ? list.getS(c).trim() : "";
		}

		public String getColumnName(int c) {
			return Format.sprintf(_fmt, new Parameters().add(c + 1));
		}
	}

	/**
	 * Needs the repList button, otherwise nothing is loaded. Scans every config file in the config
	 * directory for non-blank Line1 to Line5 values, pads each to at least 100 characters, and
	 * skips a set whose joined text matches one already collected. With no sets, the button is
	 * hidden.
	 */
	private void getHeaders() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getHeaders'");
		}
		
		if ((_butHdr = _res.findButtonControl("repList", false)) == null) return ;
		String 
			configDir = Ini.iniSingleton.configDir();
		String[]
			files = new File(configDir).list() ;
		StrList
			bufs = new StrList() ;
		for (int i = 0; i < files.length; i++) {
			String 
				fname = files[i] ;
			if (!NP.isConfigFile(fname)) continue ;
			Key key = new Key(configDir, fname) ;
			Sect sect = ((Sect)
					key.getSection("p.report", 
							Key.SST.AllowNullResult)) ;
			StrList
				list = new StrList() ;
			StringBuffer 
				sb = new StringBuffer() ;
			String 
				fld ;
			if (sect == null) continue ;
			for (int j = 0; j < MaxHdrLines; j++) {
				fld = sect.fieldValue("Line" + (j + 1), Sect.EFieldReturnBehavior.Null);
				if (S.isBlank(fld)) continue ;
				fld = Format.sprintf("%-100s", new Parameters().add(fld.trim()));
				list.add(fld) ;
				sb.append(fld) ;
			}
			if (list.size() <= 0) continue ;
			String 
				sb1 = sb.toString() ;
			// skip headings already collected
			boolean duplicate = false ;
			for (int j = 0; j < bufs.size(); j++) {
				if (sb1.equals(bufs.getS(j))) {
					duplicate = true ;
					break ;
				}
			}
			if (duplicate) continue ;
			_headers.add(list) ;
			bufs.add(sb1) ;
		}
		if (this._headers.size() < 1)
			this._butHdr.setVisible(false) ;
		else {
			this._headerInt = new Integer[this._headers.size()] ;
			for (int i = 0; i < this._headerInt.length; i++)
				this._headerInt[i] = new Integer(i) ;
			Arrays.sort(this._headerInt, new CompHdr()) ;
		}
	}
	
	/**
	 * Compares the joined padded lines, which orders heading sets by first line, then second, and
	 * so on.
	 */
	class CompHdr implements Comparator<Integer> {
		public int compare(Integer o1, Integer o2) {
			if(logger.isLoggable(Level.FINEST)) {
				logger.finest("ENTERING 'compare'");
			}
			
			int i1 = ((Integer) o1).intValue() ;
			int i2 = ((Integer) o2).intValue() ;
			StrList 
				list1 = (StrList) ReportsDialog.this._headers.get(i1),
				list2 = (StrList) ReportsDialog.this._headers.get(i2);
			StringBuffer
				sb1 = new StringBuffer(),
				sb2 = new StringBuffer() ;
			for (int i = 0; i < list1.size(); i++)
				sb1.append(list1.getS(i)) ;
			for (int i = 0; i < list2.size(); i++)
				sb2.append(list2.getS(i)) ;
			return sb1.toString().compareTo(sb2.toString()) ;
		}
		
	}

	/**
	 * Shown from acrobat() unless the WarnAdobePrint setting is true; the message area takes the
	 * dialog's background.
	 */
	public class AcrobatWarning extends MDialog {
		
		public AcrobatWarning() {
			if(logger.isLoggable(Level.FINEST)) {
				logger.finest("ENTERING 'AcrobatWarning'");
			}
			
			defaultPanel("$app/warning.ini", "acrobat.print", Ini.iniSingleton) ;
			JTextArea ta = (JTextArea) _res.findTextAreaControl("message") ;
			ta.setText(Symbol.Warn_Adobe_Print_Message.getText()) ;
			ta.setBackground(this.getBackground()) ;
			this.setVisible(true) ;
		}
		
	}
		
	
}
