package com.prinodex.share;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Class LEin does for a little endian file what DataInputStream does for a
 * big endian file.  That is, it swaps bytes in the ints, floats, and shorts.
 * This class maintains a 1K buffer for the byte-swapped reads; strings read
 * with readCstr are limited to the size of that buffer.
 */

public class LEin {

	// -- VARIABLES --

	public BufferedInputStream _r;
	
	/**
	 * Shared scratch space for every decoded read. Each call overwrites its first bytes, and
	 * readCstr caps its length at this size.
	 */
	private byte[] _buf = new byte[1024];
	
	public final int _length;
	
	// -- LIFE --

	/**
	 * Constructor LEin creates a 'LEin'.
	 *
	 * @param fname - name of the file to read from
	 * @throws IOException if there is a problem opening the file
	 */
	public LEin(String fname) throws IOException {
		_length = (int) new File(fname).length();
		_r = new BufferedInputStream(new FileInputStream(fname), 1<<16);
		// The mark is taken at byte 0 before any read, so reset() returns to the start of the
		// file.
		_r.mark(_length + 1);	// see reset(); at _length the stream drops the mark when a read reaches the end
	}

	// -- PUBLIC INTERFACE --

	public short readShort() throws IOException {
		this._r.read(_buf, 0, 2);
		// Low byte comes first in the file: bytes 0x34 0x12 give 0x1234.
		return (short)(((_buf[1] & 0xFF) << 8) | (_buf[0] & 0xFF));
	}

	public char readChar() throws IOException {
		return (char)this.readShort();
	}
	
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(this.readInt());
	}

	public int readInt() throws IOException {
		this._r.read(_buf, 0, 4);
		// The top byte is left unmasked because its sign bits shift past bit 31, so the sign comes
		// out right. Bytes 0xFF 0xFF 0xFF 0xFF give -1.
		return ((_buf[3]) << 24) | ((_buf[2] & 0xFF) << 16) |
		       ((_buf[1] & 0xFF) <<  8) |  (_buf[0] & 0xFF);
	}

	public long readLong() throws IOException {
		this._r.read(_buf, 0, 8);
		return (((long)_buf[7]) << 56) |
		       (((long)_buf[6] & 0xFF) << 48) |
		       (((long)_buf[5] & 0xFF) << 40) |
		       (((long)_buf[4] & 0xFF) << 32) |
		       (((long)_buf[3] & 0xFF) << 24) |
		       (((long)_buf[2] & 0xFF) << 16) |
		       (((long)_buf[1] & 0xFF) <<  8) |  (_buf[0] & 0xFF);
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(this.readLong());
	}

	public byte readByte() throws IOException {
		// End of stream (-1) comes back as the byte -1, the same as a stored 0xFF byte.
		return (byte) this._r.read();
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		return this._r.read(b, off, len);
	}
	
	public int read(byte[] b) throws IOException {
		return this._r.read(b);
	}
	
	public int read() throws IOException {
		return this._r.read();
	}
	
	public void reset() throws IOException {
		this._r.reset();
	}
	
	public void close() throws IOException {
		this._r.close();
	}

	public long skip(long len) throws IOException {
		return this._r.skip(len);
	}
	
	// The one-dim case is the simplest.  Do one at a time.
	
	public int read(short[] b) throws IOException {
		for (int ia = 0; ia < b.length; ia++) {
			b[ia] = this.readShort();
		}
		// Always returns 0, not a count of values read.
		return 0;
	}

	public int read(int[] b) throws IOException {
		for (int ia = 0; ia < b.length; ia++) {
			b[ia] = this.readInt();
		}
		return 0;
	}
	
	public int read(short[][] b) throws IOException {
		int a0 = b.length;
		// Every row is read with the length of b[0]. An empty outer array fails here.
		int b0 = b[0].length;
		for (int ia = 0; ia < a0; ia++) {
			for (int ib = 0; ib < b0; ib++) {
				b[ia][ib] = this.readShort();
			}
		}
		return 0;
	}

	public int read(short[][][] b) throws IOException {
		int a0 = b.length;
		int b0 = b[0].length;
		int c0 = b[0][0].length;
		for (int ia = 0; ia < a0; ia++) {
			for (int ib = 0; ib < b0; ib++) {
				for (int ic = 0; ic < c0; ic++) {
					b[ia][ib][ic] = this.readShort();
				}
			}
		}
		return 0;
	}
	
	public String readCstr(int len) throws IOException {
		// At most 1024 bytes are read however large len is. The rest of a longer string stays in
		// the stream.
		len = Math.min(len, _buf.length);
		this._r.read(_buf, 0, len);
		return S.c2str(_buf, 0, len);
	}
}
