/*
 * Reading side of zip access: callers list or look up entries, open a stream per entry and close
 * the reader, while getFile names the underlying file. Opening an entry stream may also fail with
 * GeneralSecurityException.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

/**
 * Abstraction for zip file reading.
 */
public interface ZipFileReader {
    public Enumeration<? extends ZipEntry> entries();

    public ZipEntry getEntry(String name);

    public InputStream getInputStream(ZipEntry entry) throws IOException, GeneralSecurityException;

    public void close() throws IOException;

    public File getFile();
}
