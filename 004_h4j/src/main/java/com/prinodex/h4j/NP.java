package com.prinodex.h4j;

import com.prinodex.share.ConfigFile;
import com.prinodex.share.DataDict;
import com.prinodex.share.Key;
import com.prinodex.share.NMLogger;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.YesOrNoDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 This class implements the new patient operation. It scans the Pcmcia flash card if
 enabled.
 */
final class NP {
  NMLogger logger = new NMLogger(NP.class);
  static NP t;
  private static boolean _isUp = false;
  static String _newFile = null;
  String _flashFn;    // Flash file name (eg, F:\flash.dat), set in nPat() and passed to ctor.
    
  static boolean isUp() { return _isUp; }
  //------------------------------------------------------------------------------
  // Search the drives for the flash file (flash.dat), prompting to retry.
  static String autoFind() {
    return autoFind(true);
  }
  //------------------------------------------------------------------------------
  /**
   * Return true if the given string is in the form of the configuration file (s###.ini).
   * @param fname File name.
   * @return true if fname is a configuration file name.
   */
  static boolean isConfigFile(String fname) {
    fname = fname.toLowerCase(Locale.US);
    boolean Result = fname.length() == 8 && fname.endsWith(".ini") && 
        fname.charAt(0) == 's' && Character.isDigit(fname.charAt(1)) &&
        Character.isDigit(fname.charAt(2)) &&
        Character.isDigit(fname.charAt(3));
    return Result;
  }
  
