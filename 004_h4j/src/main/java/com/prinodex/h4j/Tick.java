/*
 * Runs a repeating Swing timer every 250 ms and does at most one piece of pending UI work per
 * tick. A due directory refresh comes first and ends the tick. Otherwise a print request, the
 * status poll on Anal, a focus return after the combo box closes, or the MDI setManyOld call is
 * done, in that order.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.Timer;

public class Tick implements ActionListener {
	static final int Slow = 250;
	static Tick t = new Tick();
	private Timer _timer;
	private JComboBox _combo;
	private Mdi _mdi;
	private long _time;
	private boolean _isPrint;
	private final int _dirRefr;
	private Anal _anal;

	void combo(JComboBox v) {
		_combo = v;
	}

	void mdi(Mdi v) {
		_mdi = v;
	}

	void setAnal(Anal v) {
		_anal = v;
	}

	void setPrint() {
		_isPrint = true;
	}

	Tick() {
		int refr = Ini.iniSingleton.dirRefr();
		t = this;
		// Any positive refresh interval is raised to at least 10; zero or a negative value turns
		// the refresh off.
		if (refr > 0) refr = Math.max(10, refr);
		_dirRefr = refr;
		_timer = new Timer(Slow, this);
		_time = S.time();
		// With no initial delay, the first tick runs as soon as the timer starts.
		_timer.setInitialDelay(0);
		_timer.start();
	}

	public void actionPerformed(ActionEvent e) {
		// Other pending work waits for the next tick whenever a refresh runs.
		if (_dirRefr > 0)
			if (S.time() - _time > _dirRefr) {
				_time = S.time();
				Ini.iniSingleton.testDirRefr(true, false); return;
			}
		if (_isPrint) {_isPrint = false;
			H4JFrame.h4jSingleton.print();
		} else if (_anal != null) _anal.getStatus();
		else if (_combo != null) {
			if (!_combo.isPopupVisible()) {
				Graph pane = Root.pane();
				if (pane != null)
					if (pane.isVisible()) pane.requestFocus();
			}
			// The request is cleared even while the popup is still visible, so focus is tried only
			// once.
			_combo = null;
		} else if (_mdi != null) {
			_mdi.setManyOld();
			_mdi = null;
		}
	}

}
