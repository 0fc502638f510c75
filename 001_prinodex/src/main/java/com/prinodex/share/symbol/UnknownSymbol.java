package com.prinodex.share.symbol;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Special symbol for when a symbol cannot be found.  Creating one records
 * its key in the unknown symbol log file, if one is configured.
 */
public class UnknownSymbol extends SymbolImp {

	/**
	 * Create a symbol stub for the given name, adding the symbol
	 * to the unknown symbols file.
	 *
	 */
	UnknownSymbol(SymbolSet set,String name) {
		super(set,name);
		logSymbol(name);
	}

	/**
	 * Add the key of this symbol to the list of unknown symbols.
	 * 
	 * @param name the bad symbol name to record
	 */
	private void logSymbol(String name) {
		if(unknownSymbolLogFile == null) {
			return;
		}
		
		try {
			if(null==unknownFilesList) {
				unknownFilesList = new FileWriter(unknownSymbolLogFile);
			}
			if(unknownFilesList==null) {
				System.err.println("Unable to write to unknown-symbols.txt");
				return;
			}
			String key = key();
			unknownFilesList.append(key);
			unknownFilesList.append("\n");
			unknownFilesList.flush();
		} catch (IOException e) {
			System.err.println("Unable to open unknown-symbols.txt for append");
			e.printStackTrace(System.err);
		}
	}

	
	static FileWriter unknownFilesList = null;
}
