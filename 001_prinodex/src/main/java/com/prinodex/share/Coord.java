/*
 * A Rectangle read from a Sect field holding "x y width height" and written back to that field by
 * save. test clamps the values against S.w(), S.h() and S.hl().
 */
package com.prinodex.share;

import java.awt.Rectangle;
import java.util.StringTokenizer;

public final class Coord extends Rectangle {     
	/**
	 * Each construction overwrites this static field with the newest instance.
	 */
	public static Coord _this;
	public Sect _sect;
	public boolean _faked;
	public String _fld;

	public Coord(Sect sect, String fld) {
		super();
		StringTokenizer st = sect.st(fld, Sect.EFieldReturnBehavior.Fake);
		_this = this;
		_fld = fld;
		_sect = sect;
		_faked = Sect.faked();
		// A faked field leaves the rectangle at zeros, and test is not applied.
		if(_faked) return;
		for(int index = 0; index < 4; ++index) {
			// A field with fewer than four numbers leaves the remaining values at zero and returns
			// before test runs.
			if(!st.hasMoreElements()) return;
			int val = S.atoi(st.nextToken()); 
			switch(index) {
			case 0:
				x = val;
				break;
			case 1: 
				y = val;
				break;
			case 2:
				width = val;
				break;
			case 3:
				height = val;
				break;
			}
		}
		test(this);
	}

	public Rectangle test(Rectangle r) {
		// Example: with S.w() 800, width 300 and x 600, x becomes min(500,600)=500, then width
		// becomes min(300,800-500-1)=299. max runs after min, so x never drops below 0, even when
		// width exceeds S.w().
		r.x = Math.min(S.w()-r.width, r.x);
		r.x = Math.max(r.x,0);
		r.y = Math.min(S.h()-r.height, r.y);
		r.y = Math.max(r.y,0);
		r.width = Math.min(r.width, S.w()-r.x-1);
		r.height = Math.min(r.height, S.h()- r.y- S.hl()*2);
		return r;
	}

	public void save() {
		Rectangle r = S.getTopFrame().getBounds();
		test(r);
		// The values are written in the order the constructor reads them, so a later Coord on this
		// field gets these bounds back.
		String buf =
			S.ltoa(r.x) + " " + r.y + " " +
			r.width + " " + r.height;
		_sect.setField(_fld, buf);
	}
}
