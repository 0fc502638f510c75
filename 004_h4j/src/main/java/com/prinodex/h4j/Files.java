/*
 * Keeps a shared registry of files made of fixed-length records, read and written through LEio:
 * init() registers a fixed set, add() appends more, and openAll() and closeAll() open or close
 * every registered file while notifying FilesListener instances. Each file has a bit mask of open
 * rules, a record length, and a cached byte length and record count that recalc() refreshes after
 * opening or resizing. Callers position with seek() by record number, then use the typed read and
 * write helpers, which log I/O errors and return defaults instead of throwing. Open errors collect
 * in the shared _msg buffer, and setLastUpdateTime() notifies Observable observers.
 */
package com.prinodex.h4j;

import com.prinodex.share.CP;
import com.prinodex.share.LEio;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

abstract class Files extends Observable {

	static Collection<FilesListener> filesListeners = new ArrayList<FilesListener>();

	/**
	 * Bits combined into _mask to set how open(), close() and removeAll() treat each file.
	 */
	final static int IsRdWr = 1;
	final static int IsReq = 2;
	final static int Is0ok = 4;
	final static int Is0rm = 8;
	final static int IsNoRm = 16;

	/**
	 * Status codes stored in _lastIo; negatives are errors, and IoEof marks a position or record
	 * past the end.
	 */
	final static int IoErrNeg = -2;
	final static int IoErrHard = -1;
	final static int Io0 = 0;
	final static int IoEof = 1;
	private static boolean filesAreOpen;

	/**
	 * Shared by all files: open failures append one line each, and openAll() clears it before each
	 * pass and shows it only when opening fails.
	 */
	static protected StringBuffer _msg = new StringBuffer();
	static protected List<Files> _files = new ArrayList<Files>();
	/**
	 * Entries at indexes from this count upward were added after init() and are the ones
	 * clearDynamic() drops.
	 */
	private static int _filesCnt; // # of files added by init()

	static void add(Files f) {
		_files.add(f);

	}

	final String _baseFname;
	final int _recLen;
	protected LEio _in;
	protected int _length;
	protected int _recCnt;
	protected int _lastIo;
	protected int _lastRecNo;
	protected int _mask;
	protected boolean _badLength;
	private long _lastUpdateTime;

	String fname() {
		return Ini.iniSingleton.fname(_baseFname);
	}

	boolean isRdWr() {
		return 0 != (_mask & IsRdWr);
	}

	boolean isReq() {
		return 0 != (_mask & IsReq);
	}

	boolean is0ok() {
		return 0 != (_mask & Is0ok);
	}

	boolean is0rm() {
		return 0 != (_mask & Is0rm);
	}

	boolean isNoRm() {
		return 0 != (_mask & IsNoRm);
	}

	int length() {
		return _length;
	}

	int recLen() {
		return _recLen;
	}

	int recordCount() {
		return _recCnt;
	}

	boolean hasData() {
		return _recCnt > 0;
	}

	boolean fail() {
		return !hasData();
	}

	boolean badLength() {
		return _badLength;
	}

	int lastIo() {
		return _lastIo;
	}

	int lastRecNo() {
		return _lastRecNo;
	}

	int lastRecNo(int v) {
		return _lastRecNo = v;
	}

	boolean eof() {
		getFilePointer();
		return _lastIo == IoEof;
	}

	int read(byte b[]) { return read(b, 0, b.length); }

	void write(byte b[]) { write(b, 0, b.length); }

	String tmpFname() { return S.tmpFname(_baseFname); }

	void tmpCopyTo() { CP.cp(fname(), tmpFname(), CP.Fatal); }

	void tmpRm() { S.rm(tmpFname()); }

	/**
	 * close() here resets the counters and _lastRecNo to -1; with Is0rm it also deletes an
	 * existing empty file. fname() reads Ini.iniSingleton, so that must be set before any file is
	 * built.
	 */
	Files(final String baseFname, final int recLen, final int mask) {

		_baseFname = baseFname;
		_recLen = recLen;
		_mask = mask;
		_in = null;
		close();
	}

