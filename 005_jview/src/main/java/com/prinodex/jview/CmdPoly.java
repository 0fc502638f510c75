/*
 * Turns one polyline record into PDF output. The constructor reads a start point, a horizontal
 * extent and a run of signed bytes, each of which is a vertical step from the previous point.
 * writeToAcrobat either strokes the points as a vector path, dropping points that add little, or,
 * when the AdobeBitmap setting is on, passes to acroBitmap, which draws the same trace into a
 * one-bit image. Both paths fill the class-wide _buf array, which every instance reuses and which
 * only grows, so entries past the current length hold stale points. The thresholds for dropping
 * points are read once from the settings in the static initialiser.
 */
package com.prinodex.jview;

import com.lowagie.text.Image;
import com.prinodex.h4j.Ini;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdPoly extends Cmd {
  static Logger logger = Logger.getLogger(CmdPoly.class.getName());
    class Cmdx {
      /**
       * x and y are the start point, xw the total width the points are spread over, and len the
       * number of step bytes that follow in the stream.
       */
      short x, y, xw, len;
    };

    /**
     * Starts with room for 10800 points and is replaced by a larger array when a record has more
     * steps.
     */
    static float [][] _buf = new float[10800][2];
    
    static final boolean _noBit;
    /**
     * Thresholds in PDF units: _diff is how far a height must move from the last drawn one, and
     * _slope how much the step between neighbours must change, before a point is drawn.
     */
    static float _diff, _slope;
            
    Cmdx _c = new Cmdx();
    byte [] _pl;

    static {
      Boolean b = JViewMain.jviewInstance._set.booleanValue("AdobeBitmap", Sect.EFieldReturnBehavior.Fake);
      _noBit = !b;
      // In bitmap mode both thresholds are zero because the vector path is not used.
      if(!_noBit) {
        _slope = 0.0f;
        _diff = 0.0f;
      } else {
        String diffS = JViewMain.jviewInstance._set.fieldValue("AdobeDiff", Sect.EFieldReturnBehavior.Null);
        String slopeS = JViewMain.jviewInstance._set.fieldValue("AdobeSlope", Sect.EFieldReturnBehavior.Null);
        // The defaults are 0.30 and 0.10, AdobeQualityHi tightens both to 0.01, and explicit
        // AdobeDiff or AdobeSlope values override either case.
        float diff = 0.30f, slope = 0.10f;
        b = JViewMain.jviewInstance._set.booleanValue("AdobeQualityHi", Sect.EFieldReturnBehavior.Fake);
        if(b) {
          slope = 0.01f; diff = 0.01f;
        }
        if(diffS != null) diff = (float)S.atod(diffS);
        if(slopeS != null) slope = (float)S.atod(slopeS);
        _diff = diff;
        _slope = slope;
      }
    }
        
    CmdPoly(CommandReader c0) {
        try {
            _c.x = c0.readShort();
            _c.y = c0.readShort();
            _c.xw = c0.readShort();
            _c.len = c0.readShort();
            // A negative len makes this allocation throw, and the catch turns that into a fatal
            // error.
            _pl = new byte[_c.len];
            c0._in.read(_pl);
        } catch(Exception e) {
            S.fatal(e.toString());
        }    
    }


    @Override
    void writeToAcrobat() throws Exception {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'writeToAcrobat'");
      }
      if(_noBit) {
        int len = _pl.length;
        float yp = -1.0f, d1, d2;
        float diff = _diff;
        float slope = _slope;
        // Records shorter than 5220 steps use at most 0.01 for both thresholds, so shorter traces
        // keep nearly every point.
        if(len < 5220) {
            diff = Math.min(_diff, 0.01f);
            slope = Math.min(_slope, 0.01f);
        }
        float [] xy, xy0, xy1, xy2;
        int y1=0;
        
        float ptScale = getDataPointScale();
        JViewMain._contentByte.setLineWidth(ptScale * .1f);
        
        if(_buf.length < len) {
          _buf = new float[len][2];
        }
        for (int i = 0; i < len; i++ ) {
            (xy = _buf[i])[0] = (E.cmdCoordsToPDFCoords(_c.x + (((_c.xw * i) / len))));
            xy[1] = (E.yPos(E.cmdCoordsToPDFCoords(_c.y + (y1 -= calc(_pl[i])) )));
        }
        JViewMain._contentByte.moveTo(_buf[0][0], _buf[0][1]);
        // skip points that lie close to the last drawn height or continue the current slope
        for(int i = 1; i < (len-2); i++ ) {
            xy0 = _buf[i];
            xy1 = _buf[i+1];
            xy2 = _buf[i+2];
            // A point is a candidate when it or its successor lies at least diff from yp, the
            // height of the last drawn point (yp starts at -1). It is drawn only if its step to
            // the next point and the step after that differ by at least slope, so points on a
            // straight run are dropped.
            if(!(Math.abs(xy1[1] - yp) < diff) || !(Math.abs(xy0[1] - yp) < diff)) {
                d1 = xy2[1] - xy1[1];
                d2 = xy1[1] - xy0[1];
                if(!(Math.abs(d2 - d1) < slope)) { 
                    yp = xy0[1];                
                    JViewMain._contentByte.lineTo(xy0[0], xy0[1]);
                }            
            }
        }
        // The last two points are always added, so the path ends exactly at the final sample.
        if (len > 1) {
          JViewMain._contentByte.lineTo(_buf[len-2][0], _buf[len-2][1]);
        }
        JViewMain._contentByte.lineTo(_buf[len-1][0], _buf[len-1][1]);
        JViewMain._contentByte.stroke();
        return;
      }
      acroBitmap();
  }
    /**
     * Uses the configured data line scale when it is positive; zero or negative falls back to 1.
     */
    protected float getDataPointScale() {
      float pointScale = Ini.iniSingleton.getDataLineScale();
      if (pointScale > 0.0) {
        return pointScale;
      } else {
        return 1.0f; 
      }
    }

    // values beyond +/-64 are stored compressed and get expanded here
    int calc(byte val) {
        int Result = val;
        // Example: 70 becomes 70*4-192 = 88 and -70 becomes -88, while 64 stays 64; the extremes
        // -128 and 127 become -320 and 316.
        if(Math.abs(Result) > 64) {
            Result = (Result * 4) + (Result > 0 ? -192 : 192);
        }
       return Result;
    }
    
    @Override
    void dump(CommandReader c0) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'dump'");
      }
      S.debug("Polyline: " + _c.x + " " + _c.y + " " + _c.xw + " " + _c.len);
    }
    
    void acroBitmap() throws Exception {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("ENTERING 'acroBitmap'");
      }
      
        int len = _pl.length;
        float xb = 0, yb = 0, xe, ye, xx, x0, y0;
        int x, y, bitNum, mpos;
        int y1=0;
        float ymin = 100000.0f, ymax = -100000.0f;
        
        // With fewer than two steps nothing is drawn in bitmap mode.
        if(len >= 2) {
            float [] xy;
            if(_buf.length < len) {
                _buf = new float[len][2];
            }
            for (int i = 0; i < len; i++ ) {
                (xy = _buf[i])[0] = (E.cmdCoordsToPDFCoords(((_c.xw * i) / len)));
                float ya;
                xy[1] = ya = (E.cmdCoordsToPDFCoords(y1 -= calc(_pl[i]) ));
                ymin = Math.min(ymin, ya);
                ymax = Math.max(ymax, ya);
            }
            
            // Each row takes the last x rounded up to whole bytes, e.g. a last x of 20.5 gives
            // 27.5/8 = 3 bytes, or 24 pixels. The rows cover ymin to ymax inclusive, e.g. -3 to 10
            // gives 14.
            int w8 = (int)((_buf[len-1][0]+7)/8);
            int yy2 = (int)(ymax - ymin + 1);
            int ycnt = yy2;
            byte [] map = new byte[w8 * ycnt];

            xb = _buf[0][0];
            yb = _buf[0][1] - ymin;
            // Every bit starts set, and drawing clears the bits under the line.
            Arrays.fill(map, (byte)0xff);
            for(int i = 1; i < len; i++) {
                xy = _buf[i];
                xe = xy[0];
                ye = xy[1] - ymin;
                
                // A vertical segment gets an infinite slope, so it takes the y-stepping branch.
                xx = xb == xe ? Float.POSITIVE_INFINITY : (ye-yb)/(xe-xb);
                // Slopes above 1 step along y and all others along x, in 0.05 increments so each
                // unit gets about 20 samples; slopes below -1 therefore also step along x.
                if(xx > 1) {
                    y0 = Math.min(yb,ye);
                    for(float yc = y0; yc <= Math.max(yb,ye); yc += 0.05) {
                        x = (int)(xb + ((yc-y0)/xx + 0.5));
                        // Bit 7 is the leftmost pixel of each byte, so pixel x lands in bit 7 -
                        // x%8 of byte x/8 in its row.
                        bitNum = (7 - x % 8);
                        mpos = (int)(yc*w8+x/8);
                        // The index is clamped so that a sample at the far edge writes into the
                        // last byte rather than past the array.
                        mpos = Math.min(mpos, map.length - 1);
                        map[mpos] &= ~(1 << bitNum);
                    }
                } else {
                    x0 = Math.min(xb,xe);
                    for(float xc = x0; xc <= Math.max(xb,xe); xc += .05) {
                        y = (int)(yb + ((xc-x0)*xx + 0.5));
                        bitNum = (int)((7 - xc % 8.0f));
                        mpos = (int)(y*w8+xc/8.0f);
                        mpos = Math.min(mpos, map.length - 1);
                        map[mpos] &= ~(1 << bitNum);
                    }
                }
                xb = xe;
                yb = ye;                
            }

        Image img2 = Image.getInstance(w8*8, yy2, 1, 1, map);
        // The image is placed at the record's start point, with ymin subtracted before E.yPos
        // flips the height.
        img2.setAbsolutePosition(E.cmdCoordsToPDFCoords(_c.x), E.yPos(E.cmdCoordsToPDFCoords(_c.y) - ymin));
        JViewMain._doc.add(img2);
        } 
        
    }
    
}
