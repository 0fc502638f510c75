/*
 * Dialog for viewing and editing a patient's verbal summary, with an optional comment text kept in
 * a second file. When the summary file is empty or missing, repgen.exe is run to create it, and
 * both files are loaded into two text areas that share the same place in the layout. Only one area
 * is visible at a time; commentVerbal switches between them after saving the current one. save()
 * wraps the visible area to that area's rows and columns and writes it back escaped with CRLF line
 * ends. A phrase list built from the patient's report comments lets selected phrases be inserted
 * at the caret.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.UIDescription;
import com.prinodex.share.UnicodeUtils;

import java.awt.Font;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class VerbalSummaryDialog extends MDialog {
	static final String Fname = "verbal.001";
	static final String Cname = "comment.001";
	final String _fname = Ini.iniSingleton.fname(Fname);
	final String _cname = Ini.iniSingleton.fname(Cname);

	final String _fldL = "Verbal.List";

	final int _rows;
	final int _cols;

	final int _tbRows = 35;
	final int _tbCols = 86;

	final JTextArea _areaA;
	final JTextArea _areaB;
	final JButton _redoButton;
	final JButton _commentButton;
	final JButton _addButton;

	final JList _list;
	StrList _phrases;

	boolean _isComment;

	static void rm() {
		S.rm(Ini.iniSingleton.fname(Fname));
	}

	public VerbalSummaryDialog() {
		// Summary rows and columns come from the rules dimension entry for the summary index; the
		// comment area uses the fixed 35 by 86 size instead.
		int[] dimen = Rules.rulesInstance._dimen[Rules.rulesInstance.sumIndex()];
		boolean small = S.h() < 800;
		// Screens under 650 pixels high get the small fixed font, under 800 the medium one,
		// otherwise the normal one.
		Font fixed = !small ? E.FontFixed : S.h() < 650 ? E.FontFixedSmall
			: E.FontFixedMed;

		Ini.iniSingleton.setFonts(2);
		_rows = dimen[0];
		_cols = dimen[1];

		// getList fills _phrases, so the layout must be built before the list check below.
		defaultPanel(getList(fixed, small));
		_redoButton = _res.findButtonControl("redo", false);
		_commentButton = _res.findButtonControl("comment", false);
		_addButton = _res.findButtonControl("add", false);
		_areaA = _res.findTextAreaControl("");
		_areaA.setFont(fixed);
		_areaA.setRows(_rows);
		_areaA.setColumns(_cols);

		// The comment area exists only when isOxiM2Good is false; the comment button is likewise
		// laid out only then, so commentVerbal never meets a null _areaB.
		if (Opt.optInstance.isOxiM2Good()) {
			_areaB = null;
		}
		else {
			_areaB = _res.findTextAreaControl("");
			_areaB.setFont(fixed);
			_areaB.setRows(_tbRows);
			_areaB.setColumns(_tbCols);
		}

		if (Pat.patientSingleton.isLock()) {
			_areaA.setEditable(false);
			if (_areaB != null) {
				_areaB.setEditable(false);
			}
		}

		if (_phrases != null) {
			_list = _res.listV(_fldL, _phrases, 0, true);
			_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else {
			_list = null;
		}

		H4JFrame.h4jSingleton.addRightButton(_areaA);
		// A non-forced load regenerates only a missing or empty summary, and it also loads the
		// comment file into the area that starts hidden.
		execAndLoad(false); // Read the TXT files
		H4JFrame.h4jSingleton.centerBelowToolbar(this);
		setResizable(false);
		setVisible(true);
	}

	private UIDescription getList(Font fixed, boolean small) {
		boolean isLock = Pat.patientSingleton.isLock();
		boolean isOxi2 = Opt.optInstance.isOxiM2Good();
		String but, fld0;
		StrList list = new StrList();
		Sect sect = Pat.patientSingleton.info().section("repcomments", Key.Snull);
		// A locked patient or no report comments gives zero phrase rows, which drops the list, its
		// Add button and the horizontal offsets. For example, 5 comments with 40 summary rows
		// gives a list of 7 rows.
		int pR = sect == null || isLock ? 0 : sect.length();
		int pRows = Math.min(pR + 2, _rows - 2);
		int cxSh = pR > 0 ? 16 : 0;
		int col1 = pR > 0 ? 18 : 2;

		fld0 = "$Verbal.Comment.0";
		JLabel lab = new JLabel("");
		int c1 = lab.getPreferredSize().width;
		lab.setFont(fixed);
		int c2 = lab.getPreferredSize().width;
		// Text-area widths in layout units are the character counts scaled by the ratio of the
		// label width with the fixed font to its width with the default font.
		double cx0 = (double) c2 * _cols / c1;
		double cx1 = (double) c2 * _tbCols / c1; // _tbRows x _tbCols

		list.add("Title=Title.Verbal");
		if (pR > 0) {
			_phrases = sect.vargv();
			list.add("Field=2 2 15 1.5 Label $ $Verbal.List center");
			list.add("Field=2 +.5 15 " + pRows + " Listv  $ -");
			list.add("Field=2 +1 15 1 Button add $Verbal.Add");
		}
		// Both text areas are placed at the same column and row, so they overlap and visibility
		// decides which one is seen.
		if (!isOxi2) {
			list.add("Field=" + col1 + " 2 " + cx1 + " " + _tbRows
				+ " TextA tb - TextA,9999," + _tbRows + "," + _tbCols);
		}
		list.add("Field=" + col1 + " 2 " + cx0 + " " + _rows
			+ " TextA ta - TextA,9999," + _rows + "," + _cols);

		cx1 += cxSh;
		cx0 += cxSh;

		if (isOxi2) {
			but = isLock ? "print $Text.Print" : "redo $Verbal.Redo";
			double dx = small ? .1 : 2.5;

			list.add("Field=0 +" + dx + " e 2.3 Border - -");
			list.add("Field=" + Math.max(2, cx0 - 41) + " --.2 10 1 Button " + but);
		} else {
			// The bottom button row starts at the wider area's right edge minus 51 or 53, and
			// never left of column 3.
			cx0 = Math.max(3, Math.max(cx0, cx1) - (small ? 51 : 53));
			double max1 = Math.max(_rows, _tbRows) + (small ? .8 : 3.5);

			list.add("Field=0 " + max1 + " e 2.3 Border - -");
			list.add("Field=" + cx0 + " --.2 12 1 Button comment " + fld0);
			if (!isLock) {
				list.add("Field=+1 +0 10 1 Button redo $Verbal.Redo");
			}
		}

		list.add("Field=+1 +0 10 1 Button print $Text.Print");

		if (!isLock) {
			list.add("Field=+1 +0 10 1 Button Ok $Text.Ok");
		}
		list.add("Field=+1 +0 10 1 Button Can $Text.Cancel");

		return new UIDescription(list.toArrayS());
	}

	/**
	 * Undoes the setFonts(2) made in the constructor before the dialog closes.
	 */
	public void shutdown() {
		Ini.iniSingleton.setFonts(0);
		super.shutdown();
	}

	void execAndLoad(boolean force) {
		if (force || S.fileLength(_fname) < 1) {
			S.exec(S.dirWork() + "repgen.exe", true, "-verbal");
		}
		file2texta(_areaA, _fname);
		// A forced redo reloads only the summary, leaving the comment text and its visibility
		// alone.
		if (!force && _areaB != null) {
			file2texta(_areaB, _cname);
			_areaB.setVisible(false);
		}
	}

	void file2texta(JTextArea texta, String fname) {
		String array[] = S.file2array(fname, false, false);

		texta.setText("");
		// The last line is cut at its first form feed. Every line is right-trimmed and unescaped,
		// and every line but the last ends with a newline; the last gets a trailing space. A
		// missing or empty file leaves the area empty.
		if (array != null && array.length > 0) {
			// Cut the last line at the form feed
			int ind = array[array.length - 1].indexOf("\f");
			if (ind > -1) {
				array[array.length - 1] = array[array.length - 1].substring(0, ind);
			}
			for (int ia = 0; ia < array.length; ia++) {
				String unescape = UnicodeUtils.instance.unescape(S.trimR(array[ia]));
				texta.append(unescape + (ia == array.length - 1 ? " " : "\n"));
			}
		}
	}

	public boolean action1(Object o) {
		if (o == _commentButton) {
			commentVerbal();
		} else if (o == _redoButton) {
			execAndLoad(true);
		} else if (o == _addButton) {
			add();
		}
		return true;
	}

	public void commentVerbal() {
		// Saves before toggling, so the text goes to the file of the area being left.
		save();

		_isComment = !_isComment;
		_commentButton.setText(S.iAnd("Verbal.Comment." + (_isComment ? 1 : 0)));
		// The mnemonic is set only when S.iAnd reported an ampersand key for the new label.
		if (Sect._andFound) {
			_commentButton.setMnemonic(Sect._and);
		}

		_areaA.setVisible(!_isComment);
		_areaB.setVisible(_isComment);
		if (_redoButton != null) {
			_redoButton.setEnabled(!_isComment);
		}
	}

	public int print1() {
		save();
		try {
			PrintStream szTxo = new PrintStream(new FileOutputStream(S
				.tmpFname("")));
			szTxo.println("");

			if (_areaB != null && S.fileLength(_cname) > 0) {
				szTxo.println("");
			}
			szTxo.close();
			// A return value of -100 from the report run is reported with the last error text.
			if (S.exec(S.dirWork() + "repgen.exe", true, "") == -100) {
				S.err(S.errLast());
			}
		} catch (Exception e) {
			S.err(e.toString());
		}

		return 0;
	}

	public void save() {
		// The appended newline lets the loop treat the final line like the others.
		String crlf = "\r" + "\n";
		StringBuffer buf = new StringBuffer();
		String text;
		if (_isComment) {
			text = S.trimR(_areaB.getText()) + '\n';
		} else {
			text = S.trimR(_areaA.getText()) + '\n';
		}
		int ind = 0, ind1;
		// the comment area has its own size
		int rows = _isComment ? _tbRows : _rows, cols = _isComment ? _tbCols : _cols;
		String line;

		// Wrap each line at cols, breaking on spaces where possible
		for (int row = 0; (ind1 = text.indexOf('\n', ind)) > -1
			&& row < rows; row++) {
			line = text.substring(ind, ind1);
			do {
				if (line.length() <= cols) {
					buf.append(line);
					buf.append(crlf);
					break;
				}

				// Searches back from the last allowed column for a space. With cols 10, "alpha
				// beta gamma" splits at index 5 into "alpha" and "beta gamma", dropping that
				// space. A word with no space before column 10 is cut hard at 10 characters.
				int pos = cols - 1;

				while (pos > 0 && line.charAt(pos) != ' ') {
					pos--;
				}

				if (pos <= 0) {
					buf.append(line.substring(0, cols));
					buf.append(crlf);
					line = line.substring(cols);
					pos = cols;
				} else {
					buf.append(line.substring(0, pos));
					buf.append(crlf);
					line = line.substring(pos + 1);
				}
				// Each wrapped piece uses up one row, so text beyond the row limit is dropped.
				row++;
			} while (row < rows);

			ind = ind1 + 1;
		}
		S.trimR(buf);
		// An empty comment removes the comment file instead of writing an empty one.
		if (_isComment && buf.length() < 1) {
			S.rm(_cname);
			return;
		}
		try {
			String fname = _isComment ? _cname : _fname;
			Nms.chmod(fname, "");

			PrintStream szTxo = new PrintStream(new FileOutputStream(fname));
			String escape = UnicodeUtils.instance.escape(buf.toString());
			szTxo.print(escape);
			szTxo.close();
		} catch (Exception e) {
			S.ok(e.toString());
		}
	}

	private void add() {
		// The Add button exists only when a phrase list was built, so _list is set whenever this
		// runs. Each selected phrase goes in followed by a space at the caret of whichever area is
		// showing.
		int[] sel = _list.getSelectedIndices();
		if (sel.length < 1) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		JTextArea ta = _isComment ? _areaB : _areaA;

		for (int ia = 0; ia < sel.length; ia++) {
			sb.append(_phrases.getS(sel[ia]) + ' ');
		}

		ta.insert(sb.toString(), ta.getCaretPosition());
	}
}
