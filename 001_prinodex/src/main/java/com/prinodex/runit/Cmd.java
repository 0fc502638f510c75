/*
 * Maps menu command strings to actions: a string is matched against Cmds to get an index, and the
 * index picks About, Setup or Exit.
 */
package com.prinodex.runit;

import com.prinodex.share.AboutDialog;
import com.prinodex.share.S;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Cmd implements ActionListener {
    /**
     * Each index must equal its string's position in Cmds, and CmdZZZ is the count that the
     * constructor checks.
     */
    static final int CmdAbout=0, CmdSetup=CmdAbout+1, CmdExit=CmdSetup+1, CmdZZZ=CmdExit+1;
    static final String[] Cmds = { "menu.file.about","menu.file.setup","menu.file.exit"};
    static Cmd t;

    boolean cmd(String arg) { return cmd(arg, true); }
    boolean cmd(int cmdIdx) { return cmd(cmdIdx, true); }

    Cmd() {
        t = this;
        if (Cmds.length != CmdZZZ)
            S.fatal(Cmds.length+" "+CmdZZZ);
    }

    public void actionPerformed(ActionEvent ae) { cmd(ae.getActionCommand()); }

    boolean cmd(int cmdIdx, boolean required) {
        boolean Result=true;
        switch (cmdIdx) {
            case CmdAbout:
                new AboutDialog(A.Title, A.Version).setVisible(true);
                break;
            case CmdSetup:
                new Setup();
                break;
            case CmdExit:
                A.t.exit();
                break;
            default:
                // An unknown index returns false and is only reported as fatal when required is
                // true.
                Result = false;
                if (required)
                    S.fatal("Unknown: "+cmdIdx);
        }
        return Result;
    }

    boolean cmd(String command, boolean required) {
        boolean Result = false;
        boolean found = false;
        // A linear search, and the matched index is passed on with the same required flag.
        for (int idx=0; idx<Cmds.length; idx++) {
            if (Cmds[idx].equals(command)) {
                found = true;
                Result = cmd(idx, required);
                break;
            }
        }
        // An unmatched string is reported through S.fatal whatever required is, and the method
        // then returns false.
        if (!found)
            S.fatal("Unknown command: " + command);
        return Result;
    }
}
