/*
 * Shows the application's preferences panel, built from a section of pref.ini chosen by product
 * variant, and writes the edited values back when saved. The constructor builds the panel and,
 * except in flash mode, fills the gain-calibration and after-analysis combos through gain2loc and
 * afterAnalInit. Those combos and the calibration text field are read again by save. action1
 * handles the panel's buttons: three list editors, the external config step, and the gain combo.
 * save writes the panel data, encodes the gain, stores the after-analysis choice, and then
 * refreshes the views, toolbar and fonts to match.
 */
package com.prinodex.h4j;

import com.prinodex.share.InfoFile;
import com.prinodex.share.MDialog;
import com.prinodex.share.S;
import com.prinodex.share.StrList;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class PreferencesDialog extends MDialog
{static final String RepComments = "repcomments";

  /**
   * Candidate values for the after-analysis setting. The static block below picks one array by
   * product variant, and its order fixes the combo order, because save maps the selected index
   * straight back into After.
   */
  static final String[] AfterAll = { "bin", "page", "sig", "ecg", "trnd", "hour", "report", "cal" };
  static final String[] AfterOxiM2 = { "trnd", "page", "ecg",    "hour", "report" };
  static final String[] After0 = {         "page", "sig", "ecg", "trnd", "hour", "report" };
  static String[] After;
  static { if (Opt.optInstance.isBasic())
       After = AfterOxiM2;
    else
    if (Opt.optInstance.isEnhanced())
         After = After0;
      else After = AfterAll;
  }
  /**
   * Holds one display label per entry of After, at the same index, taken from the key
   * menu.review.<entry>.check; that index alignment is what lets a combo position stand for a
   * stored value.
   */
  static final String[] AfterList = new String[After.length];
  static { for (int i= 0; i < AfterList.length; i++)
             AfterList[i] = S.ifAnd("menu.review."+After[i]+".check");
         }
  static final String[] Info1 = { "physician name", "physician interp", RepComments };
  /**
   * Symbol name parts for the three list editors, in the same order as the command names in
   * action1, which indexes this array by the position of the matched command.
   */
  static final String[] Info2 = { "Physician",      "PhysicianInterp",  RepComments };


  static final String Config = "config";

  static final String GainCal = "h.settings/gaincalibration";
  static final String ResGain = "hsettingsgaincalibration";

  static final String
    F_AfterAnal = "Settings.AfterAnalysis";

  static final int GainMan=0, GainPulse=1, GainRwave=2;

  public PreferencesDialog()
  { String sect = null;
    // pick the preferences section matching the product variant
    if (Opt.optInstance.isFlash())
      sect = "flash";
    else
    if (Opt.optInstance.getVariation() == Variation.BASIC)
      sect = "Basic";
    else    
    if (Opt.optInstance.getVariation() == Variation.ENHANCED)
      sect = "Enhanced";
    else     
    if (Opt.optInstance.isBasic())
      sect = "oxiM2";
    // Flash is tested first, and both variation checks come before isBasic, so the earliest
    // matching test decides the section; if no test matches, sect stays null.
    defaultPanel("$app/pref.ini", sect, Ini.iniSingleton);
    JButton b;
    // The config button is disabled while the current root window is a ReportsDialog.
    if (   (b= _res.findButtonControl(Config, false)) != null
        && Root.cur()              != null
        && Root.cur() instanceof ReportsDialog
       )
      b.setEnabled(false);
    // The gain and after-analysis controls are set up only outside flash mode, and save applies
    // the same condition before reading them.
    if (!Opt.optInstance.isFlash())
      { gain2loc();
        afterAnalInit();
      }
    setVisible(true);
  }

  JComboBox _calCombo;


  JComboBox _after;
  /**
   * Decodes the stored gain value into a mode and a number. A negative value means manual, above
   * 99 means R-wave minus 100, anything else means pulse. For example, -15 gives manual 15, 118
   * gives R-wave 18, and 20 gives pulse 20.
   */
  void gain2loc()
  { _calCombo = _res.combo(ResGain, (String[])null, null, false);
    if (_calCombo == null)
      return;
    int val = S.atoi(_key.f(GainCal));
    int comboInd = GainPulse;
    _calText = _res.findTextControl("calib");
    if (val < 0)
      { val *= -1;
        comboInd = GainMan;
      }
    else
    if (val > 99)
      { val -= 100;
        comboInd = GainRwave;
      }
    _calCombo.setSelectedIndex(comboInd);
    _calText.setText(S.ltoa(S.range(10, 25, val)));
    gainEnable();
  }

  /**
   * Reverses gain2loc: manual text 15 is stored as -15, R-wave 18 as 118, and pulse 20 as 20.
   */
  void gainloc2()
    { int ind = _calCombo.getSelectedIndex();
      int val = S.atoi(_calText.getText());
      if (ind == GainMan)
        val *= -1;
      else
      if (ind == GainRwave)
        val += 100;
      _key.rep(GainCal, String.valueOf(val));
  }

  JTextField _calText;
  /**
   * The text is editable only when combo index 2 (GainRwave) is selected.
   */
  void gainEnable()
  { _calText.setEditable(_calCombo.getSelectedIndex() == 2);
  }

  public boolean action1(String cmd)
  { String[] edits = { "dredit", "interpedit", RepComments };
    // A result of -1 means cmd is none of the three list edit commands.
    int ind = S.inStr(cmd, edits, true);
    InfoFile info = Ini.iniSingleton.info();
    if (ind > -1)
      {   StrList array = null;
        switch (ind)
        { case  0:
            array = new StrList(info.getPhysicians());
          break;
          case  1:
            array = new StrList(info.getInterpretingPhysicians());
          break;
          case  2:
            array = new StrList(info.getSummaryPhrases());
          break;
          default:
            S.err("Can't save unknown list index "+ind+" title "+Info2[ind]);
        }
        // Opens the editor on the current list. Its result is taken from TableEdit._new only when
        // saved() reports a save, so a cancelled edit leaves the info file unchanged.
        new TableEdit
             ( Symbol.ensureSymbol("Title."+Info2[ind]).getText()
             , Symbol.ensureSymbol( "."+Info2[ind]    ).getText()
             , array
             , 100, 30
             , S.help("Table.Edit."+cmd)
             );
         if (MDialog.saved())
           switch (ind)
           { case  0:
               info.replacePhysicians(TableEdit._new);
             break;
             case  1:
               info.replaceInterpretingPhysicians(TableEdit._new);
             break;
             case  2:
               info.replaceSummaryPhrases(TableEdit._new);
             break;
             default:
               S.err("Can't save unknown list index "+ind+" title "+Info2[ind]);
           }
      }
    else
    if (cmd.equals(Config))
      { Exec.jexec(this, Symbol.Wait_set.getText(),
                   "set", null);
        // After the external set step, an analyzed patient is closed and reopened so that it is
        // loaded again.
        if (Patient.patientSingleton.isAnalyzed())
          { Patient.patientSingleton.close();
            Patient.patientSingleton.open();
          }
      }
    else
    if (cmd.equals(ResGain))
      gainEnable();
    return true;
  }

  public void save()
  { _res.getResDataList();
    // Toolbar visibility and both font sizes are captured before anything is written, so changes
    // can be detected by comparing afterwards.
    boolean isVis = Tool.t.isVisible();
    int fontSz = Ini.iniSingleton.toolbarFontSz();
    int bigSz = Ini.iniSingleton.bigFontSz();
    _res.keyWrite(_key);
    if (!Opt.optInstance.isFlash())
      { if (_calCombo != null)
          gainloc2();
        if (_after != null)
          Ini.iniSingleton.rep(F_AfterAnal, After[_after.getSelectedIndex()], '.');
      }
    _key.write();
    Ini.iniSingleton.write();
    Ini.iniSingleton.setDateFormat();
    if (Patient.patientSingleton.isAnalyzed())
    { Root.setMouseRight(Root.wasMouseRight());
      Root.reload();
    }
    Tool.t.testUpdate();
    if (   Ini.iniSingleton.reviewBar() != isVis
        && !Opt.optInstance.isFlash()
       )
      Tool.t.setVisible(!isVis);
    // A changed toolbar font size adds a new Tool to the frame's north edge and reapplies the
    // visibility and enabled state of the toolbar.
    if (!Opt.optInstance.isFlash() && fontSz != Ini.iniSingleton.toolbarFontSz())
        { isVis = Tool.t.isVisible();
          Tool.t.setVisible(false);
          H4JFrame._p.add(new Tool(), BorderLayout.NORTH);
          Tool.t.enabled(Patient.patientSingleton.isAnalyzed());
          Tool.t.setVisible(isVis);
        }
    if (bigSz != Ini.iniSingleton.bigFontSz())
      Ini.iniSingleton.setFonts(1);
  }

  void afterAnalInit()
  { String val = Ini.iniSingleton.f(F_AfterAnal, '.');
    // A stored value that matches no entry (inStr returns -1) falls back to index 0, the first
    // entry.
    int    ind = Math.max(0, S.inStr(val, After, true));
     _after = _res.combo(F_AfterAnal, AfterList, ind, false);
  }

}
