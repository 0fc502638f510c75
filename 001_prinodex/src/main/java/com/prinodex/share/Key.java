/*
 * Key loads an ini-style text into an ordered list of Sect objects and can write it back to disk.
 * The text can come from a disk file, a zip or jar entry, a classpath resource or a caller's
 * stream. Reading runs reread, then open or openZip, then read, which pulls lines through
 * readLine. When readLine meets "#include", it pushes the current reader on a stack, switches to
 * the included text and pops back when that text ends. Sections are found by case-insensitive
 * name, and a blank name returns the first section. Edits set the dirty flag, and write only
 * rewrites the Key's own file when it is dirty and not read-only; vetoers and listeners are kept
 * here for package code to consult.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Key: This class reads and writes ini-style files.
 * <p>
 * Each section corresponds to a single Sect object.
 * Lines before the first section header go into a section
 * named the empty string.
 * <p>
 * Lines starting with "#include " pull in another file,
 * optionally marked with "[optional]".
 */
public class Key implements Iterable<Sect> {
  private static final char SectionBeginChar='['; // Section def
  private static final char SectionEndChar  =']';
  protected static final char CommentChar    =';'; // Comment
  protected static final char DelimiterChar  ='='; // "Name=val"
  /**
   * How a missing disk file is handled in open: Knull and Kfatal fall through to zip or resource
   * lookup, with Knull tolerating a missing resource. KnoZip returns no reader, and KnoZipFatal
   * reports through S.fileNotFound.
   */
  public enum  KST { Knull, Kfatal, KnoZip, KnoZipFatal };
  /**
   * How getSection treats a name it cannot find: AllowNullResult returns null, FatalIfMissing
   * calls S.fatal, and AddIfMissing appends an empty section and returns it.
   */
  public enum SST { AllowNullResult, FatalIfMissing, AddIfMissing };
  /**
   * Static, so these flags are shared by every Key. When _raw is set, headers are not detected and
   * lines are not left-trimmed; setDefaults restores both when the outermost reader ends.
   */
  private static boolean _trimL = true, _raw = false;
  /**
   * Values of zero or below mean no limit; a positive value makes read stop once that many
   * sections have been collected.
   */
  private int _maxSects=-1;
  /**
   * When non-null, openZip1 tries this archive before falling back to the classpath.
   */
  public static String _jarFname=null;
  /**
   * Lookups scan in order, so when names are duplicated the first match wins.
   */
  private List<Sect> _sects = new ArrayList<Sect>(64); // HashMap would lose sequence
  /**
   * Outer readers are held here while an included file is read; _lr is always the reader currently
   * being consumed.
   */
  private Stack<HolterLineNumberReader> _lrs = new Stack<HolterLineNumberReader>();
  private HolterLineNumberReader _lr = null;
  String _fname; // "file.txt" (on disk)
  /**
   * _preventFileWrite is set when content came from a zip, a resource or a caller's stream, so
   * write to the Key's own name becomes a no-op.
   */
  private boolean _dirty, _preventFileWrite;
  boolean _dollar;
  private boolean _wasDirty;
  /**
   * A _sectChEnd of 0 makes any line that starts with _sectChBeg a header.
   */
  char _sectChBeg, _sectChEnd, _commentCh, _delimCh;

