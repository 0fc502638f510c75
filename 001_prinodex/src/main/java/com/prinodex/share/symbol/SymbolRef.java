package com.prinodex.share.symbol;

import com.prinodex.share.StrList;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A Symbol that refers to the symbol of the same name in the default symbols.
 */
public class SymbolRef extends Symbol {
	static Logger logger = Logger.getLogger(SymbolRef.class.getName());

	/** The key for the symbol */
	final String mapKey;
	
	String name;

	/**
	 * 
	 * @param symbolName the symbol name
	 */
	SymbolRef(String symbolName) {
		this.name = symbolName;
		this.mapKey = nameToKey(name);
	}
	
	/**
	 * The text is ignored.
	 * 
	 * @param symbolName
	 *            used as the symbol name
	 * @param text
	 *            ignored
	 */
	SymbolRef(String symbolName, String text) {
		this(symbolName);
	}

	
	/**
	 * Also adds the symbol with the given text to the internal symbols.
	 */
	SymbolRef(String symbolName, String text, boolean ignored) {
		this(symbolName);
		Symbol.getInternalSymbols().addSymbol(symbolName, text, null);
	}

	
	/**
	 * Also adds the symbol with the given text and help to the internal symbols.
	 */
	SymbolRef(String symbolName, String text, String help) {
		this(symbolName);
		Symbol.getInternalSymbols().addSymbol(symbolName, text,help);
	}


	/**
	 * Returns the help text of the referenced symbol.
	 */
	public String getHelpText() {
		return getReferent().getHelpText();
	}

	/**
	 * Returns the text of the referenced symbol.
	 * 
	 * @see Symbol#getHelpText()
	 * @see Symbol#getTextList()
	 */
	public String getText() {
		return getReferent().getText();
	}

	private Symbol getReferent() {
		if(referent==null) {
			referent = Symbol.getDefaultSymbols().findSymbol(name);
		}
		return referent;
	}

	private Symbol referent;
	
	/** Set of missing values to help avoid exception chains.  */
	static Set<SymbolRef> missingValues = new HashSet<SymbolRef>();

	public String name() {
		return name;
	}
	public String key() {
		return mapKey;
	}

	private StrList listValue = null;

	/**
	 * Gets the symbol value as a list of symbols. The value
	 * is split on <code>|</code> characters and each part is
	 * expanded.
	 * 
	 * @see Symbol#getTextList()
	 * 
	 * @return a list of translated text choices, never null
	 */
	public StrList getTextList() {
		if(null!=listValue) {
			return listValue;
		}
		String textForList = ((SymbolImp) getReferent()).text;	// unresolved: getText() takes a list that begins with $ for one reference
		if(null==textForList) {
			listValue = new StrList();
			listValue.add("choice 1 of undefined list "+name());
			listValue.add("choice 2 of undefined list "+name());
			return listValue;
		}
		String s[] = textForList.split("\\s*\\|\\s*");
		listValue = new StrList(s.length);
		for(String st:s) {
			listValue.add(Symbol.expand(st));
		}
		return listValue;
	}

	public String toString() {
		return name();
	}
}
