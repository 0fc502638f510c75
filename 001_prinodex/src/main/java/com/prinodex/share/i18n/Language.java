/*
 * Keeps a registry of languages keyed by lower-cased abbreviation, which every constructor call
 * fills, so each created instance registers itself. The static constants seed it; setAvailable
 * adds or renames entries and marks them in use. Lookups, the regular expression and the sorted
 * list of in-use languages all read this shared map.
 */
package com.prinodex.share.i18n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Language {
	
	static Logger logger = Logger.getLogger(Language.class.getName());
	/**
	 * Created lazily in getMap, which the constants' constructors call during class
	 * initialization.
	 */
	static Map<String, Language> map;

	public static Language EN = new Language("EN", "English", true);
	public static Language DE = new Language("DE", "Deutsch", false);
	public static Language KO = new Language("KO", "Korean", false);

	String name;
	boolean inUse = false;
	private String abbrev;

	public String getName() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getName'");
		}
		return name;
	}

	Language(String abbrev, String name, boolean inUse) {
		this.abbrev = abbrev;
		this.name = name;
		this.inUse = inUse;
		// Stored under the lower-cased key, so valueOf("En") and valueOf("en") both find EN.
		getMap().put(abbrev.toLowerCase(), this);
	}

	protected void setName(String name) {
		this.name = name;
	}
	
	private static Map<String, Language> getMap() {
		if (null == map) {
			map = new HashMap<String, Language>();
		}
		return map;
	}

	private static Collection<Language> values() {
		return getMap().values();
	}

	/**
	 * Joins every registered abbreviation, lower-cased, with "|", e.g. "en|de|ko" in map iteration
	 * order, whether or not it is in use.
	 */
	public static String getRegexp() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getRegexp'");
		}
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (Language l : values()) {
			if (!first) {
				sb.append("|");
			}
			first = false;
			sb.append(l.getAbbreviation().toLowerCase());
		}
		return sb.toString();
	}

	public boolean isInUse() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'isInUse'");
		}
		return inUse;
	}

	public static Language valueOf(String str) {
		return getMap().get(str.toLowerCase());
	}

	public static void setAvailable(String lang, String label) {
		// A new entry therefore keeps a lower-case abbreviation: setAvailable("FR", "French")
		// stores "fr".
		lang = lang.toLowerCase();
		Language l = valueOf(lang);
		if (null == l) {
			l = new Language(lang, label, true);
			getMap().put(lang, l);
		} else {
			l.setName(label);
		}
		l.inUse = true;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * With only the constants registered, just EN is returned until setAvailable marks others in
	 * use.
	 */
	public static List<Language> availableLanguages() {
		ArrayList<Language> list = new ArrayList<Language>();
		for (Language l : getMap().values()) {
			if (l.isInUse()) {
				list.add(l);
			}
		}
		Collections.sort(list, new Comparator<Language>() {

			@Override
			public int compare(Language o1, Language o2) {
				return o1.getName().compareTo(o2.getName());
			}

		});
		return list;
	}

	public String getAbbreviation() {
		return abbrev;
	}
}
