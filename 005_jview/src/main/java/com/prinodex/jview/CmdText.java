/*
 * Carries one text record from the command stream and turns it into drawn text. The stream
 * constructor reads a position box and an escaped string. expandIntoList then splits the string at
 * angle-bracket tags that name an image file or an object type, which gives plain CmdText pieces
 * and parsed objects sharing the same start coordinates. writeToAcrobat takes the current fonts
 * from CmdFont, breaks the text into runs per font, lays them out in a TextBlock aligned within
 * the box, and stores where the text ended in CmdLoc.lastLocation, which a later record with
 * _useLast set takes as its own location.
 */
package com.prinodex.jview;

import com.lowagie.text.pdf.BaseFont;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.UnicodeUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CmdText extends Cmd {
  static Logger logger = Logger.getLogger(CmdText.class.getName());

    static final char [][] Map = Sect.LangMap;
    static int Top = 792;
    static int Right = 612;
    static double PX = .10;
    
    static class Cmdx {
      static Logger logger = Logger.getLogger(Cmdx.class.getName());
      /**
       * x and y are the start and xe and ye an optional far corner used for centring; len is the
       * byte count of the text, including one trailing byte that is not kept in the string.
       */
      short x, y, xe, ye, len;
    };
    
    Cmdx _c = new Cmdx();
    String _name;
    /**
     * When set, writeToAcrobat replaces this record's location with the shared CmdLoc.lastLocation
     * object.
     */
    boolean _useLast = false;

    boolean _alreadyExpanded = false;
    
    /**
     * Builds one piece of an expanded record. It copies the coordinates so that pieces don't share
     * the Cmdx object, and len becomes the piece's character count.
     */
    private CmdText(String content, Cmdx loc) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'CmdText'");
      }
      _name = content;
      _c.x = loc.x;
      _c.y = loc.y;
      _c.xe = loc.xe;
      _c.ye = loc.ye;
      _c.len = (short)content.length();
    }
    
    CmdText(CommandReader c0) {
        byte [] buf = c0._buf;
        RandomAccessFile in = c0._in;
        String string;
        try {
            _c.x = c0.readShort();
            _c.y = c0.readShort();
            _c.xe = c0.readShort();
            _c.ye = c0.readShort();
            _c.len = c0.readShort();
            // A length beyond the reader's shared buffer abandons the record: the reader's stream
            // is set to null and _name stays null.
            if(_c.len > buf.length) {
                System.err.println("Text len " + _c.len + " exceeds " + buf.length);
                c0._in = null;
                return;
            }
            in.read(buf, 0, _c.len);
            // The String constructor decodes with the platform default charset, and the last of
            // the len bytes is left out.
            string = new String(buf, 0, _c.len-1);
            _name = UnicodeUtils.instance.unescape(string);
        } catch(Exception e) {
            S.fatal(e.toString());
        }
    } 
  
    @Override
    public void expandIntoList(List<Cmd> targetList) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'expandIntoList'");
      }
      // Matches <...> around a .jpg or .gif path or a TYPE:word tag, either one optionally
      // followed by a ?query and matched without regard to case; group 1 is everything between the
      // brackets. TYPE is replaced by the expression that CmdObjectBase supplies for object types.
      String patString = "(?i)<((([^>]*\\.(jpg|gif))|(TYPE:\\w+))(\\?[^>]*)?)>";
      String expanded = patString.replace("TYPE", CmdObjectBase.getTypesRegexp());
      Pattern imagePattern = Pattern.compile(expanded);
      List<Cmd> newList = new ArrayList<Cmd>();
      extractImageCommands(newList, imagePattern);
      targetList.addAll(newList);
    }

    /**
     * Splits _name into the longest runs whose characters resolve to the same font. For example,
     * with fonts [A, B] and text "xyz", where y exists only in B and z in neither, the result is
     * A:"x", then B:"y", then a UnicodeChunk "z". An empty _name gives an empty list.
     */
    private List<Chunk> extractUnicodeCommandsIntoList(List<BaseFont> fonts) {
      List<Chunk> targetList = new ArrayList<Chunk>();
      BaseFont lastFont = null;
      StringBuffer currentChars = new StringBuffer();
      for (char c : _name.toCharArray()) {
        BaseFont font = findFont(c, fonts);
        // A font change closes the run built so far, which is empty only for the first character.
        if (lastFont != font) {
          if (currentChars != null) {
            if (lastFont != null) {
              if (currentChars.length() > 0) {
                targetList.add(new RegularTextChunk(lastFont, currentChars.toString()));
              }
            } else {
              if (currentChars.length() > 0) {
                targetList.add(new UnicodeChunk(currentChars.toString()));
              }
            }
          }
          currentChars = new StringBuffer();
        }
        currentChars.append(c);
        lastFont = font;
      }
      // The final run is closed here because the loop closes runs only on a change.
      if (currentChars != null) {
        if (lastFont != null) {
          if (currentChars.length() > 0) {
            targetList.add(new RegularTextChunk(lastFont, currentChars.toString()));
          }
        } else {
          if (currentChars.length() > 0) {
            targetList.add(new UnicodeChunk(currentChars.toString()));
          }
        }
      }
      return targetList;
    }
  
    /**
     * The first font in list order that has the character wins, so the list order sets priority;
     * null means no font covers it.
     */
    private BaseFont findFont(char c, List<BaseFont> fonts) {
      for (BaseFont font : fonts) {
        if (font.charExists(c)) {
          return font;
        }
      }
      return null;
    }

    private void extractImageCommands(List<Cmd> list, Pattern imagePattern) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'extractImageCommands'");
      }
      Matcher match = imagePattern.matcher(_name);
      // Without any tag, the record is kept as it is.
      if (!match.find()) {
        list.add(this);
        return;
      }
      do {
        StringBuffer sb = new StringBuffer();
        // With an empty replacement and a fresh buffer, this leaves just the text between the
        // previous tag and this one.
        match.appendReplacement(sb, "");
        if (sb.length() > 0) {
          list.add(new CmdText(sb.toString(), _c));
        }
        String _substring = _name.substring(match.start(1),match.end(1));
        // Example: "A <img.gif> B" yields CmdText "A ", then the parsed object for "img.gif", then
        // CmdText " B" from the tail.
        list.add( CmdObjectBase.parse(_c.x, _c.y, _substring));
      } while (match.find());
      StringBuffer sb = new StringBuffer();
      match.appendTail(sb);
      if (sb.length() > 0) {
        list.add(new CmdText(sb.toString(), _c));
      }
    }
    
    @Override
    void dump(CommandReader c0) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'dump'");
      }
      S.debug(this + " " + _c.x + " " + _c.y + " " + _c.xe + " " + _c.ye + " " + _c.len + "[" + _name + "]");
    }

    @Override
    void writeToAcrobat() throws Exception {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'writeToAcrobat'");
      }
      
      // This assigns the shared object itself, so the updates to lastLocation below also act on
      // this record's _c.
      if(_useLast) {
        _c = CmdLoc.lastLocation;
      }
      
      List<BaseFont> possibleFonts = CmdFont.getCurrentFonts();
      float x  = E.cmdCoordsToPDFCoords(_c.x);
      float y  = E.cmdCoordsToPDFCoords(_c.y);
      float xe = E.cmdCoordsToPDFCoords(_c.xe);
      float ye = E.cmdCoordsToPDFCoords(_c.ye);
      ContentByteWrapper cbWrapper = new ContentByteWrapper(JViewMain._contentByte, CmdFont._ht);
      TextBlock.Justification justification = null;
      // Box handling applies when a far corner is given or x is negative; a zero xe or ye is taken
      // as 594 or 760, already in PDF units.
      if(_c.xe > -1 || _c.ye > -1 || _c.x < 0) {
        if(_c.xe == 0) xe = 594;
        if(_c.ye == 0) ye = 760;
        // A negative x means right-aligned at xe, and the vertical centring below is then not
        // applied.
        if(_c.x < 0) {
          x = xe;
          justification = TextBlock.Justification.RIGHT;
        }
        else {
          if (_c.xe >= 0) {
            justification = TextBlock.Justification.CENTER;
            // Centring moves x to the middle of the box, e.g. x=100 and xe=300 give 200; y
            // likewise moves to the middle and then down by half the font height.
            x += Math.abs(xe - x) / 2;
          }
          if (_c.ye >= 0) {
            y += Math.abs(ye - y) / 2;
            y -= CmdFont._ht / 2.0f;
          }
        }
      }
      // the block centres or aligns between its own start and end: its start is the unshifted x
      TextBlock block = new TextBlock(cbWrapper, E.cmdCoordsToPDFCoords(_c.x), E.yPos(y) -6, xe, ye);
      block.addChunks(extractUnicodeCommandsIntoList(possibleFonts));
      if (justification != null) {
        block.setJustification(justification);
      }
      float width = block.getTextWidth();
      block.draw();
      // The next location starts at the converted end of the text, x plus its measured width, and
      // the rest of the box carries over.
      CmdLoc.lastLocation.x = (short)E.pdfCoordsToCmdCoords(x + width);
      CmdLoc.lastLocation.y = _c.y;
      CmdLoc.lastLocation.xe = _c.xe;
      CmdLoc.lastLocation.ye = _c.ye;
      block.dispose();
    }
}
