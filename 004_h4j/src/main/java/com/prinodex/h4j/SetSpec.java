/*
 * Edits the "spectral" section of the patient key through the setspec.ini panel. setup() splits
 * diffindlim into lo and hi text fields and splits each of rangebeg and rangeend into seven
 * fields. Missing tokens leave a field empty, and save() joins the fields back into
 * space-separated, width-6 columns before super.save(). The run-now button is hidden until the
 * patient is analyzed; pressing it saves via ok() and then calls AnalSave.spectralRun(1).
 */
package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JTextField;

public class SetSpec extends MDialog { 
	
static final String SpecSect = "spectral";
static final String SpecLoHi = "diffindlim";
static final String[] SpecRange =  {
    "rangebeg", "rangeend"
};


/**
 * Rows follow SpecRange (begin, end); each row holds seven column fields.
 */
JTextField[][] _specRan			= new JTextField[2][7];
JTextField _specLo;
JTextField _specHi;
JButton _runNow;

public SetSpec() {
	defaultPanel("$app/setspec.ini", null, Patient.patientSingleton.key());
	if( (_runNow = _res.findButtonControl("runnow", false)) != null && !Patient.patientSingleton.isAnalyzed() ) {
		_runNow.setVisible(false);
	}
	
	if(Patient.patientSingleton.isLock()) {
	    _res.getOKButton().setVisible(false);
	    getRootPane().setDefaultButton(_res.getCancelButton());
	}
	
	setup();
	setVisible(true);
}

@Override public boolean action1(Object o) {
    if (o == _runNow) {
      ok();
      AnalSave.spectralRun(1);
    }
    return true;
}

  public @Override void save() {
    StringBuffer sb = new StringBuffer();
    Sect sect;
    sect = _key.getSection(SpecSect);
    // Lo and hi are joined with one space, matching the two tokens setup() reads.
    sect.setField(SpecLoHi, _specLo.getText()+" "+_specHi.getText());
    for (int ia = 0; ia < SpecRange.length; ia++) {
      sb.setLength(0);
      for (int ib = 0; ib < _specRan[ia].length; ib++) {
        String buf = _specRan[ia][ib].getText();
        // right-align each value in a 6-character column
        if (buf.length() < 6) {
          // Example: "12" gets four leading spaces, giving "    12 "; values of six or more
          // characters are appended unpadded.
          sb.append("      ".substring(0, 6 - buf.length()));
        }
        sb.append(buf+" ");
      }
      // Drops the trailing separator after the seventh value.
      sb.setLength(sb.length()-1);
      sect.setField(SpecRange[ia], sb.toString());
    }
    super.save();
  }

  void setup() {
    Sect sect;
    StringTokenizer st;
    String buf;
    sect = _key.getSection(SpecSect);
    st = new StringTokenizer(sect.fieldValue(SpecLoHi));
    _specLo = _res.text(SpecLoHi+"lo", st.hasMoreElements() ? st.nextToken() : null, true);
    _specHi = _res.text(SpecLoHi+"hi", st.hasMoreElements() ? st.nextToken() : null, true);
    // The hi field reuses the lo tooltip, and each range field reuses its row's first tooltip.
    _specHi.setToolTipText(_specLo.getToolTipText());
    for (int ia = 0; ia < SpecRange.length; ia++) {
      st = new StringTokenizer(sect.fieldValue(SpecRange[ia]));
      for (int ib = 0; ib < _specRan[ia].length; ib++) {
        buf = st.hasMoreElements() ? st.nextToken() : null;
        // Field names combine "spec", the row index and S.ltoa of the column index.
        _specRan[ia][ib] = _res.text("spec" + ia+S.ltoa(ib), buf, true);
        _specRan[ia][ib].setColumns(6);
        if (ib > 0) {
          _specRan[ia][ib].setToolTipText(_specRan[ia][0].getToolTipText());
        }
      }
    }
  }
}
