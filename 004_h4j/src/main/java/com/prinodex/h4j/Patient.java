/*
 * Holds the open patient record, a sectioned key/value file wrapped in a Key, and gives the rest
 * of the application typed getters and setters over its fields. open(File, ConfigFile) does the
 * main work. It closes any previous patient and builds a new Key, then merges in configuration and
 * default-template sections without overwriting existing values. It normalizes calibration, labels
 * and level-dependent thresholds, writes the file and notifies listeners. Each constructor call
 * registers the instance as patientSingleton, and most methods assume open() has already set _key
 * and _sectionZero. Changes reach other components through Observable events, PatientListener
 * callbacks and disk writes. Other helpers delete derived report and analysis files in the patient
 * directory.
 */
package com.prinodex.h4j;

import com.prinodex.share.AnalysisType;
import com.prinodex.share.ConfigFile;
import com.prinodex.share.DT;
import com.prinodex.share.DataDict;
import com.prinodex.share.Feature;
import com.prinodex.share.Field;
import com.prinodex.share.FieldChangeListener;
import com.prinodex.share.FieldChangeVetoer;
import com.prinodex.share.Key;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Morph;
import com.prinodex.share.NMLogger;
import com.prinodex.share.Nms;
import com.prinodex.share.Off;
import com.prinodex.share.Parse;
import com.prinodex.share.Report;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.Sect.EFieldReturnBehavior;
import com.prinodex.share.SectionDict;
import com.prinodex.share.StrList;
import com.prinodex.share.Variation;
import com.prinodex.share.symbol.Symbol;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Observers receive an Events value as the notifyObservers argument; PatientListener callbacks are
 * a separate channel kept in patientListeners.
 */
public class Patient extends Observable{
	private static NMLogger logger = new NMLogger(Patient.class);
	/**
	 * Passed to Ini.iniSingleton.fname by both no-file open() overloads to locate the patient file
	 * in the current directory.
	 */
	final static String	Fname	     = "pat.001";
	/**
	 * F_ constants are field names, mostly read and written in section zero; F_Summary is a
	 * path-like name that includes a section prefix.
	 */
	protected final static String	F_12InclMedNotCalc = "LeadInclMedNotCalc";
	protected final static String	F_12RefThresh	   = "LeadRefThresh";
	protected final static String	F_12ShowRefRatio	   = "LeadRefRatio";
	protected final static String	F_labelEventsAsArtifact	   = "labeleventsasartifact";
	protected final static String	F_Afib	          	   = "PauseAfib";
	protected final static String	F_Age	                   = "Age";
	protected final static String	F_AgeUnit                  = "AgeUnit";
	protected final static String	F_AltChan	           = "AlternateChannel";
	protected final static String	F_AlternMax                = "SingleEventMax";
	protected final static String	F_AutoDiary	           = "AutoStripDiary";
	protected final static String   F_Calibration              = "Calibration";
	protected final static String	F_DateRec	           = "DateRecorded";
	protected final static String	F_ExtraDeadTime            = "ExtraDeadTime";
	private final static String   F_Gain                     = "Gain";
	private final static String   F_HideChan                 = "HideChannel";
	protected final static String	F_HrateBrady	           = "HRateBrady";
	protected final static String	F_HrateSVT	           = "HRateSVT";
	protected final static String	F_HrateTachy	           = "HRateTachy";
	protected final static String	F_HrateVTAC	           = "HRateVTAC";
	protected final static String	F_IdNo	                   = "IdNo";
	protected final static String   F_IgnoreFlash        = "IgnoreFlashFile";
	protected final static String	F_IsEdit	           = "IsEdit";
	private final static String   F_IsLock                   = "IsLock";
	private final static String   F_Invert                   = "Invert";
	private final static String	F_LenPause            = "LengthPause";
	protected final static String	F_ModeArtFilter            = "ModeArtifactFilter";
	protected final static String	F_ModeNarrowQRS            = "ModeNarrowQRS";
	protected final static String	F_Notes	                   = "Notes";
	protected final static String	F_PaceHrateMax             = "PaceHrateMax";
	protected final static String	F_PaceHrateMin             = "PaceHrateMin";
	protected final static String	F_PaceIntPrMax             = "PaceIntPrMax";
	protected final static String	F_PaceIntVpaceRMax         = "PaceIntVpaceRMax";
	protected final static String	F_PaceSvpbAllowed          = "PaceSvpbAllowed";
	protected final static String	F_PaceType                 = "PaceType";
	protected final static String   F_PatFullName       = "PatientName";
	protected final static String	F_PatNameLast	           ="PatientNameLast";
	private final static String   F_PatNameFirst          ="PatientNameFirst";
	private final static String   F_PatNameMI             ="PatientNameMI";
	protected final static String	F_Physician	           = "Physician";
	protected final static String	F_PhysicianInterp          = "PhysicianInterp";
	private final static String   F_PremSVPB                 = "PrematuritySVPB";
	private final static String   F_PremVPB                  = "PrematurityVPB";
	protected final static String	F_PrimChan                 = "PrimaryChannel";
	protected final static String	F_ProcAutoChanSel          = "ProcAutoChanSelect";
	protected final static String	F_ProcAutoStSel            = "ProcAutoStSelect";
	protected final static String	F_ProcNumChans             = "ProcNumChans";
	protected final static String	F_ProcStEvents             = "ProcStEvents";
	protected final static String	F_RecNo	                   = "RecorderNo";
	protected final static String   F_Release           = "Release";
	private final static String   F_RepIntervSize          = "RepIntervSize";
	protected final static String	F_ScanNo	           = "ScanNo";
	protected final static String	F_SignalQuality            = "ProcSignalQuality";
	protected final static String	F_StDepression             = "StDepressionTime";
	protected final static String	F_StElevation              = "StElevationTime";
	protected final static String	F_Status	           = "status";
	protected final static String	F_StatusDate	           = "StatusDate";
	protected final static String	F_StatusTime	           = "StatusTime";
	protected final static String	F_StripSaveMaxSt           = "StripSaveMaxSt";
	protected final static String	F_Summary	           = "h.settings/summary";
	protected final static String	F_TimeBeg	           = "TapeTimeBeg";
	protected final static String	F_TimeReq	           = "TapeTimeReq";
	protected final static String	F_TimeTotal	           = "TapeTimeTotal";
	protected final static String   F_VerificationNo           = "VerificationNo";

	/**
	 * S_ constants mostly name sections, but S_PatientType and S_QTcCalculation are used as field
	 * names in section zero and h.Settings.
	 */
	protected final static String	S_12Label                  = "h.12label";
	protected final static String S_DiarySel                 = "DIARY-SELECTIONS";
	protected final static String S_Cleric                   = "Cleric";
	private final static String S_Color                    = "h.Color";
	protected final static String	S_Diary	          = "h.Diary";
	protected final static String	S_Indication	          ="indication";
	protected final static String	S_Medication	         = "medication";
	protected final static String	S_Rhythm	         = "h.Rhythm";
	protected final static String S_Spectral                = "Spectral";
	private final static String	S_H	          = "h.Settings";
	private final static String   S_H2                     = "h2.Settings";
	private final static String   S_Label                  = "h.Label";

	
	
	private final static String   S_PatientType            = "PatientType";
	private final static String   S_QTcCalculation          = "QTcCalculation";

	/**
	 * Reassigned by every constructor call, so it refers to the most recently constructed
	 * instance; open(), setCurrentSummary, writeVersumFile and changeDir reach the patient through
	 * it rather than through this.
	 */
	public static Patient           patientSingleton;
	/**
	 * Null before the first open() and again after close(); most accessors dereference it without
	 * a check.
	 */
	private Key			_key;
	private Sect			_sectionZero;
	/**
	 * Assigned only when the key is writable; getPatientType falls back to it when section zero
	 * has no PatientType.
	 */
	private Sect			_hSettingsSection;
	/**
	 * Index into the Page.Gain symbol list, derived in open() from the Gain field and kept in
	 * range 0..4.
	 */
	private int			_gainCombo;
	
	private Off		       _beg, _end, _tot;
	/**
	 * _labels keeps the h.Label lines in file order, because beat labels are stored as indexes
	 * into it; _labelsSort is a sorted copy with duplicates removed.
	 */
	private String[]		_labels;
	private String[]		_labelsSort;

	public enum Events {
		HideChannel, InvertChannel, ClosePatient
	}

	String		         fname(){return _key.fname();}
	private File	         file(){return _key.file();}
	Key		         key(){return _key;}
	
	Sect  getSection(String name, Key.SST readWrite){
          return _key.getSection(name, readWrite);
        }
	
	Sect  getSection(String name){
          return _key.getSection(name);
        }
	Sect sectionZero() {return _sectionZero;}

	int	                annotate(){return Ini.iniSingleton.getAnnotate ();}
	boolean       isAfib(){
          return _sectionZero.booleanValue(F_Afib);
        }
	/**
	 * Depends only on whether beat data has been loaded, not on any field in the patient file.
	 */
	boolean	        isAnalyzed(){
          return Beat.beatInstance.hasData();
        }
	/**
	 * Case-insensitive substring test on the whole path, so a directory such as
	 * "/data/Demo1/pat.001" also counts as a demo.
	 */
	boolean		isDemo(){return fname().toLowerCase().indexOf("demo") > -1;}
	boolean isPaced(){return _sectionZero.intValue(F_PaceType) > 0;}
	
