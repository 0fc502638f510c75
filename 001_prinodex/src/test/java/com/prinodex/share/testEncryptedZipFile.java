/*
 * JUnit tests round-trip temporary files through the zip writer and reader that an
 * EncryptionManager hands out, comparing SHA digests of each original with its extracted copy.
 * setUp creates one key pair the first time it runs and copies the manager's entries into a
 * PlainfileManager, so both managers hold the same keys. Digests are cached in digestMap by file
 * name: createTestFile and extractFiles record them while writing, and getDigest returns a cached
 * one or hashes the file itself.
 */
package com.prinodex.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class testEncryptedZipFile extends TestCase { 

    private final boolean deleteFiles = false;
	/**
	 * Static because TestCase makes a new instance for each test method, while the key pair should
	 * be generated once per run.
	 */
	private static EncryptionManager _encryptionManager = null;
	private static EncryptionManager _plainFileManager = null;
	static ZipFileWriter _nonEncryptedZipFile;

	@Before
	public void setUp() throws Exception {
		if(_encryptionManager == null) {
			_encryptionManager	= new EncryptionManager();
			_encryptionManager.generateKeyPair();
		
			_plainFileManager = new PlainfileManager();
			// The manager is iterated as a map of entries, so copying them gives the plain manager
			// the same key material.
			for(final Map.Entry<Object, Object> entry : _encryptionManager.entrySet()) {
				_plainFileManager.put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	@Test
	public void testInit() throws Exception {
		// Passes only if the writer for an encrypted manager can be cast to EncryptedZipFileBase,
		// and fails with ClassCastException otherwise.
		EncryptedZipFileBase zipFile = (EncryptedZipFileBase) _encryptionManager.getZipFileWriter(File.createTempFile("encrypted", ".zip"));
	}
	
	@Test
	public void testEncryption() throws Exception {
		final int numFiles = 4;
		final List<File> files = new ArrayList<File>();
		for(int i = 0 ; i < numFiles ; i++) {
			files.add(createTestFile(42));
		}
		
		final File zipFile = createZipFile(_encryptionManager, files);
		System.out.println("Created zip file " + zipFile);

		List<File> extractedFiles = extractFiles(_encryptionManager, zipFile, files);
			
		// The pairing with files relies on extractFiles returning outputs in the same order as its
		// input list.
		final Iterator<File> it = extractedFiles.iterator();
		for(final File f : files) {
			final File outFile = it.next();
			Assert.assertEquals(f.getName() + "!=" + outFile.getName(), getDigest(f), getDigest(outFile));
		}
	}
	
	@Test
	public void testNoEncryption() throws Exception {
		final int numFiles = 4;
		final List<File> files = new ArrayList<File>();
		for(int i = 0 ; i < numFiles ; i++) {
			files.add(createTestFile(42));
		}
		
		final File zipFile = createZipFile(_plainFileManager, files);
		System.out.println("Created zip file " + zipFile);

		List<File> extractedFiles = extractFiles(_plainFileManager, zipFile, files);
			
		final Iterator<File> it = extractedFiles.iterator();
		for(final File f : files) {
			final File outFile = it.next();
			Assert.assertEquals(f.getName() + "!=" + outFile.getName(), getDigest(f), getDigest(outFile));
		}
	}
	
	@Test
	public void testPlainfileCanDecrypt() throws Exception {
		final int numFiles = 4;
		final List<File> files = new ArrayList<File>();
		for(int i = 0 ; i < numFiles ; i++) {
			files.add(createTestFile(42));
		}
		
		final File zipFile = createZipFile(_encryptionManager, files);
		System.out.println("Created zip file " + zipFile);

		List<File> extractedFiles = extractFiles(_plainFileManager, zipFile, files);
			
		final Iterator<File> it = extractedFiles.iterator();
		for(final File f : files) {
			final File outFile = it.next();
			Assert.assertEquals(f.getName() + "!=" + outFile.getName(), getDigest(f), getDigest(outFile));
		}
	}
	
    /**
     * Casts to byte, takes the signed remainder by 52, and adds 'A' (65). For example, 0 gives 'A'
     * and 41 gives 106 ('j'), so the 42-byte files hold bytes 65 to 106.
     */
    byte charFor(final int val) {
        return (byte)((((byte)val) % 52) + 'A');
    }

    /**
     * MessageDigest.digest() resets the object, so each cached entry yields the file's hash only
     * on its first read.
     */
    Map<String, MessageDigest> digestMap = new HashMap<String, MessageDigest>();

    private File createTestFile(final int testFileLen) throws NoSuchAlgorithmException, FileNotFoundException, IOException {        
        final File testFile = File.createTempFile("testfile", ".txt");
        final FileOutputStream fos = new FileOutputStream(testFile);
        final MessageDigest digest = MessageDigest.getInstance("SHA");

        for(int i = 0 ; i < testFileLen; i++) {  
            byte b = charFor(i);
            fos.write(b);
            digest.update(b);
            // Prints progress every 4000 bytes, so a 42-byte file logs only at i = 0.
            if(i % 4000 == 0) {
                System.out.println("  writing " + i);
            }
        }
        fos.close();
        // Keyed by bare file name, which stays unique because createTempFile picks distinct names
        // in one directory.
        digestMap.put(testFile.getName(), digest);
        return testFile;
    }
	
    private String getDigest(final File testFile) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = digestMap.get(testFile.getName());
        // On a cache hit the file is not read again.
        if(md != null) {
            return Base64.encodeBytes(md.digest());
        }
        
        md = MessageDigest.getInstance("SHA");
        final FileInputStream fis = new FileInputStream(testFile);
        final byte[] b = new byte[1024];
        int count;
        
        // Reads in 1024-byte chunks until read returns -1 at end of stream.
        while( (count = fis.read(b)) > -1 ) {
            md.update(b, 0, count);
        }
        
        digestMap.put(testFile.getName(), md);
        return Base64.encodeBytes(md.digest());
    }
	private File createZipFile(EncryptionManager manager,
			final Collection<File> files) throws IOException,
			GeneralSecurityException {
		final File zipFile = File.createTempFile("encrypted", ".zip");
		ZipFileWriter zipFileWriter = manager.getZipFileWriter(zipFile);
		for(final File f : files) {
			zipFileWriter.addFile(f);
		}
		// The writer must be closed before reading so that the zip is complete on disk.
		zipFileWriter.close();
		return zipFile;
	}
	
	private List<File> extractFiles(EncryptionManager manager, final File zipFile, final List<File> files) throws ZipException, IOException, GeneralSecurityException {
		// extract
		List<File> results = new ArrayList<File>();
		ZipFileReader reader = manager.getZipFileReader(zipFile);
		for(final File encFile : files) {
			// Each entry is looked up by the original file's name, so the test expects addFile to
			// store files under their own names.
			final ZipEntry ze = reader.getEntry(encFile.getName());
			InputStream is = reader.getInputStream(ze);
			// The ".out" suffix gives each copy its own name and therefore its own digestMap
			// entry, separate from the original's.
			File outputFile = new File(encFile.getPath() + ".out");
			MessageDigest md = MessageDigest.getInstance("SHA");
			FileOutputStream fos = new FileOutputStream(outputFile);
			byte[] bytes = new byte[1024];
			int count;
			while((count = is.read(bytes)) > -1) {
			    fos.write(bytes, 0, count);
			    md.update(bytes, 0, count);
			}
			fos.close();
			digestMap.put(outputFile.getName(), md);
			results.add(outputFile);
		}
		
		return results;
	}
}
