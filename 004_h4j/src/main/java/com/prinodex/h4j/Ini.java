/*
 * Loads the program's main ini file through Key and exposes its Settings and debug sections as
 * typed accessors. The constructor's steps depend on one another: init reads the sections and
 * creates the option and file helpers, and setConfigDir may regenerate the configuration, reread
 * the file and rerun init. combo2ini then syncs choice-list sections with symbol text, and setDirs
 * validates the Dir section before the file is written and fonts are applied. _dirList mirrors the
 * Dir section in memory, and testDirRefr compares it with the file on disk so directories added
 * elsewhere are picked up on write or exit. autoSeq keeps per-prefix counters in the AutoSequence
 * section.
 */
package com.prinodex.h4j;

import com.prinodex.share.ConfigFile;
import com.prinodex.share.Coord;
import com.prinodex.share.DataDict;
import com.prinodex.share.InfoFile;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.Nms;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.Reports;
import com.prinodex.share.Res;
import com.prinodex.share.RuleFileError;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.Unzip;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class Ini extends Key {

/**
 * Fallback configuration file in the config directory, used when the configured file is absent.
 * Its timestamp is compared with the jar's to decide whether the configuration is regenerated.
 */
static final String DefIni = "default.ini";
static final String NewInstall = ".newInstall";
static final String RepMod = "report.mod";
/**
 * Preferred fallback configuration file: setConfigDir picks it over default.ini when it exists in
 * the config directory.
 */
static final String S000 = "s000.ini";

// =============================================================================
// Settings Section
static final String F_Dir  = "Dir";
static final String F_Cur  = "Current";
static final String F_Set  = "Settings";
static final String F_ConfigFile = "ConfigFile";
static final String F_EraseLast = "EraseLast";
static final String F_FtpGetDir = "FtpGetDir";
static final String F_StFlash = "PcmciaFlashPath";
static final String F_Network = "Network";
static final String F_DMY = "DateFormat";
static final String F_FakeTime = "FakeTime";
static final String F_FlashErase = "Settings.FlashEraseFull";
static final String F_EraseFile = "EraseFile";

/**
 * Section-and-field paths, read with f and written with rep.
 */
static final String CurDir    = "Current/PatDir";
static final String ConfigDir = "Settings/ConfigDir";

static final String F_Description = "Description";

// =============================================================================
public static Ini iniSingleton;

// =============================================================================
// Data
private String     _configDir;
/**
 * Null when the ini has no debug section; isDebug, debugB and debugS test for that rather than
 * creating the section.
 */
private Sect       _debug;
private String[]   _dirs;
private Sect       _set;
/**
 * UIManager default fonts captured on the first setFonts call, so later calls rebuild resized
 * fonts from the originals or restore them.
 */
private Font[]     _font1;

/**
 * Longest entry length in _dirs. setDirs only raises it through Math.max and never resets it.
 */
private int        _maxDirnameWidth;
/**
 * In-memory copy of the validated Dir lines that testDirRefr compares with the Dir section on
 * disk.
 */
private StrList    _dirList;

// =============================================================================
Coord _coord;

/**
 * The basic option forces reprocessing on, whatever AutoReprocess holds.
 */
boolean autoReprocess()       {return _set.booleanValue("AutoReprocess") || Opt.optInstance.isBasic();}
int     calibCount()          {return            _set.intValue("AutoCalib");}
int getAnnotate() {
	return _set.intValue(DataDict.Annotate);
}
String  configDir()           {return            _configDir;}
/**
 * Normalised on every read, so isCurDir compares two normalised paths ignoring case.
 */
String  curDir()              {return S.normalizePathSeparators(f(CurDir));}
Sect    debug()               {return            _debug;}
boolean debugB(String v)      {return _debug == null ? false : _debug.booleanValue(v, Sect.EFieldReturnBehavior.Fake);}
String  debugS(String v)      {return _debug == null ? null  : _debug.fieldValue(v, Sect.EFieldReturnBehavior.Null);}
String[] dirs()               {return _dirs;}
int      dirRefr()            {return _set.intValue("RefreshDir", Sect.EFieldReturnBehavior.Fake);}
String   fakeTimeBeg()        {return _set.fieldValue("FakeTime",    Sect.EFieldReturnBehavior.Null);}
String  flashFn()             {return S.buildFileName(curDir(), "flash.dat");}
int     flashRecorders()      {return _set.intValue("FlashRecorders", Sect.EFieldReturnBehavior.Fake);}
String  fname(String fname)   {return S.buildFileName(curDir(), fname);}
boolean grid()                {return _set.booleanValue("Grid");}
boolean isAutoSeq()           {return  _set.booleanValue("AutoSequence", Sect.EFieldReturnBehavior.Fake);}
boolean isCurDir(String dir)  {return curDir().equalsIgnoreCase(S.normalizePathSeparators(dir));}
boolean isDebug()             {return _debug != null;}
boolean isPatEnhanced()       {return  _set.booleanValue("EnhancedPatient", Sect.EFieldReturnBehavior.Fake);}
/**
 * Any research level above 0 counts as research mode.
 */
boolean isResearch()          {return research() > 0;}
boolean isTF()                {return  _set.booleanValue("tf",                     Sect.EFieldReturnBehavior.Fake);}
int     maxDirnameWidth()     {return _maxDirnameWidth;}
/**
 * The basic option always yields 0 whatever AutoPrint holds.
 */
int     printCount()          {return Opt.optInstance.isBasic() ? 0 : _set.intValue("AutoPrint");}
int     research()            {return            _set.intValue("research",         Sect.EFieldReturnBehavior.Fake);}
boolean reviewBar()           {return _set.booleanValue("ReviewBar");}
boolean writeNewDr()          {return  _set.booleanValue("SaveNewDr",           Sect.EFieldReturnBehavior.Fake);}

Sect set()                    {return _set;}
boolean setB (String fld)     {return _set.booleanValue(fld);}
/**
 * Passes true to MDate.setDMY only when DateFormat is 0.
 */
void setDateFormat()          {MDate.setDMY(_set.intValue(F_DMY) == 0);}
String setF(String fld)       {return _set.fieldValue(fld);  }
int    setI(String fld)       {return _set.intValue(fld);  }


boolean stripSeconds()        {return _set.booleanValue("StripSeconds");}
boolean isEditAuto() {
	return _set.booleanValue("IsEditAuto", Sect.EFieldReturnBehavior.Fake);
}

// =============================================================================
public
Ini(File workDir) {
	// init must precede setConfigDir, which can rerun init after rereading. combo2ini and setDirs
	// adjust sections before super.write saves them, so the sections added here persist on first
	// run.
	super(S.iniFname());
    // Published before any setup step, so the singleton is already set for anything called during
    // construction.
    iniSingleton = this;
    this.workDir = workDir;
    init();
    setConfigDir();
    combo2ini();
    setDirs();
    addSectionWithValues("PatientType", Symbol.Patient_Type_Choices.getTextList().toArrayS());
    addSectionWithValues("SavedStripSort", "Label", "Time");
    addSectionWithValues("QTcCalculation", Symbol.QTC_Options.getTextList().toArrayS());
    // super.write is used here, because this.write would also reconcile the Dir section through
    // testDirRefr.
    super.write();
    setFonts(0);
    StatusBar.t.dirRefresh();
}

/**
 * create a section with the name specified and array of values for repeating lines within that section,
 * unless the section already exists
 */

private void addSectionWithValues(String sectName, String ...values) {
	// The first lookup only tests for existence, so an existing section keeps its lines even when
	// they differ from values.
	Sect s = getSection(sectName, SST.AllowNullResult);
	if (null == s) {
		s = getSection(sectName, SST.AddIfMissing);
		for (String str : values) {
			s.appendLine(str);
		}
	}
}

// -----------------------------------------------------------------------------
private
void init() {
    // Settings is created if absent, so _set is never null after init; debug stays null when
    // missing.
    _set = getSection(F_Set, SST.AddIfMissing);
    _debug  = getSection("debug", SST.AllowNullResult);
    _coord = new Coord(set(), "Coord");
    // The Opt object is not kept here; the rest of the class reads options through
    // Opt.optInstance.
    new Opt(_set.fieldValue("Registration"),
               _set.intValue("Network"));
    Files.init();
}
boolean askTwave() { //Ask before allowing edit of Twave
	boolean Result = !_set.booleanValue("ConfirmTwave"); //User may choose not to be asked
	if (!Result) {//If not, then ask them
		Result = YesOrNoDialog.ask(Rel.RelabelTwave);//If they press yes, the editing will proceed
	}

	return Result;
}
// -----------------------------------------------------------------------------
void exit() {
    // Coordinates are saved first. The Dir section is then reconciled with the disk copy and the
    // file written, without the refresh dialog.
    _coord.save();
    testDirRefr(false, true);
}
public void write() {
    // Each write first checks whether the Dir section on disk gained entries and may show the
    // refresh notice.
    testDirRefr(true, true);
}

// -----------------------------------------------------------------------------
private
void setDirs() {
    // Entries that contain a space, or name a directory that neither exists nor can be created,
    // are gathered for one error message and removed. ia-- keeps the index on the element that
    // shifted into the removed slot.
    StrList bad = new StrList();
    _dirList = getSection(F_Dir).getRawLinesList(false);
    for (int ia=0;  ia<_dirList.size(); ia++) {
        String dir = _dirList.getS(ia).trim();
        if (dir.indexOf(' ') > -1 || (!S.isDir(dir) && !S.mkdir(dir))) {
            bad.add(S.normalizePathSeparators(dir));
            _dirList.remove(ia--);
        }
    }
    if (bad.size() != 0) {
        StringBuffer sb = new StringBuffer(Symbol.Err_DirBad.getText() + "\n");
        for (int ia=0; ia<bad.size(); ia++) {
            sb.append(bad.getS(ia) + "\n");
        }
        S.err(sb.toString());
    }
    // At least one usable directory is required; with none the program stops.
    if (_dirList.size() == 0) S.fatal("$Fatal.AllDirBad");

    _dirs = new String[_dirList.size()];
    for (int ia=0; ia<_dirs.length; ia++) {
        _dirs[ia] = S.normalizePathSeparators(_dirList.getS(ia));
        _maxDirnameWidth = Math.max(_maxDirnameWidth, _dirs[ia].length());
    }
    // The current directory is stored back in normalised form. If it can be neither found nor
    // created, the first valid directory becomes current.
    rep(CurDir, curDir());
    if (!S.isDir(curDir()) && !S.mkdir(curDir())) setCurDir(_dirs[0]);
}

// -----------------------------------------------------------------------------
private
void setConfigDir() {
    // A blank ConfigDir defaults to the relative name "set" and is stored back. Relative names
    // resolve against the work directory, so "set" becomes <work>/set.
    _configDir = f(ConfigDir);
    if (S.isBlank(_configDir)) {
    	_configDir = "set";
    	rep(ConfigDir, _configDir);
    }
    if (!S.isDirAbs(_configDir)) {
        _configDir = S.buildFileName(S.dirWork(), _configDir);
    }
   if (!S.isDir(configDir())) S.mkdir(configDir(), true);

    // If more recent jar file, refresh
	long lastApp = new File(S.dirWork() + S.app() + ".jar").lastModified();
    long lastConf = new File(S.buildFileName(configDir(), DefIni)).lastModified();
    // When the jar is newer than default.ini in the config directory, the set tool runs quietly,
    // then the ini is reread and init rerun to pick up its changes. A missing default.ini has
    // lastModified 0, so any existing jar triggers this.
    if (lastApp > lastConf) {
        S.jexec("set", true, "-q");
        super.reread(KST.Kfatal);
        init(); // pick up all config information
    }
    Unzip.close(null);

    File f = new File(configDir(), getFieldValue(DataDict.H4WConfigurationFile));
    if (!f.isFile()) {
    	// Fall back to s000.ini if present, otherwise default.ini
    	setField(DataDict.H4WConfigurationFile, S.isFile(configDir(), S000) ? S000 : DefIni);
    }
    
    // Report rules come from ReportList.xls in workDir, not the config directory, and Rules is
    // built from both.
    ruleFile = initReportRules(workDir);
    
    new Rules(configDir(), ruleFile);
}

private File workDir;
private Reports ruleFile;

/**
 * Each failure is reported and replaced by an empty Reports, so the caller never gets null.
 */
private Reports initReportRules(File workDir) {
	File rulesFile = new File(workDir + "/" + "ReportList.xls");
	try {
		return new Reports(rulesFile);
	} catch (IOException e) {
		S.err("Cannot open " + rulesFile + ".  Reports will be empty", e);
	} catch (IllegalArgumentException e) {
		S.err("Invalid format for " + rulesFile + ".  Reports will be empty", e);
	} catch (RuleFileError e) {
		S.err("Error reading " + rulesFile + ".", e);
	}

	return new Reports(new StrList());
}

/**
 * Default mod lines from the report rules.
 */
public StrList defaultModArgvHack() {
	// Delegates to the rules loaded during construction.
	return ruleFile.getDefaultModLines();
}

public InfoFile info() {
	return H4JFrame.h4jSingleton.getInfo();
}
public ConfigFile getDefaultConfigFile() {
	return new ConfigFile(configFileName());
}
public ConfigFile getHolterConfigFile() {
	return new ConfigFile(new File(S.buildFileName(_configDir, DefIni)));
}
File configFileName() {
    // When the configured file is missing, default.ini is recorded in the ini and returned. If it
    // is also missing, an error is shown and the nonexistent file is still returned.
    File f = new File(_configDir, getFieldValue(DataDict.H4WConfigurationFile));
    if (!f.isFile()) {
    	setDefaultConfiguration(DefIni);
    	f = new File(_configDir, DefIni);
    	if (!f.isFile()) {
    		S.err("Default config file missing");
    	}
    }
    return f;
}

@Deprecated
String setDefaultConfiguration(String fname) {
    setField(DataDict.H4WConfigurationFile, fname);
    return fname;
}

void setCurDir(String dir) {
	// Saves through this.write, so Dir changes on disk can trigger the refresh notice; the status
	// bar is updated only if it exists.
	rep(CurDir, dir);
    write();
    if (StatusBar.t != null) StatusBar.t.dirCur();
}

void chmod() {
    // Adds write permission to each entry listed in the current directory.
    File[] files = new File(curDir()).listFiles();
    for (int ia=0; ia<files.length; ia++) {
        Nms.chmod(files[ia].getAbsolutePath(), "+w");
    }
}

// -----------------------------------------------------------------------------
private
void combo2ini() {
    // Each name is Symbol.Section, e.g. Sexs.Sex syncs section Sex with the Sexs symbol's text
    // list. A section matching line for line is left alone; otherwise it is created or replaced.
    // Ages gets "-" appended last before comparing. RecTypes and the fixed RecorderOrder and Batch
    // sections are handled only when h4w.exe is in the work directory.
    String age = "Ages.Age";
    String types = "RecTypes.RecorderType";
    String combos[] = {age, "Months.Month", "Sexs.Sex", types};
    boolean isH4 = S.isFile(S.dirWork(), "h4w.exe");

    ia: for (int ia=0; ia<combos.length; ia++) {
        String combo = combos[ia];
        String combo1 = combo.substring(1+combo.indexOf('.'));
        StrList list = Symbol.ensureSymbol(combo).getTextList();
        Sect sect = getSection(combo1, SST.AllowNullResult);
        if (!isH4 && combo.equals(types)) continue ia;
        if (combo.equals(age)) list.add("-"); // Make - the last age

        if (sect != null && sect.length() == list.size()) {
            for (int ib=0; ib<list.size(); ib++) {
                if (!sect.findFieldLine(ib).equals(list.getS(ib))) {
                    sect.rep(list);
                    continue ia;
                }
            }
            continue ia;
        }
        if (sect == null) {
            addSect(combo1);
            sect = getSection(combo1);
        }
        sect.rep(list);
    }
    if (!isH4) return;
    String[] rorder =
        {"Order = 13 12 8 2 1 3 4 5 6 7 9 10 11"};
    String[] batch =
        {"Countdown = 0", "NumDrives = 0", "Map       = 0", "Start     = 1"};
    addSect("RecorderOrder", rorder);
    addSect("Batch", batch);
}

// -----------------------------------------------------------------------------
// Change font size for menus
int toolbarFontSz() {
    int Result = 0;
    // Returns 0 when toolbarfont is off; a missing or non-positive size falls back to 10.
    if (_set.booleanValue("toolbarfont", Sect.EFieldReturnBehavior.Fake)) {
        Result = _set.intValue("toolbarfontsz", Sect.EFieldReturnBehavior.Fake);
        if (Result < 1) Result = 10;
    }
    return Result;
}

int bigFontSz() {
    int Result = 0;
    // Returns 0 when bigFont is off; a missing or non-positive size falls back to 12.
    if (_set.booleanValue("bigFont", Sect.EFieldReturnBehavior.Fake)) {
        Result = _set.intValue("bigFontSz", Sect.EFieldReturnBehavior.Fake);
        if (Result < 1) Result = 12;
    }
    return Result;
}

void setFonts(int state) {
    // state 0 initState
    // state 1 menu drop down event
    // state 2 toggle
    int     sz = bigFontSz();
    // States 0 and 2 do nothing while big fonts are off. State 2 otherwise restores the captured
    // defaults, and state 0 applies the big size. State 1 applies the big size, or restores the
    // defaults when it is 0, and then confirms.
    boolean newFont = sz > 0 && state != 2;
    if ((state == 0 || state == 2) && sz == 0) return;

    String[] type1 =
        {"Menu", "MenuItem", "CheckBoxMenuItem", "Label", "ComboBox",
          "CheckBox", "Button", "RadioButton", "TextField",
         "RadioButtonMenuItem"};
    // Captured once, so repeated toggles start from the original sizes instead of compounding.
    if (_font1 == null) {
        _font1 = new Font[type1.length];
        for (int ia=0; ia<type1.length; ia++) {
            _font1[ia] = UIManager.getFont(type1[ia]+".font");
        }
    }
    for (int ia=0; ia<type1.length; ia++) {
        Font font = _font1[ia];
        // Types with no UIManager font are skipped.
        if (font == null) continue;
        if (newFont) font = new Font(font.getFontName(), font.getStyle(), sz);
        UIManager.put(type1[ia]+".font", font);
    }
    Res.setup();
    if (state == 1) S.ok("$OK.BigFont.Menu");
}

// ---------------------------------------------------------------------
// Increment sequence for this prefix
        // Parm: prefix
        // Looks up the prefix, finds number, returns old number, saves incremented number.

String autoSeq(String prefix) {
    final String Seq = "Sequence";
    // Lines read Sequence = "prefix" n, with the prefix as third token; a blank prefix matches a
    // blank third token. A stored n is clamped to 1..99999 and returned in five places. For
    // example, 42 returns 00042 and stores 43, while 99999 returns 99999 and stores 1 after the
    // modulo gives 0. With no matching line, 00001 is returned and a new line appended.
    Sect sect = getSection("AutoSequence", SST.AddIfMissing);
    StrList argv = sect.getRawLines();
    int     seq = 1;
    int     ia;
    loop: for (ia=0; ia<argv.size(); ia++) {
        Parse p = new Parse(argv.getS(ia));
        int   cnt = p.cnt();
        if (cnt >= 3 && p.get(0).equalsIgnoreCase(Seq) &&
            (S.isBlank(prefix) && S.isBlank(p.get(2)) ||
             p.get(2).equalsIgnoreCase(prefix))) {
            if (cnt > 3) {
                seq = S.range(1, 99999, S.atoi(p.get(3)));
            }
            break loop;
        }
    }
    String Result = S.ltoa(seq, 5, true);
    seq = Math.max(1, (1 + seq) % 100000); // seq=1 if wraparound.  100000 => 00000

    // Update the ini
    String fld = Seq + " " + delimCh() + " \"" + prefix + "\" " + seq;
    if (ia >= argv.size()) {
        argv.add(fld);
    } else {
        argv.set(ia, fld);
    }
    // Only marks the ini dirty; nothing is saved here.
    setDirty(true);
    return Result;
}

// ----------------------------------------------------------------------------
void testOpen() {
    String cmd  = null;
    // -fake takes the next argument as a command, and -new runs the new command with the next
    // argument as file name; the first flag found wins. A flag in the last position is never
    // inspected.
    String[] argv = S.argv0();

    H4JFrame.h4jSingleton.patientUIAdapter.settingsEnable(false);
    for (int ia=0; ia<argv.length-1; ia++) {
        if (argv[ia].equals("-fake")) {
            cmd = argv[1+ia];
            break;
        }
        if (argv[ia].equals("-new")) {
            cmd = ECmd.CmdNew.getName();
            NP._newFile = argv[1+ia];
            break;
        }
    }
    // Without a flag, FakeDlg supplies the command. With neither, the patient opens only when the
    // flash option is off.
    if (cmd == null && (cmd = _set.fieldValue("FakeDlg", Sect.EFieldReturnBehavior.Null)) == null) {
        if (!Opt.optInstance.isFlash()) Patient.patientSingleton.open();
    } else {
        Patient.patientSingleton.open();
        String beg = fakeTimeBeg(); // null if missing.
        // FakeTime, when set, is applied to Off._cur before the command runs.
        if (beg != null) Off._cur.set(beg);
        // A blank FakeDlg value opens the patient without running any command.
        if (!S.isBlank(cmd)) if (!Cmd.cmdInstance.cmd(cmd, false)) S.debug("Not found: " + cmd);
    }
}

//----------------------------------------------------------------
// Test if Directories have not been refreshed since previous change
// On entry
//    dirList     correct list of directories which shows
//                the latest refresh information
//     ini file   incorrect list of directories
boolean testDirRefr(boolean refresh, boolean isWrite) {
    // Active only when RefreshDir is at least 1 and setDirs has filled _dirList. Returns true when
    // the Dir section on disk holds an entry that _dirList lacks. The disk list then replaces the
    // in-memory one and the file is written.
    if (dirRefr() >= 1 && _dirList != null) {
        Key  key = new Key(fname());
        StrList dir = key.getSection(F_Dir).getRawLinesList(false);

        // Which dir in key is missing from dirList
        StringBuffer sb = new StringBuffer();
        // Only additions are detected: an entry removed on disk but still in _dirList does not
        // count as a change.
        for (int ia=0; ia<dir.size(); ia++) {
            String d = dir.getS(ia);
            boolean match = false;
            for (int ib=0; ib<_dirList.size() && !match; ib++) {
                match = d.equals(_dirList.getS(ib));
            }
            if (!match) sb.append(d + '\n');
        }
        if (sb.length() == 0) {
            // No new directories: the file is written only if isWrite asks for it, and no refresh
            // is reported.
            if (isWrite) super.write();
            return false;
        }

        // Update the ini file
        _dirList = dir;
        getSection(F_Dir).rep(dir);
        super.write();
        // The dialog lists the new entries. It is modal, so the timer is started first; its ticks
        // still run while the dialog blocks and close it after about four seconds.
        if (!refresh) return true;

        Timer timer = new Timer(1000, null);
        final long time = S.time();
        final JOptionPane pane = new JOptionPane(sb.toString(), JOptionPane.INFORMATION_MESSAGE);
        final JDialog dialog =
                        pane.createDialog(S.getTopFrame(), Symbol.Dir_Refresh.getText());
        timer.setInitialDelay(0);

        // When timer goes off every second, check if more than 4 seconds have passed
        //    since the dialog was set up and if so discard dialog
        timer.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
            if (S.time() - time > 4) {
                timer.stop();
                if (dialog.isVisible()) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        }});

        // Execute in Swing thread
        SwingUtilities.invokeLater(new Runnable() {public void run() {
            timer.start();
            // Reruns setDirs so _dirs and the status bar combo include the new entries before the
            // dialog shows.
            refresh();
            dialog.setVisible(true);
        }});
        return true;
    }
    if (isWrite) super.write();
    return false;
}