	int	gainCombo(){
          return _gainCombo;
        }
	int	                getStatus(){
		// In flash mode the stored status is ignored and 0 is returned, which makes openTest skip
		// opening data files.
		return Opt.optInstance.isFlash() ? 0 : _sectionZero.intValue(F_Status);}
	String[]		labels(){
          return _labels;
        }
	String[]		labelsSort(){
          return _labelsSort;
        }

	/**
	 * Background is white when printing and black on screen; the other colour getters switch to
	 * black or light gray when H4JFrame reports black-and-white output.
	 */
	Color	                cBack(){
          return H4JFrame.isPrint() ? Color.white : new Color(0, 0, 0);
        }
	Color	        	cRRText(){
          return H4JFrame.isBW() ? Color.black : new Color(255, 255,   0);
        }
	Color	        	cPause(){
          return H4JFrame.isBW() ? Color.black : new Color(255, 255, 255);
        }
	Color	        	cOxiPulse(){
		return H4JFrame.isBW() ? Color.black : new Color(255, 255, 255);
	}
	Color	        	cManyLabel(){
          return H4JFrame.isBW() ? Color.black : new Color(255, 255,   0);
        }
	Color		        cBeat(){
          return H4JFrame.isBW() ? Color.lightGray : new Color(164, 164, 255);
        }
	Color getBorderColor() {
          return H4JFrame.isBW() ? Color.lightGray : new Color(255, 255, 255);
        }
	Color		        cBox(){
          return H4JFrame.isBW() ? Color.lightGray : new Color(0, 0, 255);
        }
	Color		        cDrag(){
          return H4JFrame.isBW() ? Color.lightGray : new Color(255, 0, 255);
        }
	Color		        cEcgGrid(){
          return H4JFrame.isBW() ? Color.lightGray : new Color(50, 50, 50);
        }
	Color		        cManySelect(){
          return H4JFrame.isBW() ? Color.lightGray : new Color(255, 255, 0);
        }
	Off		        beg(){
          return _beg;
        }
	Off		        end(){
          return _end;
        }
	Off		        tot(){
          return _tot;
        }

	/**
	 * Only changes the in-memory section; the value reaches disk on the next write() or dirty-key
	 * idle().
	 */
	void			setStatus(int v){_sectionZero.setField(F_Status,v);}
	boolean			stMeasureJ(){
          return Ini.iniSingleton.getSTMeasurment ()==0;
        }

	public Patient(){
          patientSingleton = this;
        }
	
	/**
	 * apnea.001 is looked for beside the patient file. ApneaUpToDate is set once now and again
	 * each time the listener reports a status change, and each of those updates writes the patient
	 * file.
	 */
	public ApneaData getApneaData() {
	  String patientFileName = key().fname();
	  File patientFile = new File(patientFileName);
	  File patientDir = patientFile.getParentFile();
	  File apneaFile = new File(patientDir,"apnea.001");
	  final ApneaData apneaData = new ApneaData(apneaFile,Min.minuteInstance, Beat.beatInstance, Oxi.instance);
	  setApneaUpToDate(apneaData);
	  apneaData.addListener(new
	      ApneaDataListener() {

                  @Override
            public void upToDateStatusChanged() {
	    setApneaUpToDate(apneaData);
	  }
	});
		return apneaData;
	}
	
	/**
	 * Returns <code>true</code> if both the oxymin.001 and the
	 * oxypulse.dat files are found and have non-zero length.
	 * @return
	 */
	public boolean isOxyPatient() {
	  String patientFileName = key().fname();
	  File patientFile = new File(patientFileName);
	  File patientDir = patientFile.getParentFile();
	  File oxyFile = new File(patientDir,"oxymin.001");
	  File oxyPulseFile = new File(patientDir,"oxypulse.dat");
	  return oxyFile.isFile() && oxyPulseFile.isFile()
	    && oxyFile.length() > 0
	    && oxyPulseFile.length() > 0;
	}

	
	/**
	 * Return <code>true</code> if the string pDirectoryPath is not <code>null</code>
	 * and it's name contains 'demo'.
	 * @param pDirectoryPath
	 * @return
	 */
	public boolean isDemoPatient(String pDirectoryPath) {
  	  if(null == pDirectoryPath){
  	    return false;
  	  }
  	  return pDirectoryPath.toLowerCase().indexOf("demo") > -1;
	}
	
	/**
	 * Open the Demo that is in the demo patients list.  Delete any current patient found in
	 * Ini.iniSingleton.curDir()
	 */
	public boolean openDemoAndDeleteCurrent() {
	  
	  // Takes the first demo directory in the ini list. When that directory is not the current
	  // one, the current directory is removed with S.rmdir before switching. Returns false without
	  // side effects if no listed directory contains "demo".
	  for(String dir : Ini.iniSingleton.dirs()) {
	    if(isDemoPatient(dir)){
	      
  	      if(!Ini.iniSingleton.isCurDir(dir)) {
  	          S.rmdir(Ini.iniSingleton.curDir(), 0);
  	      }
  	      changeDir(dir);
  	      return true;
	    }
	  }
	  return false;
	}
	
	/**
	 * Open the Demo that is in the demo patients list.
	 */
	public boolean openDemoPatient() {
	  
	  // Same search as openDemoAndDeleteCurrent, but the current directory is kept.
	  for(String dir : Ini.iniSingleton.dirs()) {
	    if(isDemoPatient(dir)){
  	      changeDir(dir);
  	      return true;
	    }
	  }
	  return false;
	}

	/**
	 * Merges configFile into _key and writes the result. For an empty patient, the config's [p]
	 * lines become the new unnamed section zero; otherwise only fields missing from section zero
	 * are added. [p.xxx] sections are merged under the name xxx and [h.xxx] sections under their
	 * full name. Finally report.mod is ensured, Rules.repUpdate runs and the key is written.
	 * removeAllBlanks alters the passed config key itself.
	 */
	private Key patCopy(ConfigFile configFile) {
	  Key from = configFile;

	  Key to = _key;
    boolean empty = to.empty();

	  from.removeAllBlanks();
	  Sect sectP = from.getSection("p");
	  
	  if(empty){
  	  Sect toSect = new Sect(to,(String)null,sectP.getRawLines());
  	  to.addSect(toSect);
	  }
	  else{
  	  to.getSectionZero();
  	  ensureFields(to.getSectionZero(), sectP);
	  }
	  
  	for(Sect sect : from){
  	  String name = sect.getName(); // [p.xxx]
  	  // Example: "[p.Diary]" is merged as section "Diary"; the length check skips a bare "p."
  	  // name, which would leave an empty section name.
  	  if(name.length() >= 3 && name.toLowerCase(Locale.US).startsWith("p.")){
  	    ensureSection(to, name.substring(2), sect);
  	  }
       if(name.length() >= 3 && name.toLowerCase(Locale.US).startsWith("h.")){
         ensureSection(to, name, sect);
  	  }
  	}
  	
    // Add the (mod) reports section if the patient file has none.
    if(to.getSection("report.mod",Key.SST.AllowNullResult) == null){
      logger.detail("[reports.mod] section missing.  Creating a new one");
      to.addSect( new Sect(to, "report.mod", Ini
          .iniSingleton.defaultModArgvHack() ));
    }
    
    // Runs before write() so the report updates are saved in the same write.
    Rules.rulesInstance.repUpdate(to);

    to.write();
    return to;
	}
  
  /**
   * A missing section is copied from the source's raw lines. An existing section is merged field
   * by field only when it is of the UniqueValues type; sections of other types are left untouched.
   */
  private void ensureSection(Key to, String substring, Sect sect) {
    if(to.hasSection(substring)){

  	  if(sect.getSectionType() == Sect.Type.UniqueValues){
  	    ensureFields(to.getSection(substring), sect);
  	  }
    }
    else{
      Sect s;
      
  	  s = new Sect(to,substring,sect.getRawLines());
  	  to.addSect(s);
    }
    
  }

  private void ensureFields(Sect to, Sect sectP) {

    // Existing patient values always win; the source only fills in names that are absent.
    for(Field f : sectP){
      // If the 'to' file doesn't have the desired field, put it in.
      // Otherwise, leave the patient file value there.
      if(!to.hasField(f.getName())){
        to.setField(f.getName(), f.getValue());
      }
    }

  }

  /**
   * Uses the ini default configuration file; open(File, ConfigFile) still prefers the
   * configuration recorded in the patient file when it can be found.
   */
  public void open(){
        String patFileName = Ini.iniSingleton.fname(Fname);
      open(new File(patFileName),Ini.iniSingleton.getDefaultConfigFile());
  }
  public void open(ConfigFile f){
    String patFileName = Ini.iniSingleton.fname(Fname);
    open(new File(patFileName),f);
  }

  
  
