package com.prinodex.h4j;

import com.prinodex.share.MDialog;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.StrList;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JLabel;

/**
 * The AvgQT dialog runs the external averaged QT program, shows its output in the status area
 * and then reprocesses the analysis.
 * 
 */

public class AvgQT extends MDialog
{

    private final JLabel  _status; // status area on screen

    private AvgQT(String title)
    {
        defaultPanel("$app/avgqt.ini", null, Ini.iniSingleton);

        _status = _res.findLabelControl("status");
        if (PatientDialog.isUp()) PatientDialog.patDlgSingleton.cancel(); // hide patient display window if any
        if (!S.isBlank(title)) setTitle(title);
        setVisible(true);
    } // AvgQT()

//    -----------------------------------------------------------------------------
    //
//                             S t a t i c   M e t h o d s
    //
//    -----------------------------------------------------------------------------
    //   o   AvgQT.run() - main AvgQT() package entry
    //    
    //   Do the following:
    //   o   Entry point called from commands.
    //   o   Removes the root window and shows the AvgQT dialog.
    //
//    List      Name            Type      Purpose
    //    -------   -------------   ----      -------
    //    title     handle          String    Caption bar
    //
    static void run(String title)
    {
        Root.remove();
        new AvgQT(title);
    } // run()


//  -----------------------------------------------------------------------------
    //
    //   Standard methods
    //
//  -----------------------------------------------------------------------------
    /*-- AvgQT.save() ------------------------------------------------------------
     |
     |  Overrides the MDialog save method.  Do the following:
     |     o   Removes the old lead file.
     |     o   Runs the averaged QT program from $work.
     |     o   Reprocesses and shows the 12 strips if the lead is good.
     |
     *-------------------------------------------------------------------------*/
    @Override
    public void save()
    {
        
        super.save();
        
        if (Lead.t.hasData())    // allow for reinstantiation
        {
            Lead.t.close();
            S.rm(Lead.t.fname());             // remove old lead file
        }
        
        Nms.chdir(S.dirWork());                  // change to $work
        String exe = Ini.iniSingleton.setF("AvgQTExe");
        String opt = "-b" + Ini.iniSingleton.curDir() + " " + Ini.iniSingleton.setF("AvgQTOpt");
        exe = S.normalizePathSeparators(exe) + " " + opt.trim();
        StrList list = new StrList();
        try
        {
            // Execute the avgQT method
            Process p = Runtime.getRuntime().exec(exe);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            int max = 5000;
            for (int i = 0; ; i++)
            {
                String line = in.readLine();
                if (i >= max || line == null)
                    break;
                S.paintNow(_status, line);
                list.add(line);
                if (list.size() > 5) list.remove(0);
            }
        }
        catch (Exception e)
        {
            S.err(e.toString());
            return;
        }
        
        Anal.reprocess();
        if (Lead.isGood()) Cmd.cmdInstance.cmd(ECmd.Cmd12Strips);
    } // save()


} // AvgQT class
