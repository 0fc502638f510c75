/*
 * Shows and edits one patient's record in a non-modal dialog whose controls come from a UI
 * description (an ini section, or an XML file), read from and written back to the patient key.
 * Only one dialog is tracked at a time through patDlgSingleton: run() closes any open one and
 * builds a new one later on the event thread. The constructor calls panels() to bind controls,
 * then wires the configuration combo, then may start copying a flash file or importing its data.
 * Age is derived from date of birth and recording date, and BMI from height and weight. Start
 * saves the record and either copies a flash file on a FlashCopyThread or launches analysis.
 * Import and export run external commands whose arguments are filled from key fields.
 */
package com.prinodex.h4j;

import com.prinodex.share.AnalysisType;
import com.prinodex.share.CP;
import com.prinodex.share.ConfigFile;
import com.prinodex.share.Feature;
import com.prinodex.share.InfoFile;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.MDialog;
import com.prinodex.share.NMButton;
import com.prinodex.share.NMLogger;
import com.prinodex.share.Nms;
import com.prinodex.share.Parse;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.UIDescription;
import com.prinodex.share.UIFile;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

@SuppressWarnings({ "unchecked", "serial" })
public class PatientDialog extends MDialog implements FocusListener {

	// getWeightInKg picks a constant by the weight combo's selected index, so these must stay in
	// the combo's item order: 0 Empty, 1 kg, 2 lbs.
	enum WeightUnit 
	{
		Empty,
		kg,
		lbs
	};
	
	// Indexed by the height combo's selected index in getHeightInMeters, so the order must match
	// the combo items: 0 Empty, 1 cm, 2 in.
	enum HeightUnit
	{
		Empty,
		cm,
		in
	};
	
	static NMLogger logger = new NMLogger(PatientDialog.class);

	// True only when a dialog instance exists and is currently showing.
	static boolean isUp(){
		return patDlgSingleton != null && patDlgSingleton.isVisible();
	}
	
	void close(){
		shutdown();
	}
	
	// Set by the constructor and cleared by shutdown(), except while an import runs; run(), isUp()
	// and start() check it.
	static PatientDialog patDlgSingleton;
	
	final String _dlgFname = S.getResourceLocator("patient.ini"); 
	// Read once per dialog; it selects the "flash" UI section, replaces Start and OK with null
	// buttons, and changes the settings popup.
	final boolean _isFlash = Opt.optInstance.isFlash();
	
	Patient myPatient = Patient.patientSingleton;
	
	// Indices into ResF and _resF; they must match the order of the names in ResF.
	static final int ResTimeBeg		= 0;
	static final int ResIdNo		= 1;
	static final int ResRecNo		= 2;
	static final int ResRecValidNo	= 3;
	// Indication and medication values are trimmed to at most this many characters when saved.
	static final int MaxIndMed		= 25;
	
	static final String ResF [] = {"TapeTimeBeg", "IdNo", "RecorderNo", "VerificationNo"};
	static final String ResDobF = ".dob";
	// Base names for the indication and medication lists: the combos are named name0, name1, and
	// so on, the stored values are in a section of that name, and the choices are in "h." plus the
	// name.
	static final String IndMed [] = {"indication", "medication"};
	static final String PatPref = "Patient.";
	static final String Start = "start";
	static final String Pstat = "status";
	JTextField [] _resF = new JTextField[ResF.length];
	JTextField _dob;
	JTextField _ageVal;
	JTextField _dateRecT;
	JPanel _pane;
	JComboBox cbAgeUnit;
	JButton bStart; 
	JButton bOK;
	JButton bMagicVortex;
	JButton _pstatB;
	JButton _flashCpB;
	JButton _diaryB;
	JButton _setB;
	JButton _exportButton;
	JButton _importButton;
	JButton _linkB;
	JButton b6MWA;			// Enabled only for six minute walk configurations
	JLabel	_flashCpL;
	JLabel	_recNoL;
	// While true, save() neither reloads nor reprocesses; start() sets it around ok(), the
	// settings button sets it briefly, and XML layouts keep it on.
	boolean _start;
	boolean _reprocess;
	// Set by saveCleric so the save that follows skips the add-physician questions; saveNewDr
	// clears it again.
	boolean _doNotSaveDr;
	// Set when Start is shown as reanalysis, so start() treats the run as a reuse and skips the
	// flash checks.
	boolean _doNotAskReuse;
	// True while an external import runs; it blocks shutdown() and run() so the dialog survives to
	// rebuild its panels.
	boolean _importing;
	String [][] _info = new String [2][];
	Color _startColor;
	FlashCopyThread _thrCp;
	CP _cp;
	private JTextField _weight;
	private JComboBox _heightUnit;
	private JComboBox _weightUnit;

	private JTextField _height;

	private JTextField _bmi;

	private JComboBox cbCfgLabel;

	private List<ConfigFile> configurations;

	private boolean isNewAnalysis = false;
    boolean thrAlive(){
    	return _thrCp != null && _thrCp.isAlive();
    }

    public void setTitle(String title){
    	super.setTitle(title);
    }
    
