/*
 * Builds the controls of a bar panel (labels, buttons, radio buttons, check boxes, spinners, text
 * and time fields and combo boxes) and adds each control's label to a current panel held in static
 * state. set0 or addRel must run before any control is built, because controls send their actions
 * to _panel0 cast to ActionListener, while labels and separators go into _panel. label() stores
 * the mnemonic that Sect reports in _and, and Combo.init reads it to bind a Ctrl accelerator.
 * Every Combo is kept in _combos, so popup() and Combo.paint can see whether any popup is open;
 * combosClear empties that list.
 */
package com.prinodex.h4j;

import com.prinodex.share.BarButton;
import com.prinodex.share.Doc;
import com.prinodex.share.JSpin;
import com.prinodex.share.MText;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StringIcon;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class Bar {

	/**
	 * Returns true when the caller should stop handling the event: a null event, or one with no
	 * action command from a source that is not a JSpin, button or Timer, in which case a combo box
	 * has its popup opened. Radio buttons are selected here so that an accelerator keystroke marks
	 * them as chosen, and false is returned so the caller goes on to handle the command.
	 */
	static boolean event(ActionEvent e) { // from any button in panel0
		if (e==null) return true;
		Object src=e.getSource();
		if (e.getActionCommand()==null&&!(src instanceof JSpin)&&
			!(src instanceof AbstractButton)&&!(src instanceof Timer)) {
			if (src instanceof JCheckBox) ((JCheckBox)src).doClick(); else if (src instanceof JComboBox) ((JComboBox)src).showPopup();
			return true;
		}
		if (src instanceof JRadioButton) ((JRadioButton)src).setSelected(true);
		return false;
	}
	static void setAccel(JComponent c, char and, JPanel panel) { setAccel(c,and,panel,false); }
	/**
	 * Binds Ctrl plus the character, fired on key release whenever the window has focus, to the
	 * panel, which must implement ActionListener. A zero character means there is no accelerator,
	 * and the noAccel option suppresses binding unless override is set.
	 */
	static void setAccel(JComponent c, char and, JPanel panel, boolean override) {
		if (and==0) return;
		if (Opt.optInstance.isNoAccel()&&!override) return;
		if (c instanceof AbstractButton) {
			AbstractButton b=(AbstractButton)c;
			// The char widens to an int key code, which matches the VK codes for upper-case
			// letters and digits.
			b.registerKeyboardAction((ActionListener)panel, KeyStroke.getKeyStroke(and,InputEvent.CTRL_MASK,true),JComponent.WHEN_IN_FOCUSED_WINDOW);
		} else if (c instanceof JComboBox) {
			JComboBox b=(JComboBox)c;
			b.registerKeyboardAction((ActionListener)panel, KeyStroke.getKeyStroke(and,InputEvent.CTRL_MASK,true),JComponent.WHEN_IN_FOCUSED_WINDOW);
		} else if (c instanceof JCheckBox) {
			JCheckBox b=(JCheckBox)c;
			b.registerKeyboardAction((ActionListener)panel, KeyStroke.getKeyStroke(and,InputEvent.CTRL_MASK,true),JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}
	/**
	 * Changes only where labels and separators go; actions still go to _panel0.
	 */
	static void set(JPanel panel) { _panel=panel; }
	static void set0(JPanel panel) { _panel=_panel0=panel; }
	private static JPanel _panel;
	private static JPanel _panel0;
	private static char _and;
	static JPanel panel() { return _panel; }
	private static Rel _rel;
	static Rel rel() { return _rel; }

	static void separator() { separator(1); }
	static JCheckBox check(String text) { return check(text,true,false); }
	/**
	 * Read once when the class loads; it chooses between the millisecond and the tenth-second time
	 * template in time() and picks entry 17 or 16 of Doc.Type.
	 */
	private static boolean _1000=Ini.iniSingleton.set().booleanValue("Time1000");
	private static int _timeFmt=_1000?17:16;
	static int timeFmt() { return _timeFmt; }
	private static List<JComboBox> _combos=new ArrayList<JComboBox>();
	static void combosClear() { _combos.clear(); }
	private static Color _readOnly;
	private static JLabel _labelText;
	static JLabel labelText() { return _labelText; }

	static MText text(int width, String help) { return text(width,help,help); }
	static MText text(String width, String help) { return text(width,help,help); }
	static MText text(int width, String labelText, String help) { return text(width,labelText,help,true); }
	static MText text(String width, String labelText, String help) { return text(width,labelText,help,true); }
	static MText readOnly(int width, String help) { return readOnly(width,help,help); }
	static MText readOnly(String width, String help) { return readOnly(width,help,help); }
	static MText readOnly(int width, String labelText, String help) { return text(width,labelText,help,false); }
	static MText readOnly(String width, String labelText, String help) { return text(width,labelText,help,false); }

	/**
	 * Puts pane at the north of a new BorderLayout panel and adds a fresh Rel in the center, also
	 * stored in _rel. The Rel is skipped when the basic option is on and pane is not a PageBar, or
	 * when the patient is locked and the command is not CmdBin. Pane then becomes both the label
	 * target and the action target.
	 */
	static JPanel addRel(JPanel pane) {
		JPanel Result=new JPanel(new BorderLayout());
		Result.add(pane,BorderLayout.NORTH);
		if (!Opt.optInstance.isBasic()||pane instanceof PageBar)
			if (!Patient.patientSingleton.isLock()||Root.cmd()==ECmd.CmdBin) Result.add(_rel=new Rel(),BorderLayout.CENTER);
		set0(pane);
		return Result;
	}
	/**
	 * The dirty state is read before the Rel is dropped; reprocessing runs only if it was dirty
	 * and the drop does not follow a reload.
	 */
	static void relNull() {
		boolean wasDirty=Rel.isDirty()&&!Root.wasReload();
		_rel=null;
		if (wasDirty) {
			Rel.clrDirty();
			if (Ini.iniSingleton.autoReprocess()) Anal.reprocess();
		}
	}
	static void separator(int cnt) { for (int i=0; i<cnt; ++i) _panel.add(new JSeparator()); }
	static MText time(boolean editable) {
		String templ=_1000
			?"00:00:00.000-11"
			:"00:00:00.0-11";
		// The template text sets the field's width. setText passes every value through dec2loc, so
		// callers can pass decimal time strings.
		MText Result=new MText(templ,Doc.Type[_timeFmt]) {
			@Override public Point getToolTipLocation(MouseEvent e) { return new Point(e.getX(),-getSize().height*4/5); }
			@Override public void setText(String text) { super.setText(MTimeUtils.dec2loc(text)); }
			@Override public Font getFont() { return E.FontTime; }
			@Override public Insets getMargin() { return StringIcon.Inset0; }
		};
		Result.setToolTipText(Symbol.Bar_Time.getHelpText());
		if (editable) Result.addActionListener((ActionListener)_panel0);
		else {
			// The background is read before setEditable(false) and put back after it, so the
			// read-only field keeps the editable look.
			Color c=Result.getBackground();
			Result.setEditable(false);
			Result.setBackground(c);
		}
		Dimension d=Result.getPreferredSize();
		d.width+=5;
		Result.setPreferredSize(d);
		return Result;
	}
	/**
	 * S.ifAnd must run before Sect._andFound is read, because it sets the mnemonic state. _and is
	 * stored even when noAccel is on; Combo.init relies on it, and setAccel checks noAccel itself.
	 */
	static JLabel label(String text) {
		JLabel Result=new JLabel(S.ifAnd(text));
		char and=Sect._andFound?Sect._and:0;
		_and=and;
		if (and!=0&&!Opt.optInstance.isNoAccel()) Result.setDisplayedMnemonic(and);
		_labelText=Result;
		return Result;
	}
	static JButton button(String text) {
		Symbol s=Symbol.ensureSymbol(text);
		JButton Result=new BarButton(s);
		common((JComponent)Result,text,(ActionListener)_panel0);
		return Result;
	}
	static JRadioButton radio(String text) {
		// setMnemonic binds the accelerator only once for each new character, and paintComponent
		// draws the underline itself.
		JRadioButton Result=new JRadioButton(S.ifAnd(text)) {
			char _mnemonic=0;
			@Override public void setMnemonic(int mnemonic) {
				if (Opt.optInstance.isNoAccel()||_mnemonic==mnemonic) return;
				_mnemonic=(char)mnemonic;
				setAccel(this,_mnemonic,_panel0);
			}
			@Override protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (_mnemonic==0||!isEnabled()) return;
				// underline the mnemonic character
				String txt=getText();
				FontMetrics fm=g.getFontMetrics();
				// The mnemonic is searched in the upper-cased text, and a miss (-1) falls back to
				// index 0, underlining the first character. The x offset of "XX " leaves room for
				// the indicator. For example, height 20 and font height 15 give
				// urY=(20+15+1)/2-2=16.
				int index=Math.max(0,txt.toUpperCase().indexOf(_mnemonic)), x=fm.stringWidth("XX "), urX=x+fm.stringWidth(txt.substring(0,index)),
					urY=(getSize().height+fm.getHeight()+1)/2-2, urWidth=fm.charWidth(txt.charAt(index));
				g.fillRect(urX,urY,urWidth,1);
			}
			@Override public Point getToolTipLocation(MouseEvent e) { return new Point(e.getX(),-getSize().height*4/5); }
		};
		Result.setFocusPainted(false);
		if (Sect._andFound) Result.setMnemonic(Sect._and);
		Result.setMargin(StringIcon.Inset1);
		common((JComponent)Result,text,(ActionListener)_panel0);
		return Result;
	}

	/**
	 * Used only as a reference: Combo copies its font and its preferred height.
	 */
	private static JButton _button=new JButton("M");
	static {
		Bar._button.setMargin(StringIcon.Inset1);
		// background of a read-only text field
		JTextField tf=new JTextField("1");
		tf.setEditable(false);
		tf.setMargin(StringIcon.Inset0);
		tf.setFont(E.FontFixed);
		// This background is later given to spinner text fields.
		Bar._readOnly=tf.getBackground();
	}

	/**
	 * With ifand false the text is shown unchanged, and Sect.f2And is called afterwards so that
	 * Sect's mnemonic state is set before the check on _andFound.
	 */
	static JCheckBox check(String text, boolean ifand, boolean onOff) {
		String text1=ifand?S.ifAnd(text):text;
		JCheckBox Result=new JCheckBox(text1,onOff) {
			char _mnemonic=0;
			@Override public void setMnemonic(int mnemonic) {
				if (Opt.optInstance.isNoAccel()||_mnemonic==mnemonic) return;
				_mnemonic=(char)mnemonic;
				setAccel(this,_mnemonic,_panel0);
			}
			@Override protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (_mnemonic==0||!isEnabled()) return;
				// underline the mnemonic character
				String txt=getText();
				FontMetrics fm=g.getFontMetrics();
				int index=Math.max(0,txt.toUpperCase().indexOf(_mnemonic)),
					x=fm.stringWidth("XX "), urX=x+fm.stringWidth(txt.substring(0,index)), urY=(getSize().height+fm.getHeight()+1)/2-2,
					urWidth=fm.charWidth(txt.charAt(index));
				g.fillRect(urX,urY,urWidth,1);
			}
			@Override public Point getToolTipLocation(MouseEvent e) { return new Point(e.getX(),-getSize().height*4/5); }
		};
		if (!ifand) Sect.f2And(text1);
		Result.setFocusPainted(false);
		if (Sect._andFound) Result.setMnemonic(Sect._and);
		Result.setMargin(StringIcon.Inset1);
		common((JComponent)Result,text,(ActionListener)_panel0);
		return Result;
	}

	/**
	 * The action command is set to the raw text so the shared listener can tell controls apart.
	 * The tooltip comes from S.help(text), and mouse clicks do not take focus.
	 */
	static void common(JComponent c, String text, ActionListener listener) { // c: AbstractButton/JComboBox
		c.setToolTipText(S.help(text));
		c.setRequestFocusEnabled(false);
		if (c instanceof AbstractButton) {
			AbstractButton j=(AbstractButton)c;
			j.setActionCommand(text);
			if (listener!=null) j.addActionListener(listener);
		} else if (c instanceof JCheckBox) {
			JCheckBox j=(JCheckBox)c;
			j.setActionCommand(text);
			if (listener!=null) j.addActionListener(listener);
		} else if (c instanceof JComboBox) {
			JComboBox j=(JComboBox)c;
			j.setActionCommand(text);
			if (listener!=null) j.addActionListener(listener);
		}
	}
	static JSpin spin(int min, int max, int incr, String help) { return spin(min,max,incr,help,help); }
	static JSpin spin(Integer[] values, String help) { return spin(values,help,help); }
	/**
	 * The last value sets the width; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	static JSpin spin(Integer[] values, String text, String help) {
		JSpin Result=new JSpin(values);
		return spinCommon(Result,values[values.length-1],text,help);
	}
	static JSpin spin(int min, int max, int incr, String label, String help) {
		JSpin Result=new JSpin(min,min,max,1L);
		return spinCommon(Result,max,label,help);
	}
	/**
	 * The width is the number of digits in max plus 2.5 label units, so max 999 gives 5.5. The
	 * label goes into _panel first, and the caller adds the spinner after it.
	 */
	static JSpin spinCommon(JSpin Result, int max, String text, String help) {
		Dimension d=Result.getPreferredSize();
		d.width=S.labelWidth(S.numDigits(max)+2.5);
		Result.setPreferredSize(d);
		Result.tf.setBackground(_readOnly);
		if (help!=null) Result.tf.setToolTipText(S.help(help));
		if (text!=null) { _panel.add(label(text)); Result.setActionCommand(text); }
		Result.addActionListener((ActionListener)_panel0);
		return Result;
	}
	/**
	 * The width counts "M" characters, and a negative value also selects the big font: -8 gives 8
	 * M widths in FontBig. The font is set before getPreferredSize, so the size reflects it.
	 */
	static MText text(int width, String labelText, String help, boolean editable) {
		MText Result=new MText("M",Math.abs(width)) {
			@Override public Point getToolTipLocation(MouseEvent e) { return new Point(e.getX(),-getSize().height*4/5); }
		};
		if (width<0) { // negative width selects the big font
			Result.setFont(E.FontBig);
			width=-width;
		}
		Dimension d=Result.getPreferredSize();
		d.width*=width;
		Result.setPreferredSize(d);
		return text1(Result,labelText,help,editable);
	}
	/**
	 * Width is a template string, and a leading 'B' selects the big font: "B0000" uses the
	 * template "0000" in FontBig. Setting the preferred size fixes the width at the template's
	 * size before setText("") runs.
	 */
	static MText text(String width, String labelText, String help, boolean editable) {
		boolean big=width!=null&&width.charAt(0)=='B';
		if (big) width=width.substring(1);
		MText Result=new MText(width,0) {
			@Override public Point getToolTipLocation(MouseEvent e) { return new Point(e.getX(),-getSize().height*4/5); }
		};
		if (big) Result.setFont(E.FontBig);
		Result.setPreferredSize(Result.getPreferredSize());
		return text1(Result,labelText,help,editable);
	}
	static MText text1(MText Result, String labelText, String help, boolean editable) {
		Result.setEditable(editable);
		Result.setText("");
		Result.setMargin(StringIcon.Inset0);
		// The label is added to _panel here, so it comes before the field, which the caller adds.
		if (labelText!=null) _panel.add(label(labelText));
		if (help!=null) Result.setToolTipText(S.help(help));
		return Result;
	}
	static Combo combo(String id, String labelText, int index) {
		// The items are the text list of the symbol named by id.
		return new Combo(id,Symbol.ensureSymbol(id).getTextList().toArray(),labelText,index);
	}
	static Combo combo(String id, Object[] items, String labelText, int index) {
		return new Combo(id,items,labelText,index);
	}
	static Combo combo(String id, Vector<String> v, String labelText, int index) {
		return new Combo(id,v,labelText,index);
	}
	/**
	 * True only when a tracked combo is both visible and showing its popup.
	 */
	static boolean popup() { // if combo is popped up
		boolean Result=false;
		for (int i=0; i<_combos.size(); ++i) {
			JComboBox b=_combos.get(i);
			if (b.isVisible()&&b.isPopupVisible()) { Result=true; break; }
		}
		return Result;
	}
	public static class Combo extends JComboBox {
		Combo(String id, Vector<String> v, String labelText, int index) {
			super(v);
			init(id,labelText,index);
		}
		Combo(String id, Object[] items, String labelText, int index) {
			super(items);
			init(id,labelText,index);
		}
		JLabel _label;
		/**
		 * An out-of-range index selects item 0. The maximum row count equals the item count, so
		 * the whole list shows without scrolling. An id containing ".fixed", in any case, selects
		 * the fixed font; otherwise the font comes from _button. The height is matched to _button
		 * so combos line up with buttons.
		 */
		void init(String id, String labelText, int index) {
			Bar._combos.add(this);
			final int count=getItemCount();
			final Combo combo=this;
			final ActionListener listen=new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { Tick.t.combo(combo); }
			};
			setMaximumRowCount(count);
			setSelectedIndex(index>=0&&index<count?index:0);
			setEditable(false);
			if (id.toLowerCase().indexOf(".fixed")>-1) setFont(E.FontFixed);
			else {
				Font f=Bar._button.getFont();
				setFont(f);
			}
			common(this,id,(ActionListener)_panel0);
			if (Bar._panel0 instanceof ItemListener) addItemListener((ItemListener)Bar._panel0);
			Dimension d=getPreferredSize();
			d.height=Bar._button.getPreferredSize().height;
			setPreferredSize(d);
			if (labelText!=null) {
				_label=label(labelText);
				_panel.add(_label);
				// An accelerator and labelFor are set only when the label text carried a mnemonic.
				if (Bar._and!=0) {
					_label.setLabelFor(this);
					setAccel(this,_and,_panel0);
				}
			}
			// Enter and Escape released anywhere in the focused window, and every selection
			// action, call Tick.t.combo with this combo.
			registerKeyboardAction(listen, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), WHEN_IN_FOCUSED_WINDOW);
			registerKeyboardAction(listen, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), WHEN_IN_FOCUSED_WINDOW);
			addActionListener(listen);
		}
		@Override public void paint(Graphics g) {
			super.paint(g);
			// Once no tracked popup is open, keyboard focus returns to _panel0; while this popup
			// is open, automatic graph mode is switched off.
			if (!isPopupVisible()) {
				for (int i=0; i<Bar._combos.size(); ++i) {
					JComboBox box=Bar._combos.get(i);
					if (box.isPopupVisible()) return;
				}
				Bar._panel0.requestFocus();
			}
			else Graph.setAuto(false);
		}
		/**
		 * The tooltip appears above the control at the mouse x, for example at y=-16 for a height
		 * of 20.
		 */
		@Override public Point getToolTipLocation(MouseEvent e) { return new Point(e.getX(),-getSize().height*4/5); }
	}
}
