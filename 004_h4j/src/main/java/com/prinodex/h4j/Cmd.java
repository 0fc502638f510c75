/*
 * Dispatches user commands to the dialogs, views and helper tools of the application, whether they
 * arrive as Swing action events carrying a command name or as direct calls with an ECmd constant
 * or ordinal. Every entry point funnels into cmd(ECmd, boolean). That method either diverts the
 * request to the toolbar's press method or runs it under a reentrancy flag that a finally block
 * clears. Creating an instance registers it as the static cmdInstance. View commands are queued
 * onto the Swing event thread, and HRV views launch an external specview process.
 */
package com.prinodex.h4j;

import com.prinodex.share.AboutDialog;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class Cmd implements ActionListener {
  /**
   * Ordinals of the three twelve-lead view commands, in the order strips, trends, graph.
   */
  static final int[] L12 = {ECmd.Cmd12Strips.ordinal(), ECmd.Cmd12Trends.ordinal(), ECmd.Cmd12Graph.ordinal()};
  static Cmd  cmdInstance;
  /**
   * While false and a toolbar exists, commands only press their toolbar button instead of running.
   */
  boolean _ready  = false;
  /**
   * Reentrancy guard: true while a command runs, so a command issued from inside another one is
   * diverted to the toolbar.
   */
  boolean _recurse;
  /**
   * True only for the duration of actionPerformed, which lets code tell a command started by a
   * real Swing event from a direct call.
   */
  boolean _notFaked;

  boolean    cmd(String command) { return cmd(command, true); }
  boolean    cmd(ECmd   ind)    { return cmd(ind, true); }
  /**
   * Indexes ECmd by ordinal; an index outside the enum's range throws
   * ArrayIndexOutOfBoundsException.
   */
  boolean    cmd(int    ind, boolean isFatal) { return cmd(ECmd.values()[ind], isFatal); }
  Cmd() { cmdInstance = this; }

  public void actionPerformed(ActionEvent evt) { // wrapper
     _notFaked = true;
     try       { cmd(evt.getActionCommand()); }
     catch (Exception e) {
        S.err(e.getMessage());
        e.printStackTrace();
     }
    _notFaked = false;
  }

  boolean cmd(ECmd ind, boolean isFatal) {
    boolean Result = true;
    // Equivalent to _recurse or (not ready and a toolbar exists); then the toolbar button is
    // pressed without running the command, and false is returned.
    if (_recurse || !(_ready || Tool.t == null)) {
      Tool.t.press(ind.getName(), false);
      return false;
    }
    _recurse = true;
    try {
      if (Graph.auto()) Graph.setAuto(false);
      switch (ind) {
      case CmdAbout: about(); break;
      case CmdExit:  H4JFrame.h4jSingleton.exit(); break;
      case CmdOxiSettings: new SetOxi(); break;
      case CmdPrefer:      new PreferencesDialog(); break;
      case CmdFlashFind:   new FindFlashDialog(); break;
      case CmdInvert:      Invert.run(); break;
      
      case CmdSetWhat:  new SetWhat(); break;
      case CmdSetHow:   new SetHow(); break;
      case CmdSetRes:   new SetRes(); break;
      case CmdSetScan:  new ScanningCriteriaSettingsDialog(); break;
      case CmdSetSpec:  new SetSpec(); break;
      case CmdSetOxi :  new SetOxi(); break;
      
      case CmdOptions :  new AboutDialog(H4JFrame._title, H4JFrame.Version, true).setVisible(true); break;

      case CmdHRVCirc :
      case CmdHRVTime :
      case CmdHRVTable:
      case CmdHRV24   :
      case CmdHRV3d   : spectral(ind); break;

      case CmdCal     :
      case CmdReport  :  

      case CmdBin     :  
      case CmdEcg     :  
      case CmdPage    :  
      case CmdHour    :
      case CmdHRVScatter:
      case CmdSig     :  
      case CmdSup     :  
      case CmdTrend   :
      case Cmd12Strips:
      case Cmd12Trends:
      case Cmd12Graph:
        // When the lead data is XML only the 12-lead strips view is added, and every other view in
        // this group is skipped, including CmdCal and CmdReport, which fall through to here.
        // Root.add is queued with invokeLater, so it runs after this dispatch has returned.
        if (ind == ECmd.Cmd12Strips || !Lead.t.isXML())
    	  SwingUtilities.invokeLater(new Runnable() { public void run() { Root.add(ind, false); } });
         break;
         
      case CmdPrintReview: Root.printReview(); break;
      case CmdPrintScreen: SwingUtilities.invokeLater(new Runnable() { public void run() { Tick.t.setPrint(); } }); break;

      case CmdPrintStrips: new PrStrips(); break;
      case CmdUpdate   : Anal.reprocess(); break;
      case CmdReanalyze: Anal.reanalyze(); break;
      case CmdMedDeviceLog  : 
      case CmdMedAnnotation : 
      case CmdMedEditEx  : 
      case CmdMedFind    : Ann.cmd(ind); break;
      case CmdMagicVortex: new MagicVortex(); break;
      case CmdVerbal     : new RichVerbalSummaryDialog(Patient.patientSingleton); break;
      case CmdInfo       : PatientDialog.run(); break;
      case CmdOpen       : ListPatientDialog.run(); break;
      // Clears the guard before starting a new patient, so commands issued while NP.newPat runs
      // are executed rather than diverted.
      case CmdNew        : _recurse = false; NP.newPat(true); break;
      case CmdPreview    : Preview.run(); break;
      case CmdFlashZero  : erase(); break;
      // Unmatched commands return false and abort through S.fatal only when isFatal is set.
      default: Result = false;
        if (isFatal) S.fatal("Unknown command: " + ind);
      }
    } finally {
      _recurse = false;
    }
    return Result;
   
  }
   private void about() {
      AboutDialog about = new AboutDialog(H4JFrame._title, H4JFrame.Version);
   	  about.setVisible(true);
    }
   
  boolean cmd(String command, boolean isFatal) {
    ECmd[] ecmdArray = ECmd.values();
    // Linear search by display name. An unknown name goes to S.fatal whatever isFatal says;
    // isFatal only governs unmatched constants in the switch.
    int ind = 0; while (ind < ecmdArray.length && !ecmdArray[ind].getName().equals(command)) ind++;
    if (ind >= ecmdArray.length) S.fatal("Unknown command: " + command);
    return cmd(ind, isFatal);
  }
  void spectral(ECmd cmd) {
    // Nothing is launched unless AnalSave.spectral(1) succeeds.
    if (!AnalSave.spectral(1)) return;
    Rectangle r = S.getTopFrame().getBounds();
    // View code passed to specview: 0 for 3d (the default), 1 Circ, 2 Time, 3 Table, 4 24. The
    // text selects the Menu.HRV label.
    int iCmd= 0; String text = "3d";
    switch (cmd) {
       case CmdHRV24   : iCmd = 4; text = "24"; break;
       case CmdHRVCirc : iCmd = 1; text = "Circ"; break;
       case CmdHRVTable: iCmd = 3; text = "Table"; break;
       case CmdHRVTime : iCmd = 2; text = "Time"; break;
    }
    // Arguments are left, top, width, height, view code, quoted label and a trailing 1. For
    // example, a frame at x 100 sized 800 by 600 with Time selected yields 110, S.hl(2), 785, 600
    // minus S.hl(3), 2, the quoted Time label, 1.
    String opt = "" + (r.x + 10) + " " +  S.hl(2) + " " + (r.width - 15) + " " + (r.height - S.hl(3)) + " " + iCmd  +
        " \"" +  Symbol.ensureSymbol("Menu.HRV." + text).getText() + '"' +
        " " + 1;
      Exec.exec(S.getTopFrame(), Symbol.Wait_specview.getText(), S.dirWork() + "specview.exe", opt);
  }
  private void erase() {
    Exec.jexec(H4JFrame.h4jSingleton, Symbol.Wait_erase.getText(), "erase", null);
    // After the erase run, the ini file is read afresh from disk, and its Settings values for
    // EraseLast and EraseFile are copied into the in-memory settings.
    Key key = new Key(Ini.iniSingleton.fname());
    Sect set = key.getSection("Settings");
    Ini.iniSingleton.set().setField("EraseLast", set.fieldValue("EraseLast", Sect.EFieldReturnBehavior.Fake));
    Ini.iniSingleton.set().setField("EraseFile", set.fieldValue("EraseFile", Sect.EFieldReturnBehavior.Fake));
  }
}
