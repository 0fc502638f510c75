/*
 * Ranks product variations in declaration order and keeps one process-wide current variation,
 * which starts as UNLICENSED. The current value is set directly, lowered with downgradeTo, or
 * derived from an int whose bits 12 to 15 pick the type and whose 0x0020 bit splits ENHANCED from
 * ENHANCED_PLUS. isSelected and isAtLeast compare a constant against that shared value, so
 * reordering the constants changes every at-least check. fromString and variationPattern match the
 * constant names plus their alternate spellings.
 */
package com.prinodex.share;

import java.util.regex.Pattern;

public enum Variation {
    UNLICENSED,
    REMOTE,
    BASIC,
    ENHANCED("enh"),
    ENHANCED_PLUS("enhanced+", "enh+", "enh plus", "enhanced plus"),
    PRO;

    /**
     * Alternate spellings used by fromString and variationPattern; constants declared without any
     * keep this empty array.
     */
    String[] names = new String[0];

    Variation() {
    }

    Variation(String... strings) {
        names = strings;
    }

    public String getName() {
        return this.toString();
    }

    public boolean isSelected() {
        return (getVariation() == this);
    }

    /**
     * True when the current variation is this one or declared after it, e.g. ENHANCED.isAtLeast()
     * holds while PRO is current but not while BASIC is.
     */
    public boolean isAtLeast() {
        return (getVariation().ordinal() >= this.ordinal());
    }

    static Variation variation = UNLICENSED;

    public static Variation getVariation() {
        return variation;
    }

    public static void setVariation(Variation variation) {
        Variation.variation = variation;
    }

    /**
     * Never raises the level: with ENHANCED current, downgradeTo(PRO) changes nothing and
     * downgradeTo(BASIC) sets BASIC.
     */
    public static void downgradeTo(Variation variation) {
        if (variation.ordinal() < getVariation().ordinal()) {
            setVariation(variation);
        }
    }

    /**
     * Only bits 12 to 15 choose the branch; for example 0x9020 masks to 0x9000 and, with 0x0020
     * set, gives ENHANCED_PLUS, while 0x9000 alone gives ENHANCED and an unlisted value such as
     * 0x3000 gives UNLICENSED.
     */
    public static void setVariation(int bits) {
        if (testTypeBits(bits, 0xd000)) {
            variation = PRO;
        } else if (testTypeBits(bits, 0x5000)) {
            variation = BASIC;
        } else if (testTypeBits(bits, 0x9000)) {
            if (testFlagBit(bits, 0x0020)) {
                variation = ENHANCED_PLUS;
            } else {
                variation = ENHANCED;
            }
        } else if (testTypeBits(bits, 0x1000)) {
            variation = REMOTE;
        } else {
            variation = UNLICENSED;
        }
    }

    private static boolean testTypeBits(int bits, long bitsUnderTest) {
        // 0x000f << 12 is 0xf000, so every other bit is cleared before the comparison.
        final long type = (long) (0x000f << 12) & bits;
        return (type == bitsUnderTest);
    }

    private static boolean testFlagBit(int bits, long bitsUnderTest) {
        return (0 != (bits & bitsUnderTest));
    }

    /**
     * Given a string, return which variation it represents, or null if it isn't a valid variation name
     * (ignores case and spaces)
     */
    public static Variation fromString(String s) {
        // Constants are tried in declaration order and the first whose name or alternate matches
        // wins; spaces are removed on both sides, so "enh plus" and "ENHPLUS" both give
        // ENHANCED_PLUS.
        for (Variation v : Variation.values()) {
            if (stripSpaces(v.name()).equalsIgnoreCase(stripSpaces(s))) {
                return v;
            } else {
                for (String n : v.names) {
                    if (stripSpaces(n).equalsIgnoreCase(stripSpaces(s)))
                        return v;
                }
            }
        }
        return null;
    }

    private static String stripSpaces(String s) {
        return s.replace(" ", "");
    }

    /**
     * Return a regular expression that includes all of the variation names
     */
    public static Pattern variationPattern() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        sb.append("(?i)(");
        for (Variation v : Variation.values()) {
            if (!first)
                sb.append("|");
            first = false;
            sb.append(v.name());
            for (String s : v.names) {
                sb.append("|");
                sb.append(regexpEscape(s));
            }
        }
        sb.append(")");
        // Lowercasing the whole string leaves the (?i) flag intact, and with that flag the case of
        // the names does not change what matches; only "+" is escaped in the alternates.
        return Pattern.compile(sb.toString().toLowerCase());
    }

    private static Object regexpEscape(String s) {
        return s.replace("+", "\\+");
    }
}
