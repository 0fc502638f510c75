package com.prinodex.share;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Class LEout does for a little endian file what DataOutputStream does for a
 * big endian file.  That is, it swaps bytes in the ints, floats, and shorts.
 * The calls to write add one byte at a time to a large array. When this array
 * gets full it writes it to the file.
 */

public class LEout {

	// -- PRIVATE VARIABLES --

	private BufferedOutputStream _r;
	final String                 _fname;
	
	private byte[] _w = new byte[8];
	
	// -- LIFE --

	/**
	 * Constructor LEout creates an 'LEout'.
	 *
	 * @param fname - file name
	 * @throws IOException if the file cannot be opened
	 */
	public LEout(String fname) throws IOException {
		this(fname, false);
	}
	
	/**
	 * Constructor LEout creates an 'LEout'.
	 *
	 * @param fname - file name
	 * @param append - whether to append to an existing file
	 * @throws IOException if the file cannot be opened
	 */
	public LEout(String fname, boolean append) throws IOException {
		_r     = new BufferedOutputStream(S.fos(fname, append), 1<<16);
		_fname = fname;
	}
	
	// -- PUBLIC INTERFACE --
	
	/** Return name of file*/
	public String fname() {
		return _fname;
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		_r.write(b, off, len);
	}

	public void write(byte[] b) throws IOException {
		_r.write(b);
	}
		
	public void close() throws IOException {
		_r.close();
	}
	
	public void write(int b) throws IOException {
		_r.write(b);
	}

	public void writeShort(int v) throws IOException {
		_w[0] = (byte)v;
		_w[1] = (byte)(v >> 8);
		_r.write(_w,0,2);
	}

	public void writeChar(int v) throws IOException {
		writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		_w[0] = (byte)(v);
		_w[1] = (byte)(v >> 8);
		_w[2] = (byte)(v >> 16);
		_w[3] = (byte)(v >> 24);
		_r.write(_w,0,4);
	}

	public void writeLong(long v) throws IOException {
		_w[0] = (byte)(v);
		_w[1] = (byte)(v >> 8);
		_w[2] = (byte)(v >> 16);
		_w[3] = (byte)(v >> 24);
		_w[4] = (byte)(v >> 32);
		_w[5] = (byte)(v >> 40);
		_w[6] = (byte)(v >> 48);
		_w[7] = (byte)(v >> 56);
		_r.write(_w,0,8);
	}
	
	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeBytes(String s) throws IOException {
		_r.write(s.getBytes());
	}

	public void writeChars(String s) throws IOException {
		int len = s.length();
		for (int i = 0 ; i < len ; i++) {
			writeChar(s.charAt(i));
		}
	}
	
	// The one-dim case is the simplest.  Do one at a time.
	
	public void write(short[] b) throws IOException {
		for (int ia = 0; ia < b.length; ia++) {
			writeShort(b[ia]);
		}
	}

	public void write(int[] b) throws IOException {
		for (int ia = 0; ia < b.length; ia++) {
			writeInt(b[ia]);
		}
	}
	
	public void write(byte[][] b) throws IOException {
		int a0 = b.length;
		int b0 = b[0].length;
		for (int ia = 0; ia < a0; ia++) {
			for (int ib = 0; ib < b0; ib++) {
				write(b[ia][ib]);
			}
		}
	}
	
	public void write(short[][] b) throws IOException {
		int a0 = b.length;
		int b0 = b[0].length;
		for (int ia = 0; ia < a0; ia++) {
			for (int ib = 0; ib < b0; ib++) {
				writeShort(b[ia][ib]);
			}
		}
	}
	
	public void write(short[][][] b) throws IOException {
		int a0 = b.length;
		int b0 = b[0].length;
		int c0 = b[0][0].length;
		for (int ia = 0; ia < a0; ia++) {
			for (int ib = 0; ib < b0; ib++) {
				for (int ic = 0; ic < c0; ic++) {
					writeShort(b[ia][ib][ic]);
				}
			}
		}
	}
	
	public void writeCstr(String s, int len) throws IOException {
		int ia = 0;
		if (s != null) {
			int len1 = Math.min(s.length(), len-1);
			for (ia = 0; ia < len1; ia++) {
				write(s.charAt(ia));
			}
		}
		for (; ia < len; ia++) {
			write(0);
		}
	}
	
	public void writeCstr(String s) throws IOException {
		if (s != null) {
			write(s.getBytes());
		}
		write(0);
	}
}
