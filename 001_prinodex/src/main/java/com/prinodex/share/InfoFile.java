/*
 * Reads and updates lists of names and phrases kept as sections of the info.ini key opened on the
 * given directory with Key.KST.KnoZip. Getters ask for sections with AllowNullResult and turn a
 * missing one into a shared empty array; mutators ask with AddIfMissing, change the lines, sort
 * the section's _argv and write the key back at once.
 */
package com.prinodex.share;

import java.util.Collections;

public class InfoFile {

	Key _key;
	public InfoFile(String dir) {
		_key = new Key(dir, InfoFname, Key.KST.KnoZip);
	}
	static final String InfoFname = "info.ini";
	
	
	/**
	 * The same zero-length instance is returned for every absent section.
	 */
	static final String[] emptyResult = new String[0];
    public String[] getInterpretingPhysicians() {
		Sect s = _key.getSection(SectionDict.InterpretingPhysican, Key.SST.AllowNullResult);
		return getSectionLines(s);
	}
	public String[] getSummaryPhrases() {
		Sect s = _key.getSection(SectionDict.SummaryPhrases, Key.SST.AllowNullResult);
		return getSectionLines(s);
	}
	private String[] getSectionLines(Sect s) {
		if (null != s) {
			return s.getLines();
		} else {
			return emptyResult;
		}
	}
	public String[] getPhysicians() {
		Sect s = _key.getSection(SectionDict.PhysicanName, Key.SST.AllowNullResult);
		return getSectionLines(s);
	}
	public void addPhysician(String name) {
		Sect s = _key.getSection(SectionDict.PhysicanName, Key.SST.AddIfMissing);
		s.appendLine(name);
		Collections.sort(s._argv);
		_key.write();
    }
	public void addInterpetingPhysician(String name) {
		Sect s = _key.getSection(SectionDict.InterpretingPhysican, Key.SST.AddIfMissing);
		s.appendLine(name);
		Collections.sort(s._argv);
		_key.write();
	}
	public void replacePhysicians(StrList lines) {
		Sect s = _key.getSection(SectionDict.PhysicanName, Key.SST.AddIfMissing);
		replaceSection(lines, s);
	}
	public void replaceInterpretingPhysicians(StrList lines) {
		Sect s = _key.getSection(SectionDict.InterpretingPhysican, Key.SST.AddIfMissing);
		replaceSection(lines, s);
	}
	public void replaceSummaryPhrases(StrList lines) {
		Sect s = _key.getSection(SectionDict.SummaryPhrases, Key.SST.AddIfMissing);
		replaceSection(lines, s);
	}

	private void replaceSection(StrList lines, Sect s) {
		s.setRawLines(lines);
		Collections.sort(s._argv);
		_key.write();
	}
}