	// The order matters: the singleton is set before anything can query it, and panels() must bind
	// the controls before the lock state, the config combo and the Start button are touched.
	public PatientDialog(){
		patDlgSingleton = this;
		CL.clear();
        if (!_isFlash){
        	H4JFrame.h4jSingleton.addRightButton(this);
        }
		panels();
        setModal(false);
        updateLockStatus();
        setVisible(true);
        // The combo is set to the patient's configuration before the listener is added, so this
        // first selection does not raise the reset prompt.
        if ( cbCfgLabel != null )
        {
        setConfigurationCombo(cbCfgLabel, myPatient);
        ConfigFile cfg = (ConfigFile) cbCfgLabel.getSelectedItem();
        if ( cfg != null )
        	handlePatientType(cfg.getPatientAnalysisType());
        cbCfgLabel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigFile cfg = (ConfigFile) cbCfgLabel.getSelectedItem();
				handlePatientType(cfg);
			}
		});
        }
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        //if patient was analyzed we don't want to check flash
        if ( myPatient.isAnalyzed() )
        	return;
        // Deferred so the dialog is on screen before a copy or import begins; isNP is a field of
        // the Runnable, so it is evaluated when the Runnable is created here, not when it runs.
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    final boolean isNP = NP.t != null && NP.t._flashFn != null;
                    public void run()
                    {
                        if ( isNP ) 
                            flashCopy();
                        else if ( Anal.ignoreFlash() == false 
                                && S.isFile( Ini.iniSingleton.flashFn() ) 
                                && CL.getFlashFileStatus(Ini.iniSingleton.flashFn() ) != null ) 
                            saveCleric();
                        
                    }
                }
            );
	}

	// Selects the loaded ConfigFile whose description matches the patient's; a null label or no
	// match leaves the current selection. handlePatientType also uses it to revert a declined
	// change.
	private void setConfigurationCombo(JComboBox cbConfig, Patient patient) {
		String sCfgLabel = patient.getConfigurationDescription();
		if ( null == sCfgLabel )
			return;
		List<ConfigFile> configs = getConfigurations();
		for ( ConfigFile f : configs )
		{
			if ( f.isDescription(sCfgLabel))
			{
				cbConfig.setSelectedItem(f);
				return;
			}
		}
		return;
	}

	// Runs when the user picks another configuration. For a new analysis it resets without asking;
	// otherwise Yes resets, while No or closing the prompt puts the combo back to the patient's
	// configuration.
	private void handlePatientType(ConfigFile cfg) {
        if ( isNewAnalysis )
        {
            resetConfiguration(true);
            handlePatientType(cfg.getPatientAnalysisType());
            return;			
        }
		Object[] options = {Symbol.configResetYes.getText(),
				Symbol.configResetNo.getText()};
		int result = JOptionPane.showOptionDialog(this,
				Symbol.configResetMessage.getText(),
				Symbol.configResetTitle.getText(),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[0]);		
		switch ( result )
		{
            case JOptionPane.NO_OPTION:
            case JOptionPane.CLOSED_OPTION:
            	setConfigurationCombo(cbCfgLabel, myPatient);
                break;
            case JOptionPane.YES_OPTION:
                resetConfiguration(true);
                handlePatientType(cfg.getPatientAnalysisType());
                break;
		}
	}


	// Applies the selected configuration to the patient now and keeps it for save(), then shows
	// Start as a new analysis and disables OK, so the user must save through the reset path.
	private void resetConfiguration(boolean reset) {
	    _newDefaultConfig = performReset();
        configureStartButton(false);
        if ( bOK != null )
            bOK.setEnabled(false);
	}
	
	// b6MWA is never null here, because panels() substitutes NMButton.nullButton when the layout
	// has no six-minute button.
	private void handlePatientType(AnalysisType patientType) {
		if ( patientType == AnalysisType.SixMinuteWalk )
			b6MWA.setEnabled(true);
		else
			b6MWA.setEnabled(false);
	}

	// Restores the patient from the backup taken at construction before discarding it, so a
	// configuration reset made in this dialog is undone.
	public void cancel(){
        if (_backupFile != null){
            myPatient.restore(_backupFile);
        }
        
        removeBackupFile();
	    super.cancel();
	}
	
    // Ignored while importing, because import1() calls panels() on this same dialog once the
    // external command returns.
    public void shutdown(){
		if (!_importing){
			patDlgSingleton = null;
			super.shutdown();
		}
	}

    // Does nothing while NP.isUp() or an import is running; otherwise it closes any open dialog,
    // opens the patient key if none is loaded, and builds the new dialog later on the event
    // thread.
    static void run(){
		if (NP.isUp())
			return;

		if (patDlgSingleton != null && patDlgSingleton._importing)
			return;

		if (patDlgSingleton != null)
			patDlgSingleton.close();

		if (Patient.patientSingleton.key() == null){
			Patient.patientSingleton.open();
		}

		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				new PatientDialog();

			}
		});
	}

	// Dispatches button presses and always returns true. The MagicVortex check is separate from
	// the chain below, so each object matches at most one action.
	public boolean action1(Object o){

		if (o == null)
			return true;

		if (o == bMagicVortex)
			mvRun();
		
		if ( o == b6MWA )
		{
			new SixMinuteWalkDialog(Patient.patientSingleton);
		}
		else if (o == bStart)
			start();
		else if (o == _diaryB)
			new Diary();
		else if (o == _exportButton)
			export1();
		else if (o == _importButton)
			import1();
		else if (o == _flashCpB)
			flashCopy();
		else if (o == _linkB){
			if (apply()){
				S.jexec("jput", false,
						Feature.ENCRYPTED_EXPORT_FILES.isActive() ? "-encrypted" : null
					);
			}
		}
		else if (o == _pstatB){
			new PatientStatusDialog();
			testStartButton();
			updateLockStatus();
		}
		else if (o == _setB){
			if (myPatient.isAnalyzed()){
				if (!valid())
					return true;
				
				// _start is forced true so that this save neither reloads nor reprocesses before
				// the settings open; the old value is then restored.
				boolean tmp = _start;
				_start = true;
				save();
				_start = tmp;
			}
            if (Feature.SETTINGS_ENHANCED.isActive()) {
            	settings();
            }
            else {
    			new ScanningCriteriaSettingsDialog();
            }
		}

		// Gives focus back to the dialog after these buttons open another window or a popup.
		if (o == _setB || o == _diaryB || o == _pstatB)
		{
			requestFocus();
		}
		return true;
	}

	// A locked patient disables every text field and combo box built by Res; buttons are not
	// changed.
	private void updateLockStatus() {
	    boolean enable = !myPatient.isLock();
	    for ( JComponent comp : _res )
	    {
	        if ( comp instanceof JTextField || comp instanceof JComboBox )
	            comp.setEnabled(enable);
	    }
	}

	// Requires both the Res validation and a date of birth that is not after the recording date;
	// setAge(true) reports the date error and focuses the DOB field.
	public boolean valid(){

		boolean Result = _res.valid() && setAge(true);
		if (!Result)
			return Result;
		
		return true;
	}

	public void save(){

	    // The start time is taken before anything is written, so the code below can tell whether
	    // the edit moved it.
	    int beg = myPatient.beg()._v;
	    
	    // A pending configuration reset becomes permanent here: it becomes the default, the
	    // patient is marked for reanalysis, and the backup is dropped so cancel can no longer
	    // restore it.
	    if ( _newDefaultConfig != null )
	    {
	        Ini.iniSingleton.setDefaultConfiguration(_newDefaultConfig);
	        myPatient.resetPatientForReanalysis();
	        removeBackupFile();
	    }
	    for (int ia = 0; ia < IndMed.length; ia++){
			String fname = IndMed[ia];
			saveComboListValues(fname);
		}

		_res.keyWrite(_key);
		
		// A zero age is stored as a blank, with AgeUnit set to 3 rather than to one of the 0 to 2
		// indices that setAge chooses.
		if (_key.getSectionZero().intValue("Age") == 0){
			_key.getSectionZero().setField("AgeUnit", "3");
			_key.getSectionZero().setField("Age", " ");
		}
		//keep PatientName in sync with the last name field when that field exists
		if (_res.text(".PatientNameLast",null, false ) != null ) {
			_key.getSectionZero().setField("PatientName", myPatient.patName());
		}
		
		_key.write();

		myPatient.hackIndMed();
		myPatient.setTitle();
		myPatient.begEndTot();

		StatusBar.t.dirCur();
		saveNewDr();
		// When not starting an analysis, an explicit reprocess, or a moved start time on an
		// analyzed patient, hides the dialog and reprocesses (warning first if the diary has
		// entries); any other save just reloads.
		if (!_start){
			if (_reprocess || (myPatient.beg()._v != beg && myPatient.isAnalyzed())) {
				setVisible(false);
				if (myPatient.beg()._v != beg && !Diary.isEmpty())
					S.ok("$OK.TimeRecorded");
				
				Anal.reprocess();
			}
			else
				Root.reload();
		}
	}
	
	// Can be called more than once: the field is nulled after the delete, so later calls do
	// nothing.
	private void removeBackupFile() {
		if ( _backupFile != null )
		{
		    logger.debug("Removing backup file");
			_backupFile.delete();
			_backupFile = null;
		}
	}
	
	public void dispose(){
		removeBackupFile();
		super.dispose();
	}

	//=========================== helper methods ==========================/
	private void loadComboListValues(String fname) {
		Sect hSect = _key.getSection("h."+fname);
		Sect data = _key.getSection(fname);
		String[] list = hSect.getRawLinesList(false).toArrayS();
		int ib = 0;
		while(true){
			String val = data.length() > ib ? data.findFieldLine(ib) : "";
			JComboBox b = _res.combo(fname + ib, list, val, false);
			if (b == null)
				break;
			b.setMaximumRowCount(S.range(1, 10, list.length));		
			++ib;
		}
	}
	
	// Only non-blank values are kept, so gaps close up: combos "A", "", "B" store [A, B]. The
	// section is rewritten only when the count or any value differs from what is stored.
	private void saveComboListValues(String fname)	{
		boolean dirty = false;
		Sect data = _key.getSection(fname);
		StrList newData = new StrList();
		StrList oldData = data.getRawLinesList(false);
		int ib = 0;
		while (true) {
			JComboBox b = _res.combo(fname + ib, null, null, false);
			if (b == null)
				break;
			String val = (String) b.getSelectedItem();
			if (S.isBlank(val)) {
				++ib;
				continue;
			}			
			val = S.trimR(val.trim(), MaxIndMed);
			newData.add(val);
            ++ib;
		}
		dirty = newData.size() != oldData.size();
		for (int ix = 0; ix < newData.size() && !dirty; ix++) {
			String newVal = newData.getS(ix);
			String oldVal = oldData.getS(ix);
			dirty = !newVal.equals(oldVal);
		}
		if (dirty) {
			data.setRawLines(newData);
		}
	}
	
	// The patient key is replaced by the reset, so _key is refreshed here; otherwise later writes
	// would go to the old key.
	private ConfigFile performReset()
	{
		ConfigFile configFile = (ConfigFile ) cbCfgLabel.getSelectedItem();
		
		myPatient.resetConfigurationInPatFile(configFile);
		myPatient.setConfiguration(configFile);
		_key = myPatient.key();
		return configFile;
	}
	
	// Can run again after an import or a MagicVortex send: Res and the layout are built only the
	// first time, and later calls reread the key into the existing controls and rebind the fields.
	// The section name is "flash", or "patient" plus "Pro" when enhanced and "New" when not
	// analyzed; for example, an enhanced unanalyzed patient uses "patientProNew".
	private void panels(){
		boolean first = _pane == null;
		boolean isAnal = myPatient.isAnalyzed() || _isFlash;
		String sect = _isFlash ? "flash" : "patient";
		_key = myPatient.key();
		Sect sect0 = _key.getSectionZero();
		if (!_isFlash){
			if (Ini.iniSingleton.isPatEnhanced())
				sect += "Pro";
			if (!myPatient.isAnalyzed())
				sect += "New";
		}
		if (first){
			_pane = new JPanel(new BorderLayout());
			if( Lead.t.isXML() ){
				_res = new Res(this, new UIDescription(S.getResourceLocator("patxml.ini")), false);
			}
			else{
				UIFile p = new UIFile(_dlgFname);
				_res = new Res(this, p.getUIDescription(sect), false);
			}
		}
		
        _res.keyRead(_key);
        if (first){
        	_res.layoutAndFocus(_pane);
            _res.center();
		}
        
        _dateRecT = _res.text(".DateRecorded", null, false);
		_dob = _res.text(ResDobF, null, false);
		_weight = _res.text(".weight", null, false);
		_heightUnit = _res.combo(".heightUnit", null, null, false);
		_height = _res.text(".height", null, false);
		_weightUnit = _res.combo(".weightUnit", null, null, false);
		_bmi = _res.text(".bmi", null, false);
		ActionListener bmiTrigger = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateBMI();				
			}			
		};
		if ( _weightUnit != null )
			_weightUnit.addActionListener(bmiTrigger);
		if ( _heightUnit != null )
			_heightUnit.addActionListener(bmiTrigger);
		bMagicVortex = _res.findButtonControl("magicvortex", false);
		_diaryB = _res.findButtonControl("diary", false);
		_setB = _res.findButtonControl("settings", false);
		_flashCpB = _res.findButtonControl("flashCpB", false);
		_flashCpL = _res.label("flashCpL", null, false);
		_exportButton = _res.findButtonControl("export", false);
		_importButton = _res.findButtonControl("import", false);
		_linkB = _res.findButtonControl("flashlink", false);
		b6MWA = _res.findButtonControl("sixminute", false);
		cbCfgLabel = _res.findComboBoxControl(".ConfigurationLabel", false);
		// Substituted so that handlePatientType can enable or disable it without a null check.
		if ( b6MWA == null )
			b6MWA = NMButton.nullButton;
		if ( cbCfgLabel != null )
			fillPossibleConfigurations(cbCfgLabel);
		// A placeholder when the layout has no recording date, so setAge and saveCleric can always
		// read and write it.
		if (_dateRecT == null){
			_dateRecT = new JTextField();
		}
		// Age and unit are only bound when a DOB field exists; setAge then fills them from the
		// dates.
		if (_dob != null){
			_ageVal = _res.text(".Age", null, false);
			cbAgeUnit = _res.combo(".AgeUnit", null, null, false);
			_res.getO(".Age", true).setSkip(true);
			_res.getO(".AgeUnit", true).setSkip(true);
		}
		
		for (int ia = 0; ia < _resF.length; ia++){
			_resF[ia] =_res.text("." + ResF[ia], null, false);
			if (_resF[ia] != null){
				// ID fields are editable only for analyzed or flash records, and the recorder and
				// verification numbers are never editable.
				_resF[ia].setEditable(isAnal && ia != ResRecNo && ia != ResRecValidNo ); 
				if (ia == ResRecNo)
					_recNoL = _res.labelO("." + ResF[ia], false);
			}
		}

		_dateRecT.setEditable(isAnal);
		if (myPatient.isDemo() && S.isBlank(sect0.fieldValue("PatientNameLast"))){
			_res.findTextControl(".PatientNameLast").setText(
					Symbol.Patient_DemoName.getText());
		}

		// Import is offered only when importexe is configured in section zero; importlabel can
		// rename the button.
		if (_importButton != null){
			if (S.isBlank(sect0.fieldValue("importexe", Sect.EFieldReturnBehavior.Fake)))
				_importButton.setVisible(false);
			else{
				String buf;
				if (!S.isBlank(buf = sect0.fieldValue("importlabel", Sect.EFieldReturnBehavior.Fake)))
					_importButton.setText(buf);
			}
		}

		// Export also requires an analyzed or flash record.
		if (_exportButton != null){
			if (!isAnal || S.isBlank(sect0.fieldValue("exportexe", Sect.EFieldReturnBehavior.Fake)))
				_exportButton.setVisible(false);
			else{
				String buf;
				if (!S.isBlank(buf = sect0.fieldValue("exportlabel", Sect.EFieldReturnBehavior.Fake)))
					_exportButton.setText(buf);
			}
		}

		if ((_pstatB = _res.findButtonControl("status", false)) != null){
			_pstatB.setVisible(myPatient.isAnalyzed());
		}

		if (bMagicVortex != null)
			if (!Nms.isMagicVortex())
				bMagicVortex.setVisible(false);

		{
			// Shows the backup type from the Backup section, or "U" when that section lacks a
			// type; if there is no section, the field keeps the text read from the key.
			JTextField backup;
			if ((backup = _res.text("backup", null, false)) != null){
				Sect sback = _key.getSection("Backup", Key.SST.AllowNullResult);
				backup.setEditable(false);
				if (sback != null){
					String type = sback.fieldValue("type", Sect.EFieldReturnBehavior.Null);
					backup.setText(type == null ? "U" : type);
				}
			}
		}
		
		// These need the controls bound above, and they fill the age, the Start button, the
		// recorder label and the MagicVortex state.
		setAge(false);
		testStartButton();
		testRecNoValid();
		mvTest();
        
		InfoFile info = H4JFrame.h4jSingleton.getInfo(); 

        String comboName = ".Physician";
        String[] physicians = info.getPhysicians();
        JComboBox combo = _res.combo(comboName, physicians, "\0", false);
        
        if (combo != null)
        {
        		// The dropdown shows at most 20 rows, fewer for a shorter list.
        		combo.setMaximumRowCount(Math.min(20, physicians.length));
        }
        
        
        
        
        comboName = ".PhysicianInterp";
        physicians = info.getInterpretingPhysicians();
        combo = _res.combo(comboName, physicians, "\0", false);
        
        if (combo != null)
        {
        		combo.setMaximumRowCount(Math.min(20, physicians.length));
        }

        for (int ia = 0; ia < IndMed.length; ia++){
			String fname = IndMed[ia];
			loadComboListValues(fname);
		}

		// In XML layouts _start stays true from here on, so save() never reloads or reprocesses.
		if (first){
			if( Lead.t.isXML() ){
				_start = true;
				_res.center();
			}
			else
				H4JFrame.h4jSingleton.centerBelowToolbar(this);

			getContentPane().add(_pane, BorderLayout.CENTER);
		}
		
	}

	private void fillPossibleConfigurations(JComboBox cbConfigFiles) {
		List<ConfigFile> files = getConfigurations();
		DefaultComboBoxModel model = (DefaultComboBoxModel)cbConfigFiles.getModel();
		for ( ConfigFile f : files  )
		{
			model.addElement(f);
		}
	}

	// Loaded once from the settings directory and cached, so the combo items and the lookups in
	// setConfigurationCombo are the same objects.
	private List<ConfigFile> getConfigurations() {
		if (configurations == null)
		{
			File settingsDir = S.getSettingsDir();
			configurations = ConfigFile.load(settingsDir);
		}
		return configurations;
	}

	// With a blank verification number, the label shows the plain recorder-number text and the
	// verification field is hidden; otherwise the combined label is used and the field is shown.
	void testRecNoValid(){
		
		JTextField jt = _resF[ResRecValidNo];
		String recValidNo = jt == null ? "" : jt.getText();
		String s = S.isBlank(recValidNo) ? 
				Symbol.ensureSymbol(".RecorderNo").getText() :
				Symbol.ensureSymbol("RecorderAndValidationNum").getText();
		
		if (_recNoL != null)
			_recNoL.setText(s);

		if (jt != null)
			jt.setVisible(!S.isBlank(recValidNo));
	}

	// Enabled only when flash.dat exists at the location given by Ini; if the button is missing or
	// hidden, nothing changes.
	void mvTest(){
		
		if (bMagicVortex == null || !bMagicVortex.isVisible())
			return;
		
		bMagicVortex.setEnabled(S.isFile(Ini.iniSingleton.fname("flash.dat")));
	}

	// Applies and saves before sending; if MagicVortex reports a send, the patient directory is
	// reset and the panels are rebuilt.
	void mvRun(){

		if (!apply())
			return;
		
		save();
		
		new MagicVortex();
		requestFocus();
		if (MagicVortex._isSent){
			myPatient.changeDir(null);
			panels();
		}
	}

	// In flash mode both buttons become null buttons, so later setEnabled calls on them do
	// nothing. The buttons are looked up again on each call.
	void testStartButton(){
		
		if (_isFlash){
			bStart = bOK = NMButton.nullButton;
			return;
		}
		
		bStart = _res.findButtonControl("start", false);
		bOK = _res.findButtonControl("OK", false);
		if (bStart == null)
			return;
		boolean isAnal = myPatient.isAnalyzed();
		configureStartButton(isAnal);
	}

	// Start is enabled only for a board option, or for a demo patient whose flash file exists, and
	// a locked analyzed patient disables it. An enabled reanalysis gets the reanalyze text and
	// original color and turns on reuse. Anything else is shown as a new analysis: green or gray,
	// with a mnemonic taken from '&', so "&Start" gives mnemonic 'S' and text "Start". It also
	// sets isNewAnalysis, which makes configuration changes skip the confirmation.
	private void configureStartButton(boolean analysisAvailable) {
		boolean enable = 
			Opt.optInstance.isBoard() || (
			myPatient.isDemo() && 
			S.isFile(Ini.iniSingleton.flashFn()));
		boolean isLock = analysisAvailable && myPatient.isLock();
		if (isLock){
			enable = false;
			bStart.setText(
					Symbol.Patient_Locked.getText());
		}
		bStart.setEnabled(enable);
		// The first background seen is remembered, so reanalysis can restore it after a green
		// new-analysis state.
		if (_startColor == null)
			_startColor = bStart.getBackground();
		if ( analysisAvailable && enable)
		{
			_doNotAskReuse = true;
			bStart.setText(Symbol.Patient_Reanal.getText());
			bStart.setMnemonic(0);
			bStart.setBackground(_startColor);
		}
		else
		{
			isNewAnalysis = true;
			//new analysis
			bStart.setBackground(enable ? Color.green : Color.lightGray);
			String text = Symbol.Patient_Start.getText();
			int mnLocation = text.indexOf('&');
			if ( mnLocation > -1 )
			{
				char mnemonic = text.charAt(mnLocation + 1);
				bStart.setMnemonic(mnemonic);
			}
			bStart.setText(text.replace("&", ""));
		}
	}

	// Returns false only when the DOB is after the recording date; a missing age control, an
	// invalid DOB or a consistent pair all return true. An invalid recording date falls back to
	// today.
	boolean setAge(boolean showMsg){
		if (_dob == null || cbAgeUnit == null || _ageVal == null)
			return true;
		
		String age = _dob.getText();
		String rec = _dateRecT.getText();
		if (!MDate.valid(rec, false, false))
			rec = MDate.sb2loc(MDate.sb(), true);
		
		if (!MDate.valid(age, false, false) || !MDate.valid(rec, false, false)){
			/*The user may enter an age instead of a DOB.
			*If DOB is invalid and the age field was init
			* to 0, restore it to blank.
			*/
			if (_ageVal.getText().equals("0"))
				_ageVal.setText(" ");
			return true;
		}

		int ymdAge[] = MDate.loc2ymd(age);
		int ymdRec[] = MDate.loc2ymd(rec);

		Calendar calAge = new GregorianCalendar(ymdAge[0], ymdAge[1], ymdAge[2]);
		Calendar calRec = new GregorianCalendar(ymdRec[0], ymdRec[1], ymdRec[2]);

		long secs = (calRec.getTime().getTime() - calAge.getTime().getTime()) / 1000L;

		if (calRec.before(calAge)){
			String buf = Symbol.Err_DOBafterRec.getText();
			if (showMsg){
				_dob.requestFocus();
				S.err(buf);
			}
			else
				StatusBar.t.error(buf);

			return false;
		}
		else
			StatusBar.t.blank();

		// The gap uses 360-day years and 30-day months: 2 years 5 months gives dd = 720 + 150 =
		// 870, below 1080, so the unit becomes months and the age 870 / 30 = 29; exactly 3 years
		// gives 1080, so years and 3. Under 90 days, the age is real whole days from the calendar
		// difference.
		int ageUnit, ageVal;
		int dd = ymdRec[0] * 360 + ymdRec[1] * 30 + ymdRec[2] -
			(ymdAge[0] * 360 + ymdAge[1] * 30 + ymdAge[2]);
		
		if (dd >= 360 * 3){
			ageUnit = 0;
			ageVal = dd / 360;
		}
		else if (dd >= 90){
			ageUnit = 1;
			ageVal = dd / 30;
		}
		else{
			ageUnit = 2;
			ageVal = (int) (secs / (3600 * 24));
		}

		if (cbAgeUnit.getSelectedIndex() != ageUnit)
			cbAgeUnit.setSelectedIndex(ageUnit);

		if (!_ageVal.getText().equals(S.ltoa(ageVal)))
			_ageVal.setText(S.ltoa(ageVal));

		return true;
	}

	public void focusGained(FocusEvent e){}

	// Leaving the DOB recomputes the age. Leaving the age field keeps the typed value when the DOB
	// would give a different one, and clears the DOB so the typed age wins. Leaving height, weight
	// or their units refreshes the BMI.
	public void focusLost(FocusEvent e){

		if (_dob == null)
			return;
		Component c = e.getComponent();

		if (c == _dob)
			setAge(false);

		else if (c == _ageVal){
			String age = _ageVal.getText();
			setAge(false);
			if (!_ageVal.getText().equals(age)) {
				_ageVal.setText(age);
				_dob.setText("");
			}
		} else if ( c == _height || c == _weight || c==_heightUnit || c== _weightUnit )
		{
			updateBMI();
		}
	}

	// BMI is kilograms divided by metres squared, to one decimal: 70 kg and 175 cm give 70 /
	// 3.0625 = 22.857, shown as "22.9". A missing, non-numeric or Empty-unit value gives 0, which
	// blanks the field.
	private void updateBMI() {
		float height = getHeightInMeters();
		float weight = getWeightInKg();
		if ( height == 0f || weight == 0f )
		{
			if ( _bmi != null )
				_bmi.setText("");
			return;
		}
		
		float bmi = weight / (height*height);
		String sBMI = String.format("%.1f", bmi);
		if ( _bmi != null )
			_bmi.setText(sBMI);
	}

	private float getWeightInKg() {
		if ( _weight == null || _weightUnit == null )
			return 0f;
		// For example, 154 lbs / 2.20462262 is about 69.85 kg.
		WeightUnit weight = WeightUnit.values()[_weightUnit.getSelectedIndex()];
		String sValue = _weight.getText();
		if ( !S.isNumber(sValue) )
			return 0f;
		float fValue = Float.parseFloat(sValue);
		
		switch(weight){
		case Empty: return 0.0f;
		case kg:	return fValue;
		case lbs:	return (float) (fValue / 2.20462262);
		}
		throw new RuntimeException("Unreachable code reached");
	}
	
	// Matches text made only of spaces and dashes, such as "" or " -- ".
	static Pattern blankUnits = Pattern.compile("\\s*-*\\s*");
	
	private boolean isUnitBlank(String sUnit) {
		return null == sUnit || blankUnits.matcher(sUnit).matches();
	}

    // Taken from the patient when the dialog is built; cancel restores from it, and save with a
    // reset, cancel and dispose delete it.
    private File _backupFile = myPatient.getBackup();
	private ConfigFile _newDefaultConfig;


	private float getHeightInMeters() {
		if ( _heightUnit == null || _height == null )
			return 0f;
		HeightUnit height = HeightUnit.values()[_heightUnit.getSelectedIndex()];
		String sValue = _height.getText();
		if ( !S.isNumber(sValue) )
			return 0f;
		float fValue = Float.parseFloat(sValue);
		switch (height)
		{
		case Empty: return 0.0f;
		case cm:	return fValue/100.0f;
		case in:	return (float) (fValue / 39.3700787);
		}
		throw new RuntimeException("Unreachable code reached");
	}

	// In flash mode the popup holds six fixed settings commands; otherwise it copies the main
	// settings menu items. Every item dispatches through Cmd.cmdInstance, and the popup opens just
	// below the settings button.
	void settings(){

		JPopupMenu pop = new JPopupMenu();

		if (_isFlash){
			String set[] = {"setwhat", "sethow", "setoxi", "setscan", "setspec", "setres"};
			for (int ia = 0; ia < set.length; ia++){
				String cmd = "menu.settings." + set[ia];
				String text = S.ifAnd(cmd);
				JMenuItem to = new JMenuItem(text);
				to.setMnemonic(Sect._and);
				to.setActionCommand(cmd);
				to.setToolTipText(S.help(cmd));
				to.addActionListener(Cmd.cmdInstance);
				pop.add(to);
			}
		}
		else{
			for (int ia = 0; ia < Menu._settings.size(); ia++){
				JMenuItem from = Menu._settings.get(ia);
				JMenuItem to = new JMenuItem(from.getText());
				to.setMnemonic(from.getMnemonic());
				to.setActionCommand(from.getActionCommand());
				to.setToolTipText(S.help(from.getActionCommand()));
				to.addActionListener(Cmd.cmdInstance);
				pop.add(to);
			}
		}
		pop.show(_res.findButtonControl("settings"), 0, S.hl(2));
	}

	// The record is applied before the import. _importing keeps shutdown from closing the dialog
	// during the command, and afterwards the patient directory is reloaded and the panels rebuilt
	// from the imported data.
	void import1(){

		if (apply()){
			_importing = true;
			execParsed(_key.getSectionZero().fieldValue("importexe", Sect.EFieldReturnBehavior.Fake) );
			myPatient.changeDir(null);
			_importing = false;
			panels();
		}
	}

	void export1(){

		if (apply())
			execParsed(_key.getSectionZero().fieldValue("exportexe", Sect.EFieldReturnBehavior.Fake));
	}


	// "Word.exe filename='$p.dir$$p.file$$p.ext$' title='$h.Header$'"
	void execParsed(String cmd){

		// The first token is the program, which is resolved against the work directory when it is
		// not a file as given. Each later argument is prefixed with a space. If it holds two '$'
		// at least two characters apart, the lowercased text between them names a field, followed
		// by the text after the last '$'; text before the first '$' is not copied. For example,
		// "title='$h.Header$'" becomes the Ini field header followed by "'".
		Parse p = new Parse(cmd);
		StringBuffer sb = new StringBuffer();

		if (p.cnt() < 1)
			return;

		String exec = p.get(0);
		if (!S.isFile(exec) && S.isFile(S.dirWork() + exec))
			exec = S.normalizePathSeparators(S.dirWork() + exec);

		for (int ia = 1; ia < p.cnt(); ia++){
			String arg = p.get(ia);
			int pos1 = arg.indexOf('$');
			int pos2 = arg.lastIndexOf('$');
			sb.append(" ");
			if (pos1 < 0 || pos2 - pos1 < 2){
				sb.append(arg);
				continue;
			}
			String beg = arg.substring(pos1 + 1, pos2).toLowerCase();
			String end = pos2 < arg.length() - 1 ? arg.substring(pos2 + 1) : "";
			String fld = "";
			Key key;
			// A "p." prefix reads the patient key; any other name has its first two characters
			// dropped and is read from Ini.
			if (beg.startsWith("p.") && beg.length() > 2){
				beg = beg.substring(2);
				key = _key;
			}
			else{
				beg = beg.substring(2);
				key = Ini.iniSingleton;
			}

			// A name without a dot is a field of section zero; otherwise the last dot splits it
			// into section and field, and a missing section gives "".
			if (beg.indexOf('.') < 0){
				fld = key.getSectionZero().fieldValue(beg, Sect.EFieldReturnBehavior.Fake);
			}
			else{
				int ind = beg.lastIndexOf('.');
				Sect sect = key.getSection(beg.substring(0, ind), Key.SST.AllowNullResult);
				if (sect != null)
					fld = sect.fieldValue(beg.substring(ind + 1), Sect.EFieldReturnBehavior.Fake);
			}

			fld += end;
			if (end != null)
				fld = S.normalizePathSeparators(fld);
			sb.append(fld);
		}
		Exec.exec(this, Symbol.Wait_external.getText(), exec, sb.toString());
	}

	// Built from the "status" section of the same ini with the patient key, plus a backup field
	// filled from ListPatientDialog.backupType.
	public class PatientStatusDialog extends MDialog{

		public PatientStatusDialog(){

	        defaultPanel(_dlgFname, "status", myPatient.key());
	        _res.text("backup", ListPatientDialog.backupType(_key)[1], false);
			setVisible(true);
		}
	}

	private void saveNewDr(){

		// Skipped when Ini turns it off, when the patient is analyzed, or once after saveCleric;
		// each skip clears the one-shot flag.
		if (!Ini.iniSingleton.writeNewDr() || myPatient.isAnalyzed() || _doNotSaveDr){
			_doNotSaveDr = false;
			return;
		}

		Sect sect = myPatient.sectionZero();
		String fld;
		String names[];

		fld = sect.fieldValue("Physician").trim();
		names = Ini.iniSingleton.info().getPhysicians();
		// A non-blank physician name that is not in the known list is added only if the user
		// agrees.
		if (!S.isBlank(fld) &&
			S.inStr(fld, names, true) < 0 &&
			YesOrNoDialog.ask(
					Symbol.ensureSymbol(
							"YN.AddPhysician" ).getText() + fld
					) ){
			Ini.iniSingleton.info().addPhysician(fld);
		}

		fld = sect.fieldValue("PhysicianInterp").trim();
		names = Ini.iniSingleton.info().getInterpretingPhysicians();
		if (!S.isBlank(fld) &&
				S.inStr(fld, names, true) < 0 &&
				YesOrNoDialog.ask(
						Symbol.ensureSymbol(
								"YN.AddInterp").getText() + fld
						) ){
				Ini.iniSingleton.info().addInterpetingPhysician(fld);
			}
	}

	// Pressed while a copy runs, it only asks the thread to stop. Otherwise it needs a flash file
	// name and a passing CL.test360(). The completion test of the CP is handed to CL.myTestDone.
	private void flashCopy(){

		if (thrAlive()){
			_thrCp._stop = true;
			return;
		}
		String fname = CL.getFlashFileStatus(null);
		if ( fname == null || !CL.test360() )
		    return;
		
		_cp = new CP(fname, Ini.iniSingleton.curDir(), CP.None){
			public int myTestDone(byte[] buf, int len)
			{
				return CL.myTestDone(_cp, buf, len);
			}
		};

		// If the copy is already finished, its message is shown and the copy state is cleared, so
		// no thread starts.
		if (_cp.done()){
			_flashCpL.setText(_cp.errMsg());
			_cp = null;
			_thrCp = null;
			CL.clear();
			return;
		}

		// The dialog is filled from the flash data before copying; the button is then disabled
		// until the thread turns it into a Stop button.
		saveCleric();
		_flashCpB.setEnabled(false);
		_cp.setSkipCnt(8192);
		_cp.setTryCnt(1000);
		_thrCp = new FlashCopyThread();
		_thrCp.start();
	}
	
	// Does nothing while the dialog is hidden; it toggles Start, diary and settings, the buttons a
	// pending copy-then-analyze must lock.
	void buttonsEnable(boolean enable){
		if( isVisible() == false )
			return;
		if (bStart != null)
			bStart.setEnabled(enable);
		if (_diaryB != null)
			_diaryB.setEnabled(enable);
		if (_setB != null)
			_setB.setEnabled(enable);
	}

	// _stop is set by a second press of the copy button, and _anal by Start while copying, which
	// asks the thread to click Start when done. _quit ends the loop and clears CL state.
	private class FlashCopyThread extends Thread{

		boolean _quit;
		boolean _stop;
		boolean _anal;

		public void run(){
			logger.debug("Running flash copy");
			int status = 0;
			String analMsg = Symbol.Flash_WaitAnal.getText();
			_flashCpB.setText(Symbol.Patient_Copy_Stop.getText());
			_flashCpB.setEnabled(true);

			// A non-zero status shows the error message, and the loop keeps calling run1 until the
			// copy reports done or is stopped or quit.
			while (!_cp.done() && !_quit && !_stop){

				if ((status = _cp.run1()) == 0){
					logger.trace("Copying bytes: " + status );
					String msg = CP.total2str(_cp.total());
					if (_anal)
						msg += analMsg;
					_flashCpL.setText(msg);
				}
				else{
					_flashCpL.setText(_cp.errMsg());
				}
			}
			logger.debug("Finished copying flash");
			// The last status decides the outcome: non-zero or quit stops the copy, and success
			// asks the user to remove the device.
			if (status != 0 || _quit)
				_cp.stop(true);
			else
				_flashCpL.setText(Symbol.Patient_Copy_Remove.getText());

			buttonsEnable(true);
			if( _quit ){
				CL.clear();
			}
			else if (_anal && !_stop){
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						try{ bStart.doClick(); }
						catch (Exception e){};
					}
				});
			}
			else{
				_flashCpB.setText(Symbol.Patient_Copy_StartNew.getText());
			}
		}
	}

	// Always saves first. The analysis part runs only while this dialog is the live, visible
	// singleton and no start is already under way.
	private void start(){

		save();
		if (!(patDlgSingleton == null || !isVisible() || _start)){
			
			// While copying, Start only marks the thread to launch analysis when the copy ends.
			if (thrAlive()){
				_thrCp._anal = true;
				buttonsEnable(false);
				return;
			}
			// Reuse is chosen in reanalysis mode, or when a copy thread ended without being
			// stopped or quit.
			boolean reAnal = _doNotAskReuse || (  // flash had been processed try and reuse it
					_thrCp != null &&
					!_thrCp._quit &&
					!_thrCp._stop
					);

            if ( false == reAnal ) 
            {
                // For a new patient, unless flash is ignored, a missing flash file starts a copy
                // (analysis follows when the thread ends), and a present file with no status stops
                // here.
                if ( myPatient.isAnalyzed() == false 
                        && Anal.ignoreFlash() == false )
                {
                    if ( S.isFile(Ini.iniSingleton.flashFn()) == false )
                    {
                        flashCopy();
                        if (thrAlive()){
                            _thrCp._anal = true;
                            buttonsEnable(false);
                        }
                        
                        return;
                    }
                    else if ( null == CL.getFlashFileStatus(Ini.iniSingleton.flashFn()) )
                    {
                        return;
                    }
                }
            }
                        

			if (CL.key() != null && !CL.testCC())
				return;

			// _start is set before ok() and stays set only when ok() succeeds; on failure it is
			// reset so later saves behave normally.
			_start = true;
			if (ok()){
				Anal.go(reAnal);
			}
			else {
				_start = false;
			}
		}
	}

	// Copies CL data into the patient key and the visible controls. The raw Cleric lines, ID
	// fields, recording date, diary selections, Cleric sub-sections, indication and medication
	// lists, and non-blank new-patient fields are written, each field to the control named "."
	// plus its lowercased name.
	private void saveCleric(){

		Sect sectDiary = CL.sectDiary();
		Sect sectPatNew = CL.sectPatNew();
		Sect sectInd = CL.sectInd();
		Sect sectMed = CL.sectMed();
		Sect sx[] = {sectPatNew, sectInd, sectMed};
		Sect indMed[] = {sectInd, sectMed};
		Sect sect;
		JTextField tf;
		JComboBox jc;
		JCheckBox cb;
		JRadioButton rb;
		
		_key.getSection("Cleric", Key.SST.AddIfMissing).setRawLines(CL.sect0().getRawLinesList(false));
		sect = CL.sectPat();

		for (int ia = 0; ia < ResF.length; ia++){
			if (_resF[ia] != null){
				_resF[ia].setText(sect.fieldValue(ResF[ia]));
				// Recorder and verification numbers stay read-only, while the other IDs become
				// editable once flash data is loaded.
				_resF[ia].setEditable(ia != ResRecNo && ia != ResRecValidNo);
			}
		}
		_dateRecT.setEditable(true);
		_dateRecT.setText(CL.date2loc());
		if (sectDiary != null){
			_key.addSect("DIARY-SELECTIONS");
			_key.getSection("DIARY-SELECTIONS").rep(sectDiary.getRawLinesCopy());
		}
		for (int ia = 0; ia < sx.length; ia++){
			if ((sect = sx[ia]) != null)
				_key.getSection("Cleric." + sect.getName(), Key.SST.AddIfMissing).setRawLines(sect.getRawLinesList(false));
		}

		for (int ia = 0; ia < indMed.length; ia++){
			if ((sect = indMed[ia]) != null){
				StrList lines = sect.getRawLinesList(false);
				for (int ib = 0; ib < lines.size(); ib++){
					String buf = lines.getS(ib);
					JComboBox combo = _res.combo(IndMed[ia] + ib, null, null, false);
					if (combo != null)
						combo.setSelectedItem(buf);
				}
			}
		}

		if ((sect = sectPatNew) != null){
			String lowerName;
			for (int ia = 0; ia < sect.length(); ia++){
				String var = sect.namef(ia);
				String val;
				if (S.isBlank(var) || S.isBlank(val = sect.fieldValue(var, Sect.EFieldReturnBehavior.Null)))
					continue;

				_key.getSectionZero().setField(var, val);
				lowerName = ("." + var).toLowerCase();
				tf = _res.text(lowerName, null, false);
				jc = _res.combo(lowerName, null, null, false);
				cb = _res.findCheckBoxControl(lowerName, false);
				rb = _res.radio(lowerName, false, false);
				// The DOB is converted with MDate.sb2loc before display; other fields go to the
				// first matching text, combo, check box or radio control.
				if (lowerName.equalsIgnoreCase(".dob"))
					_dob.setText(MDate.sb2loc(val, false));
				else if (tf != null)
					tf.setText(val);
				else if (jc != null)
					jc.setSelectedItem(val);
				else if (cb != null)
					cb.setSelected(S.atob(val));
				else if (rb != null)
					_res.groupSet(lowerName, S.atoi(val));
			}
		}

		// This save skips the physician prompts, and the age is recomputed from the copied DOB
		// before the record is written.
		_doNotSaveDr = true;
		setAge(false);
		save();
		myPatient.begEndTot();
		mvTest();
		testRecNoValid();
	}

}