  public Key(String fname) { init(fname,SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar);
                             reread(KST.Kfatal); }
  public Key(File file) { init(file.getPath(),SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar);
                          reread(KST.Kfatal); }
  public Key(File file, Key.KST s) { init(file.getPath(),SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar);
                          reread(s); }
  /**
   * Joined with a forward slash; init then normalizes the separators.
   */
  public Key(String dir, String fname) { this(dir+"/"+fname); }
  public int getSectionCount(){ return _sects.size(); }
  public boolean good(){ return getSectionCount()>=1; }
  public boolean empty(){ return getSectionCount()<1; }
  public boolean dirty(){ return _dirty; }
  public boolean setDirty( boolean d ) { return _dirty=d; }
  public boolean readOnly(){ return _preventFileWrite; }
  public String fname() { return _fname; }
  public File file() { return new File(fname()); }
  /** Presumes it must exist. */
  public Sect getSection(String name) { return getSection(name,SST.FatalIfMissing); }
  public Sect getSection(SectionDict name) { return getSection(name.getName(),SST.FatalIfMissing); }
  public boolean wasDirty(){ return _wasDirty; }
  public List<Sect> sects() { return _sects; }
  public char commentCh() { return _commentCh; }
  public char delimCh() { return _delimCh; }
  /**
   * Returns null when the section is absent, and otherwise uses the Null behaviour for a missing
   * field.
   */
  public String getFieldValue(DataDict field){
    String result = null;
    if (hasSection(field.getSection().getName())) {
      result =	getSection(field.getSection().getName())
              .fieldValue(field, Sect.EFieldReturnBehavior.Null);
    }
    return result;
  }

  /**
   * The hasSection check avoids the fatal lookup; a present section answers with the Fake
   * behaviour.
   */
  private String getFieldValue(String sectionName,String fieldName) {
    String r=null;
    if(hasSection(sectionName)){
      r =
              getSection(sectionName)
              .fieldValue(fieldName,Sect.EFieldReturnBehavior.Fake);
    }
    return r;
  }

  /**
   * Creates the section first if needed, so a write never fails on a missing section.
   */
  private void rep(String sect,String field,String val) {
    getSection(sect,SST.AddIfMissing)
    .setField(field, val);
  }

  public Key(String dir, String fname, KST status) { this(dir+"/"+fname, status); }
  public Key(String fname,KST status)
    { init(fname,SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar);
      reread(status); }
  public Key(String fname,KST status,int maxSections)
    { _maxSects = maxSections;
      init(fname,SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar);
      reread(status); }
  public Key(HolterLineNumberReader lr, String fname)
      { this(lr,fname,SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar); }
  /**
   * The stream goes through lrRead, so the resulting Key is read-only.
   */
  public Key(InputStream stream, String fname)
      {
        this(HolterLineNumberReader.newReader(stream),fname,SectionBeginChar,SectionEndChar,CommentChar,DelimiterChar); }

  private Key(HolterLineNumberReader lr,String fname,
              char sectChBeg,char sectChEnd,char commentCh,char delim)
    { init(fname,sectChBeg,sectChEnd,commentCh,delim); lrRead(lr); }
  private Key(String fname,char sectChBeg,char sectChEnd,char commentCh,char delim,KST status)
    { init(fname,sectChBeg,sectChEnd,commentCh,delim); reread(status); }

  /** Throw away any changes and reload the file content. */
  public void reread(KST status) {
    // Cleared before opening, so a failed or skipped open leaves the Key empty rather than stale.
    _sects.clear();
    if(null==(_lr=open(_fname,status))) return; // e.g., file missing and KST.KnoZip
    read();
  }

  /**
   * Because _raw is static, raw mode set by another instance also disables left-trimming here.
   */
  private void init(String fname,char sectChBeg,char sectChEnd,char commentCh,char delim){
    _fname = S.normalizePathSeparators(fname);
    _sectChBeg=sectChBeg; _sectChEnd=sectChEnd; _commentCh=commentCh;
    _delimCh=delim;
    _dirty=false;
    _preventFileWrite = false;
    if(_raw) _trimL=false;
  }

  private void setDefaults() {
    _trimL = true;
    _raw = false;
  }

  /**
   * A null reader leaves the Key empty and writable.
   */
  private void lrRead(HolterLineNumberReader lr){
    if(null==lr) return;
    _lr = lr;
    _preventFileWrite = true; // Cannot write lr-created Key
    read();
  }

