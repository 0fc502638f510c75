/*
 * Loads launcher entries from the ini. The set section lists names in its Run field, and each name
 * points to a section Run-<name> whose fields become one R record with final fields. The Setup
 * dialog later passes its edited table rows to save. save rewrites the Run list and the Run-n
 * sections with fresh numbering and writes the file. Each R expands one $...$ placeholder in its
 * arguments and can start its program.
 */
package com.prinodex.runit;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

final class Run {
    static final String F_Run="Run", F_Args="Args", F_Enable="Enable", F_Exe="Exe",
        F_Exit="Exit", F_Just="Justify", F_Text="Text", F_Wait="Wait";
    /**
     * Maps a stored Justify index to a Swing alignment: 0 is center, 1 left, 2 right. JustS holds
     * the labels the Setup table shows, indexed the same way.
     */
    static final int[] Just = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.RIGHT };
    static final String[] JustS = Symbol.Settings_Justify.getTextList().toArrayS();
    /**
     * Shared instance built once when the class loads. It is declared after Just and JustS because
     * the records its constructor builds read Just.length.
     */
    static final Run t = new Run();
    final RunitIni _ini = RunitIni.t;
    /**
     * Names of the Run- sections that were loaded, so save can delete them before writing the new
     * ones.
     */
    final StrList _sects=new StrList();
    /**
     * Entries in ini order; save replaces the whole array.
     */
    R[] _rec;

    /**
     * Names with no matching Run- section are skipped, so _rec may be shorter than the Run list.
     */
    Run() {
        Sect sect = _ini.set();
        StrList in = sect.ff(F_Run, Sect.EFieldReturnBehavior.Fake);
        List<R> list = new ArrayList<R>();
        for (int ia = 0; ia < in.size(); ia++) {
            sect = _ini.getSection("Run-"+in.getS(ia), Key.SST.AllowNullResult);
            if (sect != null) {
                list.add(new R(sect));
                _sects.add(sect.getName());
            }
        }
        _rec = list.toArray(new R[list.size()]);
    }

    class R {
        R(Sect sect){
            // An out-of-range Justify, e.g. 5 or -1, falls back to 0 (center) at the last line of
            // this constructor.
            int just = sect.intValue(F_Just, Sect.EFieldReturnBehavior.Fake);
            _exe = sect.fieldValue(F_Exe, Sect.EFieldReturnBehavior.Fake);
            _args0 = sect.fieldValue(F_Args, Sect.EFieldReturnBehavior.Fake);
            _args = getArgs(_args0);
            _text = sect.fieldValue(F_Text, Sect.EFieldReturnBehavior.Fake);
            _wait = sect.booleanValue(F_Wait, Sect.EFieldReturnBehavior.Fake);
            _exit = sect.booleanValue(F_Exit, Sect.EFieldReturnBehavior.Fake);
            // An entry with a blank Exe is always disabled, whatever its Enable field says.
            _enable = S.isBlank(_exe) ? false : sect.booleanValue(F_Enable, Sect.EFieldReturnBehavior.Fake);
            _just = just >= 0 && just < Just.length ? just : 0;
        }

        /**
         * Builds an entry from one Setup table row, indexed by the Setup column constants. Justify
         * arrives as a label and is turned back into a position in JustS.
         */
        R(Object[] d){
            _exe = (String)d[Setup.Exe];
            _args0 = (String)d[Setup.Args];
            _args = getArgs(_args0);
            _text = (String)d[Setup.Text];
            _wait = ((Boolean)d[Setup.Wait]).booleanValue();
            _exit = ((Boolean)d[Setup.Exit]).booleanValue();
            _enable = ((Boolean)d[Setup.Enable]).booleanValue();
            _just = S.inStr((String)d[Setup.Just], JustS);
        }

        /**
         * Replaces the text from the first $ to the last $ with an ini value named between them.
         * E.g. "-d $pat.Main.Dir$ -q" is lowercased to main.dir, looks up field dir of section
         * main in _iniPat, and gives "-d " + value + " -q". Without the pat. prefix, _iniSrc is
         * used.
         */
        private String getArgs(String argsIn) {
            String Result=argsIn;
            int pos1 = argsIn.indexOf("$"), pos2 = argsIn.lastIndexOf("$");
            // Needs two $ with at least one character between them. No $, a single $, or "$$"
            // leaves the arguments unchanged.
            if (pos2 > pos1+1) {
                String beg = argsIn.substring(pos1+1, pos2).toLowerCase(), fld="";
                Key key = RunitIni.t._iniSrc;
                if (beg.startsWith("pat.")) {
                    beg = beg.substring(4);
                    key = _ini._iniPat;
                }
                // A missing ini or a missing section yields an empty value, so the placeholder is
                // simply removed.
                if (key == null)
                    fld = "";
                else if (beg.indexOf('.') < 0) {
                    fld = key.getSectionZero().fieldValue(beg, Sect.EFieldReturnBehavior.Fake);
                } else {
                    int ind = beg.lastIndexOf('.');
                    Sect s1 = key.getSection(beg.substring(0, ind), Key.SST.AllowNullResult);
                    if (s1 != null)
                        fld = s1.fieldValue(beg.substring(ind+1), Sect.EFieldReturnBehavior.Fake);
                }
                if (pos2+1 < argsIn.length())
                    Result = argsIn.substring(0, pos1) + fld + argsIn.substring(pos2+1);
                else
                    Result = argsIn.substring(0, pos1) + fld;
            }
            return Result;
        }

        final String _exe, _args0, _args, _text;
        final boolean _enable, _wait, _exit;
        final int _just;

        /**
         * A result of -100 from S.exec is treated as failure and reports S.errLast(). The Exit
         * flag only acts when the start did not return -100.
         */
        void run() {
            if (S.exec(_exe, _wait, _args)==-100)
                S.err(S.errLast());
            else if (_exit) {
                A.t.exit();
            }
        }

        void addSect(int idx) {
            StrList v = new StrList();
            char ch = _ini.delimCh();
            // Writes the raw _args0, not the expanded _args, so placeholders survive a save.
            // Booleans are stored as 1 or 0, and Justify as its index.
            v.add(F_Args +" "+ ch+" "+_args0);
            v.add(F_Enable +" "+ ch+" "+(_enable ? 1 : 0));
            v.add(F_Exe + " "+ ch+" "+_exe);
            v.add(F_Exit +" "+ ch+" "+(_exit ? 1 : 0));
            v.add(F_Just +" "+ ch+" "+ _just);
            v.add(F_Text+" "+ ch+" "+_text);
            v.add(F_Wait+" "+ ch+" "+(_wait ? 1 : 0));
            _ini.addSect(F_Run + "-"+idx, v);
        }
    }

    /**
     * Counts entries whose _enable is set; entries with a blank Exe never count.
     */
    int enableCount() {
        int Result = 0;
        for (int ia = 0; ia < _rec.length; ia++)
            if (_rec[ia]._enable)
                Result++;
        return Result;
    }

    /**
     * Takes the rows kept by Setup, each an Object[] in Setup column order, and rebuilds the ini
     * so that entry i becomes section Run-i, listed in the Run field.
     */
    void save(ArrayList<Object> data) {
        Sect sect = _ini.set();
        StrList rawLines = sect.getRawLines();
        _rec = new R[data.size()];
        // Drops Run lines from the set section one at a time, at the index sect.lastIndex() gives,
        // until the field lookup returns null.
        while (sect.fieldValue(F_Run, Sect.EFieldReturnBehavior.Null) != null)
            rawLines.remove(sect.lastIndex());
        // Old sections are deleted by the names recorded at load, before Run-0 onward are added,
        // so old names do not linger beside the renumbered ones.
        for (int ia = 0; ia<_sects.size(); ia++) {
            _ini.removeSect(_sects.getS(ia));
        }
        sect.removeBlankLines(true);
        _sects.clear();
        for (int ia = 0; ia<_rec.length; ia++)
            rawLines.add(F_Run + " " + _ini.delimCh() + " " + ia);
        for (int ia = 0; ia<_rec.length; ia++) {
            _rec[ia] = new R((Object[])data.get(ia));
            _rec[ia].addSect(ia);
        }
        _ini.write(true);
    }
}
