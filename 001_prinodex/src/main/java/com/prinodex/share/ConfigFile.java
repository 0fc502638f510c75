package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;
import com.prinodex.share.symbol.SymbolSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Object that shares with other products a knowledge of:
 * <ul>
 * <li>A patient's analysis configuration</li>
 * <li>The kinds of patient data that can exist in a given analysis configuration
 * (i.e. apnea, treadmill, etc)</li>
 * <li>All configuration settings and computed values contained in sXXX.ini</li>
 * <li>A description of the configuration suitable for showing to end
 * users</li>
 * <ul>
 * Implemented as a {key.Key} by side-effect
 * TODO: reconcile ConfigFile with {Configuration}?
 * 
 */
public class ConfigFile extends Key
{
	private static Logger logger = Logger.getLogger(ConfigFile.class.getName());
	/**
	 * Case-insensitive and whole-name: "Default_Adult.INI" matches, "mydefault.ini" does not.
	 */
	static Pattern defaultsFilePattern = Pattern.compile("(?i)default.*\\.ini");
	/**
	 * Exactly "s" plus three digits, any case: "s001.ini" and "S123.INI" match, "s1234.ini" does
	 * not.
	 */
	static Pattern settingsFilePattern = Pattern.compile("(?i)s\\d\\d\\d\\.ini");
	static final String Settings = "h.Settings";
	static final String Desc = "Description";

	public boolean isDefaultFile() {
		return isDefaultFile;
	}

	File file;
	private String description;
	private AnalysisType analysisType;
	private boolean isDefaultFile = false;
	private boolean isMagicDefaultFile = false;

	public ConfigFile(File f) {
		super(f);
		this.file = f;
		if(defaultsFilePattern.matcher(f.getName()).matches())
			isDefaultFile = true;
		// Case-sensitive suffix test, unlike the pattern above. So "xdefault.ini" sets only this
		// flag, and "DEFAULT.INI" sets only isDefaultFile.
		if(f.getName().endsWith("default.ini"))
			isMagicDefaultFile = true;

		try {
			init();
			// Only this constructor tracks later edits. Any field named Description, in any
			// section and any case, replaces the cached description.
			this.addFieldChangeListener(new FieldChangeListener() {
				public void fieldChanged(Sect section, String fieldName, String oldValue, String newValue) {
					if( fieldName.equalsIgnoreCase(Desc))
						description = newValue;	
				}});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public ConfigFile(File to, Key.KST kfatal) {
		super(to.getPath(), kfatal);
		this.file = to;
		try {
			init();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void init() throws FileNotFoundException {
		Sect sect = getSection(Settings, SST.AllowNullResult);
		description = sect.fieldValue(Desc, Sect.EFieldReturnBehavior.Null);
		// A missing patienttype gives 0, the first AnalysisType.
		int patientTypeIndex = sect.intValue("patienttype", Sect.EFieldReturnBehavior.Fake, 0);

		// The stored value is used as an ordinal. A negative or too-large index throws
		// ArrayIndexOutOfBoundsException out of the constructor.
		this.analysisType = AnalysisType.values()[patientTypeIndex];
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return getDescription();
	}

	/**
	 * Factory method
	 * 
	 * @param dir to load configurations found in the directory
	 * @return {List} of {ConfigFile} objects
	 */
	public static List<ConfigFile> load(File dir) {
		List<ConfigFile> files = new ArrayList<ConfigFile>();
		// File.list gives no fixed order, so the returned list has none either.
		for(String name : dir.list())
			if(defaultsFilePattern.matcher(name).matches() ||
					settingsFilePattern.matcher(name).matches())
				files.add(new ConfigFile(new File(dir, name)));
		return files;
	}

	/**
	 * @param cfgPath
	 * @return true if ConfigFile references <i>cfgPath</i>
	 */
	public boolean isPath(String cfgPath) {
		// Suffix match on the absolute path. "s001.ini" matches that name in any directory, and so
		// does a shorter tail such as "01.ini".
		return file.getAbsolutePath().endsWith(cfgPath);
	}

	/**
	 * @return {AnalysisType} of patient
	 */
	public AnalysisType getPatientAnalysisType() {
		return analysisType;
	}

	/**
	 * @return parent directory name and file name, joined by a backslash
	 */
	public String getConfigurationKey() {
		// Always joined with a backslash, whatever the platform separator.
		return file.getParentFile().getName() + "\\" + file.getName();
	}

	/**
	 * @param cfgLabel
	 * @return true if cfgLabel equals the label
	 */
	public boolean isDescription(String cfgLabel) {
		if(description != null)
			return description.equalsIgnoreCase(cfgLabel);
		return false;
	}

	public Key getKey() {
		return this;
	}

	public void delete() {
		file.delete();
	}

	public void updateValuesFrom(Properties replacements,
			SymbolSet languageSpecificSymbols) {
		replaceSections(replacements, languageSpecificSymbols);
	}
	private void replaceSections(Properties replacements,
			SymbolSet languageSpecificSymbols) {
		Map<String, String> prefixMap = new HashMap<String, String>();
		prefixMap.put("FILE", getFile().getName());
		prefixMap.put("DEFAULT", "default.ini");
		// A key "Section/Field" replaces one field. A key with no slash replaces the whole
		// section. Each value is a symbol name starting with <DEFAULT>, <FILE> or <EITHER>.
		for (Object section: replacements.keySet()) {
			String sSection = (String)section;
			String[] parts = sSection.split("/");
			String symbolNamePattern = replacements.getProperty(sSection);
			// With <FILE>, "<FILE>.desc" on s001.ini looks up "s001.ini.desc".
			Symbol symbol = languageSpecificSymbols.findFirstDefined(expandPrefixes(symbolNamePattern, prefixMap));
			if (symbol == null) {
				logger.fine("Symbol suffix " + symbolNamePattern + " not mapped.  Ignoring");
				continue;
			}
			// Only the first two slash parts are used: "a/b/c" sets field b in section a.
			if (parts.length > 1) {
				Sect sect = getSection(parts[0], SST.AddIfMissing);
				sect.setField(parts[1], symbol.getText());
			} else {
				// The section is removed first so the symbol lines replace the old content instead
				// of being added after it.
				removeSect(sSection);
				Sect newSection = getSection(sSection, SST.AddIfMissing);
				newSection.appendLines(symbol.getTextList());
			}
		}
		// Written once, after all keys are applied. An exception from expandPrefixes leaves the
		// file unwritten.
		write();
	}
	Pattern symbolPattern = Pattern.compile("<(\\w+)>");

	private String[] expandPrefixes(String symbolNameSuffix,
			Map<String, String> prefixMap) {
		if (symbolNameSuffix.startsWith("<DEFAULT>")) {
			return new String[] { 
					prefixMap.get("DEFAULT") +
					symbolNameSuffix.substring("<DEFAULT>".length()),};
		} else if (symbolNameSuffix.startsWith("<FILE>")) {
			return new String[] {
					prefixMap.get("FILE") +
					symbolNameSuffix.substring("<FILE>".length()),};
		} else if (symbolNameSuffix.startsWith("<EITHER>")) {
			// The default.ini candidate is listed before this file's candidate.
			return new String[] {
					prefixMap.get("DEFAULT") +
					symbolNameSuffix.substring("<EITHER>".length()),
					prefixMap.get("FILE") +
					symbolNameSuffix.substring("<EITHER>".length()),};
		} else {
			throw new RuntimeException("Unknown key in symbol pattern " + symbolNameSuffix);
		}
	}
	@Deprecated
	public boolean isMagicDefaultFile() {
		return isMagicDefaultFile;
	}
}