// -----------------------------------------------------------------------------
private
void refresh() {
    setDirs();                      // Set _dirs[]
    StatusBar.t.dirRefresh();
    JComboBox c = StatusBar.t.dir();
    c.insertItemAt("foo", 0);       // Make combo box update for new directories
    c.removeItemAt(0);
}

// =============================================================================
public ConfigFile getConfigFileByDescription(String description) {
	// configFile list can contain multiples with same
	//   description.  Return null in that case.
	List<ConfigFile> files = ConfigFile.load(new File(configDir()));
	// Also returns null when no file has that description.
	ConfigFile result = null;
	for(ConfigFile f: files) {
		if (f.getDescription().equals(description) ) {
			if( result != null ) return null;
			else result = f;
		}
	}
	return result;
}
public void setDefaultConfiguration(ConfigFile cfg) {
	setField(DataDict.H4WConfigDescription, cfg.getDescription());
	setField(DataDict.H4WConfigurationFile, cfg.getFile().getName());
}
public float getGridPointScale() {
	String sScale = getFieldValue(DataDict.ScaleFactorCmdGrid);
	// A missing or blank ScaleFactorCmdGrid means 1; a non-numeric value throws
	// NumberFormatException from parseFloat.
	if (sScale != null && !"".equals(sScale)) {
		return Float.parseFloat(sScale);
	}
	return 1F;
}
public float getDataLineScale( ) {
	String sScale = getFieldValue(DataDict.ScaleFactorCmdPoly);
	// Same rule as getGridPointScale, applied to ScaleFactorCmdPoly.
	if (sScale != null && !"".equals(sScale)) {
		return Float.parseFloat(sScale);
	}
	return 1F;
}

public int getSTMeasurment() {
	return _set.intValue(DataDict.StMeasurement);
}

}
