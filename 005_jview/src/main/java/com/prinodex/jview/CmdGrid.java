/*
 * Reads a grid command of ten doubles and draws it as dotted lines on the shared JViewMain content
 * byte. Major horizontal and vertical lines, spaced by yMajor and xMajor, come first, then minor
 * ones spaced by yMinor and xMinor, each set stroked as one path. The dot spacing comes from
 * majorSpace or minorSpace, and the stroke is reset to solid black at the end.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdGrid extends Cmd {
   static Logger logger = Logger.getLogger(CmdGrid.class.getName());
	final boolean useColor = false;
	
	
	/**
	 * Grid record in command units: the start corner x, y, the end corner xe, ye, the minor and
	 * major line steps, and the dot spacing for each kind of line.
	 */
	protected class Cmdx {
		double x, y, xe, ye;
		double xMinor, yMinor, xMajor, yMajor;
		double minorSpace, majorSpace;
	}

	protected Cmdx _c = new Cmdx ();

	CmdGrid(CommandReader reader) {
		try {
			// The ten values must be read in this order to match the record layout.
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
		float xb = E.cmdCoordsToPDFCoords(_c.x) - 0.1f;
		float yb = E.cmdCoordsToPDFCoords(_c.y) - 0.1f;
		float xe = E.cmdCoordsToPDFCoords(_c.xe) - 0.1f;
		float ye = E.cmdCoordsToPDFCoords(_c.ye) - 0.1f;
		float minorSpace = E.cmdCoordsToPDFCoords(_c.minorSpace);
		float majorSpace = E.cmdCoordsToPDFCoords(_c.majorSpace);
		float pt = .125f;

		JViewMain._contentByte.setLineWidth(pt);
		// Dashes of length pt with gaps of majorSpace - pt give one dot every majorSpace units
		// along each line, starting at phase 0.
		JViewMain._contentByte.setLineDash(pt , majorSpace-pt, 0f);
		color(Color.red);
		// Lines start one step past the origin and go on while they stay within the end edge. With
		// y = 0, yMajor = 10 and ye = 35, lines fall at 10, 20 and 30. A step of zero or less
		// breaks at once, so the loop cannot run forever.
		for (double ia=1; ; ++ia) {
			double y = _c.y + _c.yMajor * ia;
			if (y > _c.ye || _c.yMajor <= 0)
				break;
			JViewMain._contentByte.moveTo(xb, E.yPos(y/10.0));
			JViewMain._contentByte.lineTo(xe, E.yPos(y/10.0));
		}
		JViewMain._contentByte.stroke();
		
		color(Color.green);
		for (double ia=1; ; ++ia) {
			double x = _c.x + _c.xMajor * ia;
			if (x > _c.xe || _c.xMajor <= 0)
				break;
			JViewMain._contentByte.moveTo(E.cmdCoordsToPDFCoords(x), E.yPos(yb));
			JViewMain._contentByte.lineTo(E.cmdCoordsToPDFCoords(x), E.yPos(ye));
		}
		JViewMain._contentByte.stroke();

		JViewMain._contentByte.setLineWidth(pt);
		JViewMain._contentByte.setLineDash(pt , minorSpace-pt, 0f);
		color(Color.blue);
		for (double ia=1; ; ++ia) {
			double y = _c.y + _c.yMinor * ia;
			if (y > _c.ye || _c.yMinor <= 0)
				break;
			JViewMain._contentByte.moveTo(xb, E.yPos(y/10.0));
			JViewMain._contentByte.lineTo(xe, E.yPos(y/10.0));
		}
		JViewMain._contentByte.stroke();
		
		color(Color.cyan);
		for (double ia=1; ; ++ia) {
			double x = _c.x + _c.xMinor * ia;
			if (x > _c.xe || _c.xMinor <= 0)
				break;
			JViewMain._contentByte.moveTo(E.cmdCoordsToPDFCoords(x), E.yPos(yb));
			JViewMain._contentByte.lineTo(E.cmdCoordsToPDFCoords(x), E.yPos(ye));
		}
		JViewMain._contentByte.stroke();

		// Clearing the dash and setting the stroke color to black lets later commands draw solid
		// black lines.
		JViewMain._contentByte.setLineDash(0);
		JViewMain._contentByte.stroke();
		JViewMain._contentByte.setColorStroke(Color.black);
	}
	
	/**
	 * Logs the call at FINEST level and does nothing else with the given color.
	 */
	protected void color(Color color) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'color'");
        }		
	}

	void dump(CommandReader reader) {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'dump'");
      }		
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