  //------------------------------------------------------------------------------
  /** Searches the configuration directory for the 
   * default.ini and s###.ini configuration files.
   * @param files. The array of short file names (e.g. "s001.ini") is returned in this StrList.
   * @param descr. The array of descriptions is returned in this StrList. Parallels with files.
   * @return The index of the current configuration file.
   * */
  static int getDiaryConfigurations(StrList files, StrList descr) {
    String configDir = Ini.iniSingleton.configDir();
    String curConfig = Ini.iniSingleton.getFieldValue(DataDict.H4WConfigurationFile);
    File f = new File(configDir);
    String[] list = f.list();
    int Result = 0;    
    
    Arrays.sort(list);
    for(int ia=0;ia < list.length;ia++) {
      String fname = list[ia].toLowerCase(Locale.US);
      if(fname.equals("default.ini") || isConfigFile(fname)) {
        Key key = new Key(configDir, fname);
        Sect s = key.getSection("h.Settings");
        String desc = s.fieldValue("Description", Sect.EFieldReturnBehavior.Null); // Description from key.
        files.add(fname);
        descr.add(desc == null? "-" : desc);
      }
    }
    sortDescFiles(descr, files);
    for(int ia=0;ia < files.size(); ia++) {
      if(files.getS(ia).equalsIgnoreCase(curConfig)) {
        Result = ia;
        break;
      }
    }
   return Result;
  }
  //------------------------------------------------------------------------------
  private static void sortDescFiles(StrList descr_, StrList files_) {
    String[] descr = descr_.toArrayS();
    String[] files = files_.toArrayS();
    String[] list = new String[descr.length];

    if(list.length <= 1)
      return; // Nothing to do.       
    for(int ia=0;ia < list.length;ia++) {
      String file = files[ia];
      String desc = descr[ia];
      // Force default.ini to sort first.
      if(file.equals("default.ini"))
        desc = (char)1+desc;
      list[ia] = desc+(char)0+file;
    }
    Arrays.sort(list);
    files_.clear();
    descr_.clear();
    for(int ia=0;ia < list.length;ia++) {
      String buf = list[ia];
      int pos = buf.indexOf((char)0);
      String desc = buf.substring(0,pos);
      if(desc.length() > 0 && desc.charAt(0) == (char)1)
        desc = desc.substring(1);
      descr_.add(desc);
      files_.add(buf.substring(pos+1));
    }
  }
  //------------------------------------------------------------------------------
  /** Finds an empty patient slot and changes to it.  
   * @return true if the current slot can be used or an empty slot was found.
   */
  private static boolean findEmptySlot() {
    // The current slot is usable if the patient isn't analyzed and there's no flash file.
    if(!Patient.patientSingleton.isAnalyzed() && !S.isFile(Ini.iniSingleton.flashFn()))
      return true; 
    boolean Result = false;
    String[] dirs = Ini.iniSingleton.dirs();
    for(int row=0;row < dirs.length;row++) {
      String dir = dirs[row];
      Key key = new Key(dir,"pat.001", Key.KST.KnoZip);
      if(!S.isFile(dir,"flash.dat") && !S.isFile(dir,"datacard.dat") && ((key.empty() || key.getSectionZero().intValue("status",Sect.EFieldReturnBehavior.Fake) < 1))) {
        Result = true;
        Patient.patientSingleton.changeDir(dir);
        break;
      }
    }
    if(!Result) {
      S.err("Err.NoNewSlots");
      ListPatientDialog.run();
    }
    return Result;
  }
  //------------------------------------------------------------------------------
  /** NP.newPat() is called to start a new patient. If TestFlashOnNew is set and
   * rmDir is true, finds the flash card first. Then calls findEmptySlot() to make
   * sure we have an empty slot (if rmDir is true) and starts a new NP instance.
   * */
  static void newPat(boolean rmDir) {
    _isUp = true;
    nPat(rmDir);
    _isUp = false;
    _newFile = null;
    t = null; // Release the instance.
  }
  private static void nPat(boolean rmDir) {

    if(PatientDialog.patDlgSingleton != null) { // If starting from PatientDialog.
      PatientDialog.patDlgSingleton._start = true;
      if(!PatientDialog.patDlgSingleton.apply()) {
        PatientDialog.patDlgSingleton._start = false;
        return;
      }
      PatientDialog.patDlgSingleton.cancel();
    }
    String flashFn = null;
    boolean testFlash = Ini.iniSingleton.setB("TestFlashOnNew");
    if(testFlash && rmDir) {
      if((flashFn = NP.autoFind()) == null)
        return; // Quit immediately if no flash found.
    }
    if(!rmDir || findEmptySlot()) // If no slots then prompt is given to show slot dialog.
      new NP(rmDir, flashFn);
  }
  //------------------------------------------------------------------------------
  /** Constructor.
   * 
   * @param rmDir true = Delete the current patient directory.
   * @param flashFn Flash file name, or null.
   */
  private NP(boolean rmDir, String flashFn) {
    logger.debug("Creating new patient");
    t = this;
    _flashFn = flashFn;
    Root.remove();    
    Patient.patientSingleton.close();
    if(rmDir)
      S.rmdir(Ini.iniSingleton.curDir(),0);
    else
      S.rm(Ini.iniSingleton.fname("pat.001"));
    ConfigFile defaultConfigFile = Ini.iniSingleton.getDefaultConfigFile();
    Patient.patientSingleton.open(defaultConfigFile);    
    Patient.patientSingleton.autoSequence(); // Assign the sequence number.
    testNewFile();    
    new PatientDialog();
  }
  //------------------------------------------------------------------------------
  // Merge the sections of _newFile, if set, into the patient key.
  private void testNewFile() {
    Sect s1,s2;
    Key cur;
    Key key;
    
    if(_newFile == null)
      return;
    key = new Key(_newFile,Key.KST.KnoZip); // Source
    cur = Patient.patientSingleton.key(); // Changing, dest.
    _newFile = null;
    for(int ia=0;ia < key.getSectionCount();ia++) {
      s1 = key.getSection(ia);
      String sname = s1.getName().toLowerCase();
      s2 = ia == 0? cur.getSectionZero() : cur.getSection(sname,Key.SST.AllowNullResult);
      if(s2 == null || S.inStr(sname, PatientDialog.IndMed, false) > -1) {
        if(s2 != null)
          s2.rep(s1.getRawLines()); // Replace the whole section.
        else
          cur.addSect(s1); // Add missing section. 
        continue;
      }
      for(int ib=0;ib < s1.length();ib++) {
        String name = s1.namef(ib);
        String fld = S.isBlank(name)? null : s1.fieldValue(name);
        if(fld != null)
          s2.setField(name, fld);
      }
    }
    cur.write();
  }
  //------------------------------------------------------------------------------
  /** Searches all drives for the flash file (flash.dat).
   * Uses PcmciaFlashPath if set and exists on disk. Otherwise scans the volumes for the file.
   * @param retry If true, will prompt instead of returning null if the flash card can't be found.
   * @return Path to the flash file, or null.
   */
  static String autoFind(boolean retry) {
    String Result = null;
    String cur;
    
    while(true) {
      cur = Ini.iniSingleton.setF("PcmciaFlashPath");
      boolean isDrive = cur.length() > 2 && cur.charAt(1) == ':';
      if(isDrive || cur.startsWith("/")) { // a drive, or the card's folder where there are no drives
        Nms.freeSpace(isDrive ? cur.substring(0,2) : new File(cur).getParent(),null);
        if(Nms.isDriveFound() && S.isFile(cur)) {
          Result = cur;
          break;
        }
      }        
      File[] drives = File.listRoots();      
      for(int ia=0;ia < drives.length; ia++) {
        String drive = drives[ia].getAbsolutePath();        
        char letter = Character.toLowerCase(drive.charAt(0));
        if(letter <= 'c' && drive.length() > 1 && drive.charAt(1) == ':')
          continue; // Skip drives A: to C:.
        Nms.freeSpace(drive, null); // Need to call this first to set the drive status.
        if(Nms.isDriveFound() && S.isFile(drive, "flash.dat")) {
          Result = S.buildFileName(drive,"flash.dat");
          Ini.iniSingleton.set().setField("PcmciaFlashPath",Result);
          Ini.iniSingleton.write();
          return Result;
        }
      }
      if(!retry)
        return Result;
      int ync = YesOrNoDialog.ync("$YNC.FlashNotFound", "$YNC.FlashNotFound.Retry", 2);
      if(ync == 1)
        break;
      if(ync == 0)
        new FindFlashDialog();
    }
    return Result;
  }
  
}
