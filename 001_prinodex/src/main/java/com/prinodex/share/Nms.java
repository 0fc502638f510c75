/*
 * Static bridge to native code. Loading the class loads the unp55 and jnms libraries, preferring
 * copies in the work directory, and then calls magicVortex once to set the flag that isMagicVortex
 * reports. Most members are native declarations, and the Java methods wrap them: they fill byte
 * buffers for the date and time formats, convert free-space figures to longs, and pair lockFile
 * with unlock through the shared lock name and handle. magicVortex1 turns a non-zero status into
 * an error message.
 */
package com.prinodex.share;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.symbol.Symbol;

import java.io.File;

/**
 * Native routines from the unp55 and jnms libraries.
 */
public class Nms {
	/**
	 * Full path and handle set by lockFile; unlock reads both, so it relies on lockFile having
	 * run.
	 */
	static private String _lockFname;
	static private int _lockFh;
	static private boolean _isMagicVortex;
	/**
	 * Set by the last freeSpace call, and false until freeSpace runs.
	 */
	static private boolean _isDriveFound;
	static {
		// Load from the work directory if present,
		// else from the library path
		String dlls[] = {"unp55", "jnms"};
		// Order matters: unp55 loads before jnms, and both load before the magicVortex call below.
		for (String  dll: dlls) {
			File dllFile = new File(S.dirWork(), dll + ".dll");
			// System.load needs an absolute path, while loadLibrary searches java.library.path
			// using the bare name.
			if (dllFile.exists()) {
				System.load(dllFile.getAbsolutePath());
			}  else {
				System.loadLibrary(dll);
			}
		}
		// Runs once at class loading; later calls to isMagicVortex return this stored result.
		_isMagicVortex = Nms.magicVortex("", 1) == 0;
	}

	public native static int acrobat(String Fn, int Start);
	public native static void analCancel();
	public native static void tickCount();

	public native static void analInit(String Fn, String Op1, int Op2);

	public native static int analRun();
	public native static int analStatus(byte[] Buf);
	public native static int bfDecrypt(byte[] Msg, int length);
	public native static int bfEncrypt(byte[] Msg, int length);
	public native static void bfInit(byte[] Key, int length);
	public native static void chdir(String Fn);
	public native static int chmod(String Fn, String Attrib);
	public native static int close();
	public native static void dateFormat(byte[] FormatedBits, byte[] separatorChar);
	public native static int dr180regBits(String Computer, String overlap);
	public native static int erase1();
	public native static int erase360(String Drive
		 ,byte[] onePSBuffer
		 ,byte[] buf212b
		 , int totalPasses
		 , int passesPerBufPSLined
		 , int totalToWrite
		);
	public native static void eraseClose();
	public native static int eraseInit(String Drive, byte[] buf);
	public native static int exit();
	public native static int formatDrive(String Drive, int EraseMode);

	public native static void getSingleEvent(byte[] Buf, int Min);
	public native static int getTickCount();

	public native static void init(String Slice, String installSn);
	public native static int isFAT(String Fn);
	public native static void invert(int[] Independent);

	private native static int lock(String fname);

	public native static int magicVortex(String Slice, int install);
	public native static void open(String Fn, String OpenA, int[] fh);
	public native static void procfl(String Fn);
	public native static int read(byte[] Buf, int BufSize, int Fh);
	public native static void rgb(int[] R);
	public native static void reg(String key, int dr180, int PrefsDr150);
	public native static int templateOverflow();
	public native static int timeFormat(byte[] timeFormatBufLong, byte[]  timeFormatBufShort, byte[] timeSeparatorShort);
	public native static int unlock(int fh);
	public static int getTickXOR() {
		// Bitwise complement, e.g. a count of 5 gives -6 and 0 gives -1.
		return ~getTickCount();
	}
	public static boolean isMagicVortex() {
		return _isMagicVortex;
	}
	public static boolean isDriveFound() {
		return _isDriveFound;
	}
	public static boolean isFATb(String fn) {
		return isFAT(fn) == 1;
	}
	private static native void freeSpace(String drive, double[] res); 
	public static void lockFile(String fname) {
		_lockFname = S.dirWork(fname);
		_lockFh = lock(_lockFname );
		// A negative handle means the lock failed, and the process ends with status 1.
		if (_lockFh < 0) {
			System.exit(1);
		}
	}
	public static void freeSpace(String drive, long[] res) {
		// The native side fills two doubles, which are truncated toward zero into the caller's
		// array; a null array still updates the drive flag.
		double[] resd = new double[2];
		freeSpace(drive, resd);
		if (res != null) {
			res[0] = (long) resd[0];
			res[1] = (long) resd[1];
		}
		// The drive counts as found when either figure is positive, so a result of {0, 0} clears
		// the flag.
		_isDriveFound = resd[0] > 0 || resd[1] > 0;
	}
	public static void unlock() {
		unlock(_lockFh);
		S.rm(_lockFname);
	}
	public static void date() {
		byte[] date = new byte[32];
		byte[] sep = new byte[2];
		Nms.dateFormat(date, sep);
		// The separator is the first byte of its buffer cast to char, so only a single-byte
		// separator carries over.
		MDate.initFromControlPanel(S.c2str(date), (char) sep[0]);
	}
	/**
	 * Initializes the time format from the control panel; a non-null argument overrides the 24-hour setting
	 */
	public static void time(String format24) {
		byte[] am = new byte[8];
		byte[] pm = new byte[8];
		byte[] sep = new byte[2];
		// A return of 1 selects the 24-hour clock.
		boolean is24 = Nms.timeFormat(am, pm, sep) == 1;
		if (format24 != null) {
			// The argument, parsed by S.atob, replaces the control panel setting.
			is24 = S.atob(format24);
		}
		MTimeUtils.initFromControlPanel(S.c2str(am), S.c2str(pm), (char) sep[0], is24);
	}
	/**
	 * Runs magicVortex and reports a non-zero status as an error
	 * @param cmdline
	 * @param options
	 * @return the status from magicVortex
	 */
	public static int magicVortex1(String cmdline, int options) {
		int Result;
		Result = magicVortex(cmdline, options);
		// A zero status is returned at once without any message.
		if (Result == 0) return Result;
		// id may not be found
		String msg = Symbol.ensureSymbol("Err.MagicVortex." + Result).getText();
		if (S.isBlank(msg)) {  
			msg = Symbol.Err_MagicVortex_Unknown.getText();
		}
		// The status text, formatted with the number, is appended to the chosen message before
		// S.err reports it, and the status is still returned to the caller.
		msg = msg + Format.sprintf(Symbol.Err_MagicVortex_Status.getText(), new Parameters().add(Result));
		S.err(msg);
		return Result; 
	}
}