	static void init() {
		_files.add(new Beat());
		_files.add(new Hour());
		_files.add(new Min());
		_files.add(new Oxi());
		_files.add(new Strip());
		_files.add(new Templ());
		_files.add(new DC());
		_files.add(new STevent());
		_files.add(new Lead());
		_files.add(new LeadH());

		if (Opt.optInstance.isAnno()) {
			_files.add(new AnnEx());
			_files.add(new AnnMk());
			_files.add(new AnnLog());
			_files.add(new AnnEq());
		}

		_filesCnt = _files.size();
	}

	static void clearDynamic() {
		// The index stays fixed because each remove shifts the next dynamic entry down into it.
		for (int ia = _filesCnt; ia < _files.size();)
			_files.remove(ia);
	}

	static boolean openAll() {
		boolean Result;

		Result = true;
		// Closing first removes temp copies and sends filesClosing to listeners if a previous open
		// succeeded.
		closeAll();
		_msg.delete(0, _msg.length());
		if (Opt.optInstance.isAnno())
			new Ann();
		for (int ia = 0; ia < _files.size(); ia++) {
			final Files f = _files.get(ia);

			f.close();
			// A failed open of an optional file is closed and skipped; only files with IsReq make
			// the whole result fail.
			if (!f.open()) {
				f.close();
				if (f.isReq())
					Result = false;
			}
		}

		if (!Result) {
			// In XML mode a required-file failure is tolerated, and Beat and DC fill in their data
			// through fakeXML() instead.
			if (Lead.t.isXML()) {
				Result = true;
				Beat.beatInstance.fakeXML();
				DC.t.fakeXML();

			} else {
				closeAll();
				if (_msg.length() > 0)
					S.err(_msg.toString());
			}
		}

		if (Result){
			// Listeners get filesOpened before the flag is set, so isFilesAreOpen() still returns
			// false while they run.
			fireListeners(true);
			filesAreOpen = true;
		}

		return Result;
	}

	static void closeAll() {
		// The flag is cleared before firing, so filesClosing reaches listeners only once per
		// successful open, and the files are still open while they handle it.
		if (filesAreOpen){
			filesAreOpen = false;
			fireListeners(false);
		}


		Files f;

		for (int ia = 0; ia < _files.size(); ia++) {
			f = _files.get(ia);
			f.tmpRm();
			f.close();
		}

	}

	static void removeAll(boolean rmDatacard) {
		Files f;

		for (int ia = 0; ia < _files.size(); ia++) {
			f = _files.get(ia);

			// Files marked IsNoRm are kept, except the DC file when rmDatacard is true.
			if (!f.isNoRm() || (rmDatacard && f instanceof DC))
				S.rm(f.fname());
		}
		Oxi.instance.rm();
	}

	static void dumpAll() {
		Files f;

		for (int ia = 0; ia < _files.size(); ia++) {
			f = _files.get(ia);
			S.debug(f.fname() + " recLen/recCnt/length: " + f.recLen() + "/" + f.recordCount()
					+ "/" + f.length());
		}
	}

	// Check if seek into range.

	int recValid(final int recNo) {
		// Returns IoErrHard when no records are loaded, IoErrNeg for a negative number (with a
		// warning), IoEof silently for recNo >= _recCnt, else 0 and records recNo in _lastRecNo.
		// With 10 records, 10 gives IoEof and 9 gives 0.
		int Result;

		Result = 0;
		if (fail()) {
			Result = IoErrHard;
			S.warn("File not open: " + fname());
		} else if (recNo < 0 || recNo >= _recCnt) {
			Result = (recNo < 0) ? IoErrNeg : IoEof;
			if (recNo < 0)
				S.warn("Not in range: " + fname() + " rec: " + recNo
						+ "/" + S.htoa(recNo)
						+ " recCnt: " + _recCnt
						+ " recSize: " + _recLen);
		} else
			_lastRecNo = recNo;

		_lastIo = Result;
		return Result;
	}

	void closeIn() {
		if (null != _in) {
			try {
				_in.close();
			} catch (final IOException e) {
				_msg.append(fname() + " " + e.toString() + "\n");
				e.printStackTrace(System.out);
			}
			_in = null;
		}

	}

	void close() {

		closeIn();
		_recCnt = _length = 0;
		_lastRecNo = -1;
		// An empty file flagged Is0rm is deleted on every close, including the one in the
		// constructor.
		if (is0rm() && 0 == S.fileLength(fname()))
			S.rm(fname());
	}

