/*
 * Builds and opens encrypted zip archives through the encryption manager from getHolterManager,
 * converting each GeneralSecurityException into an IOException that keeps the original as its
 * cause.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class RemoteUtils {
    /**
     * Adds patFile then flashFile to the archive at zipFile, in that order.
     */
    public static File zipIt(String patFile, String flashFile, String zipFile)
            throws IOException {
        EncryptionManager em = EncryptionManager.getHolterManager();
        ZipFileWriter zfw;
        try {
            zfw = em.getZipFileWriter(new File(zipFile));
            zfw.addFile(patFile);
            zfw.addFile(flashFile);
        } catch (GeneralSecurityException e) {
            IOException e2 = new IOException("Encryption error");
            e2.initCause(e);
            throw e2;
        }
        // The writer is closed only after both entries were added, and its file is returned
        // afterward.
        zfw.close();
        return zfw.getFile();
    }

    public static ZipFileReader readZipFile(String zipFile) throws IOException {
        EncryptionManager em = EncryptionManager.getHolterManager();
        try {
            // The reader is handed back to the caller.
            ZipFileReader zfr = em.getZipFileReader(new File(zipFile));
            return zfr;
        } catch (GeneralSecurityException e) {
            IOException e2 = new IOException("Encryption error");
            e2.initCause(e);
            throw e2;
        }
    }
}
