/*
 * Shows the setres.ini panel for the patient key, with two extra buttons. The avgqt button is
 * shown only when Opt.optInstance.is12() holds and the patient is analyzed, optionally relabeled
 * from the AvgQtText setting; it saves through ok() and then calls AvgQT.run. The new button,
 * after confirmation, deletes the files in the current directory, keeping flash.dat unless the
 * user also agrees to delete it, reopens the patient and hands off to NP.newPat(false). ok()
 * reloads Root when the current command is Cmd12Strips.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.NMLogger;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class SetRes extends MDialog { 

	static NMLogger logger = new NMLogger(SetRes.class);	
	private final JButton _avgQT;
	private final JButton _new;
	private String _avgQTtext;

	public SetRes() {
		defaultPanel("$app/setres.ini", null, Patient.patientSingleton.key());
		
		if(Patient.patientSingleton.isLock()) {
		    _res.getOKButton().setVisible(false);
		    getRootPane().setDefaultButton(_res.getCancelButton());
		}
		
		_avgQT = _res.findButtonControl("avgqt");
		_new = _res.findButtonControl("new");
		
		if (Opt.optInstance.is12() && Patient.patientSingleton.isAnalyzed()) {
			_avgQTtext = Ini.iniSingleton.set().fieldValue("AvgQtText", Sect.EFieldReturnBehavior.Null);
			// A blank or missing AvgQtText keeps the panel's own label; _avgQTtext stays null when
			// the button is hidden.
			if (!S.isBlank(_avgQTtext)) {
			    _avgQT.setText(_avgQTtext);
			}
		} else {
			_avgQT.setVisible(false);
		}
		
		setVisible(true);
	}

	@Override public boolean action1(Object o) {
	    if (o == _avgQT) {
	      // ok() runs first so the settings are stored before AvgQT.run; its result is not
	      // checked.
	      ok();
	      AvgQT.run(_avgQTtext);
	    } else if (o == _new) {
	      newPat();
	    }
	    return true;
	}

	  void newPat() {
	    if (!YesOrNoDialog.askAssumingNo("$YN.Delete")) {
	      return;
	    }
	    String curDir;
	    String[] files;
	    String file;
	    boolean rmFlash;
	    // The flash question is asked only if the flash file exists; otherwise the file is kept.
	    rmFlash = S.isFile(Ini.iniSingleton.flashFn()) ? YesOrNoDialog.askAssumingNo("$YN.Delete.Flash") : false;
	    logger.detail("Should remove flash.dat:  " + rmFlash);
	    curDir = Ini.iniSingleton.curDir();
	    // The directory listing is taken before Root.remove() and the patient close.
	    files = (new File(curDir)).list();
	    Root.remove();
	    Patient.patientSingleton.close();
	    for (int ia = 0; ia < files.length; ia++) {
	    	file = files[ia];
	    	// flash.dat matches case-insensitively and survives unless rmFlash is true.
	    	if (!file.equalsIgnoreCase("flash.dat") || rmFlash) {
	    		S.rm(curDir + "/" + file);
	    	}
	    }
	    Patient.patientSingleton.open();
	    shutdown();
	    // Closing the patient dialog and starting NP.newPat(false) are deferred to the event
	    // queue, after this dialog's shutdown.
	    SwingUtilities.invokeLater(new Runnable() { 
	    	public void run() {
	    		if (PatientDialog.patDlgSingleton != null) PatientDialog.patDlgSingleton.close();
	    		NP.newPat(false);
	    	}
	    });
	  }
	  
	  @Override public boolean ok () {
	    boolean Result = super.ok();
	    if (Result && Root.cmd() == ECmd.Cmd12Strips) {
	      Root.setMouseRight(true);
	      Root.reload();
	    }
	    return Result;
	  }
}
