/*
 * A File subclass that, per instance, generates a fresh Blowfish session key and creates a
 * Blowfish ECB cipher plus an RSA cipher. Neither cipher is initialized here, so a key and mode
 * must be set before use. A missing algorithm or padding is rethrown as an IOException with the
 * original cause attached. fileNameForKey names a per-public-key entry under the session-keys
 * metadata directory.
 */
package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class EncryptedZipFileBase extends File {

	public static String TempDir;
	public static String DirMetafileName= ".meta/session-keys";
	
	protected Cipher _sessionCipher;
	protected Cipher _keyCipher;
	protected SecretKey _sessionKey;

	public EncryptedZipFileBase(File pathname) throws IOException {
		super(pathname.getPath());
		try {
			KeyGenerator keygen = KeyGenerator.getInstance("Blowfish");
			_sessionKey	  	= keygen.generateKey();
			_sessionCipher	= Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			_keyCipher		= Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		} catch(NoSuchAlgorithmException e) {
			final IOException newE = new IOException("Can't find cipher algorithm");
			newE.initCause(e);
			throw newE;
		} catch(NoSuchPaddingException e) {
			final IOException newE = new IOException("Can't find cipher padding");
			newE.initCause(e);
			throw newE;
		}
	}

    protected String fileNameForKey(PublicKey key)
    {
        // Yields a relative path of the form .meta/session-keys/ followed by the key's fingerprint
        // string.
        return DirMetafileName+"/"+EncryptionManager.keyFingerprintString(key);
    }
	
}
