/*
 * Reads one filled-rectangle command from a CommandReader and draws it into the shared PDF content
 * stream. The constructor reads four shorts for the corners, then four raw bytes in blue, green,
 * red order, and drops the last byte. Read errors go to S.fatal. writeToAcrobat converts the
 * corners with E, fills and strokes the path in the color it read, then sets the fill back to
 * black.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.awt.Color;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdRect extends Cmd {
  static Logger logger = Logger.getLogger(CmdRect.class.getName());
    static final int LightGray = 1;
    static final int Gray = 2;
    static final int DarkGray = 3;
    static final int Black = 4;
    static final int CurrentColor = 5;
    
    /**
     * Holds the corner coordinates, read as inclusive bounds, and the fill color.
     */
    class Cmdx {
      short x, y, xe, ye;
      Color color;
    };

    Cmdx _c = new Cmdx();

    CmdRect(CommandReader c0) {
        RandomAccessFile in;
        try {
            _c.x = c0.readShort();
            _c.y = c0.readShort();
            _c.xe = c0.readShort();
            _c.ye = c0.readShort();

            in = c0._in;
            // The color bytes come straight from the underlying file. Masking with 0xff turns a
            // signed byte into the 0..255 range that Color requires, so -1 becomes 255.
            int r = 0, g = 0, b = 0;
            try {
                 b = in.readByte()&0xff;
                 g = in.readByte()&0xff;
                 r = in.readByte()&0xff;
                // This fourth byte is read only to move past it.
                in.readByte();
            } catch(IOException e) {
                S.fatal(e.toString());
            }
            _c.color = new Color(r, g, b);
        } catch(Exception e) {
            S.fatal(e.toString());
        }
    }
    
    
    @Override
    void writeToAcrobat() throws Exception {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'writeToAcrobat'");
      }
      float x = E.cmdCoordsToPDFCoords(_c.x);
      float ye = E.cmdCoordsToPDFCoords(_c.ye);
      // Adding 1 counts both edges because xe and ye are inclusive, so x=10 and xe=19 give a width
      // of 10 units before conversion.
      float xw = E.cmdCoordsToPDFCoords(_c.xe - _c.x + 1);
      float yw = E.cmdCoordsToPDFCoords(_c.ye - _c.y + 1);
      
      JViewMain._contentByte.setLineWidth(.05f);
      Color currentColor = _c.color;
      JViewMain._contentByte.setColorFill(currentColor);
      // The origin is the converted ye edge, mapped through E.yPos.
      JViewMain._contentByte.rectangle(x, E.yPos(ye), xw, yw);
      JViewMain._contentByte.closePathFillStroke();
      // Sets the fill back to black so this rectangle's color does not carry over to later drawing
      // on the shared content stream.
      JViewMain._contentByte.setRGBColorFillF(0, 0, 0);
      JViewMain._contentByte.stroke();
    }

    @Override
    void dump(CommandReader c0) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'dump'");
      }
      S.debug(this + " " + _c.x + " " + _c.y + " " + _c.xe + " " + _c.ye + " " + _c.color);
    }
}
