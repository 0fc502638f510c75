/*
 * Tests the native helpers. It checks a lock file that a second JVM cannot take while this one
 * holds it, disk totals against java.io.File's own, and the locale's date and time formats handed
 * to MDate and MTimeUtils, which are restored afterwards. main is the second instance: exit code 0
 * means it took the lock.
 */
package com.prinodex.share;

import java.io.File;
import java.util.Locale;

import org.junit.Assert;
import org.junit.Test;

public class NmsTest {
    /** A second H4J: takes the lock file named by the argument, exits with 1 when that is refused. */
    public static void main(String[] args) {
        Nms.lockFile(args[0]);
        System.exit(0);
    }

    /**
     * Starts the same java with the same class path and library path, so the native code loads, in
     * the folder S.dirWork() gives, so the relative lock name means the same file; returns the
     * child's exit code.
     */
    private int secondInstance(String fname) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                NmsTest.class.getName(), fname);
        return pb.directory(new File(S.dirWork())).inheritIO().start().waitFor();
    }

    @Test
    public void testSecondLockRefused() throws Exception {
        // While this JVM holds the lock, the child must exit with 1. After unlock the file is
        // gone, and a new child takes the lock and exits with 0.
        Nms.lockFile(".h4j.test");
        try {
            Assert.assertEquals(1, secondInstance(".h4j.test"));
        } finally {
            Nms.unlock();
        }
        Assert.assertFalse(new File(S.dirWork(".h4j.test")).exists());
        Assert.assertEquals(0, secondInstance(".h4j.test"));
    }

    @Test
    public void testFreeSpace() {
        File dir = new File(".").getAbsoluteFile();
        long[] totalFree = new long[2];
        Nms.freeSpace(dir.getPath(), totalFree);
        Assert.assertTrue(Nms.isDriveFound());
        Assert.assertEquals(dir.getTotalSpace(), totalFree[0]);
        // Usable space can change while the test runs, so it is compared within 64 MB (64 << 20
        // bytes).
        Assert.assertEquals(dir.getUsableSpace(), totalFree[1], 64 << 20);

        // For a folder that does not exist, no drive is found and the total comes back as 0.
        Nms.freeSpace(new File(dir, "no such folder").getPath(), totalFree);
        Assert.assertFalse(Nms.isDriveFound());
        Assert.assertEquals(0, totalFree[0]);
    }

    /** H4J's start: the machine's short date and time formats into MDate and MTimeUtils */
    @Test
    public void testDateTimeFormat() {
        // Saves the current formats so that finally can put back what other tests see.
        Locale locale = Locale.getDefault();
        String date = MDate.locale();
        char dateSep = MDate.sep();
        String am = MTimeUtils.am(), pm = MTimeUtils.pm();
        char timeSep = MTimeUtils.sep();
        boolean is24 = MTimeUtils.is24();
        try {
            Locale.setDefault(Locale.GERMANY);
            // GERMANY must give dd.MM.yyyy, a 24-hour clock and ':' between time fields.
            Nms.date();
            Nms.time(null);
            Assert.assertEquals("dd.MM.yyyy", MDate.locale());
            Assert.assertTrue(MTimeUtils.is24());
            Assert.assertEquals(':', MTimeUtils.sep());

            Locale.setDefault(Locale.US);
            Nms.date();
            Nms.time(null);
            Assert.assertEquals("MM/dd/yyyy", MDate.locale());
            Assert.assertEquals('/', MDate.sep());
            Assert.assertFalse(MTimeUtils.is24());
            Assert.assertEquals("am", MTimeUtils.am());
            Assert.assertEquals("pm", MTimeUtils.pm());
            // Passing "1" turns on the 24-hour clock even under the US locale.
            Nms.time("1");
            Assert.assertTrue(MTimeUtils.is24());
        } finally {
            Locale.setDefault(locale);
            MDate.initFromControlPanel(date, dateSep);
            MTimeUtils.initFromControlPanel(am, pm, timeSep, is24);
        }
    }
}