	void tmpCopyFrom() {

		// Does nothing when no temp copy exists; otherwise the file is closed before the copy
		// overwrites it and reopened so the length and count match the restored contents.
		if (!S.isFile(tmpFname()))
			return;
		close();
		CP.cp(tmpFname(), fname(), CP.Fatal);
		tmpRm();
		open();
	}

	protected int seek(final int rec) {
		_lastRecNo = rec;

		// Byte offset is record number times record length, so record 3 of 64-byte records starts
		// at 192.
		return seekPos(rec * _recLen);
	}

	protected int seekEof() {

		return seekPos(_length);
	}

	protected int seekPos(final int pos) {

		try {
			_in.seek(pos);
		} catch (final Exception e) {
			S.debug(e.toString() + " " + pos);
			e.printStackTrace(System.out);
			return -1;
		}

		return 0;
	}

	// Obtain file handle.  Return true on success.

	boolean open() {
		final String fn = fname();

		_badLength = false;
		// Without Is0ok, open fails when S.isFile0 reports true for the name; only a required file
		// also queues a not-found message.
		if (!is0ok() && S.isFile0(fn)) {
			if (isReq()) {
				_msg.append(Symbol.Err_FileNotFound.getText() + fn + "\n");
			}
			return false;
		}
		if (isRdWr())
			Nms.chmod(fn, "+w");

		try {
	    // Records the file's modification time when opened, before any change made through this
	    // object.
	    _lastUpdateTime = new File(fn).lastModified();
			_in = new LEio(fn, isRdWr() ? "rw" : "r");
			recalc();
			// The length must be a whole number of records: 1000 bytes with 100-byte records
			// opens, 1050 bytes is flagged bad and closed.
			if (0 == (_length % _recLen)) {
				return true;
			}
			_badLength = true;
			_msg.append(Symbol.Err_FileBadLen.getText() + fn + " (" + _length + "/" + _recLen
					+ ")\n");
			close();
		} catch (final IOException e) {
			_in = null;
			_msg.append(fn + " " + e.toString() + "\n");
		}

		return false;
	}

	void setRecCnt(final int cnt) {

		setLength(cnt * _recLen);
	}

	void setLength(final int len) {

		try {
			_in.setLength(len);
			recalc();
		} catch (final Exception e) {
			S.debug(e.toString());
			e.printStackTrace(System.out);

		}

	}

	void recalc() {

		try {
			_length = (int) _in.length();
			// Integer division drops any partial trailing record, but open() has already refused
			// files with one.
			_recCnt = _length / _recLen;
		} catch (final Exception e) {
			S.debug(e.toString());
			e.printStackTrace(System.out);

		}

	}

	int recNo() {
		final int Result = getFilePointer();

		// Gives the record before the one the pointer is in: pointer 200 or 250 with 100-byte
		// records gives 1, and 50 gives 0 after clamping. Returns -1 when the pointer cannot be
		// read.
		return _lastIo == Io0 ? Math.max(0, (Result / _recLen) - 1) : -1;
	}

	int getFilePointer() {
		int Result;

		final int undef = -1;
		Result = undef;
		// Stays IoErrNeg, with -1 returned, when no records are loaded; eof() and recNo() read
		// this status after the call.
		_lastIo = IoErrNeg;
		if (!hasData())
			return Result;
		try {

			Result = (int) _in.getFilePointer();
			_lastIo = Io0;

		} catch (final IOException e) {
			if (e instanceof EOFException)
				_lastIo = IoEof;
			else {
				_lastIo = IoErrHard;
				S.debug(e.toString());
				e.printStackTrace(System.out);

			}

		}
		return Result;
	}

	String readCstr(final int len) {

		read(LEio.buf(), 0, len);
		return S.c2str(LEio.buf(), 0, len);
	}

