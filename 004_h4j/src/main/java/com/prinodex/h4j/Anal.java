/*
 * Runs the analysis of the current patient recording in two passes through the native Nms
 * routines, then reopens the patient and runs the follow-up steps. go first calls valid to pick
 * the data source, which can be the flash file, the datacard or an auto-found file, asking the
 * user where needed. It then closes the current view and starts a thread whose run resets the
 * patient, calls anal with repr 0 and then repr 1, reopens the patient and calls runAfter. Tick
 * polls getStatus while _state is StateAnal to copy progress into the dialog. reanalyze and
 * reprocess both require an analyzed, unlocked patient, and reprocess drives the repr 1 pass
 * itself while a worker thread runs the native loop.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.AnalysisType;
import com.prinodex.share.Feature;
import com.prinodex.share.Key;
import com.prinodex.share.LEio;
import com.prinodex.share.Morph;
import com.prinodex.share.NMLogger;
import com.prinodex.share.Nms;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import javax.swing.JMenu;

class Anal implements Runnable {

    static NMLogger logger = new NMLogger(Anal.class);

    //--------------------------------------------------------------------------
    static void go()
    {
        // Passes reAnalyze false, so valid may still ask the user before it uses the patient's
        // flash file.
        go(false);
    }

    //--------------------------------------------------------------------------
    static void go(boolean reAnalyze)
    {
        // Rel's dirty flag is cleared only when Bar.rel() returns a value, and this happens before
        // the Root view is removed.
        if (Bar.rel() != null)
            Rel.clrDirty();
        Root.remove();

        Anal anal = new Anal(reAnalyze);
        if (!anal.valid())
        {
            // A failed validation drops the calibration flag, so a calibration request does not
            // carry over to a later go call.
            _isCalibration = false;
            return;
        }

        // The dialog names the flash file when valid kept one; if valid blanked _flashFn to use
        // the datacard, the datacard file name is shown instead.
        String from = S.isBlank(anal._flashFn) ? DC.t.fname() : anal._flashFn;
        // The toolbar, files and patient status are shut down and written before the worker thread
        // starts.
        anal.close();
        anal._arun = new AnalysisRunDialog(from);
        anal._thread = new Thread(anal);
        anal._thread.start();
    }

    //--------------------------------------------------------------------------
    static boolean ignoreFlash()
    {
        // The patient's ignore setting survives only on non-basic options with a dongle serial
        // accepted by isResearchDongle, and the result also needs the datacard file to exist. For
        // example, serial 39900 with ignore set and a datacard present gives true. With serial
        // 50000 it gives false, unless _isCalibration is set and the datacard exists.
        boolean ignore = Patient.patientSingleton.ignoreFlash();
        logger.debug("Ignore flash flag: " + ignore );

        // if the dongle SN is from the pool of research dongles,
        // it's safe to trust the ignore flash setting, otherwise not
        if((Opt.optInstance.isBasic()  || !isResearchDongle()))
        {
            logger.debug("Basic or wrong dongle S/N.  do not ignore flash" );
            logger.debug("Dongle S/N is " + Opt.optInstance.dongleSn() + ", looking for 39800 <= SN <= 40000" );
            ignore = false;
        }

        boolean Result = (ignore || _isCalibration) && S.isFile(DC.t.fname());
        logger.debug("should ignore flash:  " + Result + " calibration=" + _isCalibration );
        return Result;
    }

    /**
     * Accepts the single serial 12108 or any serial from 39800 to 40000 inclusive; 39799 and 40001
     * both return false.
     */
    private static boolean isResearchDongle() {
        int dongleSn = Opt.optInstance.dongleSn();
        if(dongleSn == 12108)
            return true;
        if(dongleSn <39800 || dongleSn > 40000)
            return false;
        return true;
    }

    //--------------------------------------------------------------------------
    private boolean valid()
    {
        final String flashFn = Ini.iniSingleton.flashFn();
        String dcFn = DC.t.fname();
        boolean isDemo = Patient.patientSingleton.isDemo();
        boolean isDC = S.isFile(dcFn);
        boolean isFlash = S.isFile(flashFn);

        // For demo patients, a requested tape time above 24 hours is capped at 24 hours and
        // written back before analysis.
        if (isDemo)
        {
            Off off = new Off(Patient.patientSingleton.sectionZero().fieldValue("TapeTimeReq"));
            if (off._v > Off.hours(24))// limit max of 24 hours for demo
            {
                Patient.patientSingleton.sectionZero().setField(
                        "TapeTimeReq",
                        Off.toStr(Off.hours(24)));
                Patient.patientSingleton.write();
            }
        }
        // Picks one of three sources. When the flash is ignored, the datacard is used after any
        // confirmation the user is asked for. Otherwise an existing flash file is used. Otherwise
        // a file is searched for.
        if (ignoreFlash())
        {
            //... this is a forced calibration
            if (_isCalibration)
                ; // nothing to do.  just get to next step

            else if (isFlash)
            {
                //... flash exists but is being ignored.  ask user if want to use DC
                if (!YesOrNoDialog.ask(Symbol.YN_FlashFileIgnored.getText() + flashFn + "?"))
                    return false;// user cancel
            } else//... no flash file present.  do we want to use DC data
            {
                //... ask user if want to use DC
                if (!YesOrNoDialog.ask(Symbol.YN_UseDatacard.getText() + dcFn + "?"))
                    return false;// user cancel
            }
            // Whichever way the ignored-flash branch is reached, the Research field of section
            // h2.Settings is set to 1, creating the section if it is missing, and the patient is
            // written.
            Patient.patientSingleton.key().getSection("h2.Settings", Key.SST.AddIfMissing)
                    .setField("Research", 1L);
            Patient.patientSingleton.write();

        } else if (isFlash)//... use flash not DC
        {
            _flashFn = flashFn;

            // The flash name is blanked, so the datacard is analyzed, only when a datacard, the
            // annotation option and the AnnMk file all exist. Otherwise non-reanalysis, non-demo
            // runs still need the user to confirm using the patient flash.
            if (isDC &&
                    Opt.optInstance.isAnno() &&
                    S.isFile(AnnMk.t.fname()))
            {
                // A reanalysis skips the question and goes straight to the datacard.
                boolean ok = _reAnalyze ||
                        YesOrNoDialog.ask("OK to ignore flash file (Medtronic): " + flashFn + "?");
                if (!ok)
                    return false;
                _flashFn = "";
            } else if (!_reAnalyze &&
                    !isDemo &&
                    !YesOrNoDialog.ask("$YN.UsePatientFlash"))
                return false;

        } else //... no Flash file present.  try to find one automatically
        {
            // NP.autoFind supplies the file name; a null result cancels the analysis.
            _flashFn = NP.autoFind();
            if (_flashFn == null)
                return false;
        }
        return true;

    }

    //--------------------------------------------------------------------------
    private void close()
    {
        Tool.t.enabled(false);
        Tool.t.setVisible(false);
        Files.closeAll();
        Patient.patientSingleton.setStatus(0);
        Patient.patientSingleton.write();
        StatusBar.t.dirEnable(false);
    }

    //--------------------------------------------------------------------------
    private boolean open()
    {
        if (Ini.iniSingleton.reviewBar())
            Tool.t.setVisible(true);
        // Returns whether the reopened patient is analyzed; if not, status goes back to 0 and
        // files are removed with false.
        Patient.patientSingleton.open();
        Patient.patientSingleton.setStatus(1);
        Patient.patientSingleton.openTest(true);
        boolean Result = Patient.patientSingleton.isAnalyzed();
        StatusBar.t.dirEnable(true);
        if (!Result)
        {
            Patient.patientSingleton.setStatus(0);
            Files.removeAll(false);
        }
        return Result;
    }

    //--------------------------------------------------------------------------
    private void menuEnable(boolean enable)
    {
        JMenu menu;
        // The New, Open and SetHow menus are toggled together, and a name with no matching menu is
        // skipped.
        String[] Menus = {
                ECmd.CmdNew.getName(),
                ECmd.CmdOpen.getName(),
                ECmd.CmdSetHow.getName()
        };
        for (int I = 0; I < Menus.length; I++)
            if ((menu = S.menuGetMenu(Menu.menuInstance, Menus[I])) != null)
                menu.setEnabled(enable);
    }

    //--------------------------------------------------------------------------
    public void run()
    {
        // The patient file name is captured before the reset so that both passes use the same
        // file.
        final String patFn = Patient.patientSingleton.fname();
        menuEnable(false);

        // ignoreFlash is evaluated again here, so _isCalibration must still be set at this point
        // for a calibration run to take the research reset.
        if (ignoreFlash())
            Patient.patientSingleton.resetPatientForResearchReanalysis();
        else
            Patient.patientSingleton.resetPatientForReanalysis();

        // Setting StateAnal lets getStatus respond, and Tick receives this instance to poll it.
        _state = StateAnal;
        Tick.t.setAnal(this);
        anal(patFn, 0);
        // The stop button is hidden between the first pass, which uses the flash file, and the
        // second pass (repr 1), which runs without it.
        _arun._stop.setVisible(false);
        anal(patFn, 1);
        // StateAfter makes getStatus return at once, even if Tick polls once more before it is
        // detached.
        _state = StateAfter;
        _arun.shutdown();
        Tick.t.setAnal(null);
        menuEnable(true);
        boolean open = open();

        //... automatically run apnea analysis now.
        // only when the feature is active, oximetry data exists and
        // the analysis type is sleep
        if (open)
        {
            if (Feature.LX_SLEEP_APNEA.isActive() &&
                    Oxi.instance.hasData() &&
                    Patient.patientSingleton.getPatientAnalysisType() == AnalysisType.Sleep)
                com.prinodex.h4j.TrendWindow.runApneaAnalysis(null);
            runAfter();
        }
        // The calibration flag is cleared only after runAfter, because runAfter reads it to decide
        // whether to save the calibration offset.
        _isCalibration = false;
        Patient.patientSingleton.postAnalyze();

        StatusBar.t.dirCur();
    } // run

    //--------------------------------------------------------------------------
    private void runAfter()
    {
        // When isTF is set and the name is blank, the last name is built from RecorderNo and Notes
        // and trimmed; for example "1234" with empty notes gives "1234".
        if (Ini.iniSingleton.isTF() &&
                S.isBlank(Patient.patientSingleton.patName()))
        {
            String buf = Patient.patientSingleton.sectionZero().fieldValue("RecorderNo") + " " +
                    Patient.patientSingleton.sectionZero().fieldValue("Notes");
            Patient.patientSingleton.sectionZero().setField(
                    "PatientNameLast",
                    buf.trim());
        }
        new AnalSave(true);
        if (Patient.patientSingleton.isAnalyzed())
        {
            // The after-analysis action is read lower-cased, and any value not found in
            // PreferencesDialog.After falls back to its first entry.
            String after = Ini.iniSingleton.f("Settings.AfterAnalysis", '.').toLowerCase();
            if (_templateOverflow)
            {
                // Reports a template overflow seen in the first pass, formatting the message with
                // the patient total as tot().str(6).
                String buf = Format.sprintf(
                        Symbol.Err_Analysis_TemplateMax.getText(),
                        new Parameters()
                                .add(Patient.patientSingleton.tot().str(6)));
                S.err(buf);
            }

            if (!_isCalibration)
                saveCalSt();

            if (S.inStr(after, PreferencesDialog.After, true) < 0)
                after = PreferencesDialog.After[0];
            if (after.equalsIgnoreCase("report"))
                ReportsDialog._printCount = Ini.iniSingleton.printCount() > 0;
            // The review command "menu.review.<after>.check" is sent only when the first block is
            // not flagged as corrupted.
            if (!corruptedFirstBlock())
                Cmd.cmdInstance.cmd("menu.review." + after + ".check", false);
        }
    } // runAfter

    private boolean corruptedFirstBlock() {
        // The record number is read with Fake return behavior. Only the exact value "000000"
        // counts as corrupted, and then the patient dialog opens and an error is shown; a blank
        // value does not count.
        _recNo = Patient.patientSingleton.sectionZero().fieldValue(Patient.F_RecNo, Sect.EFieldReturnBehavior.Fake);
        boolean Result= !S.isBlank(_recNo) && _recNo.equals("000000");
        if (Result)
        {
            PatientDialog.run();
            S.err("$Err.Flash.Corrupted.FirstBlock");
        }
        return Result;
    }

    //--------------------------------------------------------------------------
    private void saveCalSt()
    {
        Patient.Calib calib = Patient.patientSingleton.getCalibration();
        // Starts at the beat at or before the stored calibration offset. The scan continues while
        // offsets stay within 5 minutes (Off.M1 times 5) of that beat and get(I) returns 0, and it
        // stops at the first Norm-morphology beat. With no Norm beat found, _stOff keeps the
        // offset taken right after beatLe.
        int off = Beat.beatInstance.beatLe(calib._stOff), I;
        calib._stOff = Beat.beatInstance.r()._off;
        for (I = Beat.beatInstance.recNo(); Beat.beatInstance.r()._off - off < Off.M1._v * 5 &&
                Beat.beatInstance.get(I) == 0; I++)
        {
            if (Templ.templInstance.getMorph(Beat.beatInstance.r()) == Morph.Norm)
            {
                calib._stOff = Beat.beatInstance.r()._off;
                break;
            }
        }
        Patient.patientSingleton.sectionZero().setField("Calibration", calib.toString());
        Patient.patientSingleton.write();
    }

    //--------------------------------------------------------------------------
    void getStatus()
    {
        // Outside StateAnal nothing is read, so the dialog is untouched before and after the
        // passes.
        if (_state != StateAnal)
            return;

        byte[] buf = LEio.buf();
        int prev = _time;
        _time = Nms.analStatus(buf);
        // The time labels are rewritten only when the native time changed since the last poll.
        if (prev != _time)
        {
            _arun._time.setText(Off.toStrRel(_time, 15));
            _arun._elapse.setText(Off.toStr(_time, 7));
        }

        // The stop button becomes enabled once more than 15 minutes of recording have been
        // analyzed, unless the user has already asked to quit.
        if (_time > Off.mins(15) && !_arun._quit)// allow stop after 15 minutes
            _arun._stop.setEnabled(true);

        // A nonzero first byte means the native side wrote a status message into buf.
        if (buf[0] != 0)
            _arun.status(S.c2str(buf));
    } // getStatus

    //--------------------------------------------------------------------------
    private void anal(String patFn,
                      int repr)
    {
        // Pass 1 is always initialized with an empty flash name, so only pass 0 reads the flash
        // file.
        Nms.analInit(patFn,
                repr == 1 ? "" : _flashFn,
                repr);

        // Polls analRun until it returns a non-negative value; after a quit request, analCancel is
        // called again on every remaining iteration.
        for (; Nms.analRun() < 0; )
        {
            if (_arun._quit)
            {
                Nms.analCancel();
                _arun.status("cancel");
                _arun._stop.setEnabled(false);
            } else//... none of the above.. kind of lame system to test if
            // separate thread actually running or not.  If thread not running
            // it will not update the time
            if (_time == 0 &&
                    repr == 0)
            {
                S.sleep(250);
                _time = 1;
            }
        }
        // The overflow flag is taken only after pass 0, so pass 1 cannot change what runAfter
        // reports.
        if (repr == 0)
            _templateOverflow = Nms.templateOverflow() != 0;
    } // anal

    //--------------------------------------------------------------------------
    static void reanalyze()
    {
        if (!Patient.patientSingleton.isAnalyzed())
            return;
        if (Patient.patientSingleton.isLock())
        {
            Patient.patientSingleton.showLockMessage();
            return;
        }

        // A current window under 15 minutes is rejected. Otherwise the window is rounded to a
        // minute boundary, stored as TapeTimeReq, and go(true) runs without the flash prompts.
        if (Off._cur._v < Off.mins(15))//... require atleast 15 minute window
        {
            S.err("$Err.Reanalyze.TooSmall");//reanalysis requires a window of atleast 15 minutes
            return;
        }

        Off off = new Off(Off._cur);
        off.setMinBoundary();
        String buf = Format.sprintf(Symbol.YN_Reanalyze_Stop.getText(),
                new Parameters().add(off.strRel()));

        if (!YesOrNoDialog.ask(buf))
            return;
        Patient.patientSingleton.sectionZero().setField("TapeTimeReq", off.toString());
        Patient.patientSingleton.write();
        go(true);
    }

    //--------------------------------------------------------------------------
    static void reprocessPat()
    {
        if (!Patient.patientSingleton.isAnalyzed())
            return;

        // While the patient dialog is open, reprocessing is deferred by setting its _reprocess
        // flag instead of running now.
        if (PatientDialog.patDlgSingleton == null)
            reprocess();
        else
            PatientDialog.patDlgSingleton._reprocess = true;
    }

    //--------------------------------------------------------------------------
    static void reprocess()
    {
        if (!Patient.patientSingleton.isAnalyzed())
            return;
        if (Patient.patientSingleton.isLock())
        {
            Patient.patientSingleton.showLockMessage();
            return;
        }

        final String patFname = Patient.patientSingleton.fname();
        byte[] buf = LEio.buf();
        // The status and cursor offset are saved first, because the patient is closed before the
        // native init and both are restored afterwards.
        int status = Patient.patientSingleton.getStatus(),
                cur = Off._cur._v;
        String msg;

        Dlg1 dlg = new Dlg1(40, null);
        if (Bar.rel() != null)
            Rel.clrDirty();
        if (PatientDialog.patDlgSingleton != null)
            PatientDialog.patDlgSingleton.close();
        Root.remove();
        Patient.patientSingleton.setStatus(0);
        Beat.beatInstance.twaveRemove();
        Patient.patientSingleton.resetCommentAndReportFiles();
        Patient.patientSingleton.close();
        SavedStripsView.setAltern(false);
        System.gc();
        // Reprocessing runs only the second pass (repr 1) with no flash file.
        Nms.analInit(patFname, "", 1);

        AnalRunThread repr = new AnalRunThread();
        // Clearing the first byte keeps an old message in the shared buffer from showing on the
        // first poll.
        buf[0] = 0;
        repr.start();
        // This thread polls every 500 ms while AnalRunThread runs analRun, showing the elapsed
        // time plus any native message. A blank text becomes a single space.
        for (; repr._run; )
        {
            msg = Off.toStr(Nms.analStatus(buf));
            if (buf[0] != 0)
                msg += S.c2str(buf);
            else if (S.isBlank(msg))
                msg = " ";
            dlg.status(msg);
            S.sleep(500);
        }
        dlg.shutdown();
        Patient.patientSingleton.open();

        // Status is set one higher than the value saved before reprocessing, and the cursor offset
        // is restored after saving.
        Patient.patientSingleton.setStatus(++status);
        Patient.patientSingleton.openTest(false);

        new AnalSave(false);
        Off._cur.set(cur);
        Tool.t.press(null, false);
    } // reprocess

    //--------------------------------------------------------------------------
    static class AnalRunThread extends Thread
    {
        /**
         * Set to false by the worker once analRun returns, which ends the polling loop in
         * reprocess.
         */
        boolean _run = true;

        //----------------------------------------------------------------------
        public void run()
        {
            Nms.analRun();
            _run = false;
        }
    } // AnalRunThread

    //--------------------------------------------------------------------------
    static final int StateBeg = 3;
    /**
     * Of these states only StateAnal is compared, in getStatus; the other two just mark before and
     * after the passes.
     */
    static final int StateAnal = 2;
    static final int StateAfter = 1;

    /**
     * Flash file for pass 0; empty means the datacard is analyzed.
     */
    private String _flashFn = "";
    private String _recNo = null;

    private AnalysisRunDialog _arun;
    int _state = StateBeg, _time;
    Thread _thread;
    boolean _templateOverflow;
    final boolean _reAnalyze;
    /**
     * Shared by all instances; this class reads it and resets it to false, but never sets it to
     * true.
     */
    static boolean _isCalibration;

    private Anal(boolean reAnalyze)
    {
        _reAnalyze = reAnalyze;

    } // Anal
}