  private HolterLineNumberReader open(String fname,KST st) {
    HolterLineNumberReader result=null;
    // A missing disk file is routed by KST; an existing file is read through a 16 KB buffer, and
    // IOException becomes S.fatal.
    if(!S.isFile(fname,0)) {
      if(st==KST.KnoZipFatal) { S.fileNotFound(fname,1); }
      else if(st==KST.KnoZip) { return null; }
      // else fall to openZip (which is error-sensitive)
      if((result=openZip(fname,st))!=null) {
        _preventFileWrite = true; } // Cannot write into a zipped Key
      return result; }
    try {
      BufferedInputStream bis
        = new BufferedInputStream(new FileInputStream(fname),16384);
      result=new HolterLineNumberReader(bis); }
    catch(IOException err) { S.fatal(err.toString()); }
    return result;
  }

  /**
   * Resource names lose the S.dirRes() prefix before lookup. Example: for "help/de/x.txt" with
   * language "de", ind is 4 and the fallback becomes "help/en/x.txt". The English file is taken
   * from disk when present there, otherwise from the archive.
   */
  private HolterLineNumberReader openZip(String fname,KST st) {
    HolterLineNumberReader result=null;
    boolean isRes = fname.startsWith(S.dirRes());
    // Knull maps to 0, meaning a missing entry is tolerated; every other KST maps to 1.
    int status = st==KST.Knull ? 0 : 1;
    if(isRes) fname = fname.substring(S.dirRes().length());
    // Names outside the resource directory are always looked up; resource names only when
    // S.useJar() holds.
    if((isRes && S.useJar()) || !isRes)
      { int status1 = !S.isEnglish() && isRes ? 0 : status;
        result=openZip1(fname,status,status1); }
    if(result==null && !S.isEnglish()) {
      // Fall back to the English version of a language-specific file
      int ind = S.slashFwd(fname).toLowerCase().lastIndexOf("/"+S.lang()+"/");
      if(ind>-1) {
        String fn=fname.substring(0,ind+1)
           +"en"
           +fname.substring(ind+S.lang().length()+1);
        if(isRes && S.isFile(S.dirRes(),fn))
          return open(S.buildFileName(S.dirRes(),fn),st);
        else result=openZip1(fn,status,status); } }
    return result;
  }
  /**
   * Inside an include that has an open archive, the entry is read from that archive. Otherwise the
   * method tries _jarFname, then the classpath with backslashes turned to slashes. A missing
   * resource is fatal only when status2 is non-zero.
   */
  private HolterLineNumberReader openZip1(String fname, int status1, int status2) {
    HolterLineNumberReader result = null;
    if(_jarFname!=null && _lrs.size()>0 && Unzip._z!=null && Unzip._z._zfile !=null)
      result=Unzip.lr(Unzip._z._zfile,fname,status1);
    else {
      if(_jarFname!=null) {
        result=Unzip.lr(_jarFname,fname,0); }
      if(result==null) {
        InputStream stream = this.getClass().getResourceAsStream("/"+fname.replace('\\','/'));
        if(null==stream) { if(status2!=0) S.fatal("Cannot load resource /"+fname); return null; }
        return HolterLineNumberReader.newReader(stream);
     } }
    return result;
  }

  private void read() {
    StringBuffer sectName=new StringBuffer(); // Section label excluding brackets
    StringBuffer sectNameNew=new StringBuffer(); // Section label excluding brackets
    StrList args = new StrList(); // "Name=val"
    String line; boolean isSection;
    // The first line is handled apart: if it is a header it names the first section, otherwise it
    // starts the unnamed section "".
    if((line = readLine())==null) return;
    StringBuffer buf = new StringBuffer(line);
    isSection=isLineASection(buf,sectName);
    if(!isSection) args.add(buf.toString());
    int maxSects=_maxSects;
    while((line = readLine())!=null) { // Generate string array of fields
      line = line.replace('®',(char)24).replace('¯',(char)25); // map special chars to control codes
      // Example: "ab^Zcd" becomes "ab cd" and "ab^Z" becomes "ab", while a line that is only ^Z
      // becomes a single space.
      ctrlZ: {
        int ctrlZ=0;
        while((ctrlZ=line.indexOf((char)26))>-1){ // ^Z EOF or CPM
          if(ctrlZ<line.length()-1){ line=line.substring(0,ctrlZ)+" "+line.substring(ctrlZ+1); continue; }
          if(line.length()==1) line=" "; else line=line.substring(0,ctrlZ); }
        break ctrlZ; }
      buf = new StringBuffer(line);
      isSection=isLineASection(buf,sectNameNew);
      if(!isSection) { args.add(buf.toString()); }
      else { // If buf in brackets: most recent section has been found
        // A header closes the previous section: the lines gathered so far belong to the name seen
        // before this header.
        _sects.add(new Sect(this,sectName.toString(),args));
        // The section that this header starts is not added when the limit is hit; with maxSects 1,
        // only the first section is kept.
        if(maxSects>0 && _sects.size()==maxSects) return;
        args=new StrList();
        sectName.setLength(0); sectName.append(sectNameNew); } }
    // sectName is never null, so the pending section is always added, even with no lines.
    if(args.size()>0 || sectName!=null)
        _sects.add(new Sect(this,sectName.toString(),args)); }

