/*
 * Declares what a form needs from its Swing controls. Methods such as text, label, combo, list,
 * listV and radio take a field name and a required flag and return a control for that field. The
 * find*Control methods look up existing controls by name. keyRead and keyWrite each take a Key,
 * and layoutAndFocus, center, winW and winH concern the window's layout and size. Because the
 * interface extends Iterable, an implementation can be walked over its JComponent controls.
 */
package com.prinodex.share;

import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public interface ControlManager extends Iterable<JComponent>{
	/**
	 * This is how a form interrogates the
	 * find the results.  Call only after
	 * {WindowBase#show} has finished solely
	 * for side-effects, after the window
	 * is closed
	 * @return {boolean}
	 */
	boolean valid();

	void keyWrite(Key _key);
	void layoutAndFocus(JPanel f);
	void center();
	void keyRead(Key _key);
	JButton getCancelButton();
	JButton getOKButton();
	JButton button(String fieldName, String icon, boolean required);
	JButton findButtonControl(String name, boolean b);
	JButton findButtonControl(String string);
	JCheckBox findCheckBoxControl(String name);
	JScrollPane findScrollPaneControl(String scrollPaneName);
	JScrollPane scroll(String name, boolean required);
	JCheckBox findCheckBoxControl(String name, boolean required);
	JComboBox combo(String field, Object items, String dval, boolean required);
	JComboBox findComboBoxControl(String comboBoxName);
	JComboBox findComboBoxControl(String name, boolean b);
	/**
	 * Takes a FieldInfo.FieldType as well as a name, plus a nofail flag; the implementation
	 * decides what happens when nothing matches.
	 */
	JComponent findControl(String familyName,
			FieldInfo.FieldType button, boolean nofail);
	JLabel label(String field, JComponent c, boolean required);
	JTextField text(String field, String icon, boolean required);
	JLabel findLabelControl(String labelName);
	JLabel labelO(String name, boolean b);
	JLabel labelO(String name);
	/**
	 * This overload takes the default selection as an int, while the other listV and list
	 * overloads take a String.
	 */
	JList listV(String name, List<String> items,
			int dval, boolean required);
	JList list(String name, Object[] items, String dval, boolean required);
	JList listV(String name, Vector<String> items, String dval, boolean required);
	JList listV(String name, List<?> items, String dval, boolean required);
	JTextField findTextControl(String name);
	JTextArea findTextAreaControl(String name);
	/**
	 * This overload takes the default as an int, while the combo overload taking an Object items
	 * argument takes a String.
	 */
	JComboBox combo(String field, Object[] items, int dval, boolean required);
	JProgressBar prog(String name);
	JRadioButton radio(String field, boolean dval, boolean required);
	JRadioButton radio(String field);
	void groupSet(String group, int x);
	JComponent o(int tmp);
	JComponent o(String field, boolean required);
	/**
	 * Returns a ResData for the field rather than a component; getResDataList returns an array of
	 * the same type.
	 */
	ResData getO(String field, boolean required);
	void setFocusComponent(JPanel f);
	int winH();
	int winW();
	ResData[] getResDataList();
	NMList newlist(String field, boolean required);
}
