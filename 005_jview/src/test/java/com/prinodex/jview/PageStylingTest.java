/*
 * Renders basicStyling.html into basicStyling.pdf by filling JViewMain's static document, writer
 * and content byte directly, then checks the result against a stored canon PDF. Helvetica, Courier
 * and Times-Roman are added to the shared font list before drawing starts.
 */
package com.prinodex.jview;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.prinodex.test.NEMTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class PageStylingTest 
	extends NEMTestBase
{
static Logger logger=Logger.getLogger(PageStylingTest.class.getName());
    

	
	@Test
	public void basicStyling() throws Exception {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'weBeStyling'");	

		File outputFile = getTestOutputFile("basicStyling.pdf");
		JViewMain._doc = new Document(new Rectangle(576, 762), 0, 0, 0, 0);
		FileOutputStream os = new FileOutputStream(outputFile);
		JViewMain._pdfWriter = PdfWriter.getInstance(JViewMain._doc, os);
		JViewMain._doc.open();
		JViewMain._contentByte = JViewMain._pdfWriter.getDirectContent();
		// Drawing uses get(0) of the shared font list, which is this Helvetica only if no earlier
		// code in the same JVM added a font.
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Helvetica", JViewMain.Encoding, JViewMain._imbed));
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Courier", JViewMain.Encoding, JViewMain._imbed));
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Times-Roman", JViewMain.Encoding, JViewMain._imbed));
	    JViewMain._doc.addCreator("www.report-vendor.example");
	    JViewMain._doc.newPage();
	    
	    File htmlFile = getTestInputFile("basicStyling.html");
	    HTMLFileElement page = Element.parseHTML(htmlFile);
	    
	    ContentByteWrapper cb = new ContentByteWrapper(JViewMain._contentByte, CmdFont.getCurrentFonts().get(0), 12);
	    cb.init(CmdFont.getCurrentFonts().get(0), 12);
	    // The render context is 540 wide and 792 high while the page is 576 by 762; the canon
	    // comparison depends on these values.
	    RenderContext rc = new RenderContext(cb, 0f, 0f, 540f, 792f);
	    page.draw( rc, 100, 650);
		JViewMain._doc.close();
		// The output is compared only after close, so the comparison sees the finished PDF.
		compareOutputFileToCanonFile(getTestInputFile("canon.basicStyling.pdf"), getTestOutputFile("basicStyling.pdf"));
	}
}
