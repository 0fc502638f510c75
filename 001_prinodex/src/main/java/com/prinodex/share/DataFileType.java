/*
 * Maps each data file kind to its fixed file name; All gets null through the empty constructor.
 */
package com.prinodex.share;

public enum DataFileType {
	All,
	Patient("pat.001"),
	HolterIni("h4w.ini"),
	Info("info.ini");
	private String filename;
	DataFileType(String filename) {
		this.filename = filename;
	}
	DataFileType(){this(null);}
	public String getFilename() {
		return filename;
	}
}
