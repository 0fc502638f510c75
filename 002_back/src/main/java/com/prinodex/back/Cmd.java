package com.prinodex.back;

import com.prinodex.share.AboutDialog;
import com.prinodex.share.S;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
   Commands and menu actions.
*/
public class Cmd implements ActionListener {
   /**
   Command indices, in the order of Cmds.
   */
   final static int
CmdAbout  = 0
,CmdExit   = 1
,CmdSettings   = 2
,CmdViewLog   = 3
,CmdZZZ   = 4
;
final static String[] Cmds = {
 "menu.file.about",
 "menu.file.exit",
 "menu.file.settings",
 "menu.view.log",
};
static Cmd t;
boolean cmd(String command) {return cmd(command, true);}
boolean cmd(int ind) {return cmd(ind, true);}

Cmd() {t = this; if (Cmds.length != CmdZZZ) S.fatal("" + Cmds.length + " " + CmdZZZ);}
public void actionPerformed(ActionEvent evt) {cmd(evt.getActionCommand());}

/**
@param ind command index;
@param isFatal true - an unknown index is fatal
@return false for an unknown index
*/
boolean cmd(int ind, boolean isFatal) {
   boolean Result = true;
   switch(ind) {
case CmdAbout: new AboutDialog(
    "QRS Backup", "Version 1.0.10, \u00a9 2004"
).setVisible(true);
break;
case CmdExit: BackupMainFrame.t.exit();break;
case CmdSettings: new SettingsDialog();break;
case CmdViewLog: ViewLog.run();break;
   default: Result = false; if (isFatal) S.fatal("Unknown: " + ind);
   }
   return Result;
}
/**
@param command .
@param isFatal is fatality in case of errors
@return result of the command, false for an unknown command
*/
boolean cmd(String command, boolean isFatal) {boolean Result;
   for (int ind = 0; true; ++ind) {
      if (ind >= Cmds.length) {
         S.fatal("Unknown command: " + command);
         Result = false;
         break;
      }
      if (Cmds[ind].equals(command)) {
         Result = cmd(ind, isFatal);
         break;
      }
   }
   
   return Result;
}




}
