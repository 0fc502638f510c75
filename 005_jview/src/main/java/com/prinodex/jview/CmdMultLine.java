/*
 * A command holding a batch of line segments and a pen width, read from the command stream as a
 * count and pen width followed by four shorts per segment. When written out, it sets the PDF line
 * width, converts each endpoint to PDF coordinates with y flipped by E.yPos, builds one path and
 * strokes it once.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.util.logging.Level;
import java.util.logging.Logger;

class CmdMultLine extends Cmd {
	static Logger logger = Logger.getLogger(CmdMultLine.class.getName());

    class MultiLine{
        short xb,yb,xe,ye;
    }
    class Cmdx{
        short len, wPen;

    }

    Cmdx _c;
    MultiLine []_ml;

    CmdMultLine(CommandReader c0){
    	_c = new Cmdx();
        try{
            _c.len = c0.readShort();
            _c.wPen = c0.readShort();

            // A negative count makes the array allocation throw, which the catch below sends to
            // S.fatal.
            _ml = new MultiLine[_c.len];
            // All entries are created before any coordinates are read, so a read that fails midway
            // leaves the remaining segments at zero rather than null.
            for (int ia = 0; ia<_ml.length; ia++) _ml[ia] = new MultiLine();

            for (int ia = 0; ia<_ml.length; ia++){
                MultiLine ml = _ml[ia];
                ml.xb = c0.readShort();
                ml.yb = c0.readShort();
                ml.xe = c0.readShort();
                ml.ye = c0.readShort();
            }
        } catch (Exception e){
            S.fatal(e.toString());
        }
    }
    @Override void writeToAcrobat() throws Exception {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'writeToAcrobat'" );
		}
        // -1 acts as a sentinel for "no previous end point", so the first segment normally begins
        // with a moveTo.
        float xp=-1;
        float yp=-1;
        // Pen width is scaled by 0.05; a wPen of 10 gives a 0.5 line width.
        JViewMain._contentByte.setLineWidth(.05F*_c.wPen);
        for (int ia = 0; ia<_ml.length; ia++){
            MultiLine ml = _ml[ia];
            float xb = E.cmdCoordsToPDFCoords(ml.xb);
            float yb = E.yPos(E.cmdCoordsToPDFCoords(ml.yb));
            float xe = E.cmdCoordsToPDFCoords(ml.xe);
            float ye = E.yPos(E.cmdCoordsToPDFCoords(ml.ye));

            // A segment that starts where the previous one ended continues the path; for example,
            // (0,0)-(10,0) followed by (10,0)-(10,10) forms one polyline. The last segment is
            // always given a moveTo.
            if (xb!= xp || yb!=yp || ia >= _ml.length-1){
                JViewMain._contentByte.moveTo(xb,yb);
            }
            JViewMain._contentByte.lineTo(xe,ye);

            xp = xe;
            yp = ye;

        }
        // A single stroke draws every segment added above.
        JViewMain._contentByte.stroke();
    }
    @Override void dump(CommandReader c0){
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'dump'" );
		}
        S.debug(this+" "+_ml.length+" "+_c.wPen);
    }

}
