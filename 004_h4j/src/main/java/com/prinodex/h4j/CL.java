/*
 * Loads a flash recording's cleric.dat header and keeps its sections as static state for the rest
 * of the program. getFlashFileStatus resolves the file and calls getFlashFileKey, which unpacks
 * the file into the temp dir and opens it as a Key. If the key is good, getCleric fills the
 * section fields and builds a Patient section from section-zero fields; clear resets them all.
 * testCC and test360 decide whether reading may go on. myTestDone then uses the recording id that
 * test360 resets and the first buffer sets to trim each read to the blocks of one recording.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.CP;
import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.symbol.Symbol;

import java.io.File;
import java.util.StringTokenizer;

final class CL {

    static final String F_Ccode = "CustCode";
    static final String F_DateRec = "start_date";
    static final String F_IdNo = "patient_id";
    static final String F_RecNo = "serial_number";
    static final String F_RecVer = "Recorder_version";
    static final String F_Reg = "registration_no";
    static final String F_TimeBeg = "start_time";

    static final String S_Pat0 = "Pat.0";

    private static Sect _sect0;
    private static Sect _sectPat;
    private static Sect _sectPatNew;
    private static Sect _sectInd;
    private static Sect _sectMed;
    private static Sect _sectDiary;
    private static Key _key;
    /**
     * Set to -1 by test360; the first buffer in myTestDone stores the id read at offset 2514, and
     * each later block's id at offset 466 must match it.
     */
    private static int _sd360id;
    /**
     * Section zero of cleric.dat.
     *
     */
    static Sect sect0() {
        return _sect0;
    }
    /**
     * Patient section built from the
     * section zero fields.
     *
     */
    static Sect sectPat() {
        return _sectPat;
    }
    /**
     * The Pat.0 section.
     *
     */
    static Sect sectPatNew() {
        return _sectPatNew;
    }
    /*
     * Named patient indication
     *
     */
    static Sect sectInd() {
        return _sectInd;
    }
    /*
     * Named patient medication
     *
     */
    static Sect sectMed() {
        return _sectMed;
    }
    /*
     * The diary selections section.
     *
     */
    static Sect sectDiary() {
        return _sectDiary;
    }
    /**
     * Key of the loaded cleric.dat.
     *
     */
    static Key key() {
        return _key;
    }
    static String date2loc() {
        return MDate.sb2loc(_sectPat.fieldValue("DateRecorded"),true);
    }
    /**
     * @param fname null for autofind
     * @return resolved file name, or null
     *
     */
    static String getFlashFileStatus(String fname) {
        if (fname == null) {
            // If autoFind finds nothing, the method returns null without loading or clearing
            // anything.
            if ((fname = NP.autoFind()) == null) {
                return null;
            }
        }
        // Only a path that names an existing file is made absolute; other names go on unchanged.
        if (S.isFile(fname)) {
            fname = new File(fname).getAbsolutePath();
        }
        if (!getFlashFileKey(fname).good()) {
             String buf = Format.sprintf(
                     Symbol.Err_FlashNoData.getText(),
                     new Parameters().add(fname));
             S.err(buf);
        }
        // A failed load nulls _sect0, so the error path also returns null.
        return _sect0 != null ? fname : null;
    }
    /**
     * Opposite of getFlashFileKey function
     */
    static void clear() {
        _key = null;
        _sectMed = null;
        _sectInd = null;
        _sectDiary = null;
        _sectPatNew = null;
        _sectPat = null;
        _sect0 = null;
    }
    /**
     * This reads the cleric.dat file
     * unpacking it first.
     *
     */
    static Key getFlashFileKey(String fname) {
        String clericDir = S.tmpDir();
        procfl(fname,clericDir);
        Key key;
        _key = key = new Key(clericDir,"cleric.dat",Key.KST.KnoZip);
        // The unpacked dat file is deleted whether or not the key is good.
        S.rm(key.fname()); // get rid of dat file after use
        if (key.good()) {
            getCleric();
        } else {
            // Only the key, Patient and zero sections are cleared here; diary, Pat.0, indication
            // and medication keep whatever an earlier load set.
            _key = null;
            _sectPat = null;
            _sect0 = null;
        }
        return key;
    }
    /**
     *
     * Sets up the sections from the
     * unpacked cleric.dat.
     *
     */
    static void getCleric() {
        _sect0 = _key.getSectionZero();
        _sectDiary = _key.getSection("DIARY-SELECTIONS",Key.SST.AllowNullResult);
        _sectPatNew = _key.getSection(S_Pat0,Key.SST.AllowNullResult);
        _sectInd = _key.getSection("Pat.indication",Key.SST.AllowNullResult);
        _sectMed = _key.getSection("Pat.medication",Key.SST.AllowNullResult);

        String date = _sect0.fieldValue(F_DateRec,Sect.EFieldReturnBehavior.Fake);
        String time = _sect0.fieldValue(F_TimeBeg,Sect.EFieldReturnBehavior.Fake);
        String timeFmt = MTimeUtils.sb2loc(time,10,true); // seconds
        StringTokenizer st = new StringTokenizer(date,"/");
        StrList list = new StrList();
        // date is mm/dd/yy
        String dateFmt;
        // The mm/dd/yy fields are passed as year, month - 1, day, so a month field of 3 reaches
        // MDate.sb as 2; any other token count falls back to MDate.sb().
        if (st.countTokens() == 3) {
            int mm = S.atoi(st.nextToken());
            int dd = S.atoi(st.nextToken());
            int yy = S.atoi(st.nextToken());
            dateFmt = MDate.sb(yy,mm - 1,dd);
        } else {
            dateFmt = MDate.sb();
        }
        // These keys are the ones read back later: date2loc uses DateRecorded and test360 uses
        // RecorderNo.
        list.add("IdNo="+_sect0.fieldValue(F_IdNo,Sect.EFieldReturnBehavior.Fake));
        list.add("RecorderNo="+_sect0.fieldValue(F_RecNo,Sect.EFieldReturnBehavior.Fake));
        list.add("VerificationNo="+_sect0.fieldValue("VerificationNo",Sect.EFieldReturnBehavior.Fake));
        list.add("TapeTimeBeg="+timeFmt);
        list.add("DateRecorded="+dateFmt);
        _sectPat = new Sect(_key,"Patient",list);
    }
    /**
     * Unpacks the file into clericDir, by
     * the 360 decryption or else by Nms.procfl.
     *
     */
    static void procfl(String fname,String clericDir) {
        if (!R3.decrypt360(fname,clericDir)) {
            // Nms.procfl takes one space-separated argument string with the target dir third and
            // the input file fourth.
            String arg = "dummy 0 "+clericDir+" "+fname+" 0";
            Nms.procfl(arg);
        }
    }
    /**
     * Checks the customer code against the dongle
     * for recorder versions 2.12 and up.
     *
     */
    static boolean testCC() {
        boolean result = true;
        int cc = _sect0.intValue(F_Ccode,Sect.EFieldReturnBehavior.Fake);
        String version = _sect0.fieldValue(CL.F_RecVer,Sect.EFieldReturnBehavior.Fake);
        // The version is read as one major digit at index 1, a dot at index 2 and the minor from
        // index 3 on; for "V2.12" that gives major 2, minor 12, so the check applies, while "V2.9"
        // gives minor 9 and passes.
        if(version.length() >= 3 &&
           version.charAt(2) == '.') {
            int major = version.charAt(1)  - '0';
            int minor = S.atoi(version.substring(3));
            if (major > 2 || (major == 2 && minor >= 12)) {
                // 2.12 and upwards
                int dcc = Opt.optInstance.dongleCC();
                // Codes outside 1..3000 always pass; only codes in that range must equal the
                // dongle's code.
                result = (cc < 1 || cc > 3000 || cc == dcc);
                if (!result) {
                    String msg = Format.sprintf(Symbol.Err_DR180BadCC.getText(),
                                        new Parameters().add(dcc).add(cc));
                    S.err(msg);
                    // The failure is still reported, but one particular dongle serial with the
                    // overridecc debug flag forces acceptance.
                    if (Opt.optInstance.dongleSn() == 40000 &&
                        Ini.iniSingleton.debugB("overridecc")) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    /**
     * @return if it's o.k. to proceed with data read
     *
     */
    static boolean test360() {
        // The Patient section is read before the 360 check, so a loaded recording is needed even
        // when the device is not a 360.
        Sect sect = CL.sectPat();
        String recNo = sect.fieldValue("RecorderNo");

        if (!R3.is360()) {
            return true;
        }

        if (recNo.startsWith("x")) {
            S.err("$Err.SD360.NotAnalyzed");
            return false;
        }
        _sd360id = -1;
        return true;
    }

    /**
     * Returns how much of buf is usable: stops at the
     * first block with another recording id or after
     * too many blocks with bad checksums.
     *
     */
    static int myTestDone(CP cp,byte[] buf,int len) {
        if (cp.done() || !R3.is360()) {
            return len;
        }
        int result = len;
        int pos = 0;
        int hits = 0;
        // On the first buffer the id comes from the header and block scanning starts at 3072; a
        // later buffer with no id stored ends the read at zero bytes.
        if (cp.total() == 0) {
            _sd360id = S.le2int(buf,2514);
            pos = 3072;
        } else if (_sd360id == -1) {
            cp.setDone();
            return 0;
        }
        // Only whole 512-byte blocks are checked: pos < len - 511 means pos + 512 <= len, so with
        // len 4096 the blocks at 3072 and 3584 are checked.
        while(pos < len - 511) {
            if (goodChksum(buf,pos)) {
                if (S.le2int(buf,pos+466) != _sd360id) {
                    result = pos;
                    break;
                }
                // The bad-block count resets on every good block; the seventeenth bad block in a
                // row is cut off, but the sixteen before it stay in the result.
                hits = 0;
            } else if (++hits > 16) {
                // fail
                result = pos;
                break;
            }
            pos += 512;
        }
        // If no block fails, the full len is returned, including any partial block at the end.
        return result;
    }

    static boolean goodChksum(byte[] buf,int pos) {
        int tot = 0;
        // Sums bytes 4 to 507 of the block as unsigned values and checks 314159 minus that sum
        // against the little-endian int at offset 508.
        for (int i = 0; 4 + i < 508; i++) {
            tot += (buf[pos + 4 + i] & 0xFF);
        }
        boolean result = (314159 - tot == S.le2int(buf,pos + 508));
        return result;
    }
}
