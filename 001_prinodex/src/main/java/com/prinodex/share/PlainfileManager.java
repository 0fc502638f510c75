/*
 * Skips encryption for the address-list overload, which ignores the addresses and returns a
 * PlainZipFileWriter on the given file. The single-argument overload returns whatever
 * EncryptionManager's version returns.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public class PlainfileManager extends EncryptionManager
{

  @Override
  public ZipFileWriter getZipFileWriter(
      final File zipFile,
      final List<String> addresses)
      throws IOException, GeneralSecurityException {
    return new PlainZipFileWriter(zipFile);
  }

  @Override
  public ZipFileWriter getZipFileWriter(final File zipFile) throws IOException, GeneralSecurityException {
    return super.getZipFileWriter(zipFile);
  }

}
