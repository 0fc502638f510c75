/*
 * Writing side of zip access: open, add files by path or File, then close, with getFile naming the
 * archive. open and addFile may fail with GeneralSecurityException as well as IOException, and the
 * interface itself enforces no call order.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Abstraction for zip file writing.
 */
public interface ZipFileWriter {
    public void open() throws IOException, GeneralSecurityException;

    public void close() throws IOException;

    public void addFile(String filename) throws IOException, GeneralSecurityException;

    public void addFile(File file) throws IOException, GeneralSecurityException;

    public File getFile();

    public void deleteOnExit();
}
