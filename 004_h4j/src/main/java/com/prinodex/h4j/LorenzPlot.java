/*
 * Renders a scatter of beat intervals by writing single pixels into the backing image's data
 * buffer. For each beat, x is the interval from the previous beat and y is the interval before
 * that, both clamped to the selected scale. paintImpl redraws only while the pane is marked old.
 * draw clears the window and then draws text, axes and points in that order. The number of plotted
 * beats goes back through the specification.
 */
package com.prinodex.h4j;

import com.prinodex.share.H;
import com.prinodex.share.Morph;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Graphics2D;
import java.awt.image.DataBuffer;

public class LorenzPlot extends Graph {

	static final int MorphNorm = 0;
	static final int MorphVent = 1;
	static final int MorphSvent = 2;
	static final int MorphAll = 3;
	private final String _xAxis = Symbol.ensureSymbol("Bar.Lor.xaxis").getText();
	private final String _yAxis = Symbol.ensureSymbol("Bar.Lor.yaxis").getText();
	private int _type, _ms,_xb, _xe, _yb, _ye, _yh, _xw, _dbSet;
	private DataBuffer _db;
	LorenzPlotSpecification spec;


	public LorenzPlot(Mdi parent,LorenzPlotSpecification spec) {
		super(parent);
		setOld();
		this.spec = spec;
	}

	/**
	 * The plot area starts eight label widths from the left and ends three from the right.
	 * Vertically it runs from five text lines above the bottom up to two lines below the top. _yb
	 * is the lower edge with the larger y, so _yh and _xw are inclusive pixel spans.
	 */
	void paintResize() {
		_xb = S.labelWidth(8);
		_xe = _windowWidth - S.labelWidth(3);
		_yb = _windowHeight - S.hl(5);
		_ye = S.hl(2);
		_yh = _yb - _ye + 1;
		_xw = _xe - _xb + 1;
	}

	public void paintImpl(Graphics2D _graphics) {
		if (old()) {
			draw(_graphics);
		}
		if (_clip != null) {
			drawClip();
		}
            }
	
	public void draw(Graphics2D _graphics) {
		_type = spec.getTypeInt();
		_ms = spec.getScale2ms();
		_db = _bi.getRaster().getDataBuffer();
		// draw one pixel in the plot colour to learn its raw raster value
		_graphics.setColor(spec.getPlotColor());
		_graphics.drawLine(0,0,1,0);
		// Element 0 is the top-left pixel that was just drawn. Its raw value is reused for every
		// plotted point, and the clearRect that follows erases the pixel itself.
		_dbSet = _db.getElem(0);
		_graphics.clearRect(0, 0, _windowWidth, _windowHeight);
		drawText(_graphics);
		drawAxis(_graphics);
		drawPlots(_graphics);

	}

	void drawText(Graphics2D _graphics) {
		String title = spec.getSelectedItemTitle();
		_graphics.setColor(spec.getTextColor());
		_graphics.setFont(spec.getTextFont());
		drawVert(_yAxis, S.labelWidth(2), _yb-_yh/2+stringWidth(_yAxis)/2);
		_graphics.drawString(_xAxis,center(_xAxis, _xw, _xb), _windowHeight - S.hl(1));
		_graphics.drawString(title,center(title, _xw, _xb), stringHeight());
	}

