/*
 * JUnit 4 tests of DirLock, each run in its own new temporary directory. After every test, cleanup
 * unlocks the DirLocks in locksToRemove first, because unlock also deletes the lock file. It then
 * deletes each directory in filesToRemove depth-first and asserts that nothing remains.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class DirLockTest {
    List<DirLock> locksToRemove = new ArrayList<DirLock>();
    List<File> filesToRemove = new ArrayList<File>();

    @After
    public void cleanup() throws IOException {
        for (DirLock f : locksToRemove) {
            if (f.isLocked()) {
                f.unlock();
            }
        }
        for (File f : filesToRemove) {
            remove(f);
        }
    }

    /**
     * Contents go before the directory itself, since File.delete fails on a non-empty directory.
     */
    private void remove(File f) {
        if (f.isDirectory()) {
            for (File f1 : f.listFiles()) {
                remove(f1);
            }
        }
        f.delete();
        Assert.assertFalse("File " + f + " still exists after deletion", f.exists());
    }

    @Test
    public void testLockSingle() throws IOException {
        File f = getTestDirectory();
        File lockFile = new File(f, "lock");
        // Removes the lock file at JVM exit if an assertion fails before unlock.
        lockFile.deleteOnExit();
        DirLock lock = new DirLock(f);
        Assert.assertFalse("file should not yet be locked", lock.isLocked());

        Assert.assertTrue("file should be locked", lock.tryLock());
        Assert.assertTrue(lockFile.exists());
        Assert.assertTrue(lock.isLocked());

        Assert.assertTrue(lock.unlock());
        Assert.assertFalse("Lock file should no longer exist", lockFile.exists());

        Assert.assertTrue("Failed to clean up test artifact", f.delete());
    }

    private File getTestDirectory() throws IOException {
        // Reuses a unique temporary file name as a directory by deleting the file and making a
        // directory at the same path.
        File f = File.createTempFile("lockTest", ".dir");
        f.delete();
        f.mkdir();
        filesToRemove.add(f);
        return f;
    }

    @Test(expected=FileLockedException.class)
    public void testLockInteraction() throws IOException, FileLockedException {
        File f = getTestDirectory();
        File lockFile = new File(f, "lock");
        lockFile.deleteOnExit();
        DirLock lock = new DirLock(f);
        // Only the first instance is registered, because it is the one that holds the lock when
        // the test ends.
        locksToRemove.add(lock);
        DirLock lock2 = new DirLock(f);

        lock.lock();
        Assert.assertTrue(lock.isLocked());

        Assert.assertFalse(lock2.isLocked());
        // The lock file created by the first instance is enough for lock2 to report another
        // holder.
        Assert.assertTrue(lock2.isLockedByOther());
        // The shared static set refuses this lock, so FileLockedException ends the test as
        // expected.
        lock2.lock();



        Assert.assertTrue("Failed to clean up test artifact", f.delete());

    }

}