  /**
   * Any configuration recorded in the patient (see getConfigFile) takes priority over configFile.
   * The argument is used only when no stored configuration resolves, for example when the stored
   * path points to a missing file. The steps after patCopy depend on _sectionZero, so their order
   * matters.
   */
  void open(File f, ConfigFile configFile) {

	  //create a new pat file...based on a config file
	  Tool.dirty(false);
	    // The old patient is removed from the UI and closed before _key is replaced, so its
	    // pending changes are written and its listeners see patientClosing.
	    Root.remove();
  	close();
  
  	_key = new Key(f.getPath(),Key.KST.KnoZip);
  	
	  ConfigFile cfg = getConfigFile();
	  if(cfg != null){
	    patCopy(cfg);
	    setConfiguration(cfg);
	  }
	  else{
	    patCopy(configFile);
	    setConfiguration(configFile);
	  }
	  
  	// Fetched only after patCopy, because for an empty file patCopy is what creates section zero
  	// from the config's [p] section.
  	_sectionZero = _key.getSectionZero();
  
  	// Stamped on every open, so even an unchanged patient becomes dirty and is written below.
  	_sectionZero.setField(F_Release, H4JFrame.Date+" "+H4JFrame.Ver);

    // For a read-only key, h.Settings is not created, h2.Settings stays, and no template fields or
    // UUID are added.
    if(! _key.readOnly()){   
    _hSettingsSection = _key.getSection(SectionDict.H_Settings, Key.SST.AddIfMissing);
      if(_key.hasSection(S_H2)){
        _key.removeSect(S_H2);
      }
      ensureRequiredFields();
  	}
      
    // Resets the shared current offset so the new patient starts viewing at offset zero.
    Off._cur._v = 0;
    // The Gain field is multiplied by 4, truncated and halved, then the loop counts right shifts
    // until zero, capped at 4. Gain 1.0 gives 2, which takes two shifts, so the index is 2. Gain
    // 0.5 gives index 1, 2.0 gives 3, and 0 gives 0.
    int gain = (int) (_sectionZero.doubleValue(F_Gain) * 4) >> 1;
  	for(_gainCombo = 0;gain > 0 && _gainCombo < 4;gain >>= 1)_gainCombo++;
  	
    if(! _key.readOnly()){   
  	// Called for its side effect: it rewrites the Calibration field in canonical 14-value form and
  	// writes the file.
  	getCalibration();
    }
  	// Needs section zero and beat data state; sets the global time bounds used by later views.
  	begEndTot();
  	labelsInit();
  	if(! _key.readOnly()){ 
      forcePatientTypeField();
  	}
  	
  	Morph.setColor(patientSingleton.key().getSection(S_Color));
    hackIndMed();
    Ini.iniSingleton.chmod();
  
    // Level reconciliation overwrites thresholds first. setupDefaultValues then only fills fields
    // that are still missing, so it cannot undo the reconciliation.
    reconcileFieldsToLevel();
    setupDefaultValues();
    
  	// Passing true lets openTest run Root.init when data files are opened.
  	openTest(true);
  	
  	ensureDefaultFrontPage();
  	if(_key.dirty()){
  		_key.write();
  	}
  	// Registered after all setup writes above, so opening a locked patient is not blocked by the
  	// vetoer.
  	setupLockHandling(_key);

    // Listeners are notified last, once the file has been written and the lock vetoer is in place.
    firePatientOpened();
  }

  /**
   * Template fields are copied first. The UUID is generated only when none is stored, so a patient
   * keeps its id across reopenings.
   */
  private void ensureRequiredFields() {
    copyFromDefaultPatient();
    ensureField(_sectionZero, DataDict.PatientUUID, UUID.randomUUID().toString());
  }

  
  /**
   * Resolves the stored front page label through Rules. When that fails, it looks at the level. In
   * BASIC with files not yet open, it registers at most one deferred setter that later uses the
   * rules default. At any other level, it uses the configured default label if set. If no page is
   * found yet, it either defers to the first applicable front page or picks it now when files are
   * already open. A found page is saved with setCurrentSummary.
   */
  private void ensureDefaultFrontPage() {
    Report defaultFrontPage = null;
    String reportLabel = key().getFieldValue(DataDict.PatientFrontPageLabel);
    if(reportLabel != null){
       defaultFrontPage = Rules.rulesInstance.find(reportLabel);
    }

    if(defaultFrontPage == null){
      logger.finer("Patient has no default report by index.  Assigning");
      if(Variation.BASIC.isSelected()){
        if(! Files.isFilesAreOpen()){
          logger.finer("Level is basic.  Will set new default front page after files are open");
          // The field guard keeps repeated opens before files open from stacking several BASIC
          // setters.
          if(deferredPageSetter == null){
            Files.addListener(deferredPageSetter = new deferredPageSetter(){
                      @Override
              public Report getFrontPage() {
                return Rules.rulesInstance.getDefaultFrontPage();
              }
            });
          }
          return;
        }
      }
      else if(key().isFieldSet(DataDict.PatientDefaultFrontPageLabel)){
        String defaultFrontPageLabel = key().getFieldValue(DataDict.PatientDefaultFrontPageLabel);
        defaultFrontPage = Rules.rulesInstance.find(defaultFrontPageLabel);
        logger.finer("Default front page is " + defaultFrontPage + " by config file setting");
      }
    }
   
    if(defaultFrontPage == null){
      if(! Files.isFilesAreOpen()){
        logger.finer("Level is NOT basic.  Will set new default front page after files are open");
        // This setter is not stored in the deferredPageSetter field, so it does not trip the guard
        // used on the BASIC path.
        Files.addListener(new deferredPageSetter(){
                  @Override
          public Report getFrontPage() {
            logger.info("Cannot set default front page.  Missing setting from config file");
            Report[] applicableFrontPages = Rules.rulesInstance.getApplicableFrontPages(Patient.this);
            if(applicableFrontPages != null && applicableFrontPages.length > 0){
              return applicableFrontPages[0];
            }
            else{
              return null;
            }
          }
        });
        return;
      }
      else {
        logger.info("Missing default front page setting from config file.  Using arbitrary result");
        Report[] applicableFrontPages = Rules.rulesInstance.getApplicableFrontPages(this);
        if(applicableFrontPages != null && applicableFrontPages.length > 0){
          defaultFrontPage = applicableFrontPages[0];
        }
        else{
          defaultFrontPage = null;
        }
      }
    }
    if(null == defaultFrontPage){
      S.err("Front page cannot be set.  Patient might not work correctly");
    }
    if(null != defaultFrontPage){
      setCurrentSummary(defaultFrontPage);
    }
  }
  
  /**
   * Every template section is created in the patient if missing, and each template field is added
   * only where the patient has no value.
   */
  private void copyFromDefaultPatient() {
    Key from = getDefaultPatient();
    for(Sect s : from){
      String sectionName = s.getName();
      Sect toSect = key().getSection(sectionName, Key.SST.AddIfMissing);
      for(Field f : s){
        String fieldName = f.getName();
        String value = f.getValue();
        ensureField(toSect,fieldName,value);
      }
    }

    
  }

  private void ensureField(Sect toSect, String fieldName, String value) {
    // The Null return behavior makes absence visible as null, so any stored value, whatever it is,
    // is preserved.
    if(toSect.fieldValue(fieldName, EFieldReturnBehavior.Null) == null) {
      toSect.setField(fieldName, value);
    }
  }

  private void ensureField(Sect toSect, DataDict fieldName, String value) {
    if(toSect.fieldValue(fieldName, EFieldReturnBehavior.Null) == null) {
      toSect.setField(fieldName, value);
    }
  }

  
  /**
   * Cached for the life of the process: whichever template is loaded first is reused by every
   * later open.
   */
  private static Key defaultPatient = null;
  
  /**
   * Returns a key that has at least all the sections 
   * that a new patient would need.   If the user directory
   * does not have 'default-patient.ini' this method
   * opens the template 'blank-patient.ini' in the classpath.
   * @return
   */
  private Key getDefaultPatient() {
    if(null == defaultPatient){
      // A default-patient.ini in the work directory overrides the blank-patient.ini resource
      // bundled with the class.
      File defaultPatientFile = new File(S.dirWork("default-patient.ini"));
      if(defaultPatientFile.exists()){
        defaultPatient = new Key(defaultPatientFile);
      }
      else{
      defaultPatient = new Key(getClass().getResourceAsStream("blank-patient.ini"),"blank-patient.ini");
      }
    }
    return defaultPatient;
  }
  
  /**
   * Copies five specific fields from h.Settings into section zero, but only when section zero
   * lacks the field and the settings section has it.
   */
  private void setupDefaultValues() {
    
    Sect settings = getConfigurationSettings();
    
    Sect  data = _key.getSectionZero();
    
    String [] fields = {S_QTcCalculation,"channel1label","channel2label","channel3label",F_labelEventsAsArtifact};
    
    for(String s : fields){
      String existing = data.fieldValue(s,EFieldReturnBehavior.Null);
      String setting = settings.fieldValue(s,EFieldReturnBehavior.Null);
      if(existing == null && null != setting){
        data.setField(s, setting);
      }
    }
    
   }

  /**
   * Get the [h.Settings] section of the patient file.  
   */
  private Sect getConfigurationSettings() {
    return _key.getSection(S_H);
  }

