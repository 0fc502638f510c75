/*
 * Catalogs the section names used in the data files. Each constant pairs the section name written
 * in the file with the kind of file it belongs to and a description. Constants given no name use
 * their own constant name. find turns text into a constant by exact constant name first, then by
 * case-insensitive section name through a map built on first need.
 */
package com.prinodex.share;

import java.util.HashMap;
import java.util.Map;

/** Dictionary of section names.  There are two kinds of secion names: those beginning with "h."
  * and those that are used for other purposes.
  */
public enum SectionDict {
    Zero("", DataFileType.All, "Section Zero -- the magical unnamed section"),
	Dir(DataFileType.HolterIni, "Patient directory list"),	
    Time_Domain_Intervals(DataFileType.Patient, "Touples of time domain intervalss"),
	
	H_Settings("h.Settings", DataFileType.Patient, "Settings section of pat.001 file"),
	Settings("Settings", DataFileType.HolterIni, "Settings section of h4w.ini"),
	
	PhysicanName("physician name", DataFileType.Info, "List of saved physicians"),
	InterpretingPhysican("physician interp", DataFileType.Info, "List of saved initerpeting physicians"),
	SummaryPhrases("repcomments", DataFileType.Info, "List of saved initerpeting physicians"),
	Report(DataFileType.Patient, "Information concerning the printed report"),
	;

	private String description;
	private String name;
	private DataFileType fileType;

	SectionDict(DataFileType file, String description) {
		this(null, file, description);
	}
	
	SectionDict(String name, DataFileType file, String description) {
		// A null name, as passed by the two-argument constructor, falls back to the constant name,
		// so Dir's section name is "Dir".
		this.name = (name == null) ? name() : name;
		this.description = description;
		this.fileType = file;
	}
	
	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}
	
	public static SectionDict find(String name) {
		// Once the map exists, a lowercase section-name match wins. Otherwise valueOf tries the
		// exact constant name, so find("PhysicanName") returns PhysicanName even though its
		// section name is "physician name".
		if (dataMap != null && dataMap.containsKey(name.toLowerCase())) return dataMap.get(name.toLowerCase());
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			// Reached only when no constant is named exactly this; for example "H.Settings"
			// lowercases to "h.settings", the key of H_Settings.
			Map<String, SectionDict> map = getDataMap();
			return map.get(name.toLowerCase());
		}
	}
	
	private static Map<String, SectionDict> dataMap=null;
	
	private static Map<String, SectionDict> getDataMap() {
		if (dataMap != null) return dataMap;
		dataMap = new HashMap<String, SectionDict>(values().length);
		for (SectionDict d: SectionDict.values()) dataMap.put(d.getName().toLowerCase(), d);
		return dataMap;
	}

	public DataFileType getFileType() {
		return fileType;
	}
}
