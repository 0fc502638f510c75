/*
 * Draws an HTML file into the shared PDF content stream at this command's position. writeToAcrobat
 * converts the command coordinates, reads the width, height and background properties, and passes
 * them to renderFile. renderFile writes a copy of the file with its font sizes enlarged by 4 and
 * loads that copy into a Swing rich-text editor. It adds a style rule for each size class, lays
 * the text out at four times the box size, and prints it into an iText Graphics2D that is scaled
 * back down. All drawing on JViewMain._contentByte happens between saveState and restoreState.
 */
package com.prinodex.jview;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.prinodex.share.HolterRichTextEditor;
import com.prinodex.share.HolterRichTextPrintControl;
import com.prinodex.share.LayoutUtils;
import com.prinodex.share.NMLogger;
import com.prinodex.share.S;
import com.prinodex.share.UnicodeUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.HTMLDocument;

public class CmdHTMLFile extends CmdObjectBase {

	static NMLogger logger = new NMLogger(CmdHTMLFile.class);
	
	private File file;

	public CmdHTMLFile(final short x, final short y, final File htmlFile, Properties props) {
		super(x, y, props);
		this.file = htmlFile;
	}

	@Override
	void dump(CommandReader in) {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'dump'");
		
		S.debug(this + " html file " + file + " at " + _x + ", " + _y);
	}

	@Override
	void writeToAcrobat() throws Exception {
		if (logger.isLoggable(Level.FINEST)) logger.finest("ENTERING 'writeToAcrobat'");
		
		float x   = E.cmdCoordsToPDFCoords(_x);
		float y   = E.yPos(E.cmdCoordsToPDFCoords(_y));
		
		Stack<BaseFont> fontStack = new Stack<BaseFont>();
		fontStack.add(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED));
		Stack<Integer> fontSizeStack = new Stack<Integer>();
		fontSizeStack.add(10);
		
		// A missing file draws nothing and leaves the content stream untouched.
		if (!file.exists()) {
			return;
		}
		
		String sWidth = props.getProperty("width");
		String sHeight = props.getProperty("height");

		// When a property is absent, these lengths fall back to 612 and 792.
		int width  = (int) LayoutUtils.parseLength(sWidth, 612);
		int height = (int) LayoutUtils.parseLength(sHeight, 792);
		
