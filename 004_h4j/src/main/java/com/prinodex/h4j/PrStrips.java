/*
 * Prints the saved strips two per page in the saved view's sort order. The constructor drives the
 * whole job: it counts pages, sets a full-paper page format, may show the dialog, and prints. The
 * printing system then calls print per page index, which reuses the shared graphics and clip
 * fields to draw a header and one or two strip frames.
 */
package com.prinodex.h4j;

import com.prinodex.share.MDate;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrStrips implements Printable
{

// Data Members.

	static final double D72 = 72.0;
	/**
	 * With IN1 = 303 units per inch and SCALE 0.24, one inch maps to about 72.7 points, and MM1 is
	 * about 11.93 units per millimetre.
	 */
	static final double SCALE = 0.24;
	static final double IN1 = 303.0;
	static final double MM1 = IN1/25.4;
	Graphics2D _g2;
	Rectangle _clip;
	int _w,_h,_tot;
	Strip.Sort _sort[];
	Font _fontSm = new Font("Dialog",Font.PLAIN,20);
	Font _fontMed = new Font("Dialog",Font.PLAIN,30);
	Font _fontLg = new Font("Dialog",Font.PLAIN,40);

// Primitives.

	int mm(double v){return (int)(v * MM1);}
	int in(double v){return (int)(v * IN1);}

// Constructor.

	PrStrips()
	{
		// Two strips per page, rounding up: 5 strips give 3 pages, while no strips give 0 and an
		// error.
		_tot = (Strip.t.recordCount() + 1)/2;
		if(_tot < 1)
		{
			S.err("$Err.StripsNoData");
			return;
		}
		PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat pf = pj.defaultPage();
		final Paper pp = pf.getPaper();
		Strip.t.getSort(SavedStripsView.sort());
		_sort = Strip.t.sort();
		// The imageable area spans the whole paper, so the only margin is the quarter-inch
		// translate in print.
		pp.setImageableArea(0,0,pp.getWidth(),pp.getHeight());
		pj.setPrintable(this);
		pf.setPaper(pp);
		pj.setPageable(
			new Pageable()
			{
				public int getNumberOfPages(){return _tot;}
				public Printable getPrintable(int pi) throws IndexOutOfBoundsException{return PrStrips.this;}
				public PageFormat getPageFormat(int pi) throws IndexOutOfBoundsException
				{
					return pf;
				}
			}
		);
		// The dialog is skipped when E.IsSB is true; a cancelled dialog prints nothing.
		if(!E.IsSB && !pj.printDialog()) return;
		Root.remove();
		try
		{
			pj.print();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
			S.ok(e.toString());
			return;
		}
		StatusBar.t.blank();
                H4JFrame.h4jSingleton.exit();
	}

// Interface Printable implementation.

	public int print(Graphics g,PageFormat pf,int pi) throws PrinterException
	{
		if(pi >= _tot) return NO_SUCH_PAGE;
		String pageOf = E.Print_Page + " " + (pi+1) + " " + E.Print_Of + " " + _tot;
		// Page pi starts at strip index 2*pi. With 5 strips, page index 2 prints only index 4.
		int sortInd = pi * 2;
		_g2 = (Graphics2D)g;
		_g2.scale(SCALE,SCALE);
		_g2.translate(in(0.25),in(0.25));
		_clip = _g2.getClip().getBounds();
		_w = _clip.width;
		_h = _clip.height;
		StatusBar.t.textNow(pageOf);
		_g2.setFont(_fontSm);
		_g2.drawString(pageOf + "    " + Symbol.ensureSymbol(".PatientName").getText() + ": " + Patient.patientSingleton.patName() + "     "+
                        Symbol.ensureSymbol(".IdNo").getText() + ": " +Patient.patientSingleton.sectionZero().fieldValue("IdNo") + "     " +
			E.Print_Date + " "+ MDate.iso() + "  " + MTimeUtils.iso(),0,0);
		strip(_sort[sortInd++],in(0.75));
		if(sortInd < _sort.length) strip(_sort[sortInd],in(5.5));
		return PAGE_EXISTS;
	}

// Others.

	void strip(Strip.Sort sort,int y)
	{
		_g2.setFont(_fontMed);
		_g2.drawString(Off.toStrRel(sort._off) + "    " + sort._desc + "    "+sort._hr,0,y);
		y += in(0.25);
		// The frame is 194.5 mm by 55 mm, drawn a quarter inch below the label's baseline.
		_g2.drawRect(0,y,mm(194.5),mm(55));
	}
}