  private void forcePatientTypeField() {
    // Writes the resolved type back, so after a writable open PatientType is present in section
    // zero even if it came from h.Settings or the default 0.
    _sectionZero.setField(S_PatientType, getPatientType());
  }
  
  /**
   * The vetoer starts from the IsLock value at registration. A change to IsLock in section zero is
   * always allowed and flips the state: "0" unlocks and any other value locks. Every other field
   * change on the key is allowed only while unlocked. Example: after IsLock is set to "1", setting
   * Gain is vetoed until IsLock is set back to "0".
   */
  private void setupLockHandling(Key _key2){
    FieldChangeVetoer listener = new FieldChangeVetoer(){
      boolean allowChange = ! isLock();

          @Override
      public boolean allowfieldChange(Sect section, String fieldName, String oldValue, String newValue){
        if (section == _sectionZero && F_IsLock.equalsIgnoreCase(fieldName)){
          if("0".equals(newValue)){
            allowChange = true;
          }
          else{
            allowChange = false;
          }
          return true;
        }
        else{
          return allowChange;
        }
      }
    };
    
    _key2.addVetoer(listener);
      
  }
  
	
  /**
   * val must be a valid index into the Page.Gain symbol list; that entry's text is stored as the
   * Gain field, which open() later converts back into an index.
   */
  void gainCombo(int val){
        _gainCombo = val;
        _sectionZero.setField(F_Gain, Symbol.ensureSymbol("Page.Gain").getTextList().get(_gainCombo).toString());
      }
  
	   
	/**
	 * Closes the current patient file.
	 */
	void close(){
          // Listeners hear patientClosing even when no patient is open, so close() can be called
          // repeatedly.
          firePatientClosing();
         Tool.dirty(false);
	  if(_key == null)return;        //empty patient
  
	  // Data files are closed before the key is written and observers get ClosePatient; the key is
	  // then dropped so _key is null until the next open.
	  Files.closeAll();

	  _key.write();
	  setChanged();
	  notifyObservers(Events.ClosePatient);
	  _key = null;
	}
	
  /**
   * Requires an open patient; removeFieldChangeListener, by contrast, tolerates a closed one.
   */
  public void addFieldChangeListener(FieldChangeListener fcl) {
    _key.addFieldChangeListener(fcl);
  }
  
  public void removeFieldChangeListener(FieldChangeListener fcl) {
    if(_key != null){
      _key.removeFieldChangeListener(fcl);
    }
  }

 
	/**
	 * Data files are opened, and hidden channels applied, only when status is positive; runInit
	 * additionally controls Root.init. The title, tool enablement and cleric import run in every
	 * case.
	 */
	void openTest(boolean runInit){
   if(getStatus() > 0){
     Files.openAll();
     Ecg._hideChan = getHideChan();
     if(runInit){
       Root.init();
     }
   }
   
    setTitle();
    if (Tool.t != null) {Tool.t.enabled(isAnalyzed());}
    clericTest();
	}
	
	/**
	 * Blank lines are dropped before _labels is taken, so the indexes stored for beat labels refer
	 * to non-blank lines only.
	 */
	private void labelsInit(){
	  Sect sect = _key.getSection(S_Label);
      sect.removeBlankLines(false);
      _labels = sect.getRawLinesArray();
   // want a sorted array of the labels and no duplicates
      StrList sort=  sect.getRawLinesCopy(); 
      Collections.sort(sort);
      // Sorting puts duplicates next to each other; after a removal i is stepped back so the same
      // slot is compared again. Example: N, V, N sorts to N, N, V and becomes N, V.
      for(int i = 1; i < sort.size(); i++){
        if(sort.getS(i).equals(sort.getS(i-1))){
          sort.remove(i--);
        }
      }
     _labelsSort = sort.toArrayS();
      // we have changed the original raw lines because the beat labels are stored as indexes.
      // if you remove a duplicate you change the index
      // we have to replace the original raw lines to put back the dups...
			getSection(S_Label).rep(sect.getRawLines());
	}

	/** Sets beg, end, tot time fields.*/
  
  void begEndTot(){
    // Without beat data the total length is unknown, so a fixed span of 48 hours is assumed. The
    // end offset is the begin offset plus the total, and the total also becomes the global maximum
    // offset.
    _beg = new Off(_sectionZero.fieldValue("TapeTimeBeg"));
    if(isAnalyzed()){
      _tot = new Off(_sectionZero.fieldValue("TapeTimeTotal"));
    }
    else{
      _tot = new Off(Off.hours(48));
    }
    
    _end = new Off(_beg._v + _tot._v);
    
    MTimeUtils.setOffRel(_beg._v);
    Off._max.set(_tot);
  }

	/**
	 * A blank name shows "-" for an analyzed recording and the new-patient text otherwise; alpha,
	 * beta and debug runs append the patient directory.
	 */
	void setTitle(){
		String name = patName();
		StringBuffer sb = new StringBuffer(name);
		if(S.isBlank(name)){
		    sb.setLength(0);
		    sb.append(isAnalyzed() ? "-" : E.I_NewPat);
		  }
    if(
        H4JFrame._isAlpha  ||
        H4JFrame._isBeta   ||
        Ini.iniSingleton.isDebug()
       ){
      sb.append(" (" + S.dir(key().fname()) + ")");
    }

    if(null != H4JFrame.h4jSingleton) H4JFrame.h4jSingleton.setTitle( sb.toString());
		
	}
	/**
	 * Copies from S_H in pat.001 to .ini file.
	 * @see #sect2sect(Sect, Sect)
	 */
	
	@Deprecated
	void hToIni(){
		// Writes the ini file straight after copying, so the settings persist at once.
		sect2sect(_hSettingsSection, Ini.iniSingleton.set());
		Ini.iniSingleton.write();
	}
	/**
	 * line2Fld returns a name/value pair for field lines and null for blank or comment lines,
	 * which are skipped. Any trailing comment in the value is cut off at the key's comment
	 * character. Example: with ';' as that character, "2 ; note" becomes "2".
	 */
	static void sect2sect(Sect from, Sect to){
		char comment = from.key().commentCh();
		for(int i=0;i<from.length();i++){
		  String [] flds = from.line2Fld(i); // could be comment line or blank
		  int pos;
		  if(flds == null){
		    continue; // not field line
		  }
		  if((pos = flds[1].indexOf(comment)) > -1)flds[1] = flds[1].substring(0,pos).trim();
		  to.setField(flds[0],flds[1]);
		}
	}
	String	label(int index){
		// Indexes outside _labels, and blank labels, both map to "-"; for example label(-1)
		// returns "-".
		String result =  index >= 0 && index < _labels.length ? _labels[index] : "-";
		if(result.length() == 0 || S.isBlank (result)){result = "-";}
		return result;
	}                  

	boolean[]	getInvert()	{
		// Invert holds space-separated 0/1 flags. The result has three slots, so the field is
		// expected to hold at most three entries; missing entries stay false.
		Parse	p	   = new Parse(_sectionZero.fieldValue(F_Invert));
		boolean[] result	= new boolean[3];
		for(int i=0;i<p.cnt();i++)result[i] = (S.atob(p.get(i)));
		// Channels at or beyond the number of ST channels are always reported false.
		for(int i=DC.t.nChansSt();i<result.length;i++)result[i] = false;
		return result;
	}

	/**
	 * Changes the caller's array: entries for channels beyond the ST channel count are cleared
	 * before storing. Example: [true,false,true] with two channels stores "1 0 0" and passes
	 * {1,0,0} to Nms.invert. vals must be non-empty and hold at most three entries.
	 */
	void setInvert(boolean[] vals){
		StringBuffer sb = new StringBuffer();
		int[]ch = new int[3];
for(int i = DC.t.nChansSt(); i < vals.length; i++){
				vals[i] = false;
			}
			for(int i = 0; i < vals.length; i++){
				sb.append(vals[i] ? "1 " : "0 ");
				ch[i] = vals[i] ? 1: 0;
			}
			sb.deleteCharAt(sb.length() - 1);
			_sectionZero.setField(F_Invert, sb.toString());
			Nms.invert(ch);
			setChanged();
			// The same HideChannel event is sent for inversion changes and for hidden-channel
			// changes.
			notifyObservers(Events.HideChannel);

	}

	private void clericTest(){
	       // cleric.dat in the current directory is read once. If it parses, its section zero
	       // replaces the Cleric section and is also passed to Lead when Lead is ready. The file
	       // is deleted whenever it exists, even when it was empty or unreadable.
	       String	 fname = Ini.iniSingleton.fname ("cleric.dat");
	        if(S.fileLength(fname)>0){
	            Key  key	 = new Key(fname);
	            if (key.good()) {
			_key.removeSect(S_Cleric);
			_key.addSect(S_Cleric, key.getSectionZero().getRawLines());
	                if (Lead.isGood()) {
	                    Lead.t.setFrom3(key.getSectionZero());
	                }
	            }
	            
	        }
	          if(S.isFile(fname)){S.rm(fname);}

			Sect sect = _key.getSection(S_Cleric,Key.SST.AllowNullResult);
			// The oxygen flags are refreshed from the stored Cleric section only for analyzed
			// recordings, whether or not a new cleric.dat arrived.
			if(sect != null && isAnalyzed()){
			Oxi.instance.setHr(sect.booleanValue("SPO2_Detected_SPHR", EFieldReturnBehavior.Fake));
			Oxi.instance.setDesat(sect.booleanValue("SPO2_Desat_calculated", EFieldReturnBehavior.Fake));
			}
	}

