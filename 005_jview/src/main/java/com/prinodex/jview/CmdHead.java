/*
 * Reads a length-prefixed name from the command stream and adds it to the PDF document as its
 * subject. The command draws nothing.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdHead extends Cmd {
	
	static Logger logger = Logger.getLogger(CmdHead.class.getName());

	class HeadData {
		short len;
	}

	HeadData _c = new HeadData();
	String _name;

	CmdHead(CommandReader cmdReader) {
		byte[] buf = cmdReader._buf;
		RandomAccessFile in = cmdReader._in;

		try {
			_c.len = cmdReader.readShort();
			// A length larger than the shared buffer is reported through S.fatal and ends the read
			// early, leaving _name null.
			if (_c.len > buf.length) {
				S.fatal("Head len " + _c.len + " exceeds " + buf.length);
				return;
			}
			in.read(buf, 0, _c.len);
			// The last of the len bytes is left out of the name, so a length of 6 gives a
			// 5-character name, decoded with the platform default charset.
			_name = new String(buf, 0, _c.len - 1);
			JViewMain._doc.addSubject(_name);
		} catch (IOException e) {
			S.fatal(e.toString());
		}
	}

	@Override
    void dump(CommandReader in) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'dump'");
		
		S.debug(this + " " + _c.len + " " + _name);
	}

	@Override
    void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'writeToAcrobat'");
		
		// Do nothing
	}
}
