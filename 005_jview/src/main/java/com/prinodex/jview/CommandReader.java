/*
 * Reads a binary command file, extracting it from a zip first when needed, and turns each tagged
 * record into a Cmd. The constructor does all the work: it calls readNextCommand until end of file
 * and writes the collected list to the PDF at each form feed and once more at the end. It stops
 * early when the cancel dialog asks. Command constructors such as CmdColor read their operands
 * straight from _in, and multi-byte values are little-endian and built by hand in _buf.
 */
package com.prinodex.jview;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.prinodex.share.S;
import com.prinodex.share.Unzip;
import com.prinodex.share.symbol.Symbol;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

class CommandReader {
	static Logger logger = Logger.getLogger(CommandReader.class.getName());

	/**
	 * Every record starts with this byte, followed by one of the command codes below.
	 */
	static final int _tag = 0xfe;
	static final int FF_ = 1;
	static final int Font_ = 2;
	static final int Grid_ = 3;
	static final int Head_ = 4;
	static final int LineTo_ = 5;
	static final int MoveTo_ = 6;
	static final int MultLine_ = 7;
	static final int Poly_ = 8;
	static final int Rect_ = 9;
	static final int Text_ = 10;
	static final int Color_ = 11;

	static CommandReader current;

	byte[] _buf = new byte[1024];
	RandomAccessFile _in;
	ArrayList<Cmd> _commandList = new ArrayList<Cmd>(512);
	String _fname;
	boolean _good;
	boolean _isAlpha;

