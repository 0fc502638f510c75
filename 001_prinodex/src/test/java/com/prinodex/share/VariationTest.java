/*
 * Checks Variation's selection rules and its name parsing. Both selection tests set the shared
 * static Variation.variation to ENHANCED_PLUS. isSelected is expected to match only that exact
 * value, while isAtLeast is also expected to hold for ENHANCED. fromString is checked against
 * mixed case, the short form "enh" and several spellings of the plus suffix.
 */
package com.prinodex.share;

import static com.prinodex.share.Variation.BASIC;
import static com.prinodex.share.Variation.ENHANCED;
import static com.prinodex.share.Variation.ENHANCED_PLUS;
import static com.prinodex.share.Variation.PRO;

import junit.framework.Assert;

import org.junit.Test;

public class VariationTest {

    @Test
    public void testIsSelected() {
        // The static field is shared between tests, so each test sets it itself instead of
        // depending on run order.
        Variation.variation = ENHANCED_PLUS;
        Assert.assertTrue(ENHANCED_PLUS.isSelected());
        Assert.assertFalse(ENHANCED.isSelected());
        Assert.assertFalse(PRO.isSelected());
    }

    @Test
    public void testIsAtLeast() {
        Variation.variation = ENHANCED_PLUS;
        Assert.assertTrue(ENHANCED_PLUS.isAtLeast());
        Assert.assertTrue(ENHANCED.isAtLeast());
        // PRO is expected to rank above the selected ENHANCED_PLUS, so isAtLeast is false for it.
        Assert.assertFalse(PRO.isAtLeast());
    }

    @Test
    public void testFromString() {
        Assert.assertEquals(BASIC, Variation.fromString("BASIC"));
        Assert.assertEquals(BASIC, Variation.fromString("basic"));
        Assert.assertEquals(ENHANCED, Variation.fromString("enhanced"));
        // Plain "enh" must give ENHANCED even though it also begins every plus spelling below.
        Assert.assertEquals(ENHANCED, Variation.fromString("enh"));
        Assert.assertEquals(ENHANCED_PLUS, Variation.fromString("enhanced+"));
        // A space before "+", or the word "plus" instead of the sign, gives the same result.
        Assert.assertEquals(ENHANCED_PLUS, Variation.fromString("enhanced +"));
        Assert.assertEquals(ENHANCED_PLUS, Variation.fromString("enhanced plus"));
        Assert.assertEquals(ENHANCED_PLUS, Variation.fromString("enh plus"));
        Assert.assertEquals(ENHANCED_PLUS, Variation.fromString("enh+"));
        Assert.assertEquals(ENHANCED_PLUS, Variation.fromString("enh +"));
        Assert.assertEquals(PRO, Variation.fromString("pro"));
    }
}
