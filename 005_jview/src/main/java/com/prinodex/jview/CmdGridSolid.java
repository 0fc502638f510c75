/*
 * Draws a rectangular grid into the shared PDF content stream from ten numbers read when the
 * command is built. Minor horizontal and vertical lines are drawn in light grey, then major lines
 * in darker grey at one and a half times the width. Each of the four passes ends with its own
 * stroke, so each set takes the width and colour set just before it. Afterwards the stroke style
 * goes back to solid black for later commands.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
class CmdGridSolid extends Cmd {
   static Logger logger = Logger.getLogger(CmdGridSolid.class.getName());
	final boolean useColor = true;
	
	class Cmdx {
		double x, y, xe, ye;
		double xMinor, yMinor, xMajor, yMajor;
		double minorSpace, majorSpace;
	}

	Cmdx _c = new Cmdx ();

	/**
	 * The ten values must come in this fixed order; any read failure goes straight to S.fatal,
	 * leaving later fields at zero.
	 */
	CmdGridSolid(CommandReader reader) {
		try {
			_c.x = reader.readDouble();
			_c.y = reader.readDouble();
			_c.xe = reader.readDouble();
			_c.ye = reader.readDouble();
			_c.xMinor = reader.readDouble();
			_c.yMinor = reader.readDouble();
			_c.xMajor = reader.readDouble();
			_c.yMajor = reader.readDouble();
			_c.minorSpace = reader.readDouble();
			_c.majorSpace = reader.readDouble();
		}
		catch(Exception e) {
			S.fatal(e.toString());
		}
	}

	void writeToAcrobat() throws Exception {
     if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'writeToAcrobat'");
      }		
		// Only the horizontal extent of the horizontal lines and the vertical extent of the
		// vertical lines use these converted bounds, shifted by a tenth of a unit.
		float xb = E.cmdCoordsToPDFCoords(_c.x) - 0.1f;
		float yb = E.cmdCoordsToPDFCoords(_c.y) - 0.1f;
		float xe = E.cmdCoordsToPDFCoords(_c.xe) - 0.1f;
		float ye = E.cmdCoordsToPDFCoords(_c.ye) - 0.1f;
		float minorSpace = E.cmdCoordsToPDFCoords(_c.minorSpace);
		float majorSpace = E.cmdCoordsToPDFCoords(_c.majorSpace);
		// Base width for minor lines; major lines use 1.5 times this, 0.1875.
		float pt = .125f;

		setHorizontalMinorStyle(minorSpace, pt);
		
		// When minor and major spacing are equal the minor lines would sit under the major ones,
		// so that pass is skipped.
		if (_c.yMajor != _c.yMinor) {
			// Starting at ia=1 skips the grid's own edge; with y=0, yMinor=5 and ye=20 lines fall
			// at 5, 10, 15 and 20, and 25 ends the loop.
			for (double ia=1; ; ++ia) {
				double y = _c.y + _c.yMinor * ia;
				if (y > _c.ye) {
					break;
				}
				JViewMain._contentByte.moveTo(xb, E.yPos(y/10.0));
				JViewMain._contentByte.lineTo(xe, E.yPos(y/10.0));
			}
			JViewMain._contentByte.stroke();
		}
		
		setVerticalMinorStyle(minorSpace, pt);
		if (_c.xMajor != _c.xMinor) {
			for (double ia=1; ; ++ia) {
				double x = _c.x + _c.xMinor * ia;
				if (x > _c.xe) {
					break;
				}
				JViewMain._contentByte.moveTo(E.cmdCoordsToPDFCoords(x), E.yPos(yb));
				JViewMain._contentByte.lineTo(E.cmdCoordsToPDFCoords(x), E.yPos(ye));
			}
			JViewMain._contentByte.stroke();
		}
			
		setHorizontalMajorStyle(majorSpace, pt);
		// Major lines are always drawn, with no equality check.
		for (double ia=1; ; ++ia) {
			double y = _c.y + _c.yMajor * ia;
			if (y > _c.ye) {
				break;
			}
			JViewMain._contentByte.moveTo(xb, E.yPos(y/10.0));
			JViewMain._contentByte.lineTo(xe, E.yPos(y/10.0));
		}
		JViewMain._contentByte.stroke();
		
		setVerticalMajorStyle(majorSpace, pt);
		for (double ia=1; ; ++ia) {
			double x = _c.x + _c.xMajor * ia;
			if (x > _c.xe) {
				break;
			}
			JViewMain._contentByte.moveTo(E.cmdCoordsToPDFCoords(x), E.yPos(yb));
			JViewMain._contentByte.lineTo(E.cmdCoordsToPDFCoords(x), E.yPos(ye));
		}
		JViewMain._contentByte.stroke();

		// Restores a solid line before the final stroke so later drawing is not dashed.
		JViewMain._contentByte.setLineDash(0);
		JViewMain._contentByte.stroke();
		JViewMain._contentByte.setColorStroke(Color.black);
	}
	
	private void setVerticalMinorStyle(float majorSpace, float pt) {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'setVerticalMinorStyle'");
      }		
		JViewMain._contentByte.setLineWidth(pt);
		color(new Color(188, 188, 188));
	}

	private void setHorizontalMinorStyle(float minorSpace, float pt) {
     if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'setHorizontalMinorStyle'");
      }		
		JViewMain._contentByte.setLineWidth(pt);

		color(new Color(188, 188, 188));
	}
	
	private void setVerticalMajorStyle(float majorSpace, float pt) {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'setVerticalMajorStyle'");
      }		
		JViewMain._contentByte.setLineWidth(pt*1.5f);
		color(new Color(128, 128, 128));
	}
	
	private void setHorizontalMajorStyle(float majorSpace, float pt) {
		 if (logger.isLoggable(Level.FINEST)) {
	      	logger.finest("ENTERING 'setHorizontalMajorStyle'");
	      }		
		JViewMain._contentByte.setLineWidth(pt*1.5f);
		color(new Color(128, 128, 128));
	}
	

	
	/**
	 * Stroke colour is set only when useColor holds, so the width still changes when it does not.
	 */
	private void color(Color color) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'color'");
        }		
		if (useColor) {
			JViewMain._contentByte.setColorStroke(color);
		}
	}

	void dump(CommandReader reader) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'dump'");
      }		
		// Each value is printed with two decimals in a fixed field width so successive dumps line
		// up.
		S.debug("Grid:  x " + S.dtoa(_c.x, 2, 7) + " y " +
				S.dtoa(_c.y, 2, 7) + " xe " + S.dtoa(_c.xe, 2, 7) +
				" ye " + S.dtoa(_c.ye, 2, 7) + " xmin " +
				S.dtoa(_c.xMinor, 2, 6) + " ymin " +
				S.dtoa(_c.yMinor, 2, 6) + " xmaj " +
				S.dtoa(_c.xMajor, 2, 6) + " ymaj " +
				S.dtoa(_c.yMajor, 2, 6) + " mins " +
				S.dtoa(_c.minorSpace, 2, 5) + " majs " +
				S.dtoa(_c.majorSpace, 2, 5));
	}
}
