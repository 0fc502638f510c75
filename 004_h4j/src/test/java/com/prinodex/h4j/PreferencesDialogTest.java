/*
 * Each test starts the app driven, opens the preferences dialog and acts on it as a user, then
 * reads through Key the files that the dialog wrote. The tests cover h4w.ini's settings after OK,
 * the Enhanced variation without the gain control, a phrase added to info.ini's repcomments, and
 * the configuration tool run on set/default.ini.
 */
package com.prinodex.h4j;

import static com.prinodex.h4j.H4JRule.*;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Variation;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/** File > Preferences: the [Settings] of h4w.ini, the lists of info.ini, the configuration tool. */
public class PreferencesDialogTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void okWritesTheSettingsToH4wIni() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdPrefer);
    PreferencesDialog d = await(PreferencesDialog.class);
    final JComboBox after = d._res.findComboBoxControl("Settings.AfterAnalysis");
    // The item is chosen by the text of the report command's symbol, and OK stores it as "report"
    // in h4w.ini.
    onEdt(() -> after.setSelectedItem(S.ifAnd("menu.review.report.check")));
    click(d._res.findCheckBoxControl("Settings.AutoReprocess"));
    type(d, "Settings.AutoPrint", "5");
    final JComboBox gain = d._res.findComboBoxControl("hsettingsgaincalibration");
    // Index 0 of the gain list is stored as -10 under h.settings/gaincalibration, a key read with
    // '/' rather than the '.' used for the Settings fields.
    onEdt(() -> gain.setSelectedIndex(0));
    press(d, "ok");
    gone(PreferencesDialog.class);
    Key ini = new Key(new File(work, "h4w.ini"));
    Assert.assertEquals("report", ini.f("Settings.AfterAnalysis", '.'));
    Assert.assertEquals("1", ini.f("Settings.AutoReprocess", '.'));
    Assert.assertEquals("5", ini.f("Settings.AutoPrint", '.'));
    Assert.assertEquals("-10", ini.f("h.settings/gaincalibration"));
  }

  /** Each level has its section of pref.ini: the gain calibration is Pro's */
  @Test
  public void enhancedHasNoGainCalibration() throws Exception {
    File work = h4j.startDriven(Variation.ENHANCED);
    h4j.command(ECmd.CmdPrefer);
    PreferencesDialog d = await(PreferencesDialog.class);
    Assert.assertNull(d._res.findComboBoxControl("hsettingsgaincalibration", false));
    press(d, "ok");
    gone(PreferencesDialog.class);
    Assert.assertNull(new Key(new File(work, "h4w.ini")).f("h.settings/gaincalibration"));
  }

  @Test
  public void anAddedPhraseLandsInInfoIni() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdPrefer);
    PreferencesDialog d = await(PreferencesDialog.class);
    press(d, "repcomments");
    final TableEdit phrases = await(TableEdit.class);
    List<String> before = Arrays.asList(new Key(new File(work, "info.ini")).getSection("repcomments").getLines());
    // Row before.size() is the first row after the phrases already in info.ini, so the new phrase
    // is added rather than replacing one; the assert then wants exactly one more line, with all
    // the old ones kept.
    onEdt(() -> phrases._table.setValueAt("Paced rhythm.", before.size(), 0));
    press(phrases, "ok");
    gone(TableEdit.class);
    List<String> after = Arrays.asList(new Key(new File(work, "info.ini")).getSection("repcomments").getLines());
    Assert.assertTrue(after.toString(), after.containsAll(before) && after.contains("Paced rhythm.") && after.size() == before.size() + 1);
    press(d, "can");
    gone(PreferencesDialog.class);
  }

  @Test
  public void configButtonRunsTheConfigurationTool() throws Exception {
    File work = h4j.work, config = new File(work, "set/default.ini");
    h4j.jars("set");
    h4j.startDriven(Variation.PRO);
    // The description is blanked after start, so its return is the sign that the tool rewrote the
    // file.
    write(config, read(config).replace("Description = Default", "Description ="));
    h4j.command(ECmd.CmdPrefer);
    PreferencesDialog d = await(PreferencesDialog.class);
    press(d, "config");
    until("set.jar wrote the configuration", () -> read(config).contains("Description = Default"));
    until("set.jar ended", () -> h4j.frame.getTitle().startsWith("Tester"));
    press(d, "can");
    gone(PreferencesDialog.class);
  }
}
