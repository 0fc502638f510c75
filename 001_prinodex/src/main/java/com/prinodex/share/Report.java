package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a report to be displayed in the MOD box.
 *
 */
public class Report {
    public static final String MOD_START = "\u0018";
    public static final String MOD_STOP = "\u0019";

    int index;
    String name;
    String symbolName;

    /**
     * String representation of the width of the report.
     */
    String widthString;

    /**
     * String representation of the height of the report.
     */
    String heightString;

    /**
     * Height of the report, in pixels.
     */
    int heightInPixels;

    /**
     * Width of the report, in pixels.
     */
    int widthInPixels;

    List<ReportRule> rules = new ArrayList<ReportRule>();
    List<ReportRule> defaultWhen = new ArrayList<ReportRule>();
    boolean defaultOn = false;

    public Report(String name) {
        setName(name);

    }

    public Report(Symbol s) {
        setSymbolName(s.name());
        setName(s.getText());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ReportRule> getRules() {
        return rules;
    }

    public List<ReportRule> getDefaultWhen() {
        return defaultWhen;
    }

    public void addRule(ReportRule rule) {
        if (null == rule)
            throw new NullPointerException("Cannot add null rule");
        rules.add(rule);
    }

    public boolean isDefaultOn() {
        return defaultOn;
    }

    public void setDefaultOn(boolean b) {
        defaultOn = b;
    }

    /**
     * Check to see if this report is a match for the given report name and patient. In order to
     * meet with success, the report name must match (case insensitive) and each of the rules must
     * also evaluate to true.
     */
    public boolean accept(String name, Object patient) {
        if (!name.equalsIgnoreCase(getName()))
            return false;
        boolean accept = false;
        // Every rule must pass for the report to match
        for (ReportRule rr : rules) {
            if (rr.accept(patient))
                accept = true;
            else
                return false;
        }

        return accept;
    }

    public boolean isDefault(Object patient) {
        for (ReportRule rr : defaultWhen) {
            // Any one of these to pass results in the report being enabled by
            // default
            if (rr.accept(patient))
                return true;
        }
        return false;
    }

    public String getDefaultModLine() {
        StringBuilder sb = new StringBuilder();
        if (!isDefaultOn()) {
            sb.append(';');
        }
        sb.append(MOD_START);
        sb.append("MOD [");
        sb.append(getName());
        sb.append("]");
        sb.append(MOD_STOP);
        sb.append("\t\t");
        sb.append('"');
        sb.append(getReadableName());
        sb.append('"');
        String string = sb.toString();
        return string;
    }

    @Override
    public String toString() {
        return getReadableName();
    }

    public String getReadableName() {
        Symbol s = Symbol.getDefaultSymbols()
                .findFirstDefined(getSymbolName(), "default.mod.report." + getName());
        return s.getText();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Report other = (Report) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public void addDefaultWhen(ReportRule rule) {
        if (null == rule)
            throw new NullPointerException("Cannot add null rule");
        defaultWhen.add(rule);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getWidthString() {
        return widthString;
    }

    public void setWidthString(String widthString) {
        this.widthString = widthString;
    }

    public String getHeightString() {
        return heightString;
    }

    public void setHeightString(String heightString) {
        this.heightString = heightString;
    }

    public int getHeightInPixels() {
        return heightInPixels;
    }

    public void setHeightInPixels(int heightInPixels) {
        this.heightInPixels = heightInPixels;
    }

    public int getWidthInPixels() {
        return widthInPixels;
    }

    public void setWidthInPixels(int widthInPixels) {
        this.widthInPixels = widthInPixels;
    }
}
