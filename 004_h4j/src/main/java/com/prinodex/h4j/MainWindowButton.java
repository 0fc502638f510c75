/*
 * A toggle button whose name and icon come from the label and whose tooltip is the action
 * command's help text. It does not take focus on click and keeps fixed narrow insets.
 */
package com.prinodex.h4j;

import com.prinodex.share.S;
import com.prinodex.share.StringIcon;

import java.awt.Insets;

import javax.swing.JToggleButton;

public class MainWindowButton extends JToggleButton {

public MainWindowButton(String label, String actionCommand, String toolTip) {
	setName(label);
	StringIcon.set(this, label);
	setFocusPainted(false);
	setRequestFocusEnabled(false);
	setActionCommand(actionCommand);
	setToolTipText(S.help(actionCommand));
}

public Insets getInsets() {
	return new Insets(1,3,1,3);
}

}
