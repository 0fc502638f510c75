/*
 * Each constant is a user-interface feature and lists the product variations it belongs to, plus
 * an optional registration bit mask and an optional display name. isActive() decides whether a
 * feature is usable: a flag forced through setActive() wins first, then any feature with nonzero
 * bits is checked only against the static mask set by setRegBits(), and every other feature is
 * checked against the variation returned by Variation.getVariation(). The mask and the forced
 * flags are shared process-wide, because enum constants are singletons, so setRegBits() should run
 * before bit-gated features are queried. printableName() builds and caches a display label, and
 * sortedFeatures() lists every constant in name order.
 */
package com.prinodex.share;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/*
 * Features of the user interface. Most are self-explanatory. The name is designed to map to
 * UI text names, and the printableName is overridden in the few cases where that mapping doesn't
 * apply because (for example) the text differs just upper/lowercase.
 */
public enum Feature {
	/**
	 * With no bits, this is active only when the current variation is one of the four listed.
	 */
	ALWAYS_ON(Variation.BASIC, Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// Basic features
	// ----------------------------------------------------------------------------------
	LX_SLEEP_APNEA("LX Sleep Apnea", 1L<<7, Variation.REMOTE, Variation.BASIC, Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SAVED_STRIPS_SVPB(Variation.BASIC, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// Enhanced features
	// ----------------------------------------------------------------------------------
	MAIN_HRV("Main HRV", Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	MAIN_SETTINGS(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	MAIN_CRITICAL_EVENTS(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	PATIENT_PREFS_CONFIGURATION(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_CRITICAL_EVENTS(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_SUPERIMPOSITION(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_CALIBRATION(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_UPDATE(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_SHORTEN_ANALYSIS_TIME(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	HRV_LORENZ_PLOT("HRV Lorenz Plot", Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	HRV_TIME_DOMAIN_PLOT("HRV Time Domain Plot", Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	HRV_TABLES("HRV Tables", Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_ENHANCED(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_WHAT_AUTOSAVE_STRIPS(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_AUTOSAVE_STRIPS_FREQUENCY(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_SCANNING_CRITERIA(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_RESEARCH(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_OXIMETRY(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	/**
	 * Among the 14, 20 and 28 type variants, each of these tiers lists exactly one, so only one
	 * count applies per tier unless another is forced on.
	 */
	CRITICAL_EVENTS_14_TYPES(Variation.ENHANCED),
	MAIN_ST_EVENT_EDIT("Main ST Event Edit", Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	TABLES_FOR_ENHANCED(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REPORTS_FOR_ENHANCED(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	REPORTS_OXI("Reports OXI", Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	SETTINGS_MENU(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// Enhanced Plus features
	// ----------------------------------------------------------------------------------
	MAIN_12_LEAD(Variation.ENHANCED_PLUS, Variation.PRO),
	/**
	 * Nonzero bits mean the listed variations are never consulted by isActive(). Bit 5 is shared
	 * with REVIEW_BINS and BIN_LEGACY, so one registered bit turns all three on or off together.
	 */
	MAIN_BINS(1L<<5, Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_SELECTED_STRIPS(Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_REPORT_SUMMARY(Variation.ENHANCED_PLUS, Variation.PRO),
	PATIENT_PREFS_INTERPRETING_PHYSICIANS(Variation.ENHANCED_PLUS, Variation.PRO),
	REVIEW_BINS(1L<<5, Variation.ENHANCED_PLUS, Variation.PRO),
	CRITICAL_EVENTS_20_TYPES(Variation.ENHANCED_PLUS),
	CRITICAL_EVETNS_SORT(Variation.ENHANCED_PLUS, Variation.PRO),
	TRENDS_SVPB("Trends SVPB", Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// Pro features
	// ----------------------------------------------------------------------------------
	SETTINGS_PRO(Variation.PRO),
	HRV_3D("HRV 3D", Variation.PRO),
	HRV_CIRCADIAN("HRV Circadian", Variation.PRO),
	HRV_24_HOUR("HRV 24 Hour", Variation.PRO),
	/**
	 * Bit 4 is also used by SPEC_LEGACY, so both follow the same registration bit.
	 */
	SETTINGS_SPECTRAL_ANALYSIS(1L<<4, Variation.PRO),
	AUTOSAVE_PRO_SCREEN(Variation.PRO),
	AUTOSAVE_7_SETTINGS(Variation.PRO),
	SCANNING_CRITERIA_PRO(Variation.PRO),
	HELP_OPTIONS_PRO(Variation.PRO),
	CRITICAL_EVENTS_28_TYPES(Variation.PRO),
	TABLES_FOR_PRO(Variation.PRO),
	REPORTS_FOR_PRO(Variation.PRO),

	// ----------------------------------------------------------------------------------
	// LEGACY Basic features
	// ----------------------------------------------------------------------------------
	ANNO_LEGACY(1L<<11,Variation.REMOTE, Variation.BASIC, Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// LEGACY Enhanced features
	// ----------------------------------------------------------------------------------
	OPTION_ZERO_LEGACY(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// LEGACY Enhanced Plus features
	// ----------------------------------------------------------------------------------
	BIN_LEGACY(1L<<5, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// LEGACY Pro features
	// ----------------------------------------------------------------------------------
	LEAD_12_TRENDS_AND_GRAPHS(Variation.PRO),
	LEAD_12_STRIPS(Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// Remote features
	// ----------------------------------------------------------------------------------
	RR_LEGACY(1L<<1, Variation.REMOTE, Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	/**
	 * Active only when bit 4 of the registered mask is set, whatever the variation.
	 */
	SPEC_LEGACY(1L<<4, Variation.REMOTE),
	OXI_M2_LEGACY(Variation.BASIC),
	FLASH_LEGACY(Variation.REMOTE),
	BOARD_LEGACY(Variation.BASIC, Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),
	WA0_LEGACY(Variation.ENHANCED),
	NO_ACCEL_LEGACY(Variation.ENHANCED,Variation.ENHANCED_PLUS,Variation.PRO),

	// Unregistered Remote features
	REMOTE_RECEIVE_LEGACY(1L<<8,Variation.REMOTE,Variation.BASIC,Variation.ENHANCED, Variation.ENHANCED_PLUS, Variation.PRO),

	// ----------------------------------------------------------------------------------
	// Debug features (not version dependent)
	// ----------------------------------------------------------------------------------
	ENCRYPTED_EXPORT_FILES,
	/**
	 * ENCRYPTED_EXPORT_FILES and DEBUG_LOGGING have neither bits nor variations, so isActive()
	 * returns true for them only after setActive(true).
	 */
	DEBUG_LOGGING;

	/*
	 * Members
	 */
	private final Set<Variation> variations = new HashSet<>();
	/**
	 * Registration mask for this feature, where zero means activation depends on variation
	 * instead.
	 */
	private long bits;
	/**
	 * Forced-on flag, which overrides both the bit and the variation checks.
	 */
	private boolean isActive = false;
	/**
	 * Cached display name, either given in the constructor or filled in lazily by printableName().
	 */
	private String printName = null;

	// ----------------------------------------------------------------------------------
	// Registered features
	//
	// Bit mask of registered codes. A feature with nonzero bits is active only when one
	// of its bits is set here.
	// ----------------------------------------------------------------------------------
	private static int regBits = 0;
	/**
	 * Replaces the whole mask rather than adding to it. For example, setRegBits(32) sets only bit
	 * 5, which activates MAIN_BINS, REVIEW_BINS and BIN_LEGACY and turns off every other bit-gated
	 * feature.
	 */
	public static void setRegBits(int bits) { regBits = bits; }

	/**
	 * Every other constructor chains here with a null name and/or zero bits. Repeated variations
	 * collapse in the set.
	 */
	Feature(String printName, long bits, Variation... variations) {
		this.printName = printName;
		this.bits = bits;
		for (Variation v : variations) {
			this.variations.add(v);
		}
	}

	Feature(String printName, Variation... variations) {
		this(printName, 0L, variations);
	}

	Feature(long bits, Variation... variations) {
		this(null, bits, variations);
	}

	Feature(Variation... variations) {
		this(null, variations);
	}

	/*
	 * Printable name. Unless one was given, it is built from the enum name: each
	 * underscore-separated part gets its first character in uppercase and the remainder
	 * in lowercase, and the parts are joined with spaces.
	 */
	public String printableName() {
		// The built name is stored, so the work happens once per constant. MAIN_SETTINGS gives
		// "Main Settings", but LX_SLEEP_APNEA would give "Lx Sleep Apnea", which is why it carries
		// an explicit name.
		if (printName == null) {
			try {
				String[] parts = name().split("_");
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				for (String part : parts) {
					// A space goes before every part except the first.
					if (!first)
						sb.append(" ");
					first = false;
					// An empty part, such as one produced by two adjacent underscores, makes
					// substring(0, 1) throw, and the handler below catches it.
					sb.append(part.substring(0, 1).toUpperCase());
					sb.append(part.substring(1).toLowerCase());
				}

				printName = sb.toString();
			} catch (RuntimeException e) {
				// Falls back to the raw constant name if building the label fails.
				printName = name();
			}
		}
		return printName;
	}

	/*
	 * Checks for activation: forced on, else by registered bits if the feature has any,
	 * else by the current variation.
	 */
	public boolean isActive() {
		if (isActive) {
			return true;
		}

		// Here the variation set is ignored completely. For example, RR_LEGACY with 1L<<1 is
		// active exactly when regBits has 0x2 set, even under REMOTE.
		if (bits > 0) {
			boolean result = ((regBits & bits) != 0);
			return result;
		} else {
			// An empty variation set always yields false.
			return variations.contains(Variation.getVariation());
		}
	}

	/*
	 * Forces activation of otherwise inactive features.
	 */
	public void setActive(boolean active) {
		// Passing false only removes the forcing, so the feature may still be active through its
		// bits or its variation.
		isActive = active;
	}

	/*
	 * Return list of features sorted by name
	 */
	public static Feature[] sortedFeatures() {
		// values() returns a new array on each call, so sorting it leaves the declaration order
		// untouched.
		Feature[] features = Feature.values();
		Arrays.sort(features, new Comparator<Feature>() {
			@Override
			public int compare(Feature o1, Feature o2) {
				// Sorts by constant name, not printable name, character by character, so
				// HRV_24_HOUR comes before HRV_3D because '2' sorts before '3'.
				return o1.name().compareTo(o2.name());
			}
		});
		return features;
	}
}
