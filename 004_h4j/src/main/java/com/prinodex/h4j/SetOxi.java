/*
 * Modal dialog for the setoxi.ini panel on the patient key; OK is hidden when the patient is
 * locked. An accepted, changed save calls Anal.reprocessPat(), but only for an already analyzed
 * patient.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;

public class SetOxi extends MDialog { 

	public SetOxi() {
		defaultPanel("$app/setoxi.ini", null, Patient.patientSingleton.key());
		
		if(Patient.patientSingleton.isLock()) {
		    _res.getOKButton().setVisible(false);
		    getRootPane().setDefaultButton(_res.getCancelButton());
		}
		
	    setModal(true);
	    setVisible(true);
	}
	

	@Override public boolean ok () {
		boolean Result = super.ok();
	    if (!Result || !wasDirty() || !Patient.patientSingleton.isAnalyzed()) {
	    	return Result;
	    }
	    Anal.reprocessPat();
	    return Result;
	}
	
}