	void drawAxis(Graphics2D _graphics) {
		_graphics.setColor(spec.getAxisColor());
		drawLine(_xb,_yb,_xe,_yb);
		drawLine(_xb,_yb,_xb,_ye);
		_graphics.setColor(spec.getTextColor());
		_graphics.setFont(spec.getAxisFont());
		int i, endi, tick, ia, x, y, ltick, sh, th;
		sh = S.hl(0.3);
		ltick = S.hl(0.6);
		th = stringHeight()*3/4;
		// Labels go every 500 by default. They switch to every 100 only when one label per step
		// fits in three quarters of the width and the stacked heights fit the plot. For example, a
		// scale of 2000 gives 20 steps.
		endi = _ms/100;
		i = 500;
		if (stringWidth("9999")*endi < _xw*3/4 && th*endi < _yh)
			i = 100;
		for (ia = 0; ia <= _ms; ia += 100) {
			x = _xw*ia/_ms + _xb;
			y = -_yh*ia/_ms + _yb;
			tick = (ia % 500 == 0 ? ltick : sh);
			drawLine(x, _yb+1, x, _yb+tick);
			drawLine(_xb-1, y, _xb-tick, y);
			if (ia%i == 0) {
				String buf = S.ltoa(ia);
				drawString(buf, x-stringWidth(buf)/2,_yb+ltick+th);
				drawString(buf, _xb-stringWidth(buf)-ltick-2, y+th/2);
			}
		}
	}

	void drawPlots(Graphics2D _graphics) {
		int i;

		int x, y, off;
		Beat.BeatRecord r;
		Beat.BeatRecord[] beats = Beat.beatInstance.big();
		int morph = Morph.Twave.enumValue();
		int art = Morph.Artifact.enumValue();
		int norm = Morph.Norm.enumValue();
		int ms, prev1, prev2;
		int ind, count = 0;
		int rec, rec1, rec2;
		boolean match;
		int morph1, morph2;
		ms = Off.ms(_ms);
		switch (_type) {
		case MorphNorm:
			morph = Morph.Norm.enumValue();
			break;
		case MorphVent:
			morph = Morph.Vent.enumValue();
			break;
		case MorphSvent:
			morph = Morph.Svent.enumValue();
			break;
		case MorphAll:
			break;
		}
		prev2 = beats[0]._off;
		rec2 = beats[0]._templateNo;
		prev1 = beats[1]._off;
		rec1 = beats[1]._templateNo;
		morph1 = beats[1]._label;
		for (i = 2; i < beats.length; i++) {
			r = beats[i];
			off = r._off;
			rec = r._templateNo;
			morph2 = r._label;
			// beats next to an artifact are never plotted
			if (!matches(rec,art,i) && !matches(rec1,art,i) && !matches(rec2,art,i)) {
				// The middle beat decides the type. Normal also needs both neighbours normal.
				// Svent also accepts a middle beat whose label appears in H.Svpb.
				if (_type == MorphAll)
					match = true;
				else {
					match = matches(rec1, morph, i);
					if (_type == MorphSvent && !match)
						match = S.inInt(morph1, H.Svpb) > -1;
					else if (_type == MorphNorm && match)
						match = matches(rec, norm,i) && matches(rec2, norm,i);
				}
			} else
				match = false;
			if (match) {
				int d0, d1;
				// Both intervals are clamped to 0..ms and then scaled with rounding. For example,
				// with ms 2000 and _xw 400, an interval of 1000 gives (400000+1000)/2000 = 200
				// pixels right of _xb.
				d0 = S.range(0, ms, off-prev1);
				d1 = S.range(0, ms, prev1-prev2);
				x = _xb + (_xw*d0+ms/2)/ms;
				y = _yb-(_yh*d1+ms/2) / ms;
				ind = x+_windowWidth*y;
				_db.setElem(ind, _dbSet);
				count++;
			}
			prev2 = prev1;
			prev1 = off;
			rec2 = rec1;
			rec1 = rec;
			morph1 = morph2;
		}
		spec.setMatches(count);
	}

	/**
	 * True when the two values are equal. Otherwise, if the unmasked template number exceeds 8, it
	 * is true when the template's morphology at this beat has that value.
	 */
	boolean matches(int morph1, int morph2, int beatNo) {
		return 		morph1 == morph2 ||
				Templ.unMask(morph1) > 8 &&
				Templ.templInstance.getMorph(morph1,beatNo).enumValue() == morph2;
	}

}
