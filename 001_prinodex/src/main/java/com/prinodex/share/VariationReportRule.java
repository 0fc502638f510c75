/*
 * Holds one report's eligibility rule, read from a row of a tab-separated definition file whose
 * header cells map to Column values. The row constructor fills the variation limits and required
 * characteristics; accept then tests the shared current Variation and asks
 * ReportCharacteristicEvaluator.evaluator to check each characteristic against the patient. An
 * onlyIn value takes precedence over level, and a rule with neither passes the variation test.
 * Characteristics start as a shared empty list that is replaced by a private list on the first
 * addition.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe the requirements for generating a particular report
 */
public class VariationReportRule {
    /**
     * Sentinel shared by rules with no characteristics; addCharacteristic tests for it by
     * reference and swaps in a fresh list, so nothing is ever added to it.
     */
    private static final List<ReportCharacteristic> NO_CHARACTERISTICS = Collections.unmodifiableList(new ArrayList<ReportCharacteristic>(0));

    /**
     * Columns in TSV definition file, and the order if they appear
     */
    public enum Column {
        Index, SymbolName("Symbol Name"), ModName("MOD name"), OnlyIn("Only In"), LowestLevel("Lowest Level"), AlsoRequired("Also Required"), DefaultOn("Default On"), DefaultWhen("Default When"), Height, Width;
        Column(String columnName) {
            this.columnName = columnName;
        }

        String columnName;
        Column() {
            columnName = name();
        }

        static Map<String, Column> nameMap;
        /**
         * Built once on first use, keyed by the lowercased header text, e.g. "Also Required" is
         * stored as "also required".
         */
        public static Map<String, Column> getNameMap() {
            if (nameMap == null) {
                nameMap = new HashMap<String, Column> (Column.values().length);
                for (final Column c : Column.values()) {
                    nameMap.put(c.columnName.toLowerCase(), c);
                }
            }
            return nameMap;
        }
        /**
         * Trims and lowercases the header cell, so " Lowest level " resolves to LowestLevel; an
         * unknown header returns null.
         */
        public static Column fromString(String s) {
            return getNameMap().get(s.trim().toLowerCase());
        }
    }

    Variation level;
    Variation onlyIn;


	/**
	 * Characteristics that a patient must have to be included in the report
	 */
	List<ReportCharacteristic> characteristics = NO_CHARACTERISTICS;


	public VariationReportRule() {
    }

    /**
     * columns[i] is the Column of the i-th field, as produced by Column.fromString on the header
     * row; a null entry makes that field ignored. A value Variation.fromString cannot read sets
     * level or onlyIn to null, which accept treats as no limit.
     */
    public VariationReportRule(Column[] columns, List<String> fields) {

		int i = -1;
    	for(String s : fields) {
    		i++;
    		s = s.trim();
    		if (null == columns[i]) {
    			// ignore it
    		} else switch (columns[i]) {

            case LowestLevel:
    			if (s != null & !s.isEmpty()) {
    				level = Variation.fromString(s);
    			}
    			break;
                case OnlyIn:
                    if (s != null & !s.isEmpty()) {
                        onlyIn = Variation.fromString(s);
                    }
                    break;
    			
                case AlsoRequired:

                    // Split characteristics to be present, if any
                    if (s != null & !s.isEmpty()) {
                        interpretPatientType(s);
                    }
                    
                    break;
                default:
                        break;
    		}
    	}
   	
    }
	/**
	 * With level BASIC and no characteristics this gives "at least BASIC[]", with no separator
	 * before the bracket.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (level != null) {
			sb.append("at least ");
			sb.append(level);
		}
        if (onlyIn != null) {
            sb.append("only in ");
            sb.append(onlyIn);
        }
		sb.append("[");
		for(ReportCharacteristic c : this.getCharacteristics()) {
			sb.append(c.toString());
			sb.append(" ");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
     * Interpret the "Also Required" flags
     */
    public void interpretPatientType(String s) {
        // Comma-separated names are trimmed and looked up one by one; names for which
        // ReportCharacteristic.fromString returns null are dropped, and repeated names are added
        // again.
        final String[] required = s.split(",");
        for (String component : required) {
            component = component.trim();
            final ReportCharacteristic rc = ReportCharacteristic.fromString(component);
            if (rc != null) {
                this.addCharacteristic(rc);
            }
        }
    }

	public void addCharacteristic(ReportCharacteristic rc) {
		if (this.characteristics == NO_CHARACTERISTICS) {
			this.characteristics = new ArrayList<ReportCharacteristic>();
		}
		this.characteristics.add(rc);
	}

    /**
     * Lowest level on which this is implemented
     */
    public Variation getLevel() {
        return level;
    }

    public Variation getOnlyIn() {
        return onlyIn;
    }

	/**
	 * @return characteristics that the patient must have for the report to be included
	 */
	public List<ReportCharacteristic> getCharacteristics() {
		// Read-only view over the live list, so later additions show through it.
		return Collections.unmodifiableList(characteristics);
	}

	/**
	 * Does the current variation and patient satisfy this rule?
	 */
	public boolean accept(Object patient) {
        // With onlyIn set, only that exact current variation passes and level is not consulted;
        // otherwise level requires the current one to rank at least as high. Then every
        // characteristic must pass, and an empty list passes.
        if (onlyIn != null) {
            if (!onlyIn.isSelected()) {
                return false;
            }
        } else if (level != null) {
            if (!level.isAtLeast())
                return false;
        }
        for(ReportCharacteristic c : characteristics) {
			if (!ReportCharacteristicEvaluator.evaluator.checkType(c, patient)) {
				return false;
			}
		}
		return true;
	}

    /**
     * Does this report rule specify testing for a particular characteristic?
     */
    public boolean hasCharacteristic(ReportCharacteristic characteristic) {
        // Compares by reference, not with equals.
        for(ReportCharacteristic c : characteristics) {
            if (c == characteristic)
                return true;
        }
        return false;
    }

    public void setLevel(Variation level) {
        this.level = level;
    }

    public void setOnlyIn(Variation onlyIn) {
        this.onlyIn = onlyIn;
    }
}
