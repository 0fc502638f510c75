/*
 * Shows the sethow.ini panel for the patient key, using section "0" unless AUTOSAVE_7_SETTINGS is
 * active, in which case the section is null. The dialog is modal, OK is hidden for a locked
 * patient, and an accepted edit triggers Anal.reprocessPat().
 */
package com.prinodex.h4j;

import com.prinodex.share.Feature;
import com.prinodex.share.MDialog;

public class SetHow extends MDialog { 

	public SetHow() {
		String sect;
		if(Feature.AUTOSAVE_7_SETTINGS.isActive()) {
			sect = null;
		} else {
			sect = "0";
		}
		defaultPanel("$app/sethow.ini", sect, Patient.patientSingleton.key());
		
		if(Patient.patientSingleton.isLock()) {
		    _res.getOKButton().setVisible(false);
		    getRootPane().setDefaultButton(_res.getCancelButton());
		}
	    setModal(true);
	    setVisible(true);
	}

	@Override public boolean ok () {
	    boolean Result = super.ok();
	    if (Result && wasDirty()) {
	      Anal.reprocessPat();
	    }
	    return Result;
	}
}