	/**
	 * A null dir forces the current directory to be reopened. A real change removes the UI and
	 * switches the ini directory before open(); otherwise the patient is opened only if none is
	 * loaded. Analyzed non-flash recordings then show a view, and everything else shows the
	 * patient dialog.
	 */
	void changeDir(String dir){
	    ECmd	cmd = Root.cmd();
		boolean changed = dir == null || !Ini.iniSingleton.isCurDir(dir);
	if(changed){
	    Root.remove();
		if(dir != null){Ini.iniSingleton.setCurDir (dir);}
	}

	if (changed || patientSingleton.key() == null) {
  		open();
	    }

    if(isAnalyzed() && ! Opt.optInstance.isFlash()){
	    // XML lead data always gets the 12-strip view; otherwise the current command is kept, with
	    // CmdNone replaced by the page view.
	    if(Lead.t.isXML()){cmd = ECmd.Cmd12Strips;}
		        else if(cmd == ECmd.CmdNone)cmd = ECmd.CmdPage;
			Root.add(cmd,true);
		    } else{
		      PatientDialog.run();
		    }

    }

   boolean isLock(){
    boolean result = _sectionZero.booleanValue(F_IsLock);
    return result;
  }
  
	/**
	 * Calibration values for three channels plus two offsets. toString(false) produces the 14
	 * tokens getCalibration parses: two offsets, three gains, then three ST values per channel.
	 * toString(true) omits the offsets.
	 */
	static class Calib {
		 int _gainOff, _stOff;
		 int [] _gain = new int[3];
		 /**[0] cursor 1 [1] cursor 2 [2] active channel*/
		 int [][]_st  = new int[3][3];
		 @Override
     public String toString (){return toString(false);}
		 public String toString (boolean partial){
		   StringBuffer sb = new StringBuffer();
		   if(!partial){
		   sb.append( Off.toStr(_gainOff) + " " + Off.toStr(_stOff));
		   }
		   for(int i = 0; i < 3; i++){
		     sb.append(" " + _gain[i]);
		   }
		   for (int i = 0; i < 3; i++){
		     sb.append(" " + _st[0][i] + " " + _st[1][i] + " " + _st[2][i]);
		   }
		   return sb.toString();
		   
		 }
	}

	Calib		        getCalibration(){
		// Anything other than exactly 14 tokens, including a missing field, is replaced by the
		// built-in default string below.
		Parse p = new Parse(_sectionZero.fieldValue (F_Calibration));
				Calib result = new Calib();

		if(p.cnt() != 14){
				p = new Parse(
						"00:05:00.000" + 
						" " + 
						"00:20:00.000" + 
						" 128 128 128 " + 
						"-14 13 25 " + 
						"-14 13 25 " + 
						"-14 13 25"
									);
	            }
			// Tokens 0 and 1 are offsets; tokens 2 to 4 are the per-channel gains, and tokens 5 to
			// 13 are ST values in groups of three per channel. Each value passes through E.gain or
			// E.stCursor.
			result._gainOff = Off.str2off(p.get(0));
			result._stOff   = Off.str2off(p.get(1));

		int stIdx = 5;
		int gainIdx = 2;
		for(int i=0;i<3;i++){
						result._gain[i] = E.gain  (S.atoi(p.get(gainIdx++)));
						result._st[0][i]= E.stCursor(S.atoi(p.get(stIdx++)));
						result._st[1][i]= E.stCursor(S.atoi(p.get(stIdx++)));
						result._st[2][i]= E.stCursor(S.atoi(p.get(stIdx++)));

		}
			   //normalize the record....
			    
			    _sectionZero.setField(F_Calibration, result.toString ());
			    // Every call rewrites the field in canonical form and writes the whole patient
			    // file, even when nothing changed.
			    _key.write();

			return result;
	}

	void hackIndMed(){
	/*
	 * Hacking ind/med sections (pairing of empty list items) to give them same number of lines....
	 */
	  	Sect ind = getSection(S_Indication);
	  	Sect med = getSection(S_Medication);
	  
	  	ind.removeBlankLines(true);
	    med.removeBlankLines(true);
	  	// Example: 3 indication lines and 5 medication lines cause two "-" lines to be appended to
	  	// indication. Equal lengths return without writing.
	  	if(ind.length() == med.length()){return;}
	  	Sect s = ind.length() < med.length() ? ind : med;

	  	int i = s.length();
	  	int max = Math.max(
	  			ind.length(), 
	  			med.length()
	  	 			);
	  	for(; i < max; i++){
	  	  s.appendLine("-");
	  	}
	  	write();
	}

	/**
	 * BASIC level resets many thresholds and zeroes all but a few autostrip fields. Other levels
	 * zero a listed set of autostrip fields unless the AUTOSAVE_PRO_SCREEN feature is active, in
	 * which case nothing changes.
	 */
	private void reconcileFieldsToLevel() {
		  if(Variation.BASIC.isSelected()){
		    zeroAllButBasicFields();
		  }
		  else {
        if(! Feature.AUTOSAVE_PRO_SCREEN.isActive()){
          zeroAllButEnhancedFields();
        }
		  }
	}

	private void zeroAllButBasicFields() {
	  // Lines are lowercased. Only names starting with "autostrip" and having '=' after the prefix
	  // are considered, and ind < prefLen also rejects lines with no '=' at all (-1). Example:
	  // "AutoStripDiary=1" keeps suffix "diary"; "AutoStripPause=1" has suffix "pause", not in
	  // keep, so it is set to 0.
	  String prefix = "autostrip";
	  String [] keep = {"diary","event","1perhr","minhr","maxhr"};
	  int prefLen = prefix.length();
	  
	  _sectionZero.setField(F_ExtraDeadTime , "0.10");
    _sectionZero.setField(F_HrateBrady, 50);
    _sectionZero.setField(F_HrateSVT, 120);
    _sectionZero.setField(F_HrateTachy, 100);
    _sectionZero.setField(F_HrateVTAC, 120);
    _sectionZero.setField(F_LenPause , "2.50");
    _sectionZero.setField(F_ModeArtFilter, 1);
    _sectionZero.setField(F_ModeNarrowQRS, 0);
    _sectionZero.setField(F_PaceHrateMax, 125);
    _sectionZero.setField(F_PaceHrateMin, 40);
    _sectionZero.setField(F_PaceIntPrMax, 300);
    _sectionZero.setField(F_PaceIntVpaceRMax, 150);
    _sectionZero.setField(F_PaceSvpbAllowed, 1);
    _sectionZero.setField(F_PremSVPB, 20);
    _sectionZero.setField(F_PremVPB, 20);
    _sectionZero.setField(F_ProcAutoChanSel, 1);
    _sectionZero.setField(F_ProcAutoStSel, 1);
    _sectionZero.setField(F_ProcNumChans, 2);
    _sectionZero.setField(F_ProcStEvents, 1);
    _sectionZero.setField(F_RepIntervSize, 60);
    _sectionZero.setField(F_SignalQuality, 1);
    _sectionZero.setField(F_AlternMax, 40);
	  
	  String fld;
	  for(int i = 0; (fld = _sectionZero.findFieldLine(i)) != null; i++){
	    fld = fld.toLowerCase().trim();
	    int ind = fld.indexOf('=');
	    if(! fld.startsWith(prefix)){ // skip all lines except autostrip lines
	      continue;
	    }
	    if(ind < prefLen){  // skip malformed 
	      continue;
	    }
	    
	    fld = fld.substring(0, ind).trim();
	    if(S.inStr(fld.substring(prefLen), keep) < 0){
	      _sectionZero.setField(fld, 0);
	    }
	    
	  }
	  
	  
  }

  private void zeroAllButEnhancedFields() {
    // The inverse of the BASIC rule: only autostrip fields whose suffix is in excl are zeroed, and
    // every other autostrip field keeps its value.
    String prefix = "autostrip";
    String [] excl = {"earlyvpb","ront","bigeminy","quadrigeminy","trigeminy",
	    "tachycardia","bradycardia","irregularrr","longvt","fastvt",
	    "longsvt","fastsvt","stonset","stmaxhr","stend","minrr","maxrr"};
	  int prefLen = prefix.length();
	  _sectionZero.setField(F_PremVPB, 100);
	  
    _sectionZero.setField(F_HrateSVT, 120);
    _sectionZero.setField(F_HrateVTAC, 120);
	 
	  String fld;
	  for(int i = 0; (fld = _sectionZero.findFieldLine(i)) != null; i++){
	    fld = fld.toLowerCase().trim();
	    int ind = fld.indexOf('=');
	    if(! fld.startsWith(prefix)){ // skip all lines except autostrip lines
	      continue;
	    }
	    if(ind < prefLen){  // skip malformed 
	      continue;
	    }
	    
	    fld = fld.substring(0, ind).trim();
	    if(S.inStr(fld.substring(prefLen), excl) >= 0){
	      _sectionZero.setField(fld, 0);
	    }
	    
	  }
    
  }
	
