/*
 * A command that produces no output: writing it does nothing, and dump only logs its string form.
 */
package com.prinodex.jview;

import com.prinodex.share.S;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdNoOp extends CmdObjectBase {
    private static Logger logger = Logger.getLogger( CmdNoOp.class.getName() );
    @Override
    void dump(CommandReader c0) {
		if ( logger.isLoggable( Level.FINEST ) ) {
			logger.finest( "ENTERING 'dump'" );
		}
        S.debug(this+"");
    }

    /**
     * An empty body, so executing this command leaves the page unchanged.
     */
    @Override
    void writeToAcrobat() throws Exception {
    }
}
