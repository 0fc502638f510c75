/*
 * Reads one colour command from the command stream. When written, it becomes the PDF stroke and
 * fill colour and JViewMain's current colour.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.awt.Color;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdColor extends Cmd {
	static Logger logger = Logger.getLogger(CmdColor.class.getName());

	Color _c;
	static Color _color = Color.black;

	CmdColor(CommandReader reader) {
		RandomAccessFile in = reader._in;
		// The four bytes come in blue, green, red order, and the fourth is read and dropped so the
		// next command starts at its tag byte.
		int r = 0, g = 0, b = 0;
		try {
			b = in.readByte() & 0xff;
			g = in.readByte() & 0xff;
			r = in.readByte() & 0xff;
			in.readByte();
		} catch (IOException e) {
			S.fatal(e.toString());
		}
		// The static _color is also set, so it holds the colour of the last command read, not the
		// last one written.
		_c = _color = new Color(r, g, b);
	}

	@Override
	void dump(CommandReader reader) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'dump'");
		}
		S.debug(this + " [" + _c.toString() + "]");
	}

	@Override
	void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'writeToAcrobat'");
		}
		JViewMain._contentByte.setColorStroke(_c);
		JViewMain._contentByte.setColorFill(_c);
		JViewMain.currentColor = _c;
	}

}
