/*
 * Drives the running program through the About, Options and Exit commands and checks the windows
 * and files they leave behind. Each test starts the program through the rule field, issues a menu
 * command, waits for the resulting window and inspects its text, its buttons or a written file.
 * The options test finds the save dialog by scanning the content panes of showing dialogs. The
 * exit tests check that an open review window closes while the main frame stays up, and that
 * exiting writes the frame bounds into h4w.ini.
 */
package com.prinodex.h4j;

import static com.prinodex.h4j.H4JRule.*;

import com.prinodex.share.AboutDialog;
import com.prinodex.share.Feature;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Variation;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/** Help > About and Options, File > Exit. */
public class HelpAndExitTest {
  @Rule public H4JRule h4j = new H4JRule();

  @Test
  public void aboutShowsTheProgramAndItsVersion() throws Exception {
    h4j.startDriven(Variation.PRO);
    h4j.command(ECmd.CmdAbout);
    AboutDialog about = await(AboutDialog.class);
    // The version string holds newlines, which the dialog text carries as HTML breaks, so they are
    // swapped before the contains check.
    Assert.assertTrue(text(about), text(about).contains(H4JFrame.Version.replace("\n", "<br>")));
    // In this variation About shows no Save Options List button; that button belongs to the
    // Options use of the same dialog.
    Assert.assertNull("no options", button(about, "Save Options List"));
    click(button(about, S.ifAnd("Text.Ok")));
    gone(AboutDialog.class);
  }

  @Test
  public void optionsSavesTheFeatureList() throws Exception {
    File list = new File(h4j.tmp.getRoot(), "options.txt");
    h4j.startDriven(Variation.ENHANCED);
    h4j.command(ECmd.CmdOptions);
    AboutDialog options = await(AboutDialog.class);
    Assert.assertTrue(text(options), text(options).contains(Feature.SETTINGS_PRO.printableName()));
    click(button(options, "Save Options List"));
    // The chooser opens after the click returns, so the test polls for it before setting the file
    // on the EDT.
    until("the file chooser", () -> chooser() != null);
    final JFileChooser chooser = chooser();
    onEdt(() -> { chooser.setSelectedFile(list); chooser.approveSelection(); });
    Assert.assertTrue(answer("Text.Ok").startsWith("Saved in " + list));
    String saved = read(list);
    // With the ENHANCED variation the saved list marks its own feature On and the PRO feature Off.
    Assert.assertTrue(saved, saved.contains("SETTINGS_ENHANCED=On") && saved.contains("SETTINGS_PRO=Off"));
    click(button(options, "OK"));
    gone(AboutDialog.class);
  }

  /**
   * Looks only at direct children of each showing dialog's content pane; a chooser nested deeper
   * is not found, and null means none is showing yet.
   */
  private static JFileChooser chooser() {
    for (Window w : showing(JDialog.class))
      for (Component c : ((JDialog) w).getContentPane().getComponents())
        if (c instanceof JFileChooser) return (JFileChooser) c;
    return null;
  }

  @Test
  public void exitClosesTheReviewWindowFirst() throws Exception {
    h4j.analysed(75, 3);
    h4j.driven();
    until("the review window", () -> Root.cur() != null);
    h4j.command(ECmd.CmdExit);
    until("the review window closed", () -> Root.cur() == null);
    // Exit with a review window open closes only that window; the main frame keeps showing.
    Assert.assertTrue(h4j.frame.isShowing());
  }

  /** What Exit saves before the program ends: the window position and h4w.ini. */
  @Test
  public void exitSavesTheWindowPosition() throws Exception {
    File work = h4j.startDriven(Variation.PRO);
    // Clearing the extended state first keeps a maximised frame from overriding the bounds.
    onEdt(() -> { h4j.frame.setExtendedState(0); h4j.frame.setBounds(20, 30, 400, 300); });
    onEdt(() -> Ini.iniSingleton.exit());
    // The stored value follows the setBounds order: x, y, width, height.
    Assert.assertEquals("20 30 400 300", new Key(new File(work, "h4w.ini")).f("Settings.Coord", '.'));
  }
}
