package com.prinodex.share;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class LEio does for a little endian random-access file what LEin and LEout
 * do for reading and writing one in sequence: it swaps bytes in the ints,
 * longs, doubles and shorts.  RandomAccessFile's own readInt etc. are final
 * and big endian, so this class wraps one.
 */

public class LEio {

	// -- VARIABLES --

	/** scratch buffer shared by the copy loops and the native message calls */
	private static final byte[] _scratch = new byte[1<<16];

	public final RandomAccessFile _r;

	private final byte[] _buf = new byte[8];

	// -- LIFE --

	/**
	 * @param fname - name of the file
	 * @param mode - "r" or "rw", as for RandomAccessFile
	 * @throws IOException if there is a problem opening the file
	 */
	public LEio(String fname, String mode) throws IOException {
		_r = new RandomAccessFile(fname, mode);
	}

	// -- PUBLIC INTERFACE --

	public static byte[] buf() {
		return _scratch;
	}

	public byte readByte() throws IOException {
		return _r.readByte();
	}

	public short readShort() throws IOException {
		_r.readFully(_buf, 0, 2);
		return (short)(((_buf[1] & 0xFF) << 8) | (_buf[0] & 0xFF));
	}

	public int readUnsignedShort() throws IOException {
		return readShort() & 0xFFFF;
	}

	public int readInt() throws IOException {
		_r.readFully(_buf, 0, 4);
		return ((_buf[3]) << 24) | ((_buf[2] & 0xFF) << 16) |
		       ((_buf[1] & 0xFF) <<  8) |  (_buf[0] & 0xFF);
	}

	public long readLong() throws IOException {
		return (readInt() & 0xFFFFFFFFL) | ((long)readInt() << 32);
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return _r.read(b, off, len);
	}

	public int read(byte[] b) throws IOException {
		return _r.read(b);
	}

	public int read(short[] b) throws IOException {
		for (int ia = 0; ia < b.length; ia++) {
			b[ia] = readShort();
		}
		return 0;
	}

	public int read(int[] b) throws IOException {
		for (int ia = 0; ia < b.length; ia++) {
			b[ia] = readInt();
		}
		return 0;
	}

	public int read(byte[][] b) throws IOException {
		for (byte[] row : b) {
			_r.readFully(row);
		}
		return 0;
	}

	public int read(short[][] b) throws IOException {
		for (short[] row : b) {
			read(row);
		}
		return 0;
	}

	public int read(short[][][] b) throws IOException {
		for (short[][] plane : b) {
			read(plane);
		}
		return 0;
	}

	public void write(int b) throws IOException {
		_r.write(b);
	}

	public void writeShort(int v) throws IOException {
		_buf[0] = (byte) v;
		_buf[1] = (byte) (v >> 8);
		_r.write(_buf, 0, 2);
	}

	public void writeInt(int v) throws IOException {
		for (int i = 0; i < 4; i++) {
			_buf[i] = (byte) (v >> (8 * i));
		}
		_r.write(_buf, 0, 4);
	}

	public void writeLong(long v) throws IOException {
		writeInt((int) v);
		writeInt((int) (v >> 32));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public void write(byte[] b, int off, int len) throws IOException {
		_r.write(b, off, len);
	}

	public void write(byte[] b) throws IOException {
		_r.write(b);
	}

	public void write(short[] b) throws IOException {
		for (short v : b) {
			writeShort(v);
		}
	}

	public void write(int[] b) throws IOException {
		for (int v : b) {
			writeInt(v);
		}
	}

	public void write(byte[][] b) throws IOException {
		for (byte[] row : b) {
			_r.write(row);
		}
	}

	public void write(short[][] b) throws IOException {
		for (short[] row : b) {
			write(row);
		}
	}

	public void write(short[][][] b) throws IOException {
		for (short[][] plane : b) {
			write(plane);
		}
	}

	public void seek(long pos) throws IOException {
		_r.seek(pos);
	}

	public long length() throws IOException {
		return _r.length();
	}

	public void setLength(long len) throws IOException {
		_r.setLength(len);
	}

	public long getFilePointer() throws IOException {
		return _r.getFilePointer();
	}

	public void close() throws IOException {
		_r.close();
	}
}
