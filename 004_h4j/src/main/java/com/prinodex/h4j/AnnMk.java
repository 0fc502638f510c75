package com.prinodex.h4j;

/**
 * Device markers of the annotation (ann1mk.dat): the marker the device set at
 * a beat. Record (12 bytes): int off (360 Hz), short marker, short flags
 * (1 missing), int state (record of ann1ex.dat with the beat's values, -1 none).
 */
public class AnnMk extends Files
{
	static AnnMk t;
	private R[] _big = new R[0];
	private int[] _off = new int[0];

	static class R
	{
		final int _off, _marker, _state;
		final boolean _missing;

		R(int off, int marker, int flags, int state)
		{
			_off = off; _marker = marker; _missing = (flags & 1) != 0; _state = state;
		}

		boolean isMissing() { return _missing; }
		boolean isEx() { return _state >= 0; }
	}

	AnnMk()
	{
		super("ann1mk.dat", 12, 20);
		t = this;
	}

	R[] big() { return _big; }

	/** The offsets (180 Hz) of the markers, ascending. */
	int[] off() { return _off; }

	/** Reads all markers; a marker with values marks its ann1ex.dat record as matched. */
	@Override
	boolean open()
	{
		_big = new R[0];
		_off = new int[0];
		if (!super.open()) return false;
		R[] big = new R[recordCount()];
		_off = new int[big.length];
		for (int i = 0; i < big.length && seek(i) == 0; i++) {
			big[i] = new R(readInt(), readShort(), readShort(), readInt());
			_off[i] = big[i]._off / 2;
			if (big[i].isEx() && AnnEx.t != null && big[i]._state < AnnEx.t._big.length)
				AnnEx.t._big[big[i]._state]._mkMatch = true;
		}
		_big = big;
		return true;
	}

	/** Index of the first marker from beg for len samples (180 Hz), or -1. */
	int search(int beg, int len)
	{
		for (int i = 0; i < _off.length; i++)
			if (_off[i] >= beg) return _off[i] < beg + len ? i : -1;
		return -1;
	}
}
