/*
 * Renders the tableStyling.html test resource into a one-page PDF as an end-to-end check with no
 * assertions. It fills the static JViewMain document, writer and content byte, and registers
 * Helvetica, Courier and Times-Roman in the shared font list. It then wraps the direct content
 * with the first of these fonts at size 12 and draws the page at (100, 650) inside a 540 by 792
 * context. Closing the document finishes the file, and the result is opened through the Windows
 * command shell.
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

public class TableStylingTest
    extends NEMTestBase
{
    static Logger logger = Logger.getLogger( TableStylingTest.class.getName() );

    @Test
	public void weBeStyling() throws Exception {
	    if( logger.isLoggable( Level.FINEST ) ) {
	        logger.finest( "ENTERING 'weBeStyling'" );
	    }
		// set up our test document, output and reasources and the likes
		File outputFile = getTestOutputFile("table.pdf");
		// The page is 576 by 762 with all four margins set to zero.
		JViewMain._doc = new Document( new Rectangle(576f, 762f), 0, 0, 0, 0);
		FileOutputStream os = new FileOutputStream( outputFile );
		JViewMain._pdfWriter = PdfWriter.getInstance( JViewMain._doc, os );
		JViewMain._doc.open();
		JViewMain._contentByte = JViewMain._pdfWriter.getDirectContent();
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Helvetica", "Cp1252", JViewMain._imbed));
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Courier", "Cp1252", JViewMain._imbed));
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Times-Roman", "Cp1252", JViewMain._imbed));

		JViewMain._doc.addCreator("www.pdfmaker.example");
		JViewMain._doc.newPage();
		// end document set up

		// now read in from our resource
		File htmlFile = getTestInputFile("tableStyling.html");
        HTMLFileElement page = Element.parseHTML(htmlFile);

        // Index 0 is the Helvetica font added first; init is then called again with the same font
        // and size.
        ContentByteWrapper cb = new ContentByteWrapper(JViewMain._contentByte, (BaseFont) CmdFont.getCurrentFonts().get(0),12);
		cb.init((BaseFont) CmdFont.getCurrentFonts().get(0),12);
		// x left = 1", width = 7.5" = 540pts
		RenderContext rc = new RenderContext(cb,0f,0f,540f,792f);
		page.draw(rc, 100, 650);

		JViewMain._doc.close();
		// Opens the finished PDF with the Windows command shell, so this step depends on running
		// under Windows.
		Runtime.getRuntime().exec("cmd /c start "+ outputFile.toString());
	}
}
