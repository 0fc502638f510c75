/*
 * Exercises ReportRule.parse on variation names, characteristic names, patient-type terms and
 * "and" combinations, with a stub evaluator installed once for the whole class.
 */
package com.prinodex.share;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReportRuleTest {
    @BeforeClass
    public static void installEvaluator() {
        // Replaces the static default evaluator: every characteristic check returns false, and the
        // PatientType field reads as "17". Nothing here restores the previous evaluator.
        ReportCharacteristicEvaluator.evaluator = new ReportCharacteristicEvaluator() {
            public boolean checkType(ReportCharacteristic c, Object p) {
                return false;
            }

            public String fieldValue(DataDict dataDict, Object obj) {
                if (dataDict == DataDict.PatientType)
                    return "17";
                return null;
            }
        };
    }

    @Test
    public void testPatientType() {
        // Matches the case-insensitive patienttype=(\d+) pattern; the test expects rejection
        // because the stubbed field value is 17, not 2.
        ReportRule rule = ReportRule.parse("PatientType=2");
        Assert.assertNotNull(rule);
        Assert.assertFalse(rule.accept(null));

        rule = ReportRule.parse("PatientType=17");
        Assert.assertNotNull(rule);
        Assert.assertTrue(rule.accept(null));
    }

    @Test
    public void testVariationParsing() {
        assertParsing("Basic", Variation.BASIC);
        assertParsing("enhanced", Variation.ENHANCED);
        assertParsing("enhanced_plus", Variation.ENHANCED_PLUS);
        assertParsing("pro", Variation.PRO);

        for (Variation c : Variation.values()) {
            assertParsing(c.name(), c);
            for (String s : c.names) {
                assertParsing(s, c);
            }
        }
    }

    @Test
    public void testCharacteristicParsing() {
        // Multiple options tested in ReportCharacteristicTest
        for (ReportCharacteristic c : ReportCharacteristic.values()) {
            // parse tries the Variation pattern before the characteristic pattern. The cast in
            // assertParsing therefore holds only while no characteristic name or alias also
            // matches a variation name.
            assertParsing(c.name(), c);
            for (String s : c.names) {
                assertParsing(s, c);
            }
        }
    }

    /**
     * Test combinations of "and" expressions.
     */
    @Test
    public void testCombinations() {
        // The text contains "and", so it is split on \s*and\s* into "Basic" and "PatientType=2",
        // giving an AndRule with two sub-rules.
        ReportRule r = ReportRule.parse("Basic and PatientType=2");
        Assert.assertEquals(AndRule.class, r.getClass());
        Assert.assertEquals(2, ((AndRule) r).rules.size());

    }

    // ---------------------------------------------- helpers

    private void assertParsing(String string, ReportCharacteristic var) {
        ReportRule r = ReportRule.parse(string);
        Assert.assertNotNull(r);
        Assert.assertTrue(((CharacteristicReportRule) r).hasCharacteristic(var));
    }

    private void assertParsing(String string, Variation var) {
        ReportRule r = ReportRule.parse(string);
        Assert.assertNotNull(r);
        Assert.assertEquals(var, ((LevelReportRule) r).getLevel());
    }
}