  private String readLine() {
    String result=null;
    // At the end of an included reader, reading resumes with the popped outer reader by recursion;
    // null is returned only when the stack is empty.
    try { if((result=_lr.readLine())==null) { _lr.close();
          if(_lrs.empty()) { if(_raw) setDefaults(); return result; }
          _lr=(HolterLineNumberReader)_lrs.pop();
          return readLine(); }
          result = UnicodeUtils.instance.unescape(result);
          // A successful include yields the included file's first line instead; a skipped optional
          // include leaves this line in place as ordinary content.
          if(result.startsWith("#include ")) {
            if(openInclude(result)) return readLine(); } }
    catch(IOException err) { S.fatal(err.toString()); }
    return result; }

  /**
   * Example: in "cfg/main.ini" with language "fr", the line #include "sub/$lang.txt" [optional]
   * becomes "cfg/sub/fr.txt", opened with Knull. A quoted or bare name is resolved against this
   * file's directory; a name in angle brackets is used as given.
   */
  private boolean openInclude(String inc) {
// #include "myOptionalFile.txt" [optional]
    String optionalTag = "[optional]";
    int pos = inc.indexOf(optionalTag);
    // The tag only counts when found past index 1, and it is removed before parsing.
    boolean optional = pos > 1;

    if(optional) inc=inc.substring(0,pos) + inc.substring(pos+optionalTag.length());

    // Skips the nine characters of "#include ".
    String buf=inc.substring(9).trim(),fname;
    if(buf.length()<1) S.fatal("Include bad: "+inc);
    char ch=buf.charAt(0);
    if(ch=='"' || ch=='<') {
      String lang = "$lang";
      if(buf.length()<3) S.fatal("Include bad: "+inc);
      buf=buf.substring(1,buf.length()-1);
      int ind;
      if((ind=buf.indexOf(lang))>-1)
        buf = buf.substring(0,ind)+S.lang()+buf.substring(ind+lang.length()); }
    else { ch='"'; } // Assume path-relative
    if(ch=='"') { // dir-relative
              String parent = new File(_fname).getParent();
              fname = parent == null ? buf : S.normalizePathSeparators(parent + "/" + buf);
      }
    else fname=buf; // full path
    // The outer reader is pushed before opening and popped back if nothing opened, so the stack
    // stays balanced.
    _lrs.push(_lr);
    _lr=open(fname,optional ? KST.Knull : KST.Kfatal);
    boolean result=_lr!=null;
    if(!result) _lr=(HolterLineNumberReader)_lrs.pop();
    return result; }

  private boolean isLineASection(StringBuffer buf,StringBuffer sectName) {
    boolean result=false;
    // The buffer is trimmed in place, so the stored lines are trimmed too.
    S.trimR(buf); if(_trimL) S.trimL(buf);
    int len=buf.length(); sectName.setLength(0);
    if(!_raw && len>0 && buf.charAt(0)==_sectChBeg
        && (_sectChEnd==0 || buf.charAt(len-1)==_sectChEnd))
      { result=true; sectName.append(buf.toString().substring(1));
        if(_sectChEnd != 0) sectName.setLength(len-2); }
    return result; }

