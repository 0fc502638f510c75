/*
 * Guards a directory against concurrent use by holding an exclusive OS file lock on a file named
 * "lock" inside it, and writes the JVM's runtime name into that file. A static set of held lock
 * files stops a second instance in the same process from taking the same directory. tryLock or
 * lock acquires the lock, and unlock releases it, closes the channel and deletes the file.
 */
package com.prinodex.share;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

public class DirLock {
    File     dirToLock;
    File     lockFile;
    private FileChannel channel;
    FileLock lock;
    /**
     * OS locks belong to the whole process, so a repeat channel.tryLock from this JVM on the same
     * file would throw OverlappingFileLockException instead of returning null; this set catches
     * that case first.
     */
    static Set<File>lockedFiles = new HashSet<File>();

    public DirLock(File f) {
        dirToLock = f;
        lockFile  = new File(f, "lock");
    }

    public synchronized boolean tryLock() {
        if (lockedFiles.contains(lockFile)) {
            return false;
        }
        try {
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            // Null means another process holds the lock, and the channel is closed so the
            // descriptor is not kept open.
            lock    = channel.tryLock(0, Long.MAX_VALUE, false);
            if (lock == null) {
                channel.close();
                return false;
            }
            String processID = ManagementFactory.getRuntimeMXBean().getName();
            // The chars are put through a view buffer, so bb's own position stays 0 and write
            // sends all 100 bytes: the name as two-byte chars, then zeros.
            ByteBuffer bb = ByteBuffer.allocate(100);
            CharBuffer cb = bb.asCharBuffer();
            cb.put(processID + "\n");
            channel.write(bb);
            // The file is recorded only after the lock and the write succeed; an IOException at
            // any step returns false without recording it.
            lockedFiles.add(lockFile);
            return isLocked();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isLocked() {
        return lock != null && lock.isValid();
    }

    public synchronized boolean unlock() {
        if (!lock.isValid()) {
            return false;
        }
        try {
            lock.release();
            channel.close();
            lockFile.delete();
            lockedFiles.remove(lockFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    public void lock() throws FileLockedException {
        if (!tryLock()) {
            throw new FileLockedException(dirToLock);
        }
    }

    public boolean isLockedByOther() {
        if (isLocked()) { //we have it locked
            return false;
        }
        // Every path after this check returns true and the stored name is not compared, so any
        // existing lock file that this instance does not hold counts as another holder's.
        if (lockFile.exists()) {
            RandomAccessFile file=null;
            try {
                file = new RandomAccessFile(lockFile, "r");
                // TODO: can we somehow check the stored process id?
                return true;
            } catch (FileNotFoundException e) {// shouldn't happen
                e.printStackTrace();
            } finally {
                try {
                    if (file != null) {
                        file.close();
                    }
                    return true;
                } catch (IOException e) {
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Locks each directory argument in turn, then sleeps forever so the locks stay held until the
     * process ends; a directory that is already locked throws FileLockedException.
     */
    public static void main(String[] args) throws FileLockedException,
            InterruptedException, IOException {
        for (String s : args) {
            File f = new File(s);

            if (!f.isDirectory()) {
                System.out.println("'" + f + "' is not a directory!");
                continue;
            }
            DirLock d = new DirLock(f);
            d.lock();
            System.out.println("*took lock on " + s);
        }
        System.out.println("End program to release locks");
        while (true) {
            Thread.sleep(100000000);
        }
    }

    public File getDir() {
        return dirToLock;
    }

}
