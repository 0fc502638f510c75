/*
 * Packs a list of source files into a zip archive, writing it first to a temp file under the work
 * directory's tmp folder and then copying that temp file to the target name. The constructors turn
 * list inputs into arrays and open the zip stream at the given compression level, so the stream is
 * already open once construction finishes. go() either passes this runnable to a new
 * DeprecatedCancelDialog or calls cancelableRun directly. cancelableRun checks the dialog's shared
 * static instance for a cancel request between files and between buffer reads, then sets the
 * success flag from the copy result.
 */
package com.prinodex.share;

import com.prinodex.share.symbol.Symbol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zwrite implements Runnable {
    // This is the buffer used to read from the file and write to the zip
    final byte[] _buf = LEio.buf();

    /**
     * Set only when the run was not cancelled and either the copy returned 0 or no copy was
     * needed.
     */
    boolean _wasSuccessful;
    public boolean wasSuccessful() {
        return _wasSuccessful;
    }

    /**
     * True when a dialog was present and still reported a cancel after the zip stream closed.
     */
    boolean _wasCan;

    boolean _noCopy;

    boolean _warn = true;
    String[] _from;
    /**
     * Entry names matched by index to _from; when null, each entry takes its source's base file
     * name.
     */
    String[] _to;
    String _zipFn;
    String _errMsg = "";
    File _tmp;

    FileOutputStream _os;
    // Output stream writing the zip to a temp file
    ZipOutputStream _out;

    //====================================================================
    // CONSTRUCTOR

    public Zwrite(String zipFn,StrList from,int compress) throws IOException {
        this(zipFn,from.toArrayS(),null,compress);
    }

    public Zwrite(String zipFn,String[] from,int compress) throws IOException {
        this(zipFn,from,null,compress);
    }

    public Zwrite(String zipFn,StrList from,StrList to,int compress) throws IOException {
        this(zipFn,from.toArrayS(),to.toArrayS(),compress);
    }

    public Zwrite(String zipFn,String[] from,String[] to,int compress) throws IOException {
        // Build stream: construct a tmp file as needed
        String tmpDir = S.buildFileName(S.dirWork(),"tmp");
        // The whole archive goes to this temp file, so a partial or cancelled zip never lands
        // directly on _zipFn.
        _tmp = File.createTempFile("tmp",null,new File(tmpDir));
        _tmp.deleteOnExit();

        _zipFn = zipFn;
        _from = from;
        _to = to;
        _out = new ZipOutputStream(new FileOutputStream(_tmp));
        // ZipOutputStream accepts levels 0 to 9 or -1 for the default; any other value throws
        // IllegalArgumentException.
        _out.setLevel(compress);
    }

    //====================================================================
    // Go method

    public void go() throws IOException {
        if (_warn) {
            new DeprecatedCancelDialog(Symbol.Zip_Title.getText(),this);
        }
        else
            cancelableRun();
    }

    public void run() {
        // run() cannot throw, so on failure the dialog is closed and the exception text is kept in
        // _errMsg.
        try {cancelableRun();}
        catch(Exception e) {canShut();_errMsg = e.toString();S.debug(_errMsg);}
    }

    /**
     * Does nothing when no dialog exists, so calling it a second time after cancelableRun has
     * closed the dialog is harmless.
     */
    void canShut() {
        if (DeprecatedCancelDialog.CancelDialogInstance != null) {
            DeprecatedCancelDialog.CancelDialogInstance.setVisible(false);
            DeprecatedCancelDialog.CancelDialogInstance.dispose();
            DeprecatedCancelDialog.CancelDialogInstance = null;
        }
    }

    void cancelableRun() throws IOException {
        // Write each source file to our zip stream
        DeprecatedCancelDialog can = DeprecatedCancelDialog.CancelDialogInstance;
        // With no dialog instance, such as when go() runs directly, cancellation is never checked
        // and every file is written.
        boolean isCan = can != null;
        for(int i = 0;i < _from.length;i++) {
            if (isCan && can.shouldCancel())
                break;
            final String src = _from[i];
            final FileInputStream in = new FileInputStream(src);
            // When _to is given, it needs at least as many names as _from, or indexing throws
            // ArrayIndexOutOfBoundsException.
            final String dst = _to == null
                               ? S.baseFname(src)
                               : _to[i];
            final ZipEntry ze = new ZipEntry(dst);
            _out.putNextEntry(ze);
            if (isCan) {
                can.setMessage(src + " -> " + dst);
                S.sleep(50);
            }

            // Read from the input file, write to zip
            int len = 0;
            while((len = in.read(_buf)) > 0) {
                _out.write(_buf,0,len);
                // A cancel here only stops reading this file; its entry is still closed with
                // partial data, and the outer loop stops at its next check.
                if (isCan && can.shouldCancel())
                    break;
            }

            // Close the entry and the input file
            _out.closeEntry();
            in.close();
        }//end for

        // Zip file done, write it out
        _out.close();
        _wasCan = isCan && can.shouldCancel();
        // Existence is recorded before the copy so the cleanup below deletes only a zip this call
        // created and leaves an older file in place.
        final boolean zipExisted = _zipFn != null && new File(_zipFn).exists();
        if (!_wasCan) {
            if (!_noCopy && _zipFn != null)
                _wasSuccessful = CP.cp(_tmp.getAbsolutePath(),
                                       _zipFn,_warn ? CP.Warn : CP.None) == 0;
            else
                _wasSuccessful = true;
        }

        // Don't leave behind a new zip when the operation did not succeed
        if (!_wasSuccessful && _zipFn != null && !zipExisted) {
            S.rm(_zipFn);
        }
        canShut();

        // The temp file survives only when _noCopy is set and the run succeeded.
        if (!_noCopy || !_wasSuccessful)
            _tmp.delete();

        if (_wasCan)
            S.err("$Zip.Can");
    }
}
