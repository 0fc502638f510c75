/*
 * Preferences dialog whose layout comes from the pref.ini description, using a section chosen by
 * the option flags and the current patient's key as the data record. Outside flash mode, the
 * constructor also sets up two controls by hand: the gain-calibration combo with its text field,
 * and the after-analysis combo. save() writes the panel values to the key and then re-encodes
 * those two controls over them. It copies every "h2.Settings" field into the ini settings section
 * and reloads the ini. It then refreshes or rebuilds the view and toolbar only where the captured
 * before-values show a change.
 */
package com.prinodex.h4j;

import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.ResData;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.Variation;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class Pref extends MDialog {
  static final String RepComments = "repcomments";
  
  static final String[] AfterAll =
    { "", "", "", "", "", "", "", "" };
  static final String[] AfterOxiM2 =
    { "", "page", "", "hour", "report" };
  static final String[] After0 =
    { "", "", "", "", "", "" };
  static String[] After;
  static final String[] AfterList;
  static {
    if (Opt.optInstance.isOxiM2()) {
      After = AfterOxiM2;
    }
    else if (Opt.optInstance.isWA0()) {
      After = After0;
    }
    else {
      After = AfterAll;
    }
    AfterList = new String[After.length];

    for (int ia = 0; ia < AfterList.length; ia++) {
      AfterList[ia] = S.ifAnd("menu.review." + After[ia] + ".check");
    }
  }

  /**
   * Info1, Info2 and the edits array in action1 are parallel: the index found for a command picks
   * the info section, the catalog title and the slot passed to infoRepl, so all three must keep
   * the same order and length.
   */
  final static String[] Info1 =
    { "physician name", "physician interp", RepComments };
  final static String[] Info2 =
    { "Physician", "PhysicianInterp", RepComments };

  final static String Config = "config";

  final static String GainCal = "h.settings/gaincalibration";
  final static String ResGain = "hsettingsgaincalibration";
  final static String F_AfterAnal = "h2.Settings.AfterAnalysis";

  final static int GainMan = 0;
  final static int GainPulse = 1;
  final static int GainRwave = 2;

  JComboBox _calCombo;
  JComboBox _after;
  JTextField _calText;

  public Pref() {
    String sect = null;
    if (Opt.optInstance.isFlash()) {
      sect = "flash";
    }
    else if (Opt.optInstance.getVariation() == Variation.BASIC) {
      sect = "Basic";
    }
    else if (Opt.optInstance.getVariation() == Variation.ENHANCED) {
      sect = "Enhanced";
    }
    else if (Opt.optInstance.isOxiM2()) {
      sect = "";
    }

    JButton b;
    defaultPanel("$app/pref.ini", sect, Pat.patientSingleton.key());
    if ((b = _res.findButtonControl(Config, false)) != null) {
      if (Root.cur() != null && Root.cur() instanceof ReportsDialog) {
        b.setEnabled(false);
      }
    }
    if (!Opt.optInstance.isFlash()) {
      gain2loc();
      afterAnalInit();
    }
    setVisible(true);
  }

  /**
   * Stored gain packs mode and value into one integer: negative means manual (-15 gives index 0,
   * text 15), above 99 means R-wave (118 gives index 2, text 18), anything else is pulse (20 gives
   * index 1, text 20).
   */
  void gain2loc() {
    _calCombo = _res.combo(ResGain, null, null, false);
    if (_calCombo == null) {
      return;
    }

    int val = S.atoi(_key.f(GainCal));
    int iR = 1; // Pulse
    _calText = _res.findTextControl("calib");
    if (val < 0) {
      val *= -1;
      iR = 0; // Manual
    } else if (val > 99) {
      val -= 100;
      iR = 2; // Auto (R-wave)
    }

    // Index values match GainMan, GainPulse and GainRwave, so the combo items must keep that
    // order.
    _calCombo.setSelectedIndex(iR);
    // The shown value is passed through S.range with 10 and 25 before it goes into the text field.
    _calText.setText(S.ltoa(S.range(10, 25, val)));
    gainEnable();
  }

  /**
   * Inverse of gain2loc: manual 15 is stored as -15, R-wave 18 as 118, and pulse stays unchanged.
   */
  void gainloc2() {
    int ind = _calCombo.getSelectedIndex();
    int val = S.atoi(_calText.getText());
    if (ind == GainMan) {
      val *= -1;
    }
    else if (ind == GainRwave) {
      val += 100;
    }

    _key.rep(GainCal, String.valueOf(val));
  }

  /**
   * The value can be typed only in R-wave mode; action1 calls this again whenever the combo fires.
   */
  void gainEnable() {
    _calText.setEditable(_calCombo.getSelectedIndex() == GainRwave);
  }

  public boolean action1(String cmd) {
    String[] edits = { "dredit", "interpedit", RepComments };

    int ind = S.inStr(cmd, edits, true);
    if (ind > -1) {
      Sect sect = Pat.patientSingleton.info().section(Info1[ind], Key.Snull);
      StrList array = sect == null ? null : sect.v(false);

      new TableEdit(S.expandByCatalogOrDie("Title." + Info2[ind]),
        S.expandByCatalogOrDie("." + Info2[ind]), array, 100, 30, S
          .help("Table.Edit." + cmd));

      // Only a saved edit replaces the patient info; a cancelled table leaves it as it was.
      if (MDialog.saved()) {
        Pat.patientSingleton.infoRepl(TableEdit._new, ind);
      }
    }
    else if (cmd.equals(Config)) {
      Exec.jexec(this, S.expandByCatalogOrDie("wait.set"), "set", null);

      // An analysed patient is closed and reopened so the new configuration takes effect.
      if (Pat.patientSingleton.isAnalyzed()) {
        Pat.patientSingleton.close();
        Pat.patientSingleton.open();
      }

    }
    else if (cmd.equals(ResGain)) {
      gainEnable();
    }

    return true;
  }

  public void save() {
    ResData[] o = _res.getResDataList();

    Sect sect = _key.section("h2.Settings");
    Sect ini = Ini.iniSingleton.set();
    // Visibility and font sizes are captured before any write so the later comparisons can detect
    // what the new settings changed.
    boolean isVis = Tool.t.isVisible();
    int fontSz = Ini.iniSingleton.toolbarFontSz();
    int bigSz = Ini.iniSingleton.bigFontSz();

    // The bulk write goes first, so the gain and after-analysis values written next replace
    // whatever keyWrite put in those fields.
    _res.keyWrite(_key);

    if (!Opt.optInstance.isFlash()) {

      if (_calCombo != null) {
        gainloc2();
      }
      if (_after != null) {
        Pat.patientSingleton.key().rep(F_AfterAnal, After[_after.getSelectedIndex()], '.');
      }
    }

    _key.write();

    for (int ia = 0; ia < o.length; ia++) {
      String var = o[ia].getVar();
      int ind = var.lastIndexOf(".");
      // Only variables whose prefix before the last dot is "h2.Settings", in any case, are copied.
      // For "h2.Settings.Units" the field name is "Units", and its value is read back from the key
      // section.
      if (ind >= 0 && var.substring(0, ind).equalsIgnoreCase("h2.Settings")) {
        String fldN = var.substring(ind + 1);
        ini.rep(fldN, sect.fieldValue(fldN));
      }
    }

    Pat.patientSingleton.h2ToIni();
    Ini.iniSingleton.write();
    Ini.iniSingleton.setDateFormat();

    if (Pat.patientSingleton.isAnalyzed()) {
      Root.setMouseRight(Root.wasMouseRight()); // just to update Root.mouseRight

      Root.reload();
    }

    Tool.t.testUpdate();

    if (Ini.iniSingleton.reviewBar() != isVis && !Opt.optInstance.isFlash()) {
      // Before resizing the toolbar
      Tool.t.setVisible(!isVis);
    }

    // A changed toolbar font size rebuilds the toolbar and then restores its earlier visibility
    // and enabled state.
    if (!Opt.optInstance.isFlash() && fontSz != Ini.iniSingleton.toolbarFontSz()) {
      isVis = Tool.t.isVisible();
      Tool.t.setVisible(false);
      H4JFrame._p.add(new Tool(), "North");
      Tool.t.enabled(Pat.patientSingleton.isAnalyzed());
      Tool.t.setVisible(isVis);
    }

    if (bigSz != Ini.iniSingleton.bigFontSz()) {
      Ini.iniSingleton.setFonts(1);
    }
  }

  void afterAnalInit() {
    String val = Pat.patientSingleton.key().f(F_AfterAnal, '.');
    // An unknown or missing stored value gives -1 from S.inStr, which Math.max turns into the
    // first entry.
    int ind = Math.max(0, S.inStr(val, After, true));
    _after = _res.combo(F_AfterAnal, AfterList, ind, false);
  }
}
