/*
 * Reads a patient directory's summary file into a Key and serves fields from its section zero,
 * returning "", 0 or null when no file is loaded. The constructor loads at once and refresh
 * repeats the load, which parses again only when the file's modification time has changed. If the
 * file has gone, the key and section are cleared.
 */
package com.prinodex.share;

import java.io.File;

/**
 * Summary of patient data.
 */
public class PatientSummary {
	private File file;
	private File patientDir;
	/**
	 * Starting at -1 makes the first load parse the file, because File.lastModified never returns
	 * a negative value.
	 */
	private transient long lastFileTime=-1;
	Key key;
	private Sect _sectionZero;
		
	public PatientSummary(File dir) {
		patientDir=dir;
		file=new File(dir, PatientFieldConstants.Fname);
		load();
	}

	public PatientSummary(String string) {
		this(new File(string));
	}

	private void load(){
		
		if (file.exists()){
			// An unchanged modification time skips the parse, so calling refresh repeatedly on the
			// same file costs only a timestamp check.
			if (lastFileTime != file.lastModified()) {
				lastFileTime=file.lastModified();
				key = new Key(file);
				_sectionZero = key.getSectionZero();
			}
		} else {
			key=null;
			_sectionZero = null;
		}
	}

	public String getField(String name) {
		if (_sectionZero==null){
			return "";
		}
		return _sectionZero.fieldValue(name, Sect.EFieldReturnBehavior.Fake);
	}
	
	/**
	 * 0 if no patient file is loaded
	 */
	public int intField(String name){
		if (_sectionZero==null){ return 0; }
		return _sectionZero.intValue(name, Sect.EFieldReturnBehavior.Fake); 
	}

	/**
	 * Returns the status field, or 0 if no patient file is loaded.
	 */
	public int getStatus() {
		if (_sectionZero==null){ return 0; }
		return _sectionZero.intValue(PatientFieldConstants.F_Status, Sect.EFieldReturnBehavior.Fake);
	}

	/**
	 * Returns the named section, or null if no patient file is loaded.
	 */
	public Sect getSection(final String name, final Key.SST source) {
		if (null == key){
            return null;
        }
        Sect s=key.getSection(name, source);
        return s;
	}

	public AnalysisType getPatientAnalysisType(){
		int typeOrdinal = getPatientType();
		// The stored type is used as an enum ordinal, so a missing type gives the first constant.
		return AnalysisType.values()[typeOrdinal];
	}

	
	/**
	 * Returns the patient type, or 0 if it is not set.
	 */
	private int getPatientType(){
		int type=0;
		if (null == _sectionZero){
			return type;
		}
		// Reading with the Null behaviour first tests whether the field is present before it is
		// read as an int.
		Object patFileValue = _sectionZero.fieldValue(PatientFieldConstants.S_PatientType, Sect.EFieldReturnBehavior.Null);
		if (patFileValue != null){
			type = _sectionZero.intValue(PatientFieldConstants.S_PatientType);
		}
		return type;
	}
    
	public void refresh(){
		load();
	}

	public boolean hasFlashFile() {
		return getFlashFile().exists();
	}

	private File getFlashFile() {
		// The path is built from the current patientDir, so setPatientDir changes where the flash
		// file is looked for.
		return new File(patientDir, "flash.dat");
	}
	
	public File getPatientDir(){
		return patientDir; 
	}

	public void setPatientDir(File patientDir) {
		this.patientDir = patientDir;
	}
	


}
