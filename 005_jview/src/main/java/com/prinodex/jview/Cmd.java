/*
 * Base type for the drawing commands read from a command file. Each subclass prints itself through
 * dump and draws itself into the PDF through writeToAcrobat. expandIntoList is how a command gets
 * into the reader's page list. The page helpers take their size from the shared content byte held
 * in JViewMain.
 */
package com.prinodex.jview;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class Cmd {
	private static Logger logger = Logger.getLogger(Cmd.class.getName());

	Rectangle pageSize;

	abstract void dump(CommandReader in);

	abstract void writeToAcrobat() throws Exception;

	/**
	 * By default a command adds just itself, and a subclass may override this to add more than one
	 * entry.
	 */
	void expandIntoList(List<Cmd> list) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'expandIntoList'");
		}
		list.add(this);
	}

	protected Graphics2D getPageGraphics() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getPageGraphics'");
		}
		PdfContentByte contentByte = JViewMain._contentByte;

		Document doc = contentByte.getPdfDocument();

		// Stores the size in pageSize, so a later getPageSize on this command returns it without
		// asking the document again.
		pageSize = doc.getPageSize();
		float pageWidth = pageSize.getWidth();
		float pageHeight = pageSize.getHeight();
		Graphics2D pageGraphics = contentByte.createGraphics(pageWidth, pageHeight);

		return pageGraphics;
	}

	protected Rectangle getPageSize() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'getPageSize'");
		}
		if (pageSize != null) {
			return pageSize;
		}
		PdfContentByte contentByte = JViewMain._contentByte;

		Document doc = contentByte.getPdfDocument();

		pageSize = doc.getPageSize();

		return pageSize;
	}

}
