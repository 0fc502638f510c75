/*
 * Holds translation entries keyed by symbol, read from a spreadsheet by a subclass. The subclass
 * implements parse, which stores each row through putEntry, and callers then look up a symbol's
 * value, help and references. A second map of English entries is read by the English getters, and
 * the saveEnglishInfo flag is kept for subclasses. The language defaults to EN until setLanguage
 * changes it.
 */
package com.prinodex.share.i18n;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SpreadsheetReader {
	static Logger logger = Logger.getLogger(SpreadsheetReader.class.getName());

	protected Language language = Language.EN;

	/**
	 * Stays null until a subclass assigns it, and columns() wraps it in an unmodifiable view,
	 * which fails on a null list.
	 */
	protected List<String> columnList;

	/**
	 * putEntry replaces any earlier entry with the same symbol, so for a repeated symbol the last
	 * row parsed wins.
	 */
	protected Map<String, Entry> entries = new HashMap<String, Entry>();

	/**
	 * Nothing in this class fills this map, so the English getters return null until a subclass
	 * adds entries.
	 */
	protected Map<String, Entry> englishEntries = new HashMap<String, Entry>();

	protected boolean saveEnglishInfo = false;

	/**
	 * Internal datastructure. This is reporting on a single entry.
	 * 
	 */
	protected class Entry {
		String value;

		String help;

		String references;

		public Entry(String value, String help, String references) {
			this.value = value;
			this.help = help;
			this.references = references;
		}

		/**
		 * references is left null here, as it is for entries stored by the shorter putEntry.
		 */
		public Entry(String value, String help) {
			this.value = value;
			this.help = help;
		}
	}

	public abstract void parse(File f) throws FileNotFoundException, IOException;

	/**
	 * @return the language
	 */
	public Language getLanguage() {
		return language;
	}

	/**
	 * @param lang
	 *            the language to set
	 */
	public void setLanguage(Language lang) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'setLanguage'");
		}
		language = lang;
	}

	public SpreadsheetReader() {
		super();
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'SpreadsheetReader'");
		}
	}

	/**
	 * Returns all the symbols. CAUTION!! This is the actual key set, and not a
	 * copy. Do not alter as it will change the orig. keys.
	 * 
	 * @return a set of all the entry keys (symbols)
	 */
	public Set<String> symbols() {
		return entries.keySet();
	}

	public List<String> columns() {
		return Collections.unmodifiableList(columnList);
	}

	/**
	 * Returns null both for an unknown symbol and for a known symbol whose value is null, so
	 * callers cannot tell these apart.
	 */
	public String getValue(String string) {
		Entry e = entries.get(string);
		if (null == e) {
			return null;
		}
		return e.value;
	}

	public String getHelp(String string) {
		Entry e = entries.get(string);
		if (null == e) {
			return null;
		}
		return e.help;
	}

	public String getReferences(String string) {
		Entry e = entries.get(string);
		if (null == e) {
			return null;
		}
		return e.references;
	}

	public String getEnglishValue(String string) {
		Entry e = englishEntries.get(string);
		if (null == e) {
			return null;
		}
		return e.value;
	}

	public String getEnglishHelp(String string) {
		Entry e = englishEntries.get(string);
		if (null == e) {
			return null;
		}
		return e.help;
	}

	/**
	 * @return the saveEnglishInfo
	 */
	public boolean isSaveEnglishInfo() {
		return saveEnglishInfo;
	}

	/**
	 * @param saveEnglishInfo
	 *            the saveEnglishInfo to set
	 */
	public void setSaveEnglishInfo(boolean saveEnglishInfo) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'setSaveEnglishInfo'");
		}
		this.saveEnglishInfo = saveEnglishInfo;
	}

	protected void putEntry(String symbol, String value, String help,
			String references) {
		entries.put(symbol, new Entry(value, help, references));
	}

	/**
	 * getReferences returns null for symbols stored this way.
	 */
	protected void putEntry(String symbol, String value, String help) {
		entries.put(symbol, new Entry(value, help, null));
	}

	/**
	 * Only logs on entry, and no resource is released here.
	 */
	public void close() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'close'");
		}
	}
}
