/*
 * A command that reads one x,y pair of shorts from the command stream. When written out, it copies
 * them into the static _x and _y, so every instance shares the position set by the last executed
 * move.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.util.logging.Level;
import java.util.logging.Logger;

class CmdMoveTo extends Cmd {
	static Logger logger = Logger.getLogger(CmdMoveTo.class.getName());
    class Cmdx{
        short x,y;
    }
    Cmdx _c;
    /**
     * Static, so the position is shared across all CmdMoveTo instances; it changes only when
     * writeToAcrobat runs, not when the command is read.
     */
    static int _x,_y;
    
    CmdMoveTo(CommandReader c0){
    	_c = new Cmdx();
    	
        try{
            _c.x = c0.readShort();
            _c.y = c0.readShort();
        } catch (Exception e){
            // A read failure is passed to S.fatal; the coordinates remain 0.
            S.fatal(e.toString());
        }
    }
    @Override void dump(CommandReader c0){
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'dump'" );
		}
        S.debug(this+" "+_c.x+" "+_c.y);
    }
    @Override void writeToAcrobat() throws Exception {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'writeToAcrobat'" );
		}
        _x = _c.x;
        _y = _c.y;
    }
}
