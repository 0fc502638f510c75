package com.prinodex.share;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of data items understood by the
 * products.  
 *
 * Context: there are a lot of legacy code in various forms
 * and styles.  This code currently uses literals to reference
 * fields and is prone to bugs and difficult to maintain.
 *
 * In an ideal world, this enum would contain all the fields
 * present in h4w.ini and s000.ini (default single parameter and
 * all patient specify parameters) and all the device variables
 * present in data.ini.  Additionally, as historians, we would
 * apply the type to each field:
 * <ul>
 * <li>Type of data (int, long, .sf)</li>
 * <li>Default value (if applicable)</li>
 * <li>Applicable section of INI file(s)</li>
 * <li>Changes in history (version introduced, type of change)</li>
 * </ul>
 * 
 */
public enum DataDict {
	/**
	 * Constants with no field name use the constant name. Constants with no section use
	 * SectionDict.Zero.
	 */
	StripSort(DataDictType.Choice, 
			"Order of sorting saved strips (e.g. time vs label)"),
	ApneaUpToDate(DataDictType.Bool, "Is apnea data up to date with respect to the source data"),
	//
	// Tape times
	TapeTimeBeg(DataDictType.Time,"Time at which analysis began"),
	TapeTimeTotal(DataDictType.Time,"Total time analyized"),
	//
	// Domain intervals
	TimeDomainStart0(DataDictType.Time, SectionDict.Time_Domain_Intervals,"Start0", "Start of first interval"),
	TimeDomainStop0(DataDictType.Time, SectionDict.Time_Domain_Intervals,"Stop0", "End of first interval"),
	TimeDomainLabel0(DataDictType.Time, SectionDict.Time_Domain_Intervals,"Label0", "Label of first interval"),
	PatientDefaultFrontPageLabel(DataDictType.Text, SectionDict.H_Settings, "Summary", "Name of the front page report type"),
	PatientFrontPageLabel(DataDictType.Text, SectionDict.Zero,"Front_Page_Label", "Name of the front page report type"),
	PatientFrontPageIndex(DataDictType.Int, SectionDict.Zero,"Front_Page_Type",  // TODO: change name of ini key
			"Index number of the front page type as found in ReportsList.xls"),
	PatientFrontPageHeight(DataDictType.Text, SectionDict.Zero,"Front_Page_Height",  // TODO: change name of ini key
			"Height string of the front page report"),
	PatientFrontPageWidth(DataDictType.Text, SectionDict.Zero,"Front_Page_Width",  // TODO: change name of ini key
	"Width string of the front page report type"),
	// Type of analysis or config
	PatientType(DataDictType.Choice,"Ordinal of the patient type"),
	// Path to configuration path
	ConfigFilePath(DataDictType.Text, "directory and name of config file (relative to work dir)"),
	ConfigurationDescription(DataDictType.Text, "Human readable text description of config file"),
	PatientUUID(DataDictType.Text, "Patient Universally Unique ID"),
	ConfigFileUUID(DataDictType.Text, SectionDict.H_Settings, "Configuration File Universally Unique ID"),
	H4WConfigDescription(DataDictType.Text, SectionDict.Settings, "Descripton of default configuration in h4w.ini"),
	H4WConfigurationFile(DataDictType.Text, SectionDict.Settings,"File name (base only) of default configuration in h4w.ini"),
	IdNo(DataDictType.Text, "Patient ID number"),
	StatusDate(DataDictType.Date, "Date of patient status change"),
	StatusTime(DataDictType.Time, "Time of patient status change"),
	DateRecorded(DataDictType.Date, "Date of patient status change"),
	HISExportPath(DataDictType.Text, SectionDict.Settings, "Path to export HIS file"),
	HISExportCommand(DataDictType.Text, SectionDict.Settings, "Command to run to perform export"),
	HISExportDate(DataDictType.Date, "Date of patient HIS Export"),
	SleepPeriodDigest(DataDictType.Text, "Digest of sleep period settings.  Used to detected sleep period changes"),
	ScaleFactorCmdGrid(DataDictType.Int, SectionDict.Settings, "Multple applied to grid line width on PDFs"),
	ScaleFactorCmdPoly(DataDictType.Int, SectionDict.Settings, "Multple applied to data line width on PDFs"),
	Annotate(DataDictType.Int, SectionDict.Settings, "Whether to annotate with RR or HR"),
	StMeasurement(DataDictType.Int, SectionDict.Settings, "ST Measurement Type"),
	PatientOrigin(DataDictType.Text, "Source of the patient:  currently either 'Remote' empty"),
	AddressLine(DataDictType.Text, SectionDict.Report, "Line1", "First line of Report address fields");
	
	
	DataDict(DataDictType type, String description) {
		this(type, null, null, description);
	}
	DataDict(DataDictType type, SectionDict section, String description) {
		this(type, section, null, description);
	}
	DataDict(DataDictType type, SectionDict section, String name, String description) {
		// A null name falls back to the constant name, so getFieldName is never null.
		this.fieldName = name == null ? name() : name;
		this.section = section == null ? SectionDict.Zero : section;
		this.description = description;
		this.type = type;
	}
	private SectionDict section;
	private String description;
	private String fieldName;
	private DataDictType type;
	public SectionDict getSection() {
		return section;
	}
	public String getDescription() {
		return description;
	}
	public String getFieldName() {
		return fieldName;
	}
	public DataDictType getType() {
		return type;
	}

