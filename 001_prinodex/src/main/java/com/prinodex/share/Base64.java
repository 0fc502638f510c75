package com.prinodex.share;

/**
 * Base64 text of binary data (the keys EncryptionManager keeps in a
 * Properties file), on the JDK's codec; decode accepts line breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
