package com.prinodex.share;

import java.io.File;

/*
 * Report that a file cannot be opened because it's locked
 */
public class FileLockedException extends Exception {
    public FileLockedException(File file){
        super("File "+file+" is locked");
    }
}