	/**apply autoseq to ini obj*/
void	autoSequence(){

if(! Ini.iniSingleton.isAutoSeq()){return;}

 	String fld = _sectionZero.fieldValue(F_ScanNo).trim();
	 String []dt =  DT.iso();
	 String date = dt[0];
	 String time = dt[1].substring(0,5);
	 if(!S.isBlank(fld)){
		 fld = autoSeq(fld,date,time);
	 }
	 else fld = date + " " + time;
	 
   _sectionZero.setField(F_ScanNo , fld);
}

/**
 * Text before a '$' not at position 0 becomes the prefix and also the key for the ini sequence
 * counter. Each tag replaces only its first case-insensitive occurrence. Example: "AB$seq-$time"
 * with time T gives prefix "AB", and $seq becomes autoSeq("AB"), say n, so the result is "ABn-T".
 */
String autoSeq( String fld, String date, String time){
	 final	String	seqTag  = "$seq";
	 final	String	dateTag = "$date";
	 final	String	timeTag = "$time";
	 final	String	[] tags = {seqTag, dateTag, timeTag};
	 String prefix = "";
	  int ind = fld.indexOf('$');
	  if(ind > 0){
	    prefix = fld.substring(0,ind);
	    fld = fld.substring(ind);
	  }
	  
		
	 for(int i=0;i<tags.length;i++){
		String var= tags[i];
		String val=""; String fld1 = fld.toLowerCase();
		// The index is taken from the lowercased current fld, which already includes earlier
		// substitutions, so positions stay aligned.
		int ind1 = fld1.indexOf(var); int len = var.length();
		if (ind1 < 0) {continue;}
		
		if(var == dateTag) val = date;
		else
		if(var == timeTag) val = time;
		else
		if(var == seqTag) {
		  val = Ini.iniSingleton.autoSeq(prefix);
		}
				
		fld = fld.substring(0,ind1) + val + fld.substring(ind1+len);
	}
	return prefix + fld;
}
	
	
	
	
	/**
	 * Parsed like the Invert field: at most three 0/1 flags, with channels beyond the ST channel
	 * count forced false.
	 */
	boolean[]		getHideChan()
	{
	  
	  
	  Parse			p = new Parse(_sectionZero.fieldValue(F_HideChan,EFieldReturnBehavior.Fake));
		boolean[]		result = new boolean[3];
	  
		for(int i=0;i<p.cnt();i++){result[i] = 
			(S.atob(p.get(i)));
			}
		for(int i=DC.t.nChansSt();i<result.length;i++)result[i] = false;
		return result;
	}

	/**
	 * Same encoding and caller-array change as setInvert, but it does not call Nms.
	 */
	void			setHideChan(boolean[] vals)
	{
		StringBuffer sb = new StringBuffer();
		int[]ch = new int[3];
for(int i = DC.t.nChansSt(); i < vals.length; i++){
				vals[i] = false;
			}
			for(int i = 0; i < vals.length; i++){
				sb.append(vals[i] ? "1 " : "0 ");
				ch[i] = vals[i] ? 1: 0;
			}
			sb.deleteCharAt(sb.length() - 1);
			_sectionZero.setField(F_HideChan, sb.toString());

			setChanged();
			notifyObservers(Events.HideChannel);
	}

	
  String patName(){
    return patName(_sectionZero);
  }
  
  /**
   * Builds "Last, First MI" from the parts. When only the full-name field is set, the full name is
   * copied into the last-name field of sect, and the full name is returned because the built text
   * is blank. Example: last "L", first "F", MI "M" gives "L, F M".
   */
  static String patName(Sect sect){
    String result = sect.fieldValue(F_PatFullName,EFieldReturnBehavior.Fake);
    String last = sect.fieldValue(F_PatNameLast,EFieldReturnBehavior.Fake);
    String first = sect.fieldValue(F_PatNameFirst,EFieldReturnBehavior.Fake);
    String mi = sect.fieldValue(F_PatNameMI,EFieldReturnBehavior.Fake);

    StringBuffer sb = new StringBuffer(last);

    if(! S.isBlank(result) && S.isBlank(last + first +mi)){
      sect.setField(F_PatNameLast, result);
    }
    if(! S.isBlank(mi + first)){
      sb.append(",");
      if(! S.isBlank(first)){
        sb.append(" " + first);
      }
      if(! S.isBlank(mi)){
        sb.append(" " + mi);
      }
    }
   String flm = sb.toString().trim();

   if(! S.isBlank(flm) ||
        S.isBlank(result)
   ){
      result = flm;
    }

    return result;
  }
  
  public File getPatientFile(){
    return _key.getFile();
  }
  
  /**
   * The verbal and comment files, in plain and HTML forms, live in the same directory as the
   * patient file.
   */
  public File getVerbalFile() {
    return new File(getPatientFile().getParent(), "verbal.001");
  }
  
  public File getVerbalHTMLFile() {
    return new File(getPatientFile().getParent(), "verbal.html");
  }
  
  public File getCommentFile() {
    return new File(getPatientFile().getParent(), "comment.001");
  }
  
  public File getCommentHTMLFile() {
    return new File(getPatientFile().getParent(), "comment.html");
  }
  
  public void writeVersumFile() {
    // Needs a front page label to be set, because the label is upper-cased into the command text.
    String section =  patientSingleton.getCurrentSummaryName();
    File file = new File(S.tmpDir(),"versum");
    PrintWriter pw;
    try {
      pw = new PrintWriter(new FileWriter(file));
      // Writes a single line to "versum" in the temp directory: "MOD [VER_<LABEL>]" between two
      // control characters. A write failure is fatal.
      pw.print('\030');
      pw.print("MOD [VER_");
      pw.print(section.toUpperCase());
      pw.print("]");
      pw.println('\031');
      pw.close();
    } catch (IOException e) {
      S.fatal("Cannot write versum file",e);
    }
  }

  public void showLockMessage() {
    JOptionPane.showMessageDialog(H4JFrame.h4jSingleton, Symbol.Patient_Locked.getText());
  }

  /**
   * Returns the AnalysisType whose ordinal is the patient's PatientType setting.
   * @return
   */
  public AnalysisType getPatientAnalysisType() {
    // The stored ordinal must be a valid index into AnalysisType.values().
    int typeOrdinal = getPatientType();
    return AnalysisType.values()[typeOrdinal];
  }

  /**
   * Section zero wins, then h.Settings; if neither has PatientType the result is 0.
   */
  private int getPatientType() {
    Object patFileValue = _sectionZero.fieldValue(S_PatientType, EFieldReturnBehavior.Null);
    if(patFileValue != null){
      return _sectionZero.intValue(S_PatientType);
    }
    else{
      String iniFileValue = _hSettingsSection.fieldValue(S_PatientType, EFieldReturnBehavior.Null);
      if(null != iniFileValue){
        return _hSettingsSection.intValue(S_PatientType);
      }
      else{
        return 0;
      }
    }
  }
  public String getCurrentSummaryName() {
    return key().getFieldValue(DataDict.PatientFrontPageLabel);
  }
  
  public int getFrontPageIndex() {
    if(sectionZero().isFieldSet(DataDict.PatientFrontPageIndex)){
      return sectionZero().intValue(DataDict.PatientFrontPageIndex);
    }
    else{
      return 0;
    }
  }
  
  /**  
   * sets the front page label, index, height and width fields
   */
  public void setCurrentSummary(Report report) {
    // The label, index and size fields are written to disk immediately.
    sectionZero().setField(DataDict.PatientFrontPageLabel, report.getName());    
    sectionZero().setField(DataDict.PatientFrontPageIndex, ""+report.getIndex());
    sectionZero().setField(DataDict.PatientFrontPageHeight, report.getHeightString());
    sectionZero().setField(DataDict.PatientFrontPageWidth, report.getWidthString());
    patientSingleton.write();
  }

  public void deleteVerbalFile() {
    File file = getVerbalFile();
    if(file.exists()){
      logger.detail("Deleting " + file);
      file.delete();
    }
    file = getVerbalHTMLFile();
    if(file.exists()){
      logger.detail("Deleting " + file);

      file.delete();
    }
    
  }
  
  /**
   * The order matters. Preserved fields are read before the file is deleted, the reopen rebuilds
   * the file from the new configuration, and the analysis type is set after open because open
   * rewrites PatientType. Saved values are restored last, so they override what open produced.
   */
  public void resetConfigurationInPatFile(ConfigFile file){
    // save fields that are listed in PreservedFieldsList.txt
    Map<String, Object> savedFields = getSavedData();
    deletePatFile();
    open(file); // open(File f, ConfigFile configFile)
    // called after open() because it overwrites the S_PatientType value.
    setPatientAnalysisType(file.getPatientAnalysisType());
    // restore the saved fields
    restoreSavedData(savedFields);
  }
  
  public static void receiveRemoteDataFile(String file){
    receiveRemoteDataFile(new File(file));
  }
  
