/*
 * Draws a dashed grid into the shared PDF content stream. writeToAcrobat converts the command's
 * bounds and spacings to PDF units and scales a 0.125 dot width. It then runs a horizontal pass
 * and a vertical pass, both reading the grid fields of _c and drawing on JViewMain._contentByte,
 * so that stream must be ready before the call. Afterwards the dash is reset to solid and the
 * stroke colour to black.
 */
package com.prinodex.jview;

import com.prinodex.h4j.Ini;
import com.prinodex.share.S;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

class CmdNewGrid extends CmdGrid {
	static Logger logger = Logger.getLogger(CmdNewGrid.class.getName());
    CmdNewGrid(CommandReader c0){
        super(c0);
    }
    @Override void writeToAcrobat() throws Exception {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'writeToAcrobat'" );
		}
        float xb = E.cmdCoordsToPDFCoords(_c.x)-.1F;
        float yb = E.cmdCoordsToPDFCoords(_c.y)-.1F;
        float xe = E.cmdCoordsToPDFCoords(_c.xe)-.1F;
        float ye = E.cmdCoordsToPDFCoords(_c.ye)-.1F;
        float minorSpace = E.cmdCoordsToPDFCoords(_c.minorSpace);
        float majorSpace = E.cmdCoordsToPDFCoords(_c.majorSpace);
        float pt = (float)(.125);
        /* Grid point size is scaled by the configured grid point scale.
         */
        float ptScale = getGridPointScale();
        // With a configured scale of 2 the dot width becomes 0.125 * 2 = 0.25.
        pt = pt * ptScale;
        drawHorizontal(xb, xe, minorSpace, majorSpace, pt);
        drawVertical(yb, ye, minorSpace, majorSpace, pt);
        // Resetting to a solid line and black after the last stroke keeps later drawing from
        // inheriting the grid's dash and colour.
        JViewMain._contentByte.setLineDash(0);
        JViewMain._contentByte.stroke();
        JViewMain._contentByte.setColorStroke(Color.black);
    }
    /**
     * Any scale that is zero or negative falls back to 1, so an unset value gives the default
     * 0.125 dot.
     */
    protected float getGridPointScale(){
        float pointScale = Ini.iniSingleton.getGridPointScale();
        return pointScale > 0 ? pointScale : 1;
    }
    /**
     * The vertical lines come only from the major pass.
     */
    private void drawVertical(float yb, float ye, float minorSpace, float majorSpace, float pt) {
        drawVerticalMajor(yb, ye, majorSpace, pt);
    }
    private void drawHorizontal(float xb, float xe, float minorSpace, float majorSpace, float pt) {
        /*
         * A dashed line is drawn for each major y, then dashed lines
         * for the minor y values up to the next major y.
         */
        for (double yMajor = _c.y;  yMajor < _c.ye && _c.yMajor > 0; yMajor += _c.yMajor) {
            JViewMain._contentByte.setLineWidth(pt);
            // The dash is pt on and majorSpace-pt off, so the dots repeat every majorSpace:
            // majorSpace 10 with pt 0.125 gives 0.125 on and 9.875 off.
            JViewMain._contentByte.setLineDash(pt,majorSpace-pt,0);
            color(Color.red);
            // Grid values are divided by 10 before E.yPos maps them to a page y.
            JViewMain._contentByte.moveTo(xb,E.yPos(yMajor/10));
            JViewMain._contentByte.lineTo(xe, E.yPos(yMajor/10));
            JViewMain._contentByte.stroke();

            // The d > 0 test stops the column loop from running forever when xMajor is zero or
            // negative.
            double d = _c.xMajor / 10.0;
            for (double x = xb; x < xe && d > 0; x += d) {

                // Minor rows run past each major row up to and including the next one, but stay
                // below ye: y=0, yMajor=50, yMinor=10 gives rows 10, 20, 30, 40 and 50.
                for (double yMinor = yMajor + _c.yMinor;  yMinor <= yMajor+_c.yMajor && yMinor < _c.ye && _c.yMinor > 0; yMinor += _c.yMinor) {
                    JViewMain._contentByte.setLineWidth(pt);
                    JViewMain._contentByte.setLineDash(pt,minorSpace-pt,0);
                    color(Color.blue);
                    double startX = x + _c.xMinor / 10.0;
                    if (_c.xMajor == _c.xMajor) {
                        startX = x;
                    }
                    // Each minor segment spans exactly one column, from x to x+d.
                    double endX = x + d;
                    float yPos = E.yPos(yMinor / 10);
                    JViewMain._contentByte.moveTo((float)startX, yPos);
                    JViewMain._contentByte.lineTo((float)endX, yPos);
                    JViewMain._contentByte.stroke();
                }
            }
        }
    }
    private void drawVerticalMinor(float yb, float ye, float minorSpace, float pt){
        JViewMain._contentByte.setLineWidth(pt);
        JViewMain._contentByte.setLineDash(pt,minorSpace-pt,0);
        color(Color.cyan);
        for (double ia = 1;; ia+=1){
            double x = (_c.x+_c.xMinor*ia);
            // The loop starts at ia=1, so the first line sits one xMinor past x, and a line
            // landing exactly on xe is still drawn.
            if(x>_c.xe || _c.xMinor <= 0)break;
            JViewMain._contentByte.moveTo(E.cmdCoordsToPDFCoords(x),E.yPos(yb));
            JViewMain._contentByte.lineTo(E.cmdCoordsToPDFCoords(x),E.yPos(ye));
        }
        JViewMain._contentByte.stroke();
    }
    private void drawVerticalMajor(float yb, float ye, float majorSpace, float pt){
        JViewMain._contentByte.setLineWidth(pt);
        JViewMain._contentByte.setLineDash(pt,majorSpace-pt,0);
        color(Color.green);
        // Both offsets are added in command units before conversion, shifting every major line by
        // the same amount.
        double fudge = -.35d;
        double yfudge = .032d;

        for (double x = _c.x; x < _c.xe && _c.xMajor > 0; x+=_c.xMajor){
            JViewMain._contentByte.moveTo(E.cmdCoordsToPDFCoords(x+fudge),E.yPos(yb+yfudge));
            JViewMain._contentByte.lineTo(E.cmdCoordsToPDFCoords(x+fudge),E.yPos(ye+yfudge));
        }
        // All major lines form one path, so they are stroked once with a single dash setting.
        JViewMain._contentByte.stroke();
    }
    
    /**
     * This override only logs, so the colour passes above leave the stroke colour unchanged.
     */
    @Override protected void color(Color color){
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'color'" );
		}
    }

    @Override void dump(CommandReader c0){
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'dump'" );
		}
        // Writes all grid fields on one debug line, each formatted with two decimals.
        S.debug("Grid:"+
                "  x "+S.dtoa(_c.x      ,2,7)+
                " y "+S.dtoa(_c.y      ,2,7)+
                " xe "+S.dtoa(_c.xe     ,2,7)+
                " ye "+S.dtoa(_c.ye     ,2,7)+
                " xmin "+S.dtoa(_c.xMinor,2,6)+
                " ymin "+S.dtoa(_c.yMinor,2,6)+
                " xmaj "+S.dtoa(_c.xMajor,2,6)+
                " ymaj "+S.dtoa(_c.yMajor,2,6)+
                " mins "+S.dtoa(_c.minorSpace,2,5)+
                " majs "+S.dtoa(_c.majorSpace,2,5)
        );

    }
}
