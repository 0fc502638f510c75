/*
 * A PrintStream that copies each write and close to extra output streams. The first stream given
 * backs the PrintStream itself, and the rest receive the same bytes. A failure on an extra stream
 * is printed and skipped, so the remaining streams still get the data.
 */
package com.prinodex.share;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeeOutputStream extends PrintStream {
	private List<OutputStream> others;

	public TeeOutputStream(OutputStream... os) {
		super(os[0]);
		others = new ArrayList<OutputStream>(os.length);
		others.addAll(Arrays.asList(os));
		// The first stream is already the PrintStream's target, so it is dropped here to avoid
		// writing to it twice.
		others.remove(0);
	}
	
	public void write(byte[] b) throws IOException {
		super.write(b, 0, b.length);
		for (OutputStream os: others) {
			try {os.write(b);	} catch (Exception e) { e.printStackTrace(); } 
		}
	}
	
	public void write(byte[] b, int off, int len) {
		super.write(b, off, len);
		for (OutputStream os: others) {
			try {os.write(b, off, len);	} catch (Exception e) { e.printStackTrace(); } 
		}
	}

	public void write(int b) {
		super.write(b);
		for (OutputStream os: others) {
			try {os.write(b);	} catch (Exception e) { e.printStackTrace(); } 
		}
	}

	public void close() {
		super.close();
		for (OutputStream os: others) {
			try {os.close();	} catch (Exception e) { e.printStackTrace(); } 
		}
	}
}
