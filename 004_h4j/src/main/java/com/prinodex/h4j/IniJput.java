/*
 * Keeps fput.ini settings for shipping a patient's files with Magic Vortex. The constructor fills
 * Settings with the defaults in F, ensures DcDir has a value and writes the file. send calls
 * createZipFile, which records the shipment in the patient's FTP section and zips the patient and
 * flash files into DcDir. The zip then goes to Nms.magicVortex1, and on success it is deleted and
 * Counter advanced.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.DT;
import com.prinodex.share.Key;
import com.prinodex.share.Nms;
import com.prinodex.share.RemoteUtils;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.io.File;
import java.io.IOException;

public class IniJput extends Key {
// -----------------------------------------------------------------------------
static final String Fname = "fput.ini";
static final String S_Set = "Settings";
static final String[] F = {"Counter      = 0", "DcEnable     = 0", "DcDir        =",
                           "DcRunExeOpts =", "Dir          =",
                           "Location     =", "MagicVortex  = 0", "PopTo        =",
                           "User         =", "UserID       =",
                           "NoZip        = 0", "Compress     = 5"};
/**
 * Index into F; each value must match its entry's position there, so reordering F means
 * renumbering these.
 */
static final int Counter = 0;
static final int DcEnable = 1;
static final int DcDir = 2;
static final int DcRunExeOpts = 3;
static final int Dir = 4;
static final int Location = 5;
static final int MagicVortex = 6;
static final int PopTo = 7;
static final int User = 8;
static final int UserID = 9;
static final int NoZip = 10;
static final int Compress = 11;
static IniJput  jputInstance;

Sect _set;

// -----------------------------------------------------------------------------
boolean isMvEnabled() {return _set.booleanValue(F[MagicVortex], Sect.EFieldReturnBehavior.Fake);}
boolean noZip()       {return _set.booleanValue(F[NoZip],       Sect.EFieldReturnBehavior.Fake);}
int     compress()    {return _set.intValue    (F[Compress],    Sect.EFieldReturnBehavior.Fake);}

// -----------------------------------------------------------------------------
IniJput() {
    super(S.dirWork(), Fname, KST.KnoZip);
    jputInstance = this;
    // Settings receives the F defaults. DcDir is then filled in without creating the folder,
    // before the file is written.
    addSect(S_Set, F);
    _set = getSection(S_Set);
    testDcDir(false);
    write();
}

// Given: Dir
// If missing, set default
// If mkdir is set
// Makedir, return false on failure

boolean testDcDir(boolean mkdir) {
    // A blank DcDir defaults to the ftp folder beside the work directory and is stored. With mkdir
    // the folder is created if missing, and false is returned only when that fails.
    String dir = _set.fieldValue(F[DcDir]);
    boolean Result = true;

    if (S.isBlank(dir)) {
        dir = S.fnameNormalize(S.normalizePathSeparators(S.dirWork() + "/../ftp"));
        _set.setField(F[DcDir], dir);
    }
    if (mkdir && !S.isDir(dir)) { if (!S.mkdir(dir, false)) {
        Result = false;
        S.err(Format.sprintf(Symbol.Err_MagicVortex_Dir_CannotCreate.getText(), new Parameters().add(dir)));
    }}
    return Result;
}

// Zip the patient and flash files and send them with Magic Vortex
// Return success
boolean send() {
	String destinationAddress = _set.fieldValue(F[PopTo]);
	StringBuffer sent = new StringBuffer();
	// Returns false when Magic Vortex reports a nonzero status, leaving the zip in place and
	// Counter unchanged, or when zipping throws IOException. The patient's FTP record has been
	// written in both cases.
	boolean result = true;
	try {
		File zipFile = createZipFile(destinationAddress);
		String mvArgument = zipFile.getPath() + " -to:" + destinationAddress;
		result = 0 == Nms.magicVortex1(mvArgument, 0);
		if (!result) return false;
		sent.append(zipFile.getName());
		zipFile.delete();
		String buf = Format.sprintf(Symbol.OK_MagicVortex_Success.getText(), new Parameters().add(sent.toString()));
		S.ok(buf);
		// Wraps at 100000 so the counter keeps fitting the five-digit name suffix.
		_set.setField(F[Counter], (_set.intValue(F[Counter]) + 1) % 100000);
		write();
	} catch (IOException e) {
		e.printStackTrace();
		return false;
	}
	return result;
}

File createZipFile(String destinationAddress) throws IOException {
	// Adding 100000 and dropping the first digit pads Counter to five digits. For example, 42
	// gives 100042 and the name <DcDir>/<Location>00042.zip.
	int ctr = 100000 + _set.intValue(F[Counter]);
	String dir = _set.fieldValue(F[DcDir]);
	String loc = _set.fieldValue(F[Location]);
	String prefix = S.normalizePathSeparators(dir + "/" + loc + Integer.toString(ctr).substring(1));
	String[] dt = DT.dt();
	String srcPat = Patient.patientSingleton.fname();
	String srcFlash = Ini.iniSingleton.fname("flash.dat");
	
	// Record this shipment in the patient file
	
	Sect sect = Patient.patientSingleton.key().getSection("FTP", SST.AddIfMissing);
	// ctr % 100000 stores the plain counter, e.g. 42.
	sect.setField(F[Counter], ctr % 100000); // Counter
	sect.setField(F[Location], loc); // Location
	sect.setField("Initials", _set.fieldValue(F[UserID])); // UserID
	sect.setField("Date", dt[0]);
	// Time is cut to its first five characters.
	sect.setField("Time", dt[1].substring(0,5));
	sect.setField("DR180", 1L);
	// 0 when the flash file's CRC cannot be computed, after the error is shown.
	sect.setField("CRC", crc(srcFlash));
	sect.setField("Complete", 1L);
	// Written before zipping, so the archived patient file already contains this FTP record.
	Patient.patientSingleton.write();
	
	String dstZip = prefix + ".zip";
	return zipIt(srcPat, srcFlash, dstZip);
}

long crc(String fname) {
	long Result = 0;
	try {
		Result = S.getCRC(fname);
	} catch (Exception e) {
		S.err(e.toString());
	}
	return Result;
}

File zipIt(String patFile, String flashFile, String zipFile) throws IOException {
	return RemoteUtils.zipIt(patFile, flashFile, zipFile);
}
}
