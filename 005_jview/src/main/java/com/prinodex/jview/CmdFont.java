/*
 * Turns a font command into the list of PDF fonts that later text drawing reads through
 * getCurrentFonts. The constructor reads the font record: height, weight, italic flag, several
 * other bytes and a zero-terminated face name. writeToAcrobat then resolves a primary font in
 * three tiers. It tries TrueType fonts from the system fonts folder, which the static block
 * indexes by English name, then the per-language table that unicode() loads from an ini file, and
 * finally a built-in PDF font. The Asian fallback, when it loads, comes after the primary font.
 * The height and the font list are static, so each font command replaces them for every later
 * command.
 */
package com.prinodex.jview;

import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdFont extends Cmd {
	static Logger logger = Logger.getLogger(CmdFont.class.getName());

	private static final String MicrosoftPlatform = "3";
	private static final String EnglishID = "1033";

	static final String Times = "Times-Roman";
	/**
	 * The row order of _uni follows this array, so positions must stay aligned with F_Arial,
	 * F_Courier and F_Times; FontTypes likewise aligns with the T_ constants and gives the ini
	 * keys read for each family.
	 */
	static final String Fonts [] = {"Arial", "Courier", "Times"};
	static final String FontTypes [] = {"Normal", "Bold", "Italic", "BoldItalic"};

	static final int FontW = 32;

	static final int F_Arial = 0;
	static final int F_Courier = 1;
	static final int F_Times = 2;

	static final int T_Norm = 0;
	static final int T_Bold = 1;
	static final int T_Italic = 2;
	static final int T_BoldItalic = 3;

	private static final boolean ReadZeroTerminatedString = true;
	/**
	 * Shared by all font commands: writeToAcrobat overwrites it with the converted height of the
	 * font written last, and it starts at 8.
	 */
	static int _ht = 8;
	
   /**
	* List of current fonts: the looked-up font followed by the Asian fallback font, if available
	*/
	static List<BaseFont> currentFonts = new ArrayList<BaseFont>(); 

   static BaseFont [][] _uni;
	
   Font1 _c = new Font1();
   
   	/**
     * Map to master collection of all font names that can be referenced.
     */
    static Map<String, BaseFont> fontMap = new HashMap<String, BaseFont>();
        
    static {
        // Runs once at class load. Only names ending in upper-case ".TTF" are loaded, each
        // embedded with CP1252; every name record with platform 3 and language 1033 adds a
        // lower-cased key, so a later file with the same name replaces an earlier one.
        FontFactory.registerDirectories();
          String sDir = System.getenv("windir") + "\\fonts\\";
          File fDir = new File (sDir);
          File[] files = fDir.listFiles();
          // listFiles returns null when the folder does not exist, for example when windir is
          // unset and the path begins with "null", so the loop then runs over an empty array.
          for (File fFont : files == null ? new File[0] : files) {
             try {
               if (fFont.getName().endsWith(".TTF")) {
                   BaseFont bfFont = BaseFont.createFont(fFont.getAbsolutePath(), BaseFont.CP1252, true);
                   String[][] aName = bfFont.getFullFontName();
                   for (String name[] : aName) {
                        // Each row from getFullFontName holds the platform ID, encoding ID,
                        // language ID and name, in that order.
                        String language = name[2];
                        String platformID = name[0];
                        if (EnglishID.equals(language) && MicrosoftPlatform.equals(platformID)) {
                           System.out.println("Font '" + name[3] + "' available");
                           fontMap.put(name[3].toLowerCase(), bfFont);
                        }
                   }
               }
            } catch (DocumentException e) {
                   e.printStackTrace();
            } catch (IOException e) {
                  e.printStackTrace();
            }                   	
          }
    }
    
    /**
     * Name suffixes tried, in order, when looking up a font in fontMap.
     */
    static String[] regularVariations = { "", "Regular" };
    static String[] boldVariations = { "Bold", "Demibold", "Heavy" };
    static String[] italicVariations = { "Italic", "Oblique" };

	private static String getFontFilePath(String fontName) {
		return System.getenv("windir") + "\\fonts\\" + fontName;
	}

	CmdFont(CommandReader reader) {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING CmdFont");
      }		
    	RandomAccessFile in = reader._in;
	   byte [] buf = reader._buf;	
	   try {
   
	      // Fields must be read in exactly this order to match the record layout; shorts go
	      // through reader.readShort and single bytes come straight from the file.
	      _c.height = reader.readShort();
	      _c.widthUnused = reader.readShort();
	      _c.escapementUnused = reader.readShort();
	      _c.orientationUnused = reader.readShort();
	      _c.weight = reader.readShort();
	      _c.italic = (byte) in.readByte();
	      _c.underlineUnused =  (byte) in.readByte();
	      _c.strikeOutUnused =  (byte) in.readByte();
	      _c.charSetUnused =  (byte) in.readByte();
	      _c.outPrecisionUnused =  (byte) in.readByte();
	      _c.clipPrecisionUnused =  (byte) in.readByte();
	      _c.qualityUnused =  (byte) in.readByte();
	      _c.pitchAndFamilyUnushed =  (byte) in.readByte();		
		   // The face name is copied into the shared reader buffer up to and including its zero
		   // byte; i - 1 drops that byte, so "Arial" leaves i = 6 and gives a five-character
		   // string.
		   int i = 0;
		   byte b;
		   do {
		      b = (byte) in.readByte();
		      buf[i++] = b;
		   } while (b != 0);		
	      _c.name = new String(buf, 0, i - 1).trim(); 
    	} catch (IOException e) {
    		S.fatal(e.toString());
    	}		
	}

    public static List<BaseFont> getCurrentFonts() {
		return currentFonts;
	}
    
	void dump(CommandReader reader) {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'dump'");
      }		
	   S.debug(this + " [" + _c.name + "] " + _c.height);	
	}

	void writeToAcrobat() throws Exception {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'writeToAcrobat'");
      }		
		_ht = (int) E.cmdCoordsToPDFCoords((float)_c.height);

		// A new list replaces the old one, so a caller holding an earlier getCurrentFonts result
		// keeps the previous fonts.
		currentFonts = new ArrayList<BaseFont>(2);
		if (newFontLookup()) {
            addAsianFont(); 
			return;
		}
		
		if (_uni != null) {
		   unicodeFontLookup();
		   addAsianFont();
		}
		else {
		   defaultFontLookup();
		   addAsianFont();
		}
	}

	private boolean newFontLookup() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'newFontLookup'");
        }		
        
	    // A weight above 400 counts as bold, so 400 is regular and 401 bold; any nonzero italic
	    // byte counts as italic.
	    String name = _c.name.toLowerCase();
        boolean italic = _c.italic != 0;
        boolean bold = _c.weight > 400;
        
        // Suffix-free names come before "Regular" ones and the first hit in fontMap wins. For
        // "Arial" at weight 700, not italic, the order is "arial bold", "arial demibold", "arial
        // heavy", then "arial regular bold" and so on; with italic false the inner loop repeats
        // each name three times.
        for (String sRegular : regularVariations) {
        	for (String sBold : boldVariations) {
        		for (String sItalic : italicVariations) {
        		   String fontName = buildFontName(name, sRegular, bold, sBold,
							italic, sItalic);
	                // Suffixes keep their capitals in buildFontName, so the whole name is
	                // lower-cased here to match the keys stored by the static block.
	                BaseFont font = fontMap.get(fontName.toLowerCase());
	                if (font != null) {
	                    currentFonts.add(font);
	                    return true;
	                }        			
        		}
	        }        	
        }
        
		return false;
	}

	/**
	 * Joins the parts with single spaces, skipping an empty or null regular part and each style
	 * suffix whose flag is false.
	 */
	private String buildFontName(String name, String regular, boolean bold, String sBold, boolean italic, String sItalic) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
        if (regular != null && regular.length() > 0) {
        	sb.append(" ");
        	sb.append(regular);
        }
        if (bold) {
        	sb.append(" ");
        	sb.append(sBold);
        }
        if (italic) {
        	sb.append(" ");
        	sb.append(sItalic);
        }
		return sb.toString();
	}

	private void defaultFontLookup() throws DocumentException, IOException {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'defaultFontLookup'");
      }		
	   // Courier is used when no known family is found; "times" is tested first, so a name holding
	   // both "times" and "arial" maps to Times.
	   String family = BaseFont.COURIER;
	   String name = _c.name.toLowerCase();
	   String encode = BaseFont.CP1252;	   
	   boolean italic = _c.italic != 0;
	      
	   if (name.indexOf ("times") > -1) {
	      family = BaseFont.TIMES_ROMAN;
	   }
	   else if (name.indexOf ("helvetica") > -1) {
	      family = BaseFont.HELVETICA;
	   }
	   else if (name.indexOf ("arial") > -1) {
	      family = BaseFont.HELVETICA;
	   }   

	   // Results are standard built-in font names: Times gives Times-Bold, Times-BoldItalic or
	   // Times-Italic, while Helvetica and Courier add -Bold, -BoldOblique or -Oblique.
	   if (_c.weight > 400) {
	      if (family.equals(BaseFont.TIMES_ROMAN)) {
	         family = BaseFont.TIMES_BOLD;
	      }
	      else {
	         family += "-Bold";
	      }
	      if (italic) {
	         family += family.equals(BaseFont.TIMES_BOLD) ? "Italic" : "Oblique";
	      }	
	   }
	   else if (italic) {
	      if (family.equals(BaseFont.TIMES_ROMAN)) {
	         family = BaseFont.TIMES_ITALIC;
	      }
	      else {
	         family += "-Oblique";
	      } 		
	   }
	   
	   currentFonts.add(BaseFont.createFont(family, encode, JViewMain._imbed));
	}

	private void addAsianFont() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'addAsianFont'");
        }		
	    try {
	         // Catching Throwable means a missing Asian font jar, which can surface as an Error
	         // rather than an exception, only prints a message and leaves the primary font in the
	         // list.
	         currentFonts.add(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false));
	    } catch (Throwable e) {
	        // Not much we can do, except for output some message.
	         System.err.println("Chinese font not available.  Ensure iTextAsian.jar is available");
	    }
	}
	void unicodeFontLookup() {
	      if (logger.isLoggable(Level.FINEST)) {
	      	logger.finest("ENTERING 'unicodeFontLookup'");
	      }		

		String name = _c.name.toLowerCase();
		boolean italic = _c.italic != 0;
   
	   // Uses the same substring rules as defaultFontLookup but yields a row of _uni, with
	   // Helvetica sharing the Arial row; writeToAcrobat calls this only when _uni is non-null.
	   int family = F_Courier;
	   if (name.indexOf ("times") > -1) {
	      family = F_Times;
	   }
	   else if (name.indexOf ("helvetica") > -1) {
	      family = F_Arial;
	   }
	   else if (name.indexOf ("arial") > -1) {
	      family = F_Arial;
	   }

	   if (_c.weight > 400) {
	   	// Bold takes precedence: weight 700 with italic set picks the BoldItalic column, and
	   	// italic alone picks Italic.
	   	currentFonts.add(_uni[family][italic? T_BoldItalic: T_Bold]);
	   }
	   else if (italic) {
	   	currentFonts.add(_uni[family][T_Italic]);
	   }
	   else {
		   currentFonts.add(_uni[family][T_Norm]);
	   }

	}

	static void unicode() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'unicode'");
        }		
		// If the ini file is not good or is empty, _uni is left unassigned and writeToAcrobat
		// falls back to the built-in fonts.
		String fname = "ini/" + S.lang() + ".ini";
		Key ini = new Key(S.dirWork(), fname, Key.KST.KnoZip);
		if (ini.good() && !ini.empty()) {
			String dir = ini.getSection("Fonts").fieldValue("Dir");
			// Cell [ia][ib] comes from the file named under key FontTypes[ib] in section
			// Fonts[ia], joined to the Dir value of section "Fonts", loaded with Identity-H
			// encoding and embedded.
			_uni = new BaseFont [Fonts.length][FontTypes.length];
			for (int ia=0; ia<_uni.length; ++ia){
				Sect sect = ini.getSection(Fonts[ia]);
				for(int ib=0; ib<_uni[0].length; ++ib) {
					String fld = sect.fieldValue(FontTypes[ib]);
					String fontName = S.buildFileName(dir, fld);
					try {
						_uni[ia][ib] = BaseFont.createFont(fontName,
								BaseFont.IDENTITY_H, true);
					}
					catch(Exception e) {
						S.fatal(fontName + "\n" + e.toString());
					}
				}
			}
		}
	}
}
