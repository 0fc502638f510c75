/*
 * Writes files into a new unencrypted zip at this object's own path, one entry per added file. The
 * stream is opened once, by open or lazily by the first addFile, and close finishes the archive,
 * so calls go open or addFile first, then close.
 */
package com.prinodex.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//
//  Handles non-encrypted zip files
//

//----------------------------------------------------------------------------
public class PlainZipFileWriter   extends File
								implements ZipFileWriter {
	
	List<PublicKey> _keys;

	private ZipOutputStream _zipOS; 

	public PlainZipFileWriter(File file) throws IOException, GeneralSecurityException{
		super(file.getPath());

	}

	@Override
	public void open() throws IOException, GeneralSecurityException {
		// A second open fails even after close, so each writer produces one archive.
		if (_zipOS != null){
			throw new IllegalStateException("Zip file has already been opened once");
		}
		_zipOS =new ZipOutputStream(new FileOutputStream(this));
	}

	@Override
	public void close() throws IOException{
		// _zipOS is null until open or addFile has run, so calling close before either throws
		// NullPointerException.
		_zipOS.close();
	}
	
	@Override
	 public void addFile(final String path)throws IOException, GeneralSecurityException {
		addFile(new File(path));
	}

	@Override
	 public void addFile(final File path) throws IOException, GeneralSecurityException {
		// Entries are named by path.getName() only, so adding two files with the same name from
		// different directories makes ZipOutputStream reject the second as a duplicate entry.
		if (_zipOS == null){ open(); }
		
		// add the file itself
		_zipOS.putNextEntry( new ZipEntry(path.getName())  );
		// compress and write the file

		final FileInputStream fis = new FileInputStream(path);
		final byte[] buffer = new byte[2048];
		int len = 0;
		// Copies in 2 KB chunks until read returns -1 at end of file; an empty file gives an entry
		// with no data.
		do{
			len = fis.read(buffer);
			if (len > 0) {
				_zipOS.write(buffer, 0, len);
			}
		}while (len > 0);

		fis.close();
		_zipOS.closeEntry();
	}

	@Override
	public File getFile() {
		return this;
	}
}
