/*
 * Builds the main toolbar as a group of toggle buttons, one for each command in the option's list,
 * and skips buttons whose feature, bin or board option is off. The hidden _dummy button belongs to
 * the group, so selecting it clears the visible selection. press() and enabled() keep the buttons
 * and related menu items in step, and setDirty() makes the Update button blink until the dirty
 * state is cleared.
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.StringIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;

public class Tool extends JToolBar {
	/**
	 * Full command list; OxiM2 below is used instead when the option is basic.
	 */
	static final ECmd[] OptionGt0 = { ECmd.CmdBin, ECmd.CmdSig, ECmd.CmdEcg, ECmd.CmdPage, ECmd.CmdTrend, ECmd.CmdHour, ECmd.CmdReport, ECmd.CmdUpdate };
	static final ECmd[] OxiM2 = { ECmd.CmdTrend, ECmd.CmdPage, ECmd.CmdEcg, ECmd.CmdHour, ECmd.CmdReport };
	static Tool t;
	ButtonGroup _group;
	JToggleButton _dummy, _update;
	boolean _isDirty;

	@Override
	public Insets getInsets() {
		return Res.Inset0;
	}

	static void dirty(boolean v) {
		if (t != null) t.setDirty(v);
	}

	Tool() {
		ECmd[] but = OptionGt0; JButton but1;
		int fontSz = Ini.iniSingleton.toolbarFontSz();
		Font font = fontSz > 0 ? new Font("Dialog", Font.BOLD, fontSz) : null;
		// The "X" button is never added to the toolbar; it only receives the font and is passed to
		// StringIcon.setFM.
		_group = new ButtonGroup(); _dummy = new JToggleButton(); but1 = new JButton("X");
		t = this;
		if (Opt.optInstance.isBasic()) but = OxiM2;
		setFloatable(false); setRollover(true); if (font != null) but1.setFont(font);
		StringIcon.setFM(but1);
		for (int i = 0; i < but.length; i++) {
			// CmdSig appears only when the critical-events feature is active, and CmdBin only when
			// isBin() is true.
			if ((but[i] != ECmd.CmdSig) || Feature.MAIN_CRITICAL_EVENTS.isActive()) {
				String cmd = but[i].getName(); String txt = S.ifAnd(cmd);
				JToggleButton b = new MainWindowButton(txt, cmd, S.help(cmd));
				if (font != null) b.setFont(font);
				if ((but[i] != ECmd.CmdBin) || Opt.optInstance.isBin()) {
					if (but[i] == ECmd.CmdUpdate) {
						// The Update button is kept for blinking only when a board is present;
						// otherwise continue skips it entirely.
						if (!Opt.optInstance.noBoard()) {
							_update = b; testUpdate(); }
						else continue;
					}
					b.addActionListener(Cmd.cmdInstance); _group.add(b); add(b);
				}
			}
		}
		// _dummy joins the group but not the toolbar, so selecting it deselects every visible
		// button.
		_group.add(_dummy); enabled(false);
		if (!Ini.iniSingleton.reviewBar() || Opt.optInstance.isFlash()) this.setVisible(false);
	}

	void enabled(boolean enable) {
		ECmd[] menus = { ECmd.CmdPage, ECmd.CmdHRVScatter, ECmd.Cmd12Strips };
		Enumeration<AbstractButton> e = _group.getElements();
		while (e.hasMoreElements()) {
			JToggleButton b = (JToggleButton) e.nextElement(); b.setEnabled(enable);
		}
		for (int i = 0; i < menus.length; i++) {
			String menuName = menus[i].getName();
			JMenu menu = S.menuGetMenu(Menu.menuInstance, menuName);
			if (menu != null)
				if (!enable || (i < menus.length - 1)) menu.setEnabled(enable);
		}
	}

	void press(String cmd, boolean enabled) {
		if (enabled) {
			Enumeration<AbstractButton> e = _group.getElements();
			while (e.hasMoreElements()) {
				JToggleButton b = (JToggleButton) e.nextElement();
				// Only the first button with a matching action command is selected, while the menu
				// match below ignores case.
				if (b.getActionCommand().equals(cmd)) { b.setSelected(true); break; }
			}
			for (int i = 0; i < Menu._check.size(); i++) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) Menu._check.get(i);
				if (item.getActionCommand().equalsIgnoreCase(cmd)) {
					item.setState(true); return; }
			}
		} else {
			_dummy.setSelected(true);
			for (int i = 0; i < Menu._check.size(); i++) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) Menu._check.get(i);
				item.setState(false); }
		}
	}

	void testUpdate() {
		// The Update button is shown only when automatic reprocessing is off.
		if (_update != null) _update.setVisible(!Ini.iniSingleton.autoReprocess());
	}

	void setDirty(boolean v) {
		if (v && (_update != null)) {
			// Blinking starts only on a change from clean to dirty, so repeated true calls do not
			// start more timers.
			if (!_isDirty) { _isDirty = true; dirtySetup(); } }
		else _isDirty = v;
	}

	private void dirtySetup() {
		// No blink timer is started while the button is hidden.
		if (!_update.isVisible()) return;
		final Timer timer = new Timer(1000, null);
		final long time = S.time();
		final Color back = _update.getBackground();
		_update.setContentAreaFilled(true); timer.start();
		// The listener is added after start(), which is still before the first tick 1000 ms later.
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_isDirty && _update.isVisible()) {
					// Red while (S.time() - time) % 4 is 0 or 1 and the original colour while it
					// is 2 or 3.
					long t = (S.time() - time) % 4; _update.setBackground((t < 2) ? Color.red : back);
					// Once the button is clean or hidden, _isDirty is reset and the button is
					// restored before the timer stops itself.
					_update.repaint(); return; } _isDirty = false;
				if (_update.isVisible()) {
					_update.setContentAreaFilled(false);
					_update.setBackground(back); _update.repaint();
				} timer.stop();
			}
		});
	}

}
