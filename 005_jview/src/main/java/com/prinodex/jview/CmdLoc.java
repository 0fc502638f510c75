/*
 * Holds one CmdText.Cmdx location. Writing the command to Acrobat only stores that reference in
 * the static lastLocation, which every instance shares.
 */
package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdLoc extends Cmd {
    static Logger logger = Logger.getLogger(CmdLoc.class.getName());

    CmdText.Cmdx location;
    /**
     * Starts as an empty Cmdx; after that it holds whichever location was written most recently.
     */
    static CmdText.Cmdx lastLocation = new CmdText.Cmdx();

    public CmdLoc(CmdText.Cmdx _c)
    {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'CmdLoc'");

        location = _c;
    }

    @Override
    void dump(CommandReader in) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'dump'");

    }

    @Override
    void writeToAcrobat() throws Exception {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("ENTERING 'writeToAcrobat'");

        lastLocation = location;
    }
}
