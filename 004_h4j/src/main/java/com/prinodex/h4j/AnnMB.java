package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.Parse;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;

import java.awt.Color;

/**
 * Glyph of a device marker on the annotation line: label, colour, label above
 * (pos) or below the base line, and the line drawn from the beat (x in ms,
 * y in pixels above the base line). From the device description, [Markers]
 * lines "Value = marker label r g b pos x y x y ...".
 */
final class AnnMB
{
	private static AnnMB[] _all = new AnnMB[0];
	private static int _yMax, _yMin;
	final int _marker;
	final String _label;
	final Color _color;
	final boolean _pos;
	final int[] _x, _y;

	private AnnMB(int marker, String label, Color color, boolean pos, int[] x, int[] y)
	{
		_marker = marker; _label = label; _color = color; _pos = pos; _x = x; _y = y;
	}

	static void set(AnnDev dev, AnnShr shr)
	{
		Sect sect = dev.getSection("Markers", Key.SST.AllowNullResult);
		StrList lines = sect == null ? new StrList() : sect.ff("Value", Sect.EFieldReturnBehavior.Fake);
		_all = new AnnMB[lines.size()];
		_yMax = _yMin = 0;
		for (int i = 0; i < _all.length; i++) {
			Parse p = new Parse(lines.getS(i));
			int n = Math.max(0, (p.cnt() - 6) / 2);
			int[] x = new int[n], y = new int[n];
			for (int j = 0; j < n; j++) {
				x[j] = S.atoi(p.get(6 + 2 * j));
				y[j] = S.atoi(p.get(7 + 2 * j));
				_yMax = Math.max(_yMax, y[j]);
				_yMin = Math.max(_yMin, -y[j]);
			}
			_all[i] = new AnnMB(S.atoi(p.get(0)), p.get(1),
				new Color(S.atoi(p.get(2)), S.atoi(p.get(3)), S.atoi(p.get(4))), S.atoi(p.get(5)) != 0, x, y);
		}
	}

	/** The glyph of a marker; an unknown marker is shown by its number in the error colour. */
	static AnnMB search(int marker)
	{
		for (AnnMB mb : _all)
			if (mb._marker == marker) return mb;
		return new AnnMB(marker, S.ltoa(marker), AnnShr.t._cError, true, new int[0], new int[0]);
	}

	/** Height of the highest glyph above the base line. */
	static int yMax() { return _yMax; }
	/** Depth of the lowest glyph below the base line. */
	static int yMin() { return _yMin; }
}