  private void write(PrintWriter pw) {
    int len=getSectionCount();
    for(int i=0;i<len;++i) { _sects.get(i).write(pw); } }

  public Sect getSection(SectionDict name,SST status) {
    return getSection(name.getName(),status);
  }
  public Sect getSection(String name,SST status) {
    Sect result=null;
    // The name is trimmed and compared case-insensitively; a blank name returns whichever section
    // is first.
    if (name != null)
      name = name.trim();
    if(!empty()) {
      if(S.isBlank(name)) return _sects.get(0); // Always exists
      int len=getSectionCount();
      for(int i=0;i<len;++i) { Sect s=_sects.get(i);
        if(s.getName() != null && s.getName().equalsIgnoreCase(name))
          return s; } }
    if(result==null) {
      if(status==SST.FatalIfMissing)
        S.fatal(Symbol.Err_Sect_SectNotFound.getText()+_fname+": ["+name+"]");
      else if(status==SST.AddIfMissing)
        { addSect(name,(StrList)null);
          // After adding, the lookup repeats with FatalIfMissing, which now finds the new section.
          result = getSection(name,SST.FatalIfMissing); } }

    return result;
  }

  public Sect getSection(int sectIndex) {
    // A negative index is not checked and would make the list throw.
    if(sectIndex<getSectionCount()) return _sects.get(sectIndex);
    return null;
  }
  public Sect getSectionZero() {
    return getSection(0);
  }
  public void write(boolean dirty,String fname)
  { _wasDirty = dirty;
    if(_fname==fname || fname.equals(_fname)) { if(!dirty || _preventFileWrite) return; }
    else fname = S.normalizePathSeparators(fname);

    // An existing target is deleted first, with up to ten tries one second apart; if it remains,
    // S.fatal is called.
    if(S.isFile(fname)) {
      boolean failed = true;
      for(int i=0; i< 10 && failed; i++) {
        if(!S.rm(fname)) S.sleep(1000);
        else failed=false; }
      if(failed && S.isFile(fname)) S.fatal(Symbol.Err_FileReadOnly.getText()+fname); }

    try { FileOutputStream s=new FileOutputStream(fname);
            BufferedOutputStream bos = new BufferedOutputStream(s,8192);
            // Text is encoded as Cp1252.
            OutputStreamWriter osw = new OutputStreamWriter(s, "Cp1252");
            PrintWriter pw = new PrintWriter(osw);
          write(pw); bos.flush();pw.close(); }
    catch(IOException err) { S.fatal(err.toString()); }
    setDirty(false);
  }

  /**
   * write() touches the disk only when the Key is dirty; write(String) always writes.
   */
  public void write(boolean dirty) { write(dirty, _fname); }
  public void write() { write(dirty()); }
  public void write(String fname) { write(true, fname); }

  public boolean removeSect(String sectName) {
    if (sectName != null)
      sectName = sectName.trim();
    // A blank name removes the first section, whatever its name.
    if(S.isBlank(sectName)) { _sects.remove(0); setDirty(true); return true; }
    int len=getSectionCount();
    for(int i=0;i<len;++i) { Sect s=_sects.get(i);
      if(s.getName() != null && s.getName().equalsIgnoreCase(sectName)) {
        _sects.remove(i);
        setDirty(true); return true; } }
    return false;
  }

  protected boolean removeSect(int index) {
    if(index>=_sects.size()) return false;
    _sects.remove(index); setDirty(true); return true; }

