/*
 * Button built from a Symbol that takes no focus when clicked, paints no focus ring, draws a
 * one-pixel underline under its mnemonic character and places its tooltip above itself.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Bar button that underlines its mnemonic character.
 */
public class BarButton extends NMButton {
	public BarButton(Symbol sym) {

		super(sym);
		setRequestFocusEnabled(false);
		setFocusPainted(false);
		setMargin(StringIcon.Inset1);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		char _mnemonic = (char) getMnemonic();
		if (_mnemonic == 0 || !isEnabled())
			return;
		String txt = getText();
		FontMetrics fm = g.getFontMetrics();
		// The search uses uppercased text, which matches because letter mnemonic key codes equal
		// their uppercase characters; when there is no match, -1 is clamped to 0 and the first
		// character is underlined.
		int index = Math.max(0, txt.toUpperCase().indexOf(_mnemonic));
		int x = getMargin().left + 2;
		int urX = x + fm.stringWidth(txt.substring(0, index));
		int urY = ((getSize().height + fm.getHeight() + 1) / 2) - 2;
		int urWidth = fm.charWidth(txt.charAt(index));
		g.fillRect(urX, urY, urWidth, 1);
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		// A negative y of four fifths of the button height puts the tooltip above the button.
		return new Point(e.getX(), -getSize().height * 4 / 5);
	}

}