  /**
   * Marks the file as of remote origin and collects the preserved fields, adding Report/Line1 to
   * Line5 when AddressLine is set. It then deletes the file and writes a fresh key that contains
   * only the preserved values.
   */
  public static void receiveRemoteDataFile(File file){
    // save the fields that we want to carry forward.
    Key key = new Key(file);
    key.setField(DataDict.PatientOrigin, "Remote");
    List<String> fields = readSavedDataFields();
    if(key.isFieldSet(DataDict.AddressLine)){
      for(int i = 1; i <= 5 ; i++){
        fields.add("Report/Line" + i);
      }
    }
    Map<String, Object> savedData = new HashMap<String, Object>(fields.size());
    Map<String, Object> savedFields = key.getSavedData(savedData,fields);
    
    // delete the receipt file, it was only read to get the important fields back.
    logger.detail("Deleting " + file);
    file.delete();
    // start a fresh key for the same file.
    key = new Key(file, Key.KST.KnoZip);
    // restore saved fields
    key.restoreSavedData(savedFields);
    
    // write it out with the preserved fields from the old pat file.
    key.write(true);
  }
  
  private void setPatientAnalysisType(AnalysisType patientAnalysisType) {
    _sectionZero.setField(S_PatientType, patientAnalysisType.ordinal());
  }  
  
  /**
   * After the pat file has been deleted and re-created using
   * the open() method, this will replace some of the field values.
   * @param savedFields
   */
  private void restoreSavedData(Map<String, Object> savedFields) {
    _key.restoreSavedData(savedFields);
  }

  /**
   * Closes the patient and deletes the pat file from disk.
   */
  private void deletePatFile() {
    // The file is captured before close(), because close clears _key.
    File f = file();
    close();
    f.delete();
  }
  
  /**
   * Retrieves values of fields in pat file so they can be preserved
   * when deleting and recreating the pat file.  
   * @return fields to save.
   */
  private Map<String, Object> getSavedData()  {
    // read in list of field from jar.
    List<String> fields = readSavedDataFields();
    // The address report lines are carried over only for remote-origin patients that have an
    // AddressLine.
    if(isRemoteOrigin() && _key.isFieldSet(DataDict.AddressLine)){
      for(int i = 1; i <= 5 ; i++){
        fields.add("Report/Line" + i);
      }
    }
    Map<String, Object> savedData = new HashMap<String, Object>(fields.size());
    return _key.getSavedData(savedData,fields);

  }

  private boolean isRemoteOrigin() {
    return "Remote".equals(_key.getFieldValue(DataDict.PatientOrigin));
  }
  
  private static Pattern whitespace = Pattern.compile("^\\s*$");
  /**
   * comment matches any line that contains '#' anywhere, so a listed field name cannot contain
   * '#'.
   */
  private static Pattern comment = Pattern.compile(".*#.*$");
  static Pattern SectionPattern = Pattern.compile("^\\[(.*)\\]$");
  
  /**
   * Reads a list of field names from the resources directory.  Ignores
   * blank lines and comment lines.
   * @return
   */
  static List<String> readSavedDataFields()  {
    try{
      List<String> results = new ArrayList<String>();
      InputStream fieldsListStream = Patient.class.getResourceAsStream("PreservedFieldsList.txt");
      BufferedReader fieldsListReader = new BufferedReader(new InputStreamReader(fieldsListStream));
      String line;
      while(null != (line = fieldsListReader.readLine())){
        if(whitespace.matcher(line).matches() || comment.matcher(line).matches()){
          // skip to next line.
        }
        else{
          results.add(line);
        }
      }
      fieldsListReader.close();
      return results;
    }
    catch(IOException e){
      throw new RuntimeException("Internal Error");
    }
  }

  public void setConfiguration(ConfigFile file) {
    File f = file.getFile();
    // converts e.g. "/home/user/Hengesys4Java/Configuration/xxx.ini"
    // to "Configuration/xxx.ini"
    File configFilePath = new File(f.getParentFile().getName(),f.getName());
    // Only the parent directory name and file name are stored; getConfigFile resolves this against
    // the work directory with S.dirWork.
    String fileName = configFilePath.getPath();
    key().setField(DataDict.ConfigurationDescription, file.getDescription());
    key().setField(DataDict.ConfigFilePath, fileName);
  }

  public String getConfigurationDescription(){
    return _sectionZero.fieldValue(DataDict.ConfigurationDescription,EFieldReturnBehavior.Null);
  }
  
  
  /**
   * Retrieves the config file from the file path listed in the Patient.
   * Can return null if file cannot be found. You might need to call
   * setConfiguration() to define the configuration.  This can happen
   * with old data.
   * @return
   */
  public ConfigFile getConfigFile() {
    // An empty or missing path falls back to lookup by description. A stored path whose file no
    // longer exists yields null, even when a description is stored.
    String path = key().getFieldValue(DataDict.ConfigFilePath);
    if(path == null || path.equals("")){
      String description = key().getFieldValue(DataDict.ConfigurationDescription);
      return Ini.iniSingleton.getConfigFileByDescription(description);
    }
    else {
      
      String cfg = S.dirWork(path);
      File f = new File(cfg);
      if(f.exists()){
        ConfigFile cfgFile = new ConfigFile(f);
        return cfgFile;
      }
      else{
        return null;
      }
    }
  }
  
  public boolean is12Lead() {
    return Lead.t.is12Lead();
  }
  
  public QTCTypes getQTC() {
    // Stored as an enum ordinal. A missing field gives Bazett, and a non-numeric value throws
    // NumberFormatException.
    String value = _sectionZero.fieldValue(S_QTcCalculation, EFieldReturnBehavior.Null);
    if(value != null){
      return QTCTypes.values()[Integer.parseInt(value)];
    }
    else{
      return QTCTypes.Bazett;
    }
  }

  public void resetCommentAndReportFiles() {
	  File parent = getPatientFile().getParentFile();
	  // out_01.cmd and out_01.pdf sit beside the patient file with the comment and verbal outputs
	  // and are removed with them.
	  File[] victims = { getCommentFile(), getCommentHTMLFile(), getVerbalFile(), getVerbalHTMLFile(), new File(parent,"out_01.cmd"), new File(parent,"out_01.pdf") };
	  removeFiles(victims);
  }

  public void invalidateReport() {
	  File parent = getPatientFile().getParentFile();
	  File[] victims = { new File(parent,"out_01.cmd"), new File(parent,"out_01.pdf") };
	  removeFiles(victims);
  }
  
  private void removeFiles(File ...victims ) {
		// Only existing files are deleted, and the result of each delete is ignored.
		for(File f : victims){
		      if(f.exists()){
		        logger.detail("Deleting " + f);
		        f.delete();
		      }
		    }
  }

/**
 * Keeps flash.dat, pat.001 (case-insensitive) and dotfiles such as the backup from getBackup;
 * every other file in the patient directory is deleted on a normal reset.
 */
static	FilenameFilter normalFileFilter = new FilenameFilter(){

      @Override
    public boolean accept(File dir, String name) {
      if( name.equalsIgnoreCase("flash.dat") ||
          name.equalsIgnoreCase("pat.001")  || name.startsWith(".")){
        return false;
      }
      else{
        return true;
      }
    }
  };
  
	/**
	 * Like normalFileFilter but also keeps datacard.dat.
	 */
	static    FilenameFilter researchFileFilter = new FilenameFilter(){
      		@Override
    public boolean accept(File dir, String name) {
      if( name.equalsIgnoreCase("flash.dat") ||
          name.equalsIgnoreCase("datacard.dat")
          || (name.equals("pat.001")) || name.startsWith(".")){
        return false;
      }
      else{
        return true;
      }
    }
  };
  
  /**
   * Resets the patient so that optional research outputs can be re-run.
   * All files in the patient directory are deleted, except the datacard.dat or flash.dat,
   * the pat.001 and hidden files.
   */
  public void resetPatientForResearchReanalysis() {
    File parent = getPatientFile().getParentFile();
    
    File[] victims = parent.listFiles(researchFileFilter);
    removeFiles(victims);

  }
  
  public void resetPatientForReanalysis() {
    // Research mode is chosen by Anal.ignoreFlash(), not by this patient's IgnoreFlashFile field.
    if(Anal.ignoreFlash()){
      resetPatientForResearchReanalysis();
    }
    else{
      resetPatientForNormalReanalysis();
    }
  }
  
  public void resetPatientForNormalReanalysis() {
    File parent = getPatientFile().getParentFile();
    
    File[] victims = parent.listFiles(normalFileFilter);
    removeFiles(victims);
  }

  public void removeReports() {
      File parent = getPatientFile().getParentFile();
	  removeFiles(new File(parent,"out_01.cmd"), new File(parent,"out_01.pdf"));
  }

  /**
   * Sets the value of the field ApneaUpToDate in pat.001.
   * @param data
   */
  private void setApneaUpToDate(ApneaData data) {
    // Every call writes the patient file, including the listener-driven calls from getApneaData.
    if(data.isAHIUpToDate()){
      _sectionZero.setField(DataDict.ApneaUpToDate, 1);
    }
    else {
      _sectionZero.setField(DataDict.ApneaUpToDate, 0);
    }
    write();
  }

