package com.prinodex.h4j;

import com.prinodex.share.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Device log of the annotation (ann1log.dat): the device's episodes and the
 * user's entries, by time. Record (132 bytes): int off (360 Hz), short mode
 * (1 episode, 2 added by the user, 4 keep as a strip, 8 deleted), short rr,
 * pp (ms), induced (0 spontaneous), char label[16], desc[40], comment[64].
 */
public class AnnLog extends Files
{
	static final int Episode = 1, Added = 2, Keep = 4, Deleted = 8;
	static final int LabelLen = 16, DescLen = 40, CommentLen = 64;
	static AnnLog t;
	private R _r = new R();

	static class R
	{
		int _off, _mode, _rr, _pp, _induced;
		String _label = "", _desc = "", _comment = "";

		boolean isExp() { return (_mode & Episode) != 0; }
		boolean induced() { return _induced != 0; }
		boolean isKeep() { return (_mode & Keep) != 0 && (_mode & Deleted) == 0; }
		/** A (from the device, not editable) or U (added by the user), then K kept, D deleted. */
		String status() { return ((_mode & Added) != 0 ? "U" : "A") + (isKeep() ? "K" : "") + ((_mode & Deleted) != 0 ? "D" : ""); }
	}

	AnnLog()
	{
		super("ann1log.dat", 132, 21);
		t = this;
	}

	R r() { return _r; }

	int get(int recNo)
	{
		int Result = recValid(recNo);
		if (Result != 0) return Result;
		if (seek(recNo) != 0) return -1;
		read(_r);
		return 0;
	}

	private void read(R r)
	{
		r._off = readInt();
		r._mode = readShort();
		r._rr = readShort();
		r._pp = readShort();
		r._induced = readShort();
		r._label = readCstr(LabelLen);
		r._desc = readCstr(DescLen);
		r._comment = readCstr(CommentLen);
	}

	private void write(R r)
	{
		writeInt(r._off);
		writeShort((short) r._mode);
		writeShort((short) r._rr);
		writeShort((short) r._pp);
		writeShort((short) r._induced);
		writeCstr(r._label, LabelLen);
		writeCstr(r._desc, DescLen);
		writeCstr(r._comment, CommentLen);
	}

	/** Writes r() back to the record last read. */
	int put() { return put(lastRecNo(), _r); }

	int put(int recNo, R r)
	{
		int Result = recValid(recNo);
		if (Result != 0) return Result;
		if (seek(recNo) != 0) return -1;
		write(r);
		return 0;
	}

	void add(R r)
	{
		if (_in == null && !open()) return;
		if (seekEof() != 0) return;
		write(r);
		recalc();
	}

	/** Puts the records in time order. */
	void sort()
	{
		List<R> all = new ArrayList<R>();
		for (int i = 0; i < recordCount() && seek(i) == 0; i++) {
			R r = new R();
			read(r);
			all.add(r);
		}
		Collections.sort(all, new Comparator<R>() {
			public int compare(R a, R b) { return a._off - b._off; }
		});
		for (int i = 0; i < all.size(); i++) put(i, all.get(i));
	}

	/** The offsets (360 Hz) of the records. */
	int[] offs()
	{
		int[] Result = new int[recordCount()];
		for (int i = 0; i < Result.length && seek(i) == 0; i++) Result[i] = readInt();
		return Result;
	}

	/** Index of the first record from beg to end (180 Hz), or -1. */
	int search(int beg, int end)
	{
		int[] offs = offs();
		for (int i = 0; i < offs.length; i++)
			if (offs[i] >= beg * 2 && offs[i] <= end * 2) return i;
		return -1;
	}

	/** Indices of the records shown on the ECG from oBeg to oEnd (180 Hz), ending with -1; null if none. */
	int[] msSearch(int oBeg, int oEnd)
	{
		IntList Result = new IntList();
		R r = new R();	// not r(), which a dialog may hold while the page is drawn
		for (int i = 0; i < recordCount() && seek(i) == 0; i++) {
			read(r);
			if ((r._mode & Deleted) == 0 && r._off >= oBeg * 2 && r._off <= oEnd * 2) Result.add(i);
		}
		if (Result.size() == 0) return null;
		Result.add(-1);
		return Result.toArrayInt();
	}

	int[] msOff() { return offs(); }

	String[] msDesc()
	{
		String[] Result = new String[recordCount()];
		R r = new R();
		for (int i = 0; i < Result.length && seek(i) == 0; i++) { read(r); Result[i] = r._desc; }
		return Result;
	}
}