  /**
   * Appends without checking for an existing section of the same name, unlike the name-based
   * overloads.
   */
  public void addSect(Sect sect) { _sects.add(sect); setDirty(true); }
  public void addSect(String sectName){ addSect(sectName,(StrList)null); }
  public void addSect(String sectName, Sect sect){
    if(sect==null) addSect(sectName,(StrList)null);
    else addSect(sectName,sect.getRawLinesCopy()); }
  public void addSect(String sectName,String[] argv) {
    if (null == argv) {
      addSect(sectName,(List<String>)null);
    } else {
      addSect(sectName,Arrays.asList(argv)); } }
  /**
   * A new section is built from the non-blank lines, with " =" added to lines lacking the
   * delimiter, e.g. "Verbose" becomes "Verbose =". For an existing section, lines are appended
   * only where fieldValue finds nothing, and the Key becomes dirty only if something was appended.
   */
  public void addSect(String sectName,List<String> v) {
    Sect sect=getSection(sectName,SST.AllowNullResult);
    if(null==v) { if(sect==null) { setDirty(true);
        _sects.add(new Sect(this,sectName,(StrList)null)); } }
    else if(sect==null) { setDirty(true);
      StrList v1 = new StrList(v.size());
      for(int i=0;i<v.size();++i) {
        String arg=v.get(i).toString(); if(S.isBlank(arg)) continue;
        v1.add(arg.indexOf(_delimCh)>-1 ? arg : arg+" "+_delimCh); }
      _sects.add(new Sect(this,sectName,v1)); }
    else { boolean dirty=false;
           for(int i=0;i<v.size();++i) {
        String arg=v.get(i).toString(); if(S.isBlank(arg)) continue;
        if(sect.fieldValue(arg,Sect.EFieldReturnBehavior.Null)!=null) continue;
        dirty=true; sect.appendLine(arg.indexOf(_delimCh)>-1 ? arg : arg+" "+_delimCh); }
           if(dirty) setDirty(true); } }
/** Returns the value of a "section/field" path. */
  public String f(String sectField) { return f(sectField, '/'); }
  public void rep(String sectField,String val) { rep(sectField, val, '/'); }
/** Returns the value of a section and field joined by the given delimiter. */
  public String f(String sectField, char delim) {
    // With '.', the last delimiter splits, so "x.y.z" gives section "x.y" and field "z". Any other
    // delimiter uses the first, so "Main/a/b" gives section "Main" and field "a/b".
    int pos = delim == '.' ? sectField.lastIndexOf(delim) : sectField.indexOf(delim);
    String sectionName = sectField.substring(0, pos);
    String fieldName = sectField.substring(pos+1);
    String r=getFieldValue(sectionName,fieldName);
    return r; }
  public void rep(String sectField,String val, char delim) {
    int pos = delim == '.' ? sectField.lastIndexOf(delim) : sectField.indexOf(delim);
    // Unlike f, a missing delimiter is reported through S.fatal.
    if(pos<0) S.fatal(sectField);
    rep(sectField.substring(0,pos),sectField.substring(pos+1),val); }
  /**
   * Walks sections by index until getSection returns null, replacing each one's lines with
   * getRawLinesList(false).
   */
  public void removeAllBlanks() {
    for(int i=0; ;++i) {
      Sect sect = getSection(i);
      if(null==sect) break;
      sect.rep(sect.getRawLinesList(false)); } }

  private Collection<FieldChangeVetoer> vetoers =
                                     new ArrayList<FieldChangeVetoer>();
  public void addVetoer(FieldChangeVetoer fcl) { vetoers.add(fcl); }
  public void removeVetoer(FieldChangeVetoer fcl) { vetoers.remove(fcl); }
  /**
   * The first vetoer that refuses stops the check; with no vetoers every change is allowed.
   */
  boolean allowFieldChange(Sect section, String fieldName, String oldValue,
                           String newValue){
    for(FieldChangeVetoer fcl : vetoers) {
	if(!fcl.allowfieldChange(section,fieldName,oldValue,newValue)) {
          return false; } }
    return true; }


