/*
 * Loads, defaults and saves the backup settings kept in back.ini, and reads field labels from the
 * language folder's fields.ini. The constructor must run first. It publishes the instance in t,
 * creates the default backup folder and merges the Settings defaults. It then builds the parallel
 * _names/_fields arrays and reads the Field0, Field1… keys into _vcols. write() stores
 * coordinates, destination and columns back. nextPat() builds the next unused zip name under
 * _dest, and nextPatSave() records its counter.
 */
package com.prinodex.back;

import com.prinodex.share.Coord;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;

import java.io.File;
import java.util.List;

public class BackIni extends Key {
  static BackIni t;

  static final String Fname="back.ini";
  static final String[] Wides= {"PatientName", "Backup"};
  static String Field= "Field";
  /**
   * Each entry is "key = default"; the index constants below point into this array, so its first
   * seven entries must keep their order.
   */
  static String[] Fx={   // Field names and defs
    "Coord    =",
    "Dest     = D:\\",
    "Compress = 5",
    "Prefix   =",
    "Suffix   =",
    "LastPat  = 0",
    "Save     = 0",
    "ClipHdr  = 1",
    "Field0   = PatientName",
    "Field1   = IdNo",
    "Field2   = ScanNo",
    "Field3   = DateRecorded",
    "Field4   = StatusDate",
    "Field5   = Physician",
    "Field6   = Backup",
    "Field7   =",
    "Field8   =",
    "Field9   =",
    "Field10  ="
  };
  //
  static final int Coords=0;
  static final int Dest=1;
  static final int Compress=2;
  static final int Prefix=3;
  static final int Suffix=4;
  static final int LastPat=5;
  static final int Save=6;
  //
    StrList _vcols= new StrList(6);   // list of column names
    Sect _set;
    String[] _wide;
    String[] _fields;
    String[] _names;
    String _dir, _dest;
    int _curPat; // 1-based
    Coord _coord;
  
  void nextPatSave() {
    _set.setField(Fx[LastPat], _curPat);
  }
  
  int compress() {
    return _set.intValue(Fx[Compress]);
  }  
  
  int what2save() {
    // Report-only mode always yields 1, whatever Save holds.
    if (BackupMainFrame._reportOnly) {
      return 1;
    } else {
      return _set.intValue(Fx[Save]);
    }
  }  
  
  boolean clipHdr() {
    return _set.booleanValue("ClipHdr");
  }  
  
  BackIni(String dir) {
    super(dir, Fname, KST.KnoZip);
    String defBackDir= S.buildFileName(new File(S.dirWork()).getParent(), "backup");
    String settings= "Settings";
    StrList wide= new StrList();

    t= this;
    // This overwrites the shared static array before addSect, so the default Dest becomes a
    // "backup" folder beside the work directory.
    Fx[BackIni.Dest]= "Dest        = " + defBackDir;
    S.mkdir(defBackDir);
    addSect(settings, Fx);
    
    _dir= dir;
    _set= getSection(settings);
    // normalize _dest
    _dest= S.normalizePathSeparators(_set.fieldValue(Fx[BackIni.Dest]) + "/");
    _coord= new Coord(_set, "Coord");
    if (File.separatorChar=='\\') {        // windows
      _dest= _dest.toUpperCase();          // make it upper case
    }
    // Calls Key.write rather than the overriding write(), because _vcols has not been read yet and
    // would blank every FieldN key.
    save();
    Sect sect= (new Key(BackupMainFrame._dirLang, "fields.ini", KST.Kfatal)).getSectionZero();
        sect.removeBlankLines(true); 
    _fields= new String[sect.length()];
    _names= new String[sect.length()];
    for (int i= 0; i<_fields.length; ++i) {
      String[] f= Sect.line2Fld(sect.findFieldLine(i));
      // Each fields.ini key must be at least four characters long, or substring throws.
      _names[i]= f[0].substring(4); // skip the 4-char prefix
      _fields[i]= f[1];
      if (S.inStr(_names[i], Wides, true) > -1) {
        wide.add(_fields[i]);
      }
    }
    _wide= wide.toArrayS();
    // Reading stops at the first missing FieldN key, so a gap in the numbering hides later
    // columns.
    for (int i= 0; ; ++i) {   // read columns
      String fld= _set.fieldValue(Field+i, Sect.EFieldReturnBehavior.Null);
      if (fld==null) break;
      // The first field name is never stored as a column.
      if (!S.isBlank(fld) && !fld.equalsIgnoreCase(_names[0])) {
        _vcols.add(fld);
      }
    }
    if (_vcols.size()==0) {
        _vcols.add("backup");
    }
  }
  @Override
  public void write() {
    _coord.save();
    _set.setField(Fx[BackIni.Dest], _dest);
    // Continues past the current columns to blank leftover stored keys, stopping at the first
    // absent one.
    for (int i= 0; ; ++i) {
      if (i<_vcols.size()) {            // store the current columns
        _set.setField(Field+i, _vcols.get(i).toString());
      } else if (_set.fieldValue(Field+i, Sect.EFieldReturnBehavior.Null)==null) {    // no more stored fields
        break;
      } else {                          // clear fields after the last column
        _set.setField(Field+i);
      }
    }
    super.write();
  }
    
  void save() {
    super.write();
  }
  
  String col2text(int col) {
    // An out-of-range col or an unknown column name yields the first label.
    String Result= _fields[0];  // default is the first field
    if (col < _vcols.size()) {
      for (int i= 0; i<_names.length; ++i) {
        if (_names[i].equalsIgnoreCase(_vcols.get(col).toString())) {
          Result= _fields[i];
          break;
        }
      }
    }
    return Result;
  }

  String nextPat(List<String> v) {
    String Result= null;
    boolean match;

    // For example, with LastPat 3 and a name for 4 already in v, the loop moves on to 5. _curPat
    // is persisted only by nextPatSave().
    _curPat= _set.intValue(Fx[BackIni.LastPat])+1;
    for (;;) {
      Result= _set.fieldValue(Fx[BackIni.Prefix]).trim() + S.ltoa(_curPat, 5, true) + _set.fieldValue(Fx[BackIni.Suffix]).trim() + ".zip";
      if (v!=null)  {
        match= false;
        for (int i= 0; !match && i<v.size();  ++i) {
          match= v.get(i).toString().equalsIgnoreCase(Result);
        }
        if (match) {
          ++_curPat;
          continue;
        }
      }
      break;
    }
    return _dest + Result;
  }
}
