/*
 * Tracks the one view or dialog currently shown in the main frame and the command that opened it,
 * switching views in response to commands, keys and right navigation. add removes the current
 * view, constructs the view for the new command and, only if a current component exists
 * afterwards, places it in the frame centre when it is an Mdi or passes it to addRightButton
 * otherwise. remove and removeDialog store the closed command as previous, which mouseRight uses
 * to switch back and forth. Keys are remapped from the numeric keypad and sent to the current
 * Mdi's pane, apart from global keys handled here. printReview runs an external report generator
 * for a print of the current view.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.jview.JViewMain;
import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.Feature;
import com.prinodex.share.MDialog;
import com.prinodex.share.Off;
import com.prinodex.share.S;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

public class Root { // Root Panel
	/**
	 * Current view or dialog; null when nothing is open.
	 */
	private static Component _c; // Mdi or MDialog
	/**
	 * _cmd is the open view's command and becomes CmdNone on close; _cmdPrev is the last closed or
	 * explicitly set command.
	 */
	private static ECmd _cmd, _cmdPrev;
	/**
	 * _reload holds the flag of the latest add; _wasMouseRight is set by mouseRight and cleared
	 * once add has placed a view.
	 */
	private static boolean _reload, _wasMouseRight;

	static Component cur() {
		return _c;
	}

	static ECmd cmd() {
		return _cmd;
	}

	static boolean isLoaded(ECmd cmd) {
		return _c != null && cmd == _cmd;
	}

	static void set(Component c) {
		_c = c;
	}

	/**
	 * Graph pane of the current view, or null when it is not an Mdi.
	 */
	static Graph pane() {
		return _c instanceof Mdi ? ((Mdi) _c).panex() : null;
	}

	static void reload() {
		add(_cmd, true);
	}

	static boolean wasReload() {
		return _reload;
	}

	static boolean isCal() {
		return _cmd == ECmd.CmdCal;
	}

	static boolean wasMouseRight() {
		return _wasMouseRight;
	}

	static void setMouseRight(boolean v) {
		_wasMouseRight = v;
	}

	static void setCmdPrev(ECmd v) {
		_cmdPrev = v;
	}

	static void add(ECmd cmd, boolean reload) {
		if (cmd == null) {
			return;

		}
		// Stored first, so wasReload returns it while the new view is being built.
		_reload = reload;
		if (PatientDialog.patDlgSingleton != null && Cmd.cmdInstance._notFaked) {
			PatientDialog.patDlgSingleton.shutdown();
		}
		// CmdNone, or the same command already loaded without a reload request, only presses its
		// toolbar button again, and restores the alternate bar for the strips view, without
		// rebuilding anything.
		if (cmd == ECmd.CmdNone || !_reload && isLoaded(cmd)) {
			if (cmd != null) {
				Tool.t.press(cmd.getName(), true);
				if (cmd == ECmd.CmdEcg && SavedStripsView.isAltern()) {
					SavedStripsView.t.bar().setAltern();

				}
			}
			return;

		}
		// The old view is removed before the analyzed check, so asking for any view except
		// calibration on an unanalyzed patient leaves no view open.
		remove();
		if (cmd != ECmd.CmdCal && !Patient.patientSingleton.isAnalyzed()) {
			if (Tool.t != null) {
				Tool.t.press(null, false);
			}
			return;

		}
		Off._cur.minMax();
		_cmd = cmd;

		switch (cmd) {
		case CmdCal:
			new CalibrationWindow();
			break;
		case CmdEcg:
			new SavedStripsView();
			break;
		case CmdPage:
			new PageWindow();
			break;
		case CmdTrend:
			new TrendWindow();
			break;
		case CmdHour:
			IntervalTablesDialog.run(false);
			break;
		case CmdReport:
			new ReportsDialog(Patient.patientSingleton);
			break;
		case CmdBin:
			new Bin();
			break;
		case CmdSig:
			new Sig();
			break;
		case CmdSup:
			new SuperimpositionWindow();
			break;
		case CmdHRVScatter:
			new LorenzPlotWindow();
			break;
		case Cmd12Strips:
			new TwelveLeadStrips();
			break;
		case Cmd12Trends:
			new TwelveLeadTrends();
			break;
		case Cmd12Graph:
			new TwelveLeadGraph();
			break;
		// Commands without a case clear the state to CmdNone.
		default:
			_c = null;
			_cmd = ECmd.CmdNone;
			break;
		}
		// Nothing is placed when no component became current, as in the default case.
		if (_c == null) {
			return;

		}
		Tool.t.press(cmd.getName(), true);
		if (_c instanceof Mdi) {
			H4JFrame._cont.add(_c, BorderLayout.CENTER);
		} else {
			H4JFrame.h4jSingleton.addRightButton(_c);
		}
		H4JFrame.h4jSingleton.validate();
		H4JFrame.h4jSingleton.repaint();
		_wasMouseRight = false;
	}

	static void mouseRight() {
		// With 12-lead trends and graphs enabled and a 12-lead view open, the strips view returns
		// to the previous 12-lead view and any other 12-lead view goes to the strips. For example,
		// Cmd12Trends goes to Cmd12Strips, remove saves Cmd12Trends as previous, and the next call
		// returns there. Otherwise the page view returns to the previous view and any other view
		// goes to the page.
		_wasMouseRight = true;
		if (Feature.LEAD_12_TRENDS_AND_GRAPHS.isActive()) {
			if (inInt(_cmd, Cmd.L12) > -1) {
				if (_cmd == ECmd.Cmd12Strips) {
					if (_cmdPrev != ECmd.Cmd12Strips) {
						// Cmd.L12 holds 12-lead command ordinals; a previous command outside it is
						// replaced by Cmd12Graph.
						if (_cmdPrev == null || S.inInt(_cmdPrev.ordinal(), Cmd.L12) < 0) {
							_cmdPrev = ECmd.Cmd12Graph;
						}
						Cmd.cmdInstance.cmd(_cmdPrev);
					}
				} else {
					Cmd.cmdInstance.cmd(ECmd.Cmd12Strips.getName());
				}
				return;
			}
		}

		if (_cmd == ECmd.CmdPage) {
			// From the page view with no previous command, or with the page itself as previous,
			// nothing happens.
			if (_cmdPrev == null || _cmdPrev == ECmd.CmdPage) {
				return;
			}
			Cmd.cmdInstance.cmd(_cmdPrev);
		} else {
			Cmd.cmdInstance.cmd(ECmd.CmdPage.getName());
		}
	}
	
	/**
	 * Index of the command's ordinal in the array, or -1, e.g. ordinal 7 in {3, 7} gives 1.
	 */
	public static int inInt(ECmd eval, int[] array) {
		int val = eval.ordinal();
		for (int ia = 0;ia < array.length;ia++) {
			if (val == array[ia]) return ia;
		}
		return -1;
	}
	
	/**
	 * Same lookup, comparing commands by identity.
	 */
	public static int inInt(ECmd val, ECmd[] array) {
		for (int ia = 0;ia < array.length;ia++) {
			if (val == array[ia]) return ia;
		}
		return -1;
	}

	/**
	 * _c is cleared before teardown, so any call made during shutdown finds no current view. An
	 * Mdi is hidden, detached from the frame, shut down and unset as global, and its command is
	 * saved as previous. An MDialog only gets ok() here, leaving _cmd as it is; removeDialog does
	 * that reset without touching any component.
	 */
	static void remove() {
		if (_c == null) {
			return;

		}
		Component c = _c;
		_c = null;
		if (c instanceof Mdi) {
			_cmdPrev = _cmd;
			_cmd = ECmd.CmdNone;
			Tool.t.press(null, false);
			c.setVisible(false);
			H4JFrame.h4jSingleton.remove(c);
			H4JFrame.h4jSingleton.validate();
			H4JFrame.h4jSingleton.repaint();
			((Mdi) c).shutdown();
			((Mdi) c).setGlobal(false);
			Bar.relNull();
		} else if (c instanceof MDialog) {
			((MDialog) c).ok();
		}
	}

	static void removeDialog() {
		Tool.t.press(null, false);
		_cmdPrev = _cmd;
		_c = null;
		_cmd = ECmd.CmdNone;
	}

	static void key(KeyEvent k) {
		key(key0(k.getKeyCode()), k.getModifiers());
	}

	static void key(int code, int modifiers) {
		// With no view open, or with Alt held, only global keys act: F12 shows and logs the
		// current offset and stores it as FakeTime when a fake start time is configured, and Left
		// and Right both call mouseRight. Every other key is ignored.
		if (_c == null || (modifiers & KeyEvent.ALT_MASK) != 0) {
			if (code == KeyEvent.VK_F12) {
				StatusBar.t.text(Off._cur.toString());
				S.debug(Off._cur.toString() + " " + Off.toStrRel() + " "
						+ Off._cur._v + " " + S.htoa(Off._cur._v));
				if (Ini.iniSingleton.fakeTimeBeg() != null) {
					Ini.iniSingleton.set().setField("FakeTime", Off._cur.toString());
				}
			} else if (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_LEFT) {
				mouseRight();
			}
			return;
		}
		if (_cmd == ECmd.Cmd12Graph) {
			return; // how to handle 12 Lead Graph...
		}
		if (_c instanceof Mdi) {
			Mdi mdi = (Mdi) _c;
			// In auto mode an unmodified key that autoSpeed accepts is consumed there; any other
			// key ends auto mode and calls setOld on the pane before normal handling. Outside auto
			// mode, minus and plus are dropped.
			if (Graph.auto()) {
				if (modifiers == 0 && Graph.autoSpeed(code)) {
					return;
				}
				Graph.setAuto(false);
				mdi.panex().setOld();
			} else {
				if (code == KeyEvent.VK_MINUS || code == '+') {
					return;
				}
			}
			// In the page view with annotations on, unmodified Q, W and A use the annotation
			// finder, creating it first if needed: A calls logAdd, and Q and W call prevNext with
			// true and false.
			if (_cmd == ECmd.CmdPage && Opt.optInstance.isAnno()
					&& modifiers == 0
					&& (code == KeyEvent.VK_Q || code == KeyEvent.VK_W || code == KeyEvent.VK_A)) {
				if (AnnFind.t == null) {
					AnnFind.run();
				}
				if (AnnFind.t != null) {
					if (code == KeyEvent.VK_A) {
						AnnFind.t.logAdd();
					} else {
						AnnFind.t.prevNext(code == KeyEvent.VK_Q);
					}
				}
				return;
			}
			// Drag is switched off on the scroller before the remaining keys go to the pane.
			mdi.scroll().setDrag(false);
			mdi.panex().key0(code, modifiers);
		}
	}

	/**
	 * Maps keypad codes to their navigation keys, e.g. NumPad4 to Left and NumPad5 to Clear, so
	 * keypad presses act the same whether Num Lock is on or off; other codes pass through.
	 */
	static int key0(int code) {
		int Result = code;

		switch (Result) { // numlock on/off
		case KeyEvent.VK_NUMPAD0:
			Result = KeyEvent.VK_INSERT;
			break;
		case KeyEvent.VK_NUMPAD1:
			Result = KeyEvent.VK_END;
			break;
		case KeyEvent.VK_NUMPAD2:
			Result = KeyEvent.VK_DOWN;
			break;
		case KeyEvent.VK_NUMPAD3:
			Result = KeyEvent.VK_PAGE_DOWN;
			break;
		case KeyEvent.VK_NUMPAD4:
			Result = KeyEvent.VK_LEFT;
			break;
		case KeyEvent.VK_NUMPAD5:
			Result = KeyEvent.VK_CLEAR;
			break;
		case KeyEvent.VK_NUMPAD6:
			Result = KeyEvent.VK_RIGHT;
			break;
		case KeyEvent.VK_NUMPAD7:
			Result = KeyEvent.VK_HOME;
			break;
		case KeyEvent.VK_NUMPAD8:
			Result = KeyEvent.VK_UP;
			break;
		case KeyEvent.VK_NUMPAD9:
			Result = KeyEvent.VK_PAGE_UP;
			break;
		default:
			break;
		}
		return Result;
	}

	static Ecg ecg(boolean isFatal) { // IMP: sometimes NULL
		Graph g = pane();
		Ecg Result = null;
		if (g != null && g instanceof Ecg) {
			Result = (Ecg) g;
		}
		// When the pane is not an Ecg and isFatal is set, a message naming the current command
		// goes to S.fatal.
		if (Result == null && isFatal) {
			S.fatal("Rel couldn't find ECG: " + _cmd);
		}
		return Result;
	}

	/**
	 * Calls the static init of each view class that add can construct, other than
	 * IntervalTablesDialog and ReportsDialog.
	 */
	static void init() {
		PageWindow.init();
		TrendWindow.init();
		SavedStripsView.init();
		Bin.init();
		Sig.init();
		SuperimpositionWindow.init();
		CalibrationWindow.init();
		LorenzPlotWindow.init();
		TwelveLeadStrips.init();
		TwelveLeadTrends.init();
		TwelveLeadGraph.init();
	}

	static void printReview() {
		ECmd[] good = { ECmd.CmdEcg, ECmd.CmdPage, ECmd.CmdBin, ECmd.CmdSig };
		// Only the strips, page, bin and sig views can be printed; any other view gets a beep.
		if (inInt(_cmd, good) < 0) {
			S.beep();
			return;
		}
		new PrintReviewDialog();
		int status;
		// _status stays -1 unless Center or Top was pressed in the dialog.
		if ((status = PrintReviewDialog._status) < 0) {
			return;
		}
		int off = Off._cur._v;
		String outFile = Ini.iniSingleton.fname("out_01.cmd");
		String tmpFile = outFile + ".tmp";
		boolean wasPrinted = S.isFile(outFile);
		int perLine;
		// Page view lines span an eighth of the zoom span, capped at two Off.M1 units, e.g. a zoom
		// of 4000 gives 500 unless 2*M1 is smaller; other views use one M1.
		if (_cmd == ECmd.CmdPage) {
			perLine = PageWindow.zoomOff() / 8;
			perLine = Math.min(perLine, Off.M1._v * 2);
		} else {
			perLine = Off.M1._v;
		}
		Beat.beatInstance.beat(off);
		String label = Opt.optInstance.isBasic() ? "" : Beat.beatInstance.label();
		// off1 is half the distance from off to the offset of the record two past lastRecNo, and
		// hr divides M1 by it; hr is 0 when off is 0 or less.
		int off1 = (Beat.beatInstance.off(Beat.beatInstance.lastRecNo() + 2) - off) / 2;
		int hr = off > 0 ? Off.M1._v / off1 : 0;
		int top;
		// Top puts off half a line into the first line; Center starts three and a half lines
		// earlier. With perLine 500 and off 10000 this gives 9750 or 8250, and the argument is
		// clamped at 0.
		if (status == PrintReviewDialog.Top) {
			top = off - perLine / 2;
		} else {
			top = off - perLine * 4 + perLine / 2;
		}
		String buf = Format.sprintf(
				"-section PRINT-SCREEN -argv0 %d -argv1 %d -argv2 %d -args3 \"%s\" -argv4 %d -argv5 %d", new Parameters()
						.add(Math.max(0, top)).add(perLine).add(off).add(label)
						.add(PageWindow.chan()).add(hr));
		Patient.patientSingleton.write(); // force save. External program

		// An existing out_01.cmd is passed through S.mv to a .tmp name for the run and back
		// afterwards; without one, S.rm is called on it once the run ends.
		if (wasPrinted) {
			S.mv(outFile, tmpFile, false);
		}
		if (BackgroundProcessOperation.runSynchronously("Report Generator", S.dirWork()
				+ "repgen.exe", buf)) {
			JViewMain.print();
		}
		if (wasPrinted) {
			S.mv(tmpFile, outFile, false);
		} else {
			S.rm(outFile);
		}
	}

	/**
	 * Offers Center and Top buttons defined in printreview.ini. _status is static so printReview
	 * can read it right after construction.
	 */
	static class PrintReviewDialog extends MDialog {
		static final int Center = 0, Top = 1;
		static int _status = -1;
		final JButton _center, _top;

		public PrintReviewDialog() {
			defaultPanel("$app/printreview.ini");
			_status = -1;
			_center = _res.findButtonControl("center");
			_top = _res.findButtonControl("top");
			setVisible(true);
		}

		/**
		 * Other sources are ignored, but the method still returns true.
		 */
		public boolean action1(Object o) {
			if (o == _center || o == _top) {
				_status = o == _center ? Center : Top;
				shutdown();
			}
			return true;
		}
	}
}