		String sColor = props.getProperty("background");
		Color background = null;
		// With no background colour, renderFile makes the editor transparent instead of filling
		// it.
		if (sColor != null && !sColor.equals("")) {
			background = FontElement.parseColor(sColor);
		}
		renderFile(file, x, y, width, height, background, height);
	}
	
	/**
	 * Matches CSS sizes only in whole points, such as "font-size: 10pt", and captures the number.
	 */
	static Pattern sizePattern = Pattern.compile("font-size:\\s*(\\d+)\\s*pt");			// for css
	/**
	 * Matches only the exact form with a double-quoted size and no other attributes.
	 */
	static Pattern inlineSizePattern = Pattern.compile("<font size=\"(\\d+)\">");		// for inline font tags
	static Pattern inlineSizeEnd = Pattern.compile("</font>");
	
	/**
	 * For "notes.htm" the copy is "notes.large.html" in the same folder; a name with no dot just
	 * gets ".large.html" appended. If the rewrite fails with an IOException, the original file is
	 * returned and rendered unscaled.
	 */
	private static File getHackedFile(File file, int scale) {
		String s = file.getName();
		String basename = s;
		int i = s.lastIndexOf('.');
		if (i >= 0) {
			basename = s.substring(0, i);
		}
		File newFile = new File(file.getParentFile(), basename + ".large.html");
		
		try {
			hackFile(file, newFile, scale);
			return newFile;
		} catch (IOException e) {
			return file;
		}		
	}

	/**
	 * Copies the file line by line, ending every line with "\n". Each line passes through three
	 * rewrites in order: CSS sizes, opening font tags, then closing font tags.
	 */
	private static void hackFile(File sourceFile, File newFile, int scale) throws IOException {		
		BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		FileWriter writer = new FileWriter(newFile);
		
		String line;
		
		while (null != (line = reader.readLine())) {
			line = convertFontSize(scale, line);
			line = convertInlineFont(scale, line);
			line = convertInlineFontEnd(scale, line);
			
			writer.append(line).append("\n");
		}
		
		reader.close();
		writer.close();
	}

	/**
	 * Every "</font>" becomes "</span>", so it closes the span written by convertInlineFont.
	 */
	private static String convertInlineFontEnd(int scale, String line) {
		Matcher m = inlineSizeEnd.matcher(line);
		StringBuffer sb = new StringBuffer();
		
		while (m.find()) {
			m.appendReplacement(sb, "</span>");
		}		
		m.appendTail(sb);
		
		return sb.toString();
	}

	private static String convertInlineFont(int scale, String line) {
		Matcher m = inlineSizePattern.matcher(line);
		StringBuffer sb = new StringBuffer();
		
		// Sizes 1 and 4 map to Small and Large. Size 3 and every other value, such as 2 or 7, fall
		// through to Normal.
		while (m.find()) {
			int existingFontSize = Integer.parseInt(m.group(1));
			HolterRichTextEditor.ESize size;			
			switch (existingFontSize) {
			default:
			case 3:
				size = HolterRichTextEditor.ESize.Normal;
				break;
			case 1:
				size = HolterRichTextEditor.ESize.Small;
				break;
			case 4:
				size = HolterRichTextEditor.ESize.Large;
				break;
			}
			
			// Emits a class name only; the stylesheet rules added in renderFile give that class
			// its enlarged point size.
			m.appendReplacement(sb, "<span class='font-size-" + size.getSize() + "'>");
		}		
		m.appendTail(sb);
		
		return sb.toString();
	}

	private static String convertFontSize(int scale, String line) {
		Matcher m = sizePattern.matcher(line);
		StringBuffer sb = new StringBuffer();
		
		while (m.find()) {
			int existingFontSize = Integer.parseInt(m.group(1));
			// With scale 4, "font-size: 10pt" becomes "font-size: 40 pt".
			m.appendReplacement(sb, "font-size: " + (existingFontSize * scale) + " pt");
		}		
		m.appendTail(sb);
		
		return sb.toString();
	}

	public static void renderFile(File htmlFile, float x, float y, int width, int height, Color backgroundColor, int pageHeight) throws MalformedURLException, IOException, InterruptedException {
		final int scale = 4;

		HolterRichTextEditor editor = new HolterRichTextPrintControl();
		
		if (backgroundColor == null) {
			editor.setOpaque(false);
		}
				
		File hackedFile = getHackedFile(htmlFile, scale);
		URL url = new URL("file", "localhost", hackedFile.getPath());
		editor.setPage(url);
		
		HTMLDocument htmlDocument = (HTMLDocument) editor.getDocument();
		for (HolterRichTextEditor.ESize size : HolterRichTextEditor.ESize.values()) {
			// For a size value of 12, this adds ".font-size-12 { font-size: 48pt }".
			String rule = ".font-size-" + size.getSize() + " { font-size: " + (size.getSize() * scale) + "pt }";
			htmlDocument.getStyleSheet().addRule(rule);
		}
		
		String s = editor.getText();
		// Drops the semicolon of a numeric entity that is directly followed by a dot; for example
		// "&#65;." becomes "&#65." before unescaping.
		s = s.replaceAll("&#(\\d+);\\.", "&#$1.");
		s = UnicodeUtils.instance.unescape(s);
		
		editor.setText(s);

		findBestFont(s);
		
		PrintHackDialog printDialog = new PrintHackDialog();

		// A width of 612 gives a layout width of 2448.
		int renderWidth  = width  * scale;
		int renderHeight = height * scale;
		Dimension preferredSize = new Dimension(renderWidth, renderHeight);
		editor.setPreferredSize(preferredSize);	
		
		printDialog.addPrintable(editor);
		printDialog.prepare();		

		PdfContentByte cb = JViewMain._contentByte;
		// The translation and gray fill below apply only until restoreState, so later commands
		// draw in untranslated coordinates.
		cb.saveState();
		
		cb.setColorFill(Color.gray);
		// With a height of 100, the origin moves to (x, y - 400).
		cb.transform(AffineTransform.getTranslateInstance(x, (y - (height * scale))));
		
		editor.setSize(preferredSize);
		editor.getSize();

		// getFontMapper(false) maps each AWT font through DefaultFontMapper without substitution.
		Graphics2D g2 = cb.createGraphics(renderWidth, renderHeight, getFontMapper(false));
		
		// render at the enlarged size, then shrink back to page coordinates
		g2.scale(1.0 / scale, 1.0 / scale);
		
		double swingBugWidthHack = .98;
		g2.scale(swingBugWidthHack, swingBugWidthHack);		

		if (backgroundColor != null) {
			editor.setBackground(backgroundColor);
		}	

		logger.debug("Printing image");
		printDialog.setVisible(true);

		editor.print(g2);
		Thread.sleep(200);
		logger.debug("Done with image print.  Disposing of graphics object");
		g2.dispose();		
		
		printDialog.dispose();
		
		cb.restoreState();		
	}

	private static BaseFont findBestFont(String s) {
		for (BaseFont f : CmdFont.getCurrentFonts()) {
			if (fontHasAllChars(f, s)) {
				return f;
			}
		}
		return CmdFont.getCurrentFonts().get(0);
	}

	private static boolean fontHasAllChars(BaseFont f, String s) {
		// TODO fix me
		return false;
	}

	private static DefaultFontMapper getFontMapper(final boolean chinese) {
		return new DefaultFontMapper() {
			@Override
			public BaseFont awtToPdf(Font awtFont) {
				BaseFont font = super.awtToPdf(awtFont);
				try {
					if (chinese) {
						font = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				return font;
			}
		};
	}
}
