/*
 * Tests that a generated key pair survives saving to and loading from a properties file. It then
 * checks that RSA encryption with the loaded public key, followed by decryption with the private
 * key, returns the original string. encode and decode build a fresh RSA/ECB/PKCS1 Cipher for each
 * call.
 */
package com.prinodex.share;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

import junit.framework.TestCase;

public class testEncryptionManager extends TestCase { 
	
	public void testBasic() throws Exception {
		File tempFile = File.createTempFile("keys", ".properties");
		// The temporary key file is removed when the JVM exits.
		tempFile.deleteOnExit();
		EncryptionManager mgr = new EncryptionManager();
		assertTrue(mgr.generateKeyPair());
		System.out.println("Saving to " + tempFile);
		mgr.save(tempFile);
		
		mgr = new EncryptionManager();
		mgr.load(tempFile);
		PrivateKey privateKey = mgr.getPrivateKey();
		assertNotNull(privateKey);
		PublicKey publicKey = mgr.getPublicKey();
		assertNotNull(publicKey);
		String testString = new String("testing, testing");
		// getBytes and new String both use the platform default charset, so the round trip
		// compares like with like. PKCS#1 padding caps the input at the key size minus 11 bytes,
		// and the 16-byte string fits within it.
		String resultString = new String(decode(privateKey, encode (publicKey, testString.getBytes())));
		assertEquals(testString, resultString);
	}
	
	public static byte[] encode(final java.security.Key key, final byte[] bytes) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		cipher.init (Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal (bytes);
	}
	
	public static byte[] decode(final java.security.Key key, final byte[] bytes) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		cipher.init (Cipher.DECRYPT_MODE, key);
		return cipher.doFinal (bytes);
	}
}
