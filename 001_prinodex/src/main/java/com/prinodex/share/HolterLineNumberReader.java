/*
 * Wraps a byte stream as a line-numbered reader; newReader turns a missing-charset error into a
 * stack trace and an S.fatal call, returning null if that call returns.
 */
package com.prinodex.share;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;

public class HolterLineNumberReader extends LineNumberReader {
	static public HolterLineNumberReader newReader(InputStream stream) {
		try {
			return new HolterLineNumberReader(stream);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			S.fatal("Internal program error building UTF-8 encoder");
		}
		return null;
		
	}
	public HolterLineNumberReader(InputStream stream) throws UnsupportedEncodingException {
		// text is decoded as Windows-1252
		super(new InputStreamReader(stream, "Cp1252"));
	}
}
