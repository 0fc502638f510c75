/*
 * Keeps the menu bar in step with the open patient. Opening enables the settings commands, sets
 * toolbar and menu visibility for XML leads, sets the HRV menu from the tape time, and registers
 * for field changes. Closing disables the settings commands and unregisters. While registered, any
 * change to the total tape time re-runs the HRV check. The static generateVerbal runs an external
 * report generator for the current summary section.
 */
package com.prinodex.h4j;

import com.prinodex.share.BackgroundProcessOperation;
import com.prinodex.share.DataDict;
import com.prinodex.share.Feature;
import com.prinodex.share.FieldChangeListener;
import com.prinodex.share.NMLogger;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Updates menu state in the UI when a patient is opened or closed and when
 * patient fields change.
 */
public class PatientUIAdapter implements PatientListener, FieldChangeListener
{
    static NMLogger logger = new NMLogger(PatientUIAdapter.class);

    public void patientOpened(Patient pat) {
        settingsEnable(true);
        menuXML();
        hackHRVMenu(pat);
        pat.addFieldChangeListener(this);
    }

    public void patientClosing(Patient pat) {
        settingsEnable(false);
        pat.removeFieldChangeListener(this);
    }

	private void menuXML()
	{
		boolean isX = Lead.t.isXML();
		boolean isT = Tool.t != null;
		// Returns at once in flash mode. Otherwise, for a non-XML lead, it continues only when a
		// toolbar exists and is hidden, so a non-XML patient restores a toolbar an XML patient
		// hid.
		if(!isX && (!isT || Tool.t.isVisible() || isX) || Opt.optInstance.isFlash()) return;
		ECmd menus[] = { ECmd.CmdSetWhat,ECmd.CmdPage,ECmd.CmdHRVScatter,ECmd.Cmd12Strips };
		ECmd items[] = { ECmd.Cmd12Graph,ECmd.Cmd12Trends };
		if(isT) Tool.t.setVisible(!isX);
		for(int ia = 0; ia < menus.length; ia++)
		{
			JMenu menu = S.menuGetMenu(Menu.menuInstance,menus[ia].getName());
			// For an XML lead, only the last entry, Cmd12Strips, stays visible.
			if(menu != null) menu.setVisible(!isX || ia == menus.length-1);
		}
		// When the legacy option is active, the 12-lead graph and trends items keep their current
		// enabled state.
		if(!Feature.OPTION_ZERO_LEGACY.isActive())
		{
			for(int ia = 0; ia < items.length; ia++)
			{
				JMenuItem item = S.menuGetItem(Menu.menuInstance,items[ia].getName());
				if(item != null) item.setEnabled(!isX);
			}
		}
	}

    // Disables the HRV menu when the tape time exceeds 28 hours
    private void hackHRVMenu(Patient pat) {
        String timeReq = pat.key().fieldValue(DataDict.TapeTimeTotal, Sect.EFieldReturnBehavior.Fake);
        hackHRVMenu(timeReq);
    }

    private void hackHRVMenu(String timeReq) {
        try {
            boolean enableHRV = true;
            String sHours = timeReq.split(":")[0];
            int iHours = Integer.parseInt(sHours);
            // Hours come from the text before the first colon, so "30:15" gives 30 and disables
            // HRV, while "28:59" stays enabled. A null or non-numeric value is caught below and
            // leaves the menu unchanged.
            if (iHours > 28) {
                enableHRV = false;
            }
            // Top-level menus are matched by their displayed text, not by command name.
            for (int i = 0; i < Menu.menuInstance.getMenuCount(); i++) {
                JMenuItem item = Menu.menuInstance.getMenu(i);
                String text = item.getText();
                if (text.equals("HRV")) {
                    item.setEnabled(enableHRV);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

	void settingsEnable(boolean enable)
	{
		ECmd items[] = { ECmd.CmdPrefer,ECmd.CmdPrintScreen };
		ECmd menus[] = { ECmd.CmdSetWhat };
		for(int ia = 0; ia < menus.length; ia++)
		{
			JMenu menu = S.menuGetMenu(Menu.menuInstance,menus[ia].getName());
			if(menu != null) menu.setEnabled(enable);
		}
		for(int ia = 0; ia < items.length; ia++)
		{
			JMenuItem item = S.menuGetItem(Menu.menuInstance,items[ia].getName());
			if(item != null) item.setEnabled(enable);
		}
	}

    public void patientFileWritten(Patient pat) {

    }


    public void fieldChanged(Sect section, String fieldName,
            String oldValue, String newValue) {
    	// Only changes to the total tape time are acted on.
    	if(DataDict.TapeTimeTotal.matches(section, fieldName))
    		hackHRVMenu(newValue);
    }

    public static void generateVerbal(Patient patient) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'generateVerbal'");
        }
        String section = patient.getCurrentSummaryName().toUpperCase();

        ReportsDialog.touchFile(patient.getVerbalHTMLFile());

        // Blocks until repgen.exe in the work directory finishes, passing the upper-cased summary
        // name as the section; the verbal HTML file is touched first.
        if (BackgroundProcessOperation.runSynchronously("Verbal Generator", S.dirWork() + "repgen.exe", "-section", section)) {
        }
    }

}
