/*
 * Holds the application's ini file, whose Settings section keeps the title, the pattern and the
 * source ini. The constructor restores the window position and lets command-line options override
 * the settings. It then opens the source ini and the pattern file as further Key objects, and
 * write stores the coordinates and then the file.
 */
package com.prinodex.runit;

import com.prinodex.share.Coord;
import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;

final class RunitIni extends Key {
    static final String SrcIni="h4w.ini";
    static final String F_Title="Title", F_Pat="Pat", F_SrcIni="SrcIni", S_Set = "Settings";
    static final String[] Set = { F_Title+" = "+A.Title, F_Pat+" = pat.001", F_SrcIni+" = "+SrcIni};
    static RunitIni t;

    private final Sect _set;
    private final Coord _coord;
    final Key _iniSrc, _iniPat;

    Sect set() { return _set; }

    void save() { super.write(); }

    void setPat(String S) { _set.setField(F_Pat, S); }
    void setSrcIni(String S) { _set.setField(F_SrcIni, S); }
    void setTitle(String S) { _set.setField(F_Title, S); }

    String getPat() {
        return S.normalizePathSeparators(_set.fieldValue(F_Pat)); }
    String getSrcIni() { return S.normalizePathSeparators(_set.fieldValue(F_SrcIni)); }
    String getTitle() { return S.normalizePathSeparators(_set.fieldValue(F_Title)); }

    RunitIni() {
        super(S.iniFname(), Key.KST.KnoZip);
        t = this;
        _set = getSection(S_Set, Key.SST.AddIfMissing);
        _coord = new Coord(_set, "Coord");
        addSect(S_Set, Set);
        // Without stored coordinates the window is centred at 300 by 300, and A.t must already be
        // set.
        if (_coord._faked)
            S.centerWin(A.t, 300, 300);
        else
            A.t.setBounds(_coord);

        String dir=null, iniTxt, args[] = S.argv0();
        for (int ia=0; ia < args.length; ia++) {
            String at = args[ia].toLowerCase();
            if (at.equals("-h") || at.equals("-help")) {
                S.ok("java -jar runit.jar"+
                        " -dir xxx"+
                        " -pat xxx"+
                        " -iniSrc "+SrcIni+
                        " -title xxx");
                System.exit(1);
            }
            // A value option given as the last argument has no value after it and is ignored, but
            // help is still checked first.
            if (ia == args.length-1)
                continue;
            if (at.equals("-dir"))
                dir = args[++ia];
            else if (at.equals("-srcini"))
                setSrcIni(args[++ia]);
            else if (at.equals("-pat"))
                setPat(args[++ia]);
            else if (at.equals("-title"))
                setTitle(args[++ia]);
        }
        // A blank SrcIni falls back to the default name, which is also stored.
        if (S.isBlank(iniTxt = getSrcIni())) {
            setSrcIni(iniTxt = SrcIni);
        }
        // The literal text null, in any case, turns the source ini off.
        if (iniTxt.equalsIgnoreCase("null"))
            _iniSrc = null;
        else {
            // Relative names are resolved against the working directory.
            if (S.isDirAbs(iniTxt))
                _iniSrc = new Key(iniTxt);
            else
                _iniSrc = new Key(S.dirWork(), iniTxt);
        }
        // A -dir option wins over the Current/PatDir entry of the source ini.
        if (dir == null && _iniSrc != null) {
            dir = _iniSrc.f("Current/PatDir");
        }
        // The pattern file is opened only when there is a directory and Pat is not null.
        if (dir != null && !getPat().equalsIgnoreCase("null"))
            _iniPat = new Key(dir, getPat());
        else
            _iniPat = null;
    }

    public void write() {
        _coord.save();
        super.write();
    }
}
