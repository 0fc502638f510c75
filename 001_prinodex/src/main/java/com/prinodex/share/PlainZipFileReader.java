/*
 * Reads an unencrypted zip archive: the object is itself the File for the archive path and
 * forwards entry listing, lookup, stream opening and closing to one ZipFile opened on that path.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

//
// Handles raw, non-encrypted zip files
//

public class PlainZipFileReader extends File implements
		ZipFileReader {

	/**
	 * This initializer runs after super(path), so the archive is opened during construction, and a
	 * missing or malformed file makes the constructor throw.
	 */
	ZipFile _zipFile = new ZipFile(PlainZipFileReader.this);
	PrivateKey _myKey;
	
	public PlainZipFileReader(File path) throws ZipException, IOException, GeneralSecurityException {
		super(path.getPath());
	}

	@Override
	public Enumeration<? extends ZipEntry> entries() {
		return _zipFile.entries();
	}

	@Override
	 public ZipEntry getEntry(final String entry) {
		return _zipFile.getEntry(entry);
	}

	@Override
	 public InputStream getInputStream(final ZipEntry ze) throws IOException,
			GeneralSecurityException {
		return _zipFile.getInputStream(ze);
	}

	@Override
	 public void close() throws IOException {
		_zipFile.close();
	}

	@Override
	 public File getFile() {
		return this;
	}
}
