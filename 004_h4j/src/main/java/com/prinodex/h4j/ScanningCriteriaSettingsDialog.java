/*
 * Edits the scan-criteria settings for the current patient and, after a confirmed change, chooses
 * between full reanalysis and reprocessing. The constructor picks the panel section by feature
 * level (Pro, then Enhanced, then Basic), wires the channel, heart-rate and auto-channel controls,
 * and, for an analyzed, unlocked patient, snapshots the saved values of every F_Reanal field
 * present in the panel. ok() compares the saved section against that snapshot: on any difference
 * it asks the user and either runs Anal.go(true) or writes the snapshot back. action1 keeps the
 * primary and alternate channel choices distinct, and focus loss on the channel-count field
 * re-syncs the auto-channel checkbox.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Doc;
import com.prinodex.share.Feature;
import com.prinodex.share.FieldInfo;
import com.prinodex.share.MDialog;
import com.prinodex.share.MText;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Parse;
import com.prinodex.share.ResData;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class ScanningCriteriaSettingsDialog extends MDialog implements FocusListener { 

	static final String F_PrimChan		= ".PrimaryChannel";
	static final String F_AltChan		= ".AlternateChannel";
	/**
	 * Panel field names with a leading dot; substring(1) strips the dot to get the section key,
	 * and each index lines up with _reanal.
	 */
	static final String[] F_Reanal		=  { 
		".ProcSignalQuality", 
		".ProcNumChans",
		F_PrimChan,
		F_AltChan,
		".ProcAutoChanSelect", 
		".labeleventsasartifact",
		".ProcAutoStSelect", 
		".ProcStEvents", 
		".ModeNarrowQRS",
		".ModeArtifactFilter", 
		".TapeTimeReq",
		".PaceType", 
		".PaceHrateMin", 
		".PaceHrateMax",
		".ExtraDeadTime", 
		".PaceIntVpaceRMax", 
		".PaceIntPrMax",
		".PaceSvpbAllowed", 
		".PauseAfib"
	};
	JComboBox _prim;
	JComboBox _alt;
	JTextField _hrTachy;
	JTextField _hrBrady;
	JTextField _numChan;
	/**
	 * Snapshot parallel to F_Reanal, built only for an analyzed, unlocked patient; entries stay
	 * null for fields missing from the panel, so ok() skips them.
	 */
	String[] _reanal;
	JCheckBox _autoChan;
	JButton _oxi;

	public ScanningCriteriaSettingsDialog() {
		String section;
		if (Feature.SETTINGS_PRO.isActive()) {
			section = "Pro";
		} else if (Feature.SETTINGS_ENHANCED.isActive()) {
			section = "Enhanced";
		} else {
			section = "Basic";
		}
		
		defaultPanel("$app/setscan.ini", section, Patient.patientSingleton.key());
		
		// With a locked patient OK is hidden, so Enter triggers Cancel instead.
		if(Patient.patientSingleton.isLock()) {
		    _res.getOKButton().setVisible(false);
		    getRootPane().setDefaultButton(_res.getCancelButton());
		}
		
		_prim = _res.findComboBoxControl(F_PrimChan);
		_alt = _res.findComboBoxControl(F_AltChan);
		_hrTachy = _res.text(".HRateTachy", null, false);
	    _hrBrady = _res.text(".HRateBrady", null, false);
	    _numChan = _res.text(".ProcNumChans", null, false);
	    _autoChan = _res.findCheckBoxControl(".ProcAutoChanSelect", false);
	    _oxi	 = _res.findButtonControl(ECmd.CmdSetOxi.getName(), false);

	    test100();
	    setupFieldEnable();
	    
	    // The oxi button is hidden once the patient is analyzed if Oxi.instance reports no data.
	    if (_oxi != null && Patient.patientSingleton.isAnalyzed() && !Oxi.instance.hasData()) {
	    	_oxi.setVisible(false);
	    }

	    // Sets the initial checkbox state; focusLost repeats this whenever the count field is
	    // left.
	    testAutoChan();
	    if (Patient.patientSingleton.isAnalyzed() && !Patient.patientSingleton.isLock()) {
	    	Sect sect = _key.getSectionZero();
	    	_reanal = new String[F_Reanal.length];
	    	for (int ia = 0; ia < _reanal.length; ia++) {
	    		String fld = F_Reanal[ia];
	    	    // Fields absent from this panel leave a null snapshot entry, excluding them from
	    	    // the change test in ok().
	    	    if (_res.o(fld, false) == null) {
	    	    	continue;
	    	    }
	    	    _reanal[ia] = sect.fieldValue(fld.substring(1));
	    	}
	    }
	    
	    setVisible(true);
	  }
	
	/**
	 * Disables QTC Calculation if not 12 lead
	 */
	private void setupFieldEnable() {
		// When the panel has no such combo, the method returns and nothing changes.
		JComponent c = _res.findControl(".QTCCalculation", FieldInfo.FieldType.comboe, false);
		if( c == null ) return;
		if( Patient.patientSingleton.is12Lead() ) {
			c.setEnabled(true);
		} else {
			c.setEnabled(false);
		}
	}

	void testAutoChan() {
	    if (_numChan != null && _autoChan != null) {
	    	// Enabled only when S.atoi of the channel-count text exceeds 1.
	    	_autoChan.setEnabled(S.atoi(_numChan.getText()) > 1);
	    }
	}

	@Override public boolean action1(Object o) {
	    if (o == _prim || o == _alt) {
	      int pInd, aInd, notUsed;
	      pInd = _prim.getSelectedIndex();
	      aInd = _alt.getSelectedIndex();
	      // Assumes three channels; the slot after the shared index differs from both, e.g. both
	      // at 2 gives 0, both at 0 gives 1.
	      notUsed = (pInd + 1) % 3;
	      // Only a collision acts, and it moves the other combo so the one the user just changed
	      // keeps its value.
	      if (o == _prim && pInd == aInd) {
	        _alt.setSelectedIndex(notUsed);
	      }
	      if (o == _alt && pInd == aInd) {
	        _prim.setSelectedIndex(notUsed);
	      }
	    } else if (_oxi != null && o == _oxi) {
	    	// SetOxi shows itself modally from its own constructor.
	    	new SetOxi();
	    }
	    return true;
	  }
	
	public void focusGained(FocusEvent e) { 
	}
	 
	public void focusLost(FocusEvent e) {
	    Component c = e.getComponent();
	    if (c instanceof JTextField) {
	      if (c == _numChan) {
	    	  this.testAutoChan();
	      }
	    }
	}

	@Override public boolean ok() {
	    boolean Result = super.ok();
	    boolean reanal = false;
	    // Nothing further happens if the base save failed, nothing was edited, or the patient is
	    // not yet analyzed.
	    if (!Result || !wasDirty() || !Patient.patientSingleton.isAnalyzed()) {
	    	return Result;
	    }
	    
	    Sect sect = _key.getSectionZero(); 
	    // The loop stops at the first field whose saved value differs from the snapshot.
	    for (int ia = 0; ia < _reanal.length && !reanal; ia++) {
	    	if (_reanal[ia] == null) {
	    	    continue;
	    	}
	    	reanal = !sect.fieldValue(F_Reanal[ia].substring(1)).equals(_reanal[ia]);
	   	}
	    
	    if (reanal) {
	    	// On yes, the patient dialog is disposed first and a full Anal.go(true) runs; on no,
	    	// only the reanalysis fields are reverted to the snapshot and the key is rewritten, so
	    	// other edits persist.
	    	if (YesOrNoDialog.ask("$YN.Reanalyze.SetScan")) {
	    		if (PatientDialog.patDlgSingleton != null) {
	    			PatientDialog.patDlgSingleton.dispose();
	    		}
	    		Anal.go(true);
		    } else {
		    	for (int ia = 0; ia < _reanal.length; ia++) {
		    		if (_reanal[ia] == null) {
		    			continue;
		    		}
		    		sect.setField(F_Reanal[ia].substring(1), _reanal[ia]);
		    	}
		    	_key.write();
		    }
	    } else {
	    	// No reanalysis field changed, so the lighter Anal.reprocessPat() is enough.
	    	Anal.reprocessPat();
	    }
	    return Result;
	}
	
	@Override public boolean valid () {
	    if (!super.valid()) {
	    	return false;
	    }
	    
	    // check for tachy less than/equal to brady
	    String buf = null;
	    int tachy, brady;
	    
	    if( _hrTachy != null && _hrBrady != null ) {
	    	tachy = S.atoi(_hrTachy.getText());
	    	brady = S.atoi(_hrBrady.getText());
	     
	    	// Equal rates also fail, e.g. tachy 100 and brady 100 gives the formatted error with
	    	// both numbers and focus on the tachy field.
	    	if (tachy <= brady) {
	    		buf = Format.sprintf(Symbol.Err_SetScan_TachyBrady.getText(), new Parameters().add(tachy).add(brady));
	    		_hrTachy.requestFocus();
	    	}
	    }
	    
	    if (buf != null) {
	    	S.err(buf);
	    }
	    
	    return (buf == null);
	}

	/**
	 * When the Analyze100 setting is on, it widens the tape-time field and redisplays its saved
	 * value in that field's time format.
	 */
	private void test100 () {
	    String timeReqStr = ".TapeTimeReq";
	    JTextField textField = _res.text(timeReqStr, null, false);
	    
	    // The instanceof test also covers a null field.
	    if( !(textField instanceof MText) ) return;
	    MText timeReq = (MText)textField; 
	    
	    if (timeReq != null && Ini.iniSingleton.set().booleanValue("Analyze100", Sect.EFieldReturnBehavior.Fake)) {
	    	Doc doc = timeReq.doc();
	    	ResData o = _res.getO(timeReqStr, true);
	    	String buf = o.getXy();
	    	Parse p = new Parse(buf, ",");
	    	// If Parse yields exactly four comma parts and the third is at most 4, the third
	    	// becomes 4.5, e.g. "10,20,3,1" becomes " 10,20,4.5,1", and the panel is laid out
	    	// again.
	    	if (p.cnt() == 4 && S.atod(p.get(2)) <= 4) {
	    	    o.setXy(" " + p.get(0) + "," + p.get(1) + "," + "4.5," + p.get(3));
	    	    _res.layoutAndFocus(_pane);
	    	}
	    	doc.initTime(true);
	    	// The field text is rebuilt from the saved TapeTimeReq value after doc.initTime(true).
	    	timeReq.setText(MTimeUtils.sb2loc(_key.getSectionZero().fieldValue("TapeTimeReq"), doc.type(), true));
	    }
	}
}
