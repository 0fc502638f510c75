/*
 * Tests Report.accept against a global variation level set through Variation.setVariation, and
 * shows that Report equality depends only on the name.
 */
package com.prinodex.share;

import org.junit.Assert;
import org.junit.Test;

public class ReportTest {
    @Test
    public void testAccept() {
        Variation.setVariation(Variation.ENHANCED_PLUS);

        Report rep = new Report("foo");
        LevelReportRule rule = new LevelReportRule(Variation.ENHANCED);
        rep.addRule(rule);
        Assert.assertTrue(rep.accept("foo", null));
    }

    @Test
    public void testAcceptMultipleRules() {
        Variation.setVariation(Variation.ENHANCED_PLUS);

        Report rep = new Report("foo");
        ReportRule rule = new LevelReportRule(Variation.PRO);
        rep.addRule(rule);
        AndRule and = new AndRule();
        rule = new LevelReportRule(Variation.ENHANCED);
        and.add(rule);
        rule = new CharacteristicReportRule("true");
        and.add(rule);
        rep.addRule(and);
        // accept requires every rule to pass, so a single failing rule makes the whole match
        // false.
        Assert.assertFalse(rep.accept("foo", null));
    }

        @Test
    public void testAcceptEmptyRules() {
        Variation.setVariation(Variation.ENHANCED_PLUS);

        Report rep = new Report("foo");
        // accept starts at false and becomes true only when a rule passes. A report with no rules
        // therefore never matches, even when the name is equal.
        Assert.assertFalse(rep.accept("foo", null));
    }

    @Test
    public void testEquals() {
        Report r2;
        r2 = new Report("foo");

        Report r1 = new Report("foo");
        Report r3 = new Report("bar");
        Assert.assertTrue(r1.equals(r2));
        Assert.assertFalse(r1.equals(r3));

        r1.setDefaultOn(true);
        ReportRule rule = new CharacteristicReportRule(ReportCharacteristic.True);
        r1.addRule(rule);

        // equals and hashCode look only at name, so adding rules or turning defaultOn on leaves
        // equality unchanged.
        Assert.assertTrue(r1.equals(r2));
        Assert.assertFalse(r1.equals(r3));
    }

}