  private Collection<FieldChangeListener> changeListeners =
                                     new ArrayList<FieldChangeListener>();
  public void addFieldChangeListener(FieldChangeListener fcl) { changeListeners.add(fcl); }
  public void removeFieldChangeListener(FieldChangeListener fcl) { changeListeners.remove(fcl); }
  void notifyFieldChange(Sect section, String fieldName, String oldValue,
                         String newValue){
    // Nothing is sent when both values are null or equal; otherwise each listener is called in
    // registration order.
    if(oldValue != null && newValue != null) {
      if(oldValue.equals(newValue)) return ; }
    else
    if(oldValue == null && newValue == null) {
        return ; }
    
    for(FieldChangeListener fcl : changeListeners) {
	fcl.fieldChanged(section,fieldName,oldValue,newValue); } }

  public File getFile() {
    return new File(_fname);
  }
  @Override
  public Iterator<com.prinodex.share.Sect> iterator() {
    return new SectionIterator(this);
  }

  /**
   * A missing section gives "" rather than null.
   */
  public String fieldValue(DataDict field, Sect.EFieldReturnBehavior efft) {
    Sect s= getSection(field.getSection(),Key.SST.AllowNullResult);
    if (s == null)
      return "";
    return s.fieldValue(field,efft);

  }

  public void setField(DataDict field, String text) {
    Sect s= getSection(field.getSection(),Key.SST.AddIfMissing);
    s.setField(field, text);
  }

  public boolean isFieldSet(DataDict field) {
    Sect s= getSection(field.getSection(),Key.SST.AllowNullResult);
    if (s == null)
      return false;
    return s.isFieldSet(field);
  }
  /**
   * Matches a whole key of the form "[name]", capturing the name.
   */
  static Pattern SectionPattern = Pattern.compile("^\\[(.*)\\]$");

  /**
   * Each key is read in one of three forms: "[sect]" stores a copy of that section's raw lines,
   * but only when the section exists. "sect/field" goes through f. A plain name reads section zero
   * with Fake behaviour. A failure on one key is logged and the rest continue, and the passed map
   * is returned.
   */
  public Map<String,Object> getSavedData(Map<String,Object> savedData, List<String> fields)
  {
    Sect sZero = getSectionZero();
    for(String s: fields){
      try {
      Matcher m = SectionPattern.matcher(s);
      if(m.matches()) {
        Sect section = getSection(m.group(1),SST.AllowNullResult);
        if(section!=null)
          savedData.put(s,section.getRawLinesCopy());
        continue;
      }
      if(s.contains("/")){
        String value=f(s);
        savedData.put(s,value);
        continue;
      }
      String value=sZero.fieldValue(s,Sect.EFieldReturnBehavior.Fake);
      savedData.put(s,value);
      } catch(Exception e) {
        S.debug("Exception saving field "+s);
        System.out.println("Exception saving field "+s);
        e.printStackTrace();
      }
    }
    return savedData;
  }
  public void restoreSavedData(Map<String,Object> savedFields)
  {
    Sect sZero = getSectionZero();
    // An empty Key gets an unnamed first section so that plain keys have somewhere to go.
    if (null == sZero) {
       sZero = new Sect(this,"",(StrList)null);
      addSect(sZero);
    }
    for(String key:savedFields.keySet()){
      Matcher m = SectionPattern.matcher(key);
      if(m.matches()) {
        // Values under "[sect]" keys must be StrList, as stored by getSavedData.
        StrList v = (StrList) savedFields.get(key);
        Sect s = getSection(m.group(1),SST.AddIfMissing);
        s.setRawLines(v);
        continue;
      }
      if(key.contains("/")) {
        // Only the first two '/'-separated parts are used as section and field.
        String[] parts=key.split("/");
        Sect s = getSection(parts[0],SST.AddIfMissing);
        s.setField(parts[1], (String)savedFields.get(key));
        continue;
      }
      sZero.setField(key, (String)savedFields.get(key));
    }
  }

  /**
   * Matches case-insensitively without trimming, and a null name matches only a section whose name
   * is null; unlike getSection, a blank name is not mapped to the first section.
   */
  public boolean hasSection(String substring) {
    for (Sect s : sects())
      if((substring == null && s.getName() == null) || (substring != null && substring.equalsIgnoreCase(s.getName())))
        return true;
    return false;
  }
}
