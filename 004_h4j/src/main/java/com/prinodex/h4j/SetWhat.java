/*
 * Shows the setwhat.ini panel, using section "0" unless AUTOSAVE_PRO_SCREEN is active. For a
 * locked patient the sel and OK buttons are hidden. The clear button is shown only for an
 * unlocked, analyzed patient with a nonzero ShowClearStripsLabels setting. sel sets every checkbox
 * to one shared state, clear removes strip labels after confirmation, and an accepted edit
 * reprocesses the patient.
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.MDialog;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class SetWhat extends MDialog { 

	/**
	 * Starts false, so the first sel press checks every box and the next unchecks them all, rather
	 * than inverting each box.
	 */
	boolean _sel;

	public SetWhat() {
		String sect = Feature.AUTOSAVE_PRO_SCREEN.isActive() ? null : "0";
		defaultPanel("$app/setwhat.ini", sect, Patient.patientSingleton.key());
		
		if(Patient.patientSingleton.isLock()) {
		    _res.findButtonControl("sel").setVisible(false);
		    _res.getOKButton().setVisible(false);
		    getRootPane().setDefaultButton(_res.getCancelButton());
		}
		JButton clear;
		if ((clear = _res.findButtonControl("clear", false)) != null) {
			if( Patient.patientSingleton.isLock() 
					|| !Patient.patientSingleton.isAnalyzed() 
					|| Ini.iniSingleton.set().intValue("ShowClearStripsLabels", Sect.EFieldReturnBehavior.Fake) == 0) {
				clear.setVisible(false);
			}
		}
		
		setVisible(true);
	}

	public boolean action1 (String cmd) {
		if( cmd.equals("sel") ) {
			toggleAllCheckboxes();
		} else if( cmd.equals("clear")) {
			clear();
		}
	    return true;
	}

	void toggleAllCheckboxes () {
	    _sel = !_sel;
	    JComponent jcc;
	    // Walks controls by index until _res.o returns null.
	    for (int ia = 0; (jcc = _res.o(ia)) != null; ia++) {
	      if( jcc instanceof JCheckBox )
	    	  ((JCheckBox) jcc).setSelected(_sel);
	    }
	 }
	
	void clear () {
	    if (!YesOrNoDialog.ask("$YN.SetWhat.LabelStrips")) {
	      return;
	    }
	    Strip.t.clearLabels();
	    // Calls cancel rather than ok, so the Anal.reprocessPat() in ok() is not reached.
	    cancel();
	}
	
	@Override public boolean ok () {
		boolean Result = super.ok();
		if( Result && wasDirty()) {
			Anal.reprocessPat();
		}
		return Result;
	}
}
