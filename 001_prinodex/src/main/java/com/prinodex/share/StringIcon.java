/*
 * Draws button text as icons, one per button state, so a flat, borderless button shows colored
 * text and, on rollover, a beveled frame. Size comes from a shared static FontMetrics taken from a
 * JButton's font. Call setFM before building icons for buttons that use another font: height is
 * read live from the shared value, while each icon keeps the width computed when it was built.
 */
package com.prinodex.share;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;

public class StringIcon implements Icon
{
	public  static final int StIcon=0,StRoll=1,StDisable=2,StPressSel=3;
	public static final Insets Inset0=new Insets(0,0,0,0);
	public static final Insets Inset1=new Insets(0,1,0,1);

	private static FontMetrics _fm;
	private static int _h;
	static {
		setFM(new JButton("X"));
	}

	private final String _s;
	private final Color _color;
	private final int _w;
	private final int _state;

	public int getIconHeight() { return _h; }
	public int getIconWidth() { return _w; }

	public static void setFM(JButton b)
	{
		_fm=b.getFontMetrics(b.getFont());
		_h=_fm.getHeight()+4;
	}

	public StringIcon(String s, int state)
	{
		_s=s;
		// One extra "X" is measured to leave room around the text, which is drawn from x = 5.
		_w=_fm.stringWidth(_s+"X");
		_state=state;
		// Rollover and pressed/selected draw in blue, disabled in gray, and StIcon or any other
		// value in black.
		switch (state) {
		case StRoll:
			_color=Color.blue; break;
		case StDisable:
			_color=Color.gray; break;
		case StPressSel:
			_color=Color.blue; break;
		default:
			_color=Color.black; break;
		}
	}

	public static void set(AbstractButton b, String txt)
	{
		b.setMargin(Inset0);
		b.setContentAreaFilled(false);
		b.setBorderPainted(false);
		b.setRolloverEnabled(true);
		b.setIcon(new StringIcon(txt,StIcon));
		b.setRolloverIcon(new StringIcon(txt,StRoll));
		b.setDisabledIcon(new StringIcon(txt,StDisable));
		b.setPressedIcon(new StringIcon(txt,StPressSel));
		b.setSelectedIcon(new StringIcon(txt,StPressSel));
	}

   public void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (_state==StRoll) {
			// White and gray lines along the top and left edges, with dark gray along the right
			// and bottom, give a raised bevel.
			g.setColor(Color.white);
			g.drawLine(1,1,_w,1);
			g.drawLine(1,1,1,_h);

			g.setColor(Color.gray);
			g.drawLine(0,0,_w,0); 
			g.drawLine(0,0,0,_h); 

			g.setColor(Color.darkGray);
			g.drawLine(_w,0,_w,_h); 
			g.drawLine(0,_h,_w,_h); 
		}
		else if (_state==StPressSel) {
			g.setColor(Color.white);
			g.fillRect(0,0, _w, _h);
		}
		g.setColor(_color);
		// The baseline sits 5 pixels above the icon's bottom; with a font height of 16, _h is 20
		// and the text is drawn at y = 15.
		g.drawString(_s,5,_h-5);
	}
}
