/*
 * Reads an endpoint and a style, then strokes a thin line from the current point to that endpoint.
 * The current point is kept in CmdMoveTo's static fields and shared by all instances.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.util.logging.Level;
import java.util.logging.Logger;

class CmdLineTo extends Cmd {
	
	static Logger logger = Logger.getLogger(CmdLineTo.class.getName());

	class LineData {
		short x, y, style;
	}

	LineData _c = new LineData();

	CmdLineTo(CommandReader cmdReader) {
		try {
			_c.x = cmdReader.readShort();
			_c.y = cmdReader.readShort();
			_c.style = cmdReader.readShort();
		} catch (Exception e) {
			S.fatal(e.toString());
		}
	}

	@Override
	void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'writeToAcrobat'");

		// The start point must be read before the shared point is updated below.
		float xb = E.cmdCoordsToPDFCoords(CmdMoveTo._x);
		float yb = E.cmdCoordsToPDFCoords(CmdMoveTo._y);
		float xe = E.cmdCoordsToPDFCoords(_c.x);
		float ye = E.cmdCoordsToPDFCoords(_c.y);

		// Makes this endpoint the start of the next line command, so consecutive commands draw a
		// connected path.
		CmdMoveTo._x = _c.x;
		CmdMoveTo._y = _c.y;

		JViewMain._contentByte.setLineWidth(0.05f);
		JViewMain._contentByte.moveTo(xb, E.yPos(yb));
		JViewMain._contentByte.lineTo(xe, E.yPos(ye));
		JViewMain._contentByte.stroke();
	}

	@Override
	void dump(CommandReader in) {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("ENTERING 'dump'");

		S.debug(this + " " + _c.x + " " + _c.y + " " + _c.style);
	}
}