	CommandReader(String fname) {
		current = this;
		_fname = fname;
		_isAlpha = S.isFile(S.dirWork(), "alpha");

		// if fname ends with .zip, assume out_01.cmd
		if (_fname.toLowerCase().endsWith(".zip")) {
			String fnCmd = "out_01.cmd";
			int index;
			// With a directory part in the name, out_01.cmd is extracted next to the zip; with no
			// separator, or one at index 0, the plain relative name is used.
			if ((index = _fname.lastIndexOf(File.separatorChar)) > 0) {
				fnCmd = S.buildFileName(_fname.substring(0, index), "out_01.cmd");
			}

			if (!Unzip.u(_fname, "out_01.cmd", fnCmd, 0)) {
				String buf = Format.sprintf(Symbol.Fatal_Zip.getText(), new Parameters().add(_fname).add("out_01.cmd"));
				S.fatal(buf);
			}
			_fname = fnCmd;
		}

		try {
			_in = new RandomAccessFile(_fname, "r");
			if (_in.length() < 18) {
				S.fatal(Format.sprintf(Symbol.Fatal_BadData.getText(), new Parameters().add(_fname)));
				return;
			}
		} catch (Exception e) {
			S.fatal(_fname + " " + e.toString());
		}

		try {

			while (_in != null && !Eof()) {
				Cmd cmd = readNextCommand();
				if (cmd != null) {
					cmd.expandIntoList(_commandList);
				}
				if (JViewMain.jviewInstance._cancelDialog.shouldCancel()) {
					break;
				}

				// The form feed was already added above, so each flush holds one page including
				// its form feed, and clearing starts the next page empty.
				if (cmd instanceof CmdFormFeed) {
					this.writeAcrobatFile();
					_commandList.clear();
				}
			}

			// out of loop, if user cancelled, do not write file
			if (!JViewMain.jviewInstance._cancelDialog.shouldCancel()) {
				this.writeAcrobatFile();
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			S.fatal(e.toString(), e);
		}
		_good = true;
	}

	boolean Eof() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'Eof'");
		}
		// An IOException counts as end of file, but a null _in gives false, which is why the read
		// loop also checks _in itself.
		boolean Result = true;
		try {
			Result = (_in != null && _in.getFilePointer() == _in.length());
		} catch (IOException e) {
			return true;
		}
		return Result;
	}

	Cmd readNextCommand() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'readNextCommand'");
		}
		Cmd Result = null;
		try {
			int b0, b1;

			// look for _tag followed by the command code
			if ((b0 = _in.read()) == -1 || (b1 = _in.read()) == -1)
				return null;

			if (b0 != _tag)
				S.fatal("" + S.htoa(b0, 4, true) + " vs. " + S.htoa(_tag, 4, true) + " at: " + _in.getFilePointer());

			// open the document before the first command that isn't the head
			if (b1 != Head_ && !JViewMain._doc.isOpen())
				JViewMain.jviewInstance.open();

			// An unknown code only produces a warning and a null result, which the loop skips, and
			// none of its operand bytes are consumed.
			switch (b1) {
			case FF_:
				Result = new CmdFormFeed(this);
				break;
			case Font_:
				Result = new CmdFont(this);
				break;
			case Grid_:
				Result = new CmdNewGrid(this);
				break;
			case Head_:
				Result = new CmdHead(this);
				break;
			case LineTo_:
				Result = new CmdLineTo(this);
				break;
			case MoveTo_:
				Result = new CmdMoveTo(this);
				break;
			case MultLine_:
				Result = new CmdMultLine(this);
				break;
			case Poly_:
				Result = new CmdPoly(this);
				break;
			case Rect_:
				Result = new CmdRect(this);
				break;
			case Text_:
				Result = new CmdText(this);
				break;
			case Color_:
				Result = new CmdColor(this);
				break;
			default:
				S.warn("???: " + b1);
			}
		} catch (Exception e) {
			S.fatal(e.toString());
		}
		if (JViewMain._debug && Result != null)
			Result.dump(this);

		return Result;

	}

	short readShort() {
		int result = 0;
		try {
			result = _in.readUnsignedShort();
		} catch (IOException e) {
			S.fatal(e.toString());
		}
		// The file stores the low byte first, while readUnsignedShort takes the high byte first,
		// so the bytes are swapped: stored 0x34 0x12 reads as 0x3412 and becomes 0x1234.
		result = (result >> 8) | ((result & 0xff) << 8);

		return (short) result;
	}

	double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	long readLong() {
		byte[] buf = _buf;
		long Result = 0;
		try {
			_in.read(buf, 0, 8);
		} catch (IOException e) {
			S.fatal(e.toString());
		}
		// buf[0] is the lowest byte, so stored bytes 01 00 00 00 00 00 00 00 give 1.
		Result =
		// @formatter:off
		((long) (buf[7] & 0xff)) << 56 |
		((long) (buf[6] & 0xff)) << 48 |
		((long) (buf[5] & 0xff)) << 40 |
		((long) (buf[4] & 0xff)) << 32 |
		((long) (buf[3] & 0xff)) << 24 |
		((long) (buf[2] & 0xff)) << 16 |
		((long) (buf[1] & 0xff)) << 8 |
		((long) (buf[0] & 0xff));
		// @formatter:on
		return Result;
	}

	static int ReadInt(CommandReader reader) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'ReadInt'");
		}
		byte[] buf = reader._buf;
		int Result = 0;
		try {
			reader._in.read(buf, 0, 4);
		} catch (IOException e) {
			S.fatal(e.toString());
		}
		// Same little-endian order over four bytes; a last byte of 0x80 or more gives a negative
		// int.
		Result =
		// @formatter:off
		((buf[3] & 0xff)) << 24 |
		((buf[2] & 0xff)) << 16 |
		((buf[1] & 0xff)) << 8 |
		((buf[0] & 0xff));
		// @formatter:on
		return Result;
	}

	/**
	 * Writes the list in four passes, each in file order, so grids are painted first, then boxes,
	 * then images, and all other commands last, on top.
	 */
	void writeAcrobatFile() throws Exception {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'writeAcrobatFile'");
		}
		int sz = _commandList.size();
		// An empty list writes nothing, not even the notice, so the final call after a closing
		// form feed adds no extra page text.
		if (sz == 0)
			return;

		this.copyright();

		// put out grids first
		for (int ia = 0; ia < sz; ia++) {
			Cmd cmd = _commandList.get(ia);
			if (cmd instanceof CmdGrid) {
				cmd.writeToAcrobat();
			}
		}

		// then boxes
		for (int ia = 0; ia < sz; ia++) {
			Cmd cmd = _commandList.get(ia);
			if (cmd instanceof CmdRect) {
				cmd.writeToAcrobat();
			}
		}

		// then images
		for (int ia = 0; ia < sz; ia++) {
			Cmd cmd = _commandList.get(ia);
			if (cmd instanceof CmdImage) {
				cmd.writeToAcrobat();
			}
		}

		// then everything except grids, boxes and images
		for (int ia = 0; ia < sz; ia++) {
			Cmd cmd = _commandList.get(ia);
			if (!(cmd instanceof CmdRect) && !(cmd instanceof CmdGrid) && !(cmd instanceof CmdImage)) {
				cmd.writeToAcrobat();
			}
		}

	}

	void copyright() throws Exception {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'copyright'");
		}
		String copyrt = "Copyright Example Devices Corp. 1993-2009  All data printed in the reports should be reviewed by a qualified physician.";
		String alpha = "This is an unvalidated ALPHA TEST version. Not for distribution.";

		// Text is size 3 on one baseline, the y that E.yPos returns for 756; the notice is
		// right-aligned at x 554.4 and the alpha line left-aligned at x 18.
		BaseFont bf = BaseFont.createFont("Helvetica", "Cp1252", false);

		JViewMain._contentByte.beginText();
		JViewMain._contentByte.setFontAndSize(bf, 3);
		JViewMain._contentByte.showTextAligned(PdfContentByte.ALIGN_RIGHT, copyrt, 554.4f, E.yPos(756), 0);
		if (_isAlpha) {
			JViewMain._contentByte.showTextAligned(PdfContentByte.ALIGN_LEFT, alpha, 18, E.yPos(756), 0);
		}
		JViewMain._contentByte.endText();

	}

	public void close() {
		if (_in != null) {
			try {
				_in.close();
				// Clearing _in makes a second close do nothing.
				_in = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

}