	byte readByte() { // Must return a byte.
		byte Result;

		Result = (byte) 0;
		try {

			Result = _in.readByte();
		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	short readShort() {
		int Result;

		Result = 0;
		try {
			// Read unsigned then cast back, so stored 0xFFFF comes out as -1.
			Result = _in.readUnsignedShort();
		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			// Each typed read returns 0 on an I/O error, which callers cannot tell apart from a
			// stored zero.
			return 0;
		}

		return (short) Result;
	}

	int readInt() {
		int Result;

		Result = 0;
		try {
			Result = _in.readInt();

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	long readLong() {
		long Result;

		Result = 0;
		try {
			Result = _in.readLong();

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	double readDouble() {
		double Result;

		Result = 0;
		try {
			Result = _in.readDouble();
		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	int read(final byte b[], final int pos, final int len) {
		int Result;

		Result = -1;
		// Returns -1 both for a file with no records and when the read throws.
		if (!hasData())
			return Result;
		try {

			Result = _in.read(b, pos, len);

		} catch (final Exception e) {
			S.debug("read: fpos " + getFilePointer() + ", " + pos + " " + len
					+ " " + e.toString());
		}

		return Result;
	}

	int read(final short b[]) {
		int Result;

		Result = -1;
		if (!hasData())
			return Result;
		try {
			_in.read(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	int read(final int b[]) {
		int Result;

		Result = -1;
		if (!hasData())
			return Result;
		try {
			_in.read(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	int read(final byte b[][]) {
		int Result;

		Result = -1;
		if (!hasData())
			return Result;
		try {
			_in.read(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	int read(final short b[][]) {
		int Result;

		Result = -1;
		if (!hasData())
			return Result;
		try {
			_in.read(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);
			return 0;
		}

		return Result;
	}

	int read(final short b[][][]) {
		int Result;

		Result = -1;
		if (!hasData())
			return Result;
		try {
			_in.read(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
		return Result;
	}

	void write(final int b) {
		try {
			_in.write(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void writeShort(final short v) {
		try {
			_in.writeShort(v);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void writeInt(final int v) {
		try {
			_in.writeInt(v);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void writeLong(final long v) {
		try {
			_in.writeLong(v);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void writeDouble(final double v) {
		try {
			_in.writeDouble(v);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void write(final byte b[], final int pos, final int len) {
		try {
			_in.write(b, pos, len);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void write(final short b[]) {
		try {
			_in.write(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void write(final int b[]) {
		try {
			_in.write(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void write(final byte b[][]) {
		try {
			_in.write(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void write(final short b[][]) {
		try {
			_in.write(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void write(final short b[][][]) {
		try {
			_in.write(b);

		} catch (final IOException e) {
			S.debug(getFilePointer() + "");
			e.printStackTrace(System.out);

		}
	}

	void writeCstr(final String s, final int len) {
		int ia = 0;

		if (null != s) {
			// Writes a fixed-width field of exactly len bytes holding at most len-1 characters,
			// zero-padded: "abcdef" with len 4 writes "abc" and one zero; a null string writes len
			// zeros.
			final int len1 = Math.min(s.length(), len - 1);
			for (; ia < len1; ia++)
				write(s.charAt(ia));
		}
		for (; ia < len; ia++)
			write(0);
	}

	void writeCstr(final String s) {

		// Writes the string's bytes in the platform default charset, then a single terminating
		// zero.
		if (null != s)
			write(s.getBytes());
		write(0);
	}

	public long getLastUpdateTime() {
		return _lastUpdateTime;
	}

	public static boolean isFilesAreOpen() {
		return filesAreOpen;
	}

	public static void addListener(final FilesListener l){
		filesListeners.add(l);
	}

	public static void removeListener(final FilesListener l){
		filesListeners.remove(l);
	}

	public static void fireListeners(final boolean isOpen){

		final List<FilesListener> listeners;
		// Iterates a snapshot so listeners may add or remove listeners while being notified.
		listeners = new ArrayList<>(filesListeners);

		for (final FilesListener l : listeners)
			try{
				if (isOpen)
					l.filesOpened();
				else
					l.filesClosing();
			} catch (final Exception e) {
				S.err("Internal Error:  File listener", e);
				e.printStackTrace();
			}

	}


	public void setLastUpdateTime(final long lastUpdateTime) {
		_lastUpdateTime = lastUpdateTime;
		// setChanged() is needed first, or notifyObservers() sends nothing.
		setChanged();
		notifyObservers();
	}

	protected void dataChanged(){
		// Stamps the current time and notifies observers, replacing the time taken from the file
		// at open.
		setLastUpdateTime(System.currentTimeMillis());
	}
}
