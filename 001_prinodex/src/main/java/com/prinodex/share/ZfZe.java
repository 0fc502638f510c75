/*
 * Opens a zip archive and finds one entry in it, either by name or by position in the archive. It
 * keeps the archive, the entry and the entry's size in public fields for callers to read. Both
 * constructors normalize the path and check it with S.isFile first. Any failure leaves _ze null,
 * so good() tells whether the lookup worked. A status of 1 makes a failure to open the archive
 * fatal.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZfZe {
    public final String _zfile;
    public ZipFile _zf;
    public ZipEntry _ze;
    /**
     * Uncompressed size from ZipEntry.getSize() cast to int; it is -1 when the size is unknown, so
     * nonZero() is then false.
     */
    public int _len;

    // Methods in this class
    public boolean good() {return _ze != null;}
    public boolean nonZero() {return _len > 0;}

    // CONSTRUCTOR takes fully-qualified filename
    public ZfZe(String zfile,String zname) {this(zfile,zname,0);}
    public ZfZe(String zfile,String zname,int status) {
        _zfile = S.normalizePathSeparators(zfile);
        if (!S.isFile(_zfile,status))
            return;

        try {
            _zf = new ZipFile(_zfile);
        }
        catch(Exception e) {
            if (status == 1)
                S.fatal(e.toString());
            return;
        }
        // Only reached once the archive opened, so _zf is non-null here.
        setZname(zname,status);
    }
    
    public ZfZe(String zfile,int index,int status) {

        _zfile = S.normalizePathSeparators(zfile);
        if (!S.isFile(_zfile,status))
            return;

        ZipFile zf = null;
        
        try {
            zf = new ZipFile(_zfile);
        }
        catch(Exception e) {
            if (status == 1)
                S.fatal(e.toString());
            return;
        }
        
        Enumeration<? extends ZipEntry> list = zf.entries();
        int i = 0;
        // Entries are counted in the archive's enumeration order, so index 2 picks the third one;
        // an index past the end leaves _zf and _ze null.
        while (list.hasMoreElements()) {
            final ZipEntry ze = list.nextElement();
            if (i == index) {
                _zf = zf;
                _ze = ze;
                _len = (int)_ze.getSize();
                return;
            }
            i++;
        }
        
        if (status > 0) {
            S.fErr(status,Symbol.Err_Unzip_FileNotFound.getText() + _zfile + ": " + index);
        }
    }
    
    // Set Zname
    public void setZname(String zname,int status) {
        
        // In the following order, try to find zname
        // 1) With separator characters replaced with forward slashes
        // 2) Same as 1), but also stripped of '..' references
        zname = S.slashFwd(zname);
        for(int i = 0;i < 2;i++) {
            // Guard against malformed zip files that throw while looking up entries
            try {
                _ze = _zf.getEntry(zname);
                if (_ze != null)
                    _len = (int)_ze.getSize();
            } catch (Exception e) {
                S.debug(e.toString());
            }
            // A second lookup runs only when ".." appears after position 0, e.g. "a/../b".
            if (_ze != null || i == 1 || zname.indexOf("..") <= 0)
                break;
            zname = S.fnameNormalize(zname);
        }
        
        // Last resort?  Loop through all the ZipEntries, look for a case insensitive match
        if (_ze == null) {
            Enumeration<? extends ZipEntry> list = _zf.entries();
            while (list.hasMoreElements()) {
                final ZipEntry ze = list.nextElement();
                // Compares against the last name tried, which may already be normalized.
                if (S.slashFwd(ze.getName()).equalsIgnoreCase(zname)) {
                    _ze = ze;
                    _len = (int)_ze.getSize();
                    return;
                }
            }
        }

        // Report an error?
        if (_ze == null) {
            final String msg = Symbol.Err_Unzip_FileNotFound.getText();
            S.fErr(status,msg + _zfile + ": " + zname);
        }
    }
}
