/*
 * A dialog built from a language-specific ini panel. Send is enabled only while the checkbox is
 * ticked. Pressing send runs apply, the directory test and IniJput's send in turn. Only when all
 * three succeed is _isSent set and the dialog closed. valid rejects a blank _popTo or _dcDir field
 * with an error message, checking _popTo first.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class MagicVortex extends MDialog {

	static boolean _isSent;

	final String _prefix = "Settings.";
	final JTextField _dcDir;
	final JTextField _popTo;
	final JButton _send;
	final JCheckBox _enableMV;

	void setSendEnableStatus() {
		_send.setEnabled(_enableMV.isSelected());	
	}

	public MagicVortex() {
		IniJput.jputInstance.testDcDir(false);
		defaultPanel("/jput/"+S.lang()+"/magicvortex.ini",null,IniJput.jputInstance);	// "$app/../../jput/…": a jar resolves no ".."
		_isSent = false;
		_dcDir = _res.findTextControl(_prefix+IniJput.F[2]);
		_popTo = _res.findTextControl(_prefix+IniJput.F[7]);
		_enableMV = _res.findCheckBoxControl(_prefix+IniJput.F[6]);
		_send = _res.findButtonControl("send");
		_enableMV.setSelected(true);
		setSendEnableStatus();
		setVisible(true);
	}


	public boolean action1(Object o) {
		if (o == null)
			return true;
		if (o == _send) {
			if (apply() && 
				IniJput.jputInstance.testDcDir(true) &&
				IniJput.jputInstance.send() ) {
				_isSent = true;
				shutdown();
			}
		} else if (o == _enableMV)
			setSendEnableStatus();
		return true;
	}

	public boolean valid() {
		if (!super.valid())
			return false;
		boolean Result = false;
		if (S.isBlank(_popTo.getText()))
			S.err("$Err.MagicVortex.PopTo.Blank");
		else if (S.isBlank(_dcDir.getText()))
			S.err("$Err.MagicVortex.DcDir.Blank");
		else
			Result = true;
		return Result;
	}
	
}
