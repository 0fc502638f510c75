/*
 * Tests the element tree built by Element.parseHTML and the drawing of parsed pages into PDF.
 * testParsing and testStyleSheetParsing load testParsing.html and check the tree tag by tag; the
 * second also checks the style element and inherited style values. testConciseExample and
 * testBasic set up JViewMain's static document, writer and content byte by hand and draw a page.
 * They assert nothing, so they fail only on an exception. Each rendering test replaces the
 * document left by the one before and adds another Helvetica to the shared CmdFont list.
 */
package com.prinodex.jview;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.prinodex.test.NEMTestBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

import org.junit.Assert;
import org.junit.Test;

public class PageTest 
	extends NEMTestBase
{
static Logger logger=Logger.getLogger(PageTest.class.getName());
    

	
	@Test
	public void testParsing() throws Exception {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'testParsing'");	

		File htmlFile = getTestInputFile("testParsing.html");
	    HTMLFileElement file = Element.parseHTML(htmlFile);
	    // The file element must have exactly one child, the html element, carrying exactly one
	    // attribute, class="top".
	    Assert.assertEquals(1, file.getChildren().size());
	    Element html = file.getChildren().get(0);
	    AttributeSet htmlAttributes = html.getAttributes();
	    Assert.assertEquals(1, htmlAttributes.getAttributeCount());
	    Assert.assertEquals(HTML.Tag.HTML, html.getTag());
	    Assert.assertEquals("top", html.getAttribute(HTML.Attribute.CLASS));
	    // Index 1 is body because head comes first; testStyleSheetParsing checks that head sits at
	    // index 0.
	    Element body = html.getChildren().get(1);
    	Assert.assertEquals(HTML.Tag.BODY, body.getTag());
    	Element h1 = body.getChildren().get(0);
    	Assert.assertEquals(HTML.Tag.H1, h1.getTag());
    	Assert.assertEquals("title", h1.getAttribute(HTML.Attribute.CLASS));
    	// Body children must come in the order h1, hr, p, hr, address, with no others.
    	Assert.assertEquals(HTML.Tag.HR, body.getChildren().get(1).getTag());
    	Assert.assertEquals(HTML.Tag.P, body.getChildren().get(2).getTag());
    	Assert.assertEquals(HTML.Tag.HR, body.getChildren().get(3).getTag());
    	Assert.assertEquals(HTML.Tag.ADDRESS, body.getChildren().get(4).getTag());
    	Assert.assertEquals(5, body.getChildren().size());
    	Element p = body.getChildren().get(2);
    	// The paragraph must parse to exactly one child.
    	Assert.assertEquals("too many children", 1, p.getChildren().size());
	}

	@Test
	public void testConciseExample() throws Exception {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'testConciseExample'");	

		File outputFile = getTestOutputFile("concise.pdf");
		JViewMain._doc = new Document(new Rectangle(576, 762), 0, 0, 0, 0);
		FileOutputStream os = new FileOutputStream(outputFile);
		JViewMain._pdfWriter = PdfWriter.getInstance(JViewMain._doc, os);
		JViewMain._doc.open();
		JViewMain._contentByte = JViewMain._pdfWriter.getDirectContent();
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Helvetica", JViewMain.Encoding, JViewMain._imbed));
	    JViewMain._doc.addCreator("www.report-vendor.example");
	    JViewMain._doc.newPage();
	    
	    // The path is resolved against the JVM's working directory, unlike the other inputs, which
	    // come from getTestInputFile.
	    File htmlFile = new File("doc/examples/ConciseReportExample.html");
	    HTMLFileElement page = Element.parseHTML(htmlFile);
	    
	    ContentByteWrapper cb = new ContentByteWrapper(JViewMain._contentByte, CmdFont.getCurrentFonts().get(0), 12);
	    cb.init(CmdFont.getCurrentFonts().get(0), 12);
	    RenderContext rc = new RenderContext(cb, 0f, 0f, 576f, 762f);
	    // Drawn at x 10 rather than the 100 used by the other rendering tests.
	    page.draw( rc, 10, 650);

		JViewMain._doc.close();
	}
	
	@Test
	public void testStyleSheetParsing() throws FileNotFoundException, IOException {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'testStyleSheetParsing'");	

		File htmlFile = getTestInputFile("testParsing.html");
	    HTMLFileElement file = Element.parseHTML(htmlFile);
	    Assert.assertEquals(1, file.getChildren().size());
	    Element html = file.getChildren().get(0);
	    AttributeSet htmlAttributes = html.getAttributes();
	    Assert.assertEquals(1, htmlAttributes.getAttributeCount());
	    Assert.assertEquals(HTML.Tag.HTML, html.getTag());
	    Assert.assertEquals("top", html.getAttribute(HTML.Attribute.CLASS));
	    Element head = html.getChildren().get(0);
	    Assert.assertEquals(HTML.Tag.HEAD, head.getTag());
	    // The style element is expected as the second child of head.
	    Element style = head.getChildren().get(1);
	    Assert.assertEquals(HTML.Tag.STYLE, style.getTag());
	    // The style element's first child is printed, not asserted.
	    System.out.println(style.getChildren().get(0).toString());
	    Element body = html.getChildren().get(1);
    	Assert.assertEquals(HTML.Tag.BODY, body.getTag());
    	Element h1 = body.getChildren().get(0);
    	Assert.assertEquals(HTML.Tag.H1, h1.getTag());
    	Assert.assertEquals("title", h1.getAttribute(HTML.Attribute.CLASS));
    	Assert.assertEquals(HTML.Tag.HR, body.getChildren().get(1).getTag());
    	Assert.assertEquals(HTML.Tag.P, body.getChildren().get(2).getTag());
    	Assert.assertEquals(HTML.Tag.HR, body.getChildren().get(3).getTag());
    	Assert.assertEquals(HTML.Tag.ADDRESS, body.getChildren().get(4).getTag());
    	Assert.assertEquals(5, body.getChildren().size());
    	Element p = body.getChildren().get(2);
    	Assert.assertEquals("too many children", 1, p.getChildren().size());
    	// font-family serif must be reported on body and on the p inside it, and h1's font-size
    	// must come back as the string 30.
    	Assert.assertEquals("serif", body.getStyle("font-family"));
    	Assert.assertEquals("serif", p.getStyle("font-family"));
    	Assert.assertEquals("30", h1.getStyle("font-size"));
	}

	@Test
	public void testBasic() throws Exception {
	    if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'testBasic'");	

		File outputFile = getTestOutputFile("page.pdf");
		JViewMain._doc = new Document(new Rectangle(576, 762), 0, 0, 0, 0);
		FileOutputStream os = new FileOutputStream(outputFile);
		JViewMain._pdfWriter = PdfWriter.getInstance(JViewMain._doc, os);
		JViewMain._doc.open();
		JViewMain._contentByte = JViewMain._pdfWriter.getDirectContent();
		CmdFont.getCurrentFonts().add(BaseFont.createFont("Helvetica", JViewMain.Encoding, JViewMain._imbed));
	    JViewMain._doc.addCreator("www.report-vendor.example");
	    JViewMain._doc.newPage();
	    
	    File htmlFile = getTestInputFile("testBasic.html");
	    HTMLFileElement page = Element.parseHTML(htmlFile);
	    
	    ContentByteWrapper cb = new ContentByteWrapper(JViewMain._contentByte, CmdFont.getCurrentFonts().get(0), 12);
	    cb.init(CmdFont.getCurrentFonts().get(0), 12);
	    RenderContext rc = new RenderContext(cb, 0f, 0f, 576f, 762f);
	    // No assertion follows; the test passes if parsing, drawing and closing throw nothing,
	    // leaving page.pdf in the test output.
	    page.draw( rc, 100, 650);

		JViewMain._doc.close();
	}
	

}
