/*
 * Apply button built from Symbol.Text_Apply, sized by ButtonPanelUtility.d and tagged with the
 * action command "app"; one constructor attaches a listener and the other a dialog.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.awt.event.ActionListener;

public class ApplyButton extends NEMButton {
	public static final String CMDTEXT = "app";

	public ApplyButton(ActionListener listener) {
		super(Symbol.Text_Apply);
		setActionCommand(CMDTEXT);
		setPreferredSize(ButtonPanelUtility.d);
		addActionListener(listener);
	}

	public ApplyButton(NEMDialogBase dialog) {
		super(Symbol.Text_Apply);
		setActionCommand(CMDTEXT);
		setPreferredSize(ButtonPanelUtility.d);
		setDialog(dialog);
	}
}