  /**
   * Sets the value of the field ApneaUpToDate in pat.001.
   * @deprecated
   * @param isUpToDate
   */
  @Deprecated
  public void setApneaUpToDate(boolean isUpToDate) {
    _sectionZero.setField(DataDict.ApneaUpToDate, isUpToDate ? 1 : 0);
    write();
  }

  public void setStripSort(int ind) {
    _sectionZero.setField(DataDict.StripSort, ind);
    write();
  }
  
  public int getStripSort() {
    // 0 is returned when StripSort is unset.
    if(_sectionZero.isFieldSet(DataDict.StripSort)){
      return _sectionZero.intValue(DataDict.StripSort);
    }
    else {
      return 0;
    }
  }
  
  public synchronized void postAnalyze(){
  	// Time domain 0 spans the whole recording, from zero to TapeTimeTotal, and is written at once.
  	_key.setField(DataDict.TimeDomainStart0, "00:00:00.000");
  	_key.setField(DataDict.TimeDomainStop0, _sectionZero.fieldValue(DataDict.TapeTimeTotal));
  	_key.setField(DataDict.TimeDomainLabel0, Symbol.DefaultTimeDomainLabel.getText());
  	_key.write();
  	
  }
  
  
  
 synchronized void write(){
	 // Listeners are notified before the key is written, so they can still change fields that then
	 // go into the same write.
	 firePatientFileWritten();
	  _key.write();
  }

 /**
  * Writes the patient file if it is dirty.
  */
 public void idle() {
   // Safe to call with no patient open; only dirty keys are written.
   if(_key!= null && _key.dirty()){
     _key.write();
   }
 }
 
 /**
  * Case-insensitive; any other $ token is left as is.
  */
 private static Pattern subPattern = Pattern.compile("(?i)\\$(IDNO|STATUSTIMESTAMP|DateRecorded|CurrentTimestamp)");

 /**
  * Example: "Rep_$IdNo.pdf" with IdNo 123 becomes "Rep_123.pdf". $STATUSTIMESTAMP joins status
  * date and time with no separator, and $CurrentTimestamp gives epoch milliseconds.
  */
 public String substitute(String s){
  Matcher m = subPattern.matcher(s);
  StringBuffer sb = new StringBuffer();
  while(m.find()){
    m.appendReplacement(sb,expand(m.group()));
  }
  m.appendTail(sb);
  return sb.toString();
 }
/**
 * key is placed in the regex unescaped. Backslashes in value are doubled so appendReplacement
 * keeps them literal. Example: substitute("x$Name", "name", "A") gives "xA".
 */
public static String substitute(String s, String key, String value){
  Pattern p = Pattern.compile("(?i)\\$" + key);
  Matcher m = p.matcher(s);
  StringBuffer sb = new StringBuffer();
  while(m.find()){
    m.appendReplacement(sb,value.replace("\\","\\\\"));
  }
  m.appendTail(sb);
  return sb.toString();
 }
 
 
 private String expand(String group) {
  if("$IdNo".equalsIgnoreCase(group)){
    return key().getFieldValue(DataDict.IdNo);
  }
  else if("$STATUSTIMESTAMP".equalsIgnoreCase(group)){
    return key().getFieldValue(DataDict.StatusDate) + key().getFieldValue(DataDict.StatusTime);
  }
  else if("$DateRecorded".equalsIgnoreCase(group)){
    return key().getFieldValue(DataDict.DateRecorded);
  }
  else if("$CurrentTimestamp".equalsIgnoreCase(group)){
    return Long.toString(System.currentTimeMillis()); 
  }
  else {
    return group;
  }
  
}

 public boolean isPatientDir(String dir){
  try {
    // Compares canonical forms, so relative paths, ".." and links that reach the same directory
    // match; an IOException yields false.
    return file().getParentFile().getCanonicalFile().compareTo(new File(dir).getCanonicalFile()) == 0;
  }
  catch(IOException e){
    e.printStackTrace();
    return false;
  }
 }
 

 public File getReportPDFFile() {
	  File parent = getPatientFile().getParentFile();
 	 File reportFile = new File(parent,"out_01.pdf");
 	 return reportFile;
 }
 
 /**
  * A missing PDF has lastModified 0, so any existing dependency makes the report stale. Missing
  * dependencies also report 0 and never count as newer, and the comparison is strictly greater.
  */
 public boolean isReportUpToDate(){
	  File parent = getPatientFile().getParentFile();

   File pdf = getReportPDFFile();
   long lastPDFMod = pdf.lastModified();
   File [] dependencies = { 
       getCommentFile(),
           getCommentHTMLFile(),
           getVerbalFile(),
           getVerbalHTMLFile(),
           new File(parent,"out_01.cmd"),
           getPatientFile()
   };
   for(File f : dependencies){
     if(f.lastModified() > lastPDFMod){
       return false;
     }
   }
   return true;
 }
 
 /**
  * Registers itself as a patient listener on construction. When files open, it resolves the page
  * and saves it if found, then writes the key, stops listening to Files and clears the patient's
  * field. patientClosing only clears that field.
  */
 abstract class deferredPageSetter implements FilesListener, PatientListener{
   public deferredPageSetter(){
    Patient.this.addPatientListener(this);
   }

abstract public Report getFrontPage();

    @Override
   public void filesClosing() {
     Files.removeListener(this);
   }

    @Override
   public void filesOpened(){
     Report defaultFrontPage = getFrontPage();
     logger.finer("Deferred front page selection resolved.  Setting to " + defaultFrontPage);
     if(null != defaultFrontPage){
       Patient.this.setCurrentSummary(defaultFrontPage);
     }
     // The key is written even when no page was found.
     Patient.this.key().write();
     Files.removeListener(this);
     Patient.this.deferredPageSetter = null;
   }

    @Override
    public void patientClosing(Patient pat) {
      Patient.this.deferredPageSetter = null;
    }
    
    @Override
    public void patientFileWritten(Patient pat) {
    }
    
    @Override
    public void patientOpened(Patient pat) {
    }

 }

 private deferredPageSetter deferredPageSetter;

 /**
  * Records the HIS export date, or clears it.
  */
 public void setHISExported(boolean b) {
    // Setting the date writes at once; clearing it only marks the key dirty until the next write
    // or idle().
    if(b){
      String [] dt =  DT.iso();
      sectionZero().setField(DataDict.HISExportDate, dt[0] + " " + dt[1]);
      write();
    }
    else{
      sectionZero().setField(DataDict.HISExportDate, "");
    }
  }
  
  private List<PatientListener> patientListeners = new ArrayList<PatientListener>(); 
  
  public void addPatientListener(PatientListener l){
    patientListeners.add(l);
  }
  
  public void removePatientListener(PatientListener l){
    patientListeners.remove(l);
  }


  private void firePatientOpened(){
    List<PatientListener> listeners = getListeners();
    for(PatientListener l : listeners){
      l.patientOpened(this);
    }
  }
  
  
  private void firePatientClosing(){
    List<PatientListener> listeners = getListeners();
    for(PatientListener l : listeners){
      l.patientClosing(this);
    }
  }
  
  private void firePatientFileWritten(){
    List<PatientListener> listeners = getListeners();
    for(PatientListener l : listeners){
      l.patientFileWritten(this);
    }
  }
  
  private List<PatientListener >getListeners(){
    // A snapshot copy, so a listener can add or remove listeners during dispatch; the frame's
    // listeners are appended after the patient's own.
    List<PatientListener> listeners = new ArrayList<PatientListener>(patientListeners);
    if(null != H4JFrame.h4jSingleton){
      listeners.addAll(H4JFrame.h4jSingleton.listeners);
    }
    return listeners;
  }
  
  public boolean isThisPatient( File file){
    if(_key == null){
      return false;
    }
    File patientFile = getPatientFile();
    if(patientFile == null){
      return false;
    }
    File patientDir = patientFile.getParentFile();
    // file is compared with the patient directory, not the patient file, using File.equals, which
    // compares path strings without canonicalizing.
    return file.equals(patientDir);
  }


  public boolean ignoreFlash() {
    return sectionZero().booleanValue(F_IgnoreFlash, EFieldReturnBehavior.Fake);
  }
  
  public File getBackup(){
    File dir = file().getParentFile();
    // Hidden ".<name>.bak" beside the patient file, which the reanalysis filters keep; each call
    // overwrites it with the current in-memory state.
    File backup = new File(dir,"." + file().getName() + ".bak");
    _key.write(backup.getPath());
    return backup;
  }
  
  public void restore(File backupFile) {
  	logger.detail("Restoring patient from file " + backupFile);
    // close() writes the current state before the backup overwrites the file. open() then reloads
    // through the ini current directory rather than through f.
    File f = file();
    close();
    try {
      copy(backupFile, f);
    } catch (IOException e) {
      throw new RuntimeException("Error restoring backup file " + backupFile);
    }
    open();
  }
  
  private void copy (File inputFile, File outputFile) throws IOException{
	    // Copies one character at a time in the platform default charset.
	    FileReader in = new FileReader(inputFile);
	    FileWriter out = new FileWriter(outputFile);
	    int c;

	    while ((c = in.read()) != -1)
	      out.write(c);

	    in.close();
	    out.close();
	  }
}