	/**
	 * Built lazily on first use, with no locking. Keys are lower-cased field names. Two constants
	 * sharing a field name would keep only the later one.
	 */
	private static Map<String, DataDict> dataMap = null;

	/**
	 * @param name to find
	 * 
	 * @return an enumeration constant, which you should reference in
	 * all preference to literals in code.
	 */
	public static DataDict find(String name) {
		// This fast path only works once the map exists. Until then the exact, case-sensitive
		// constant name is tried first. Then the lookup falls back to the case-insensitive field
		// name, so find("start0") gives TimeDomainStart0. It returns null when nothing matches.
		if(dataMap != null && dataMap.containsKey(name.toLowerCase())) return dataMap.get(name.toLowerCase());
		DataDict value = null;
		try { value = DataDict.valueOf(name);		
		} catch(IllegalArgumentException e) {
			Map<String,DataDict> map = getDataMap();
			value = map.get(name.toLowerCase());
		}
		return value;
	}

	private static Map<String, DataDict> getDataMap() {
		if(dataMap != null) return dataMap;
		dataMap = new HashMap<String, DataDict>(DataDict.values().length);
		for (DataDict d: DataDict.values()) {
			dataMap.put(d.getFieldName().toLowerCase(), d);
		}
		return dataMap;
	}

	/**
	 * @param sectionName to check against
	 * @param field to check against
	 * @return true if both {@link #getSection} and {@link #getFieldName} match
	 */
	public boolean matches(SectionDict sectionName, String field) {
		if (sectionName == null) {
			throw new NullPointerException("Null not a valid section name");
		}
		// Section and field names must match exactly, case included. A null matches only null.
		boolean fieldMatch = matchesAllowingNulls(sectionName.getName(), section.getName()) &&
			matchesAllowingNulls(field, getFieldName());
		return fieldMatch;
	}
	public void assertSection(String name) {
		// Throws when the name differs from this field's section name. The test expects an empty
		// name to pass for a Zero-section field.
		if (!matchesAllowingNulls(name, section.getName())) {
			throw new IllegalArgumentException("Cannot reference field " + this + " in section " + name);
		}
	}
	private boolean matchesAllowingNulls(String name, String expected) {
		if (name == null) {
			if (expected == null) return true;
			return false;
		} else
		if (expected == null) return false;
		// neither is null
		return name.equals(expected);
	}
	/**
	 * @param candidateType
	 * @return true is candidateType is type of the field
	 */
	public boolean isType(DataDictType candidateType) {
		return type == candidateType;
	}
	/**
	 * Unlike the other overload, this does not guard against a null section. The field is compared
	 * first, case-sensitively.
	 */
	public boolean matches(Sect sect, String field) {
		boolean fieldMatch = field.equals(getFieldName());
		if (fieldMatch == false) return false;
		boolean sectionMatch = sect.getName().equals(section.getName());
		return sectionMatch;
	}
}
