package com.prinodex.share.symbol;

import com.prinodex.share.StrList;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * A symbol with a text value, an optional list value and help text.
 * 
 * @see Symbol
 */
public class SymbolImp extends Symbol {
	static Logger logger = Logger.getLogger(SymbolImp.class.getName());

	/** 
	 * The translated or default value of the symbol 
	 * 
	 * When this is null, the symbol is undefined and its name is used
	 * as its text.
	 */
	String text =null;

	/** The translated or default list value of the symbol */
	private StrList listValue = null;
	
	/** 
	 * The translated or default help text for symbol
	 */
	String helpText = null;

	/** The key for the symbol */
	final String mapKey;
	
	/**
	 * The symbol set in which this symbol might have been defined.  Can
	 * be null when no such set is available.  Used to resolve values that
	 * refer to another symbol with a leading <code>$</code>.
	 */
	SymbolSet whereDefined;

	/** The name of the symbol */
	String name;

	/**
	 * Creates a symbol that does not belong to any symbol set.
	 * 
	 * @param s the symbol name
	 */
	SymbolImp(String s) {
		this(null,s);
	}
	
	/**
	 * 
	 * @param symbolSet the set defining this symbol, may be null
	 * @param s the symbol name
	 */
	SymbolImp(SymbolSet symbolSet, String s) {
		// Field initializers run before this body whatever their place in the source, so
		// valueChanges is already a non-null map here. Each key is a regular expression.
		valueChanges.put("Examplecorp", "Samplemed");
		valueChanges.put("Examplecorp Devices", "Samplemed Group");

		valueChanges.put("DR200\\s*/\\s*DR181","Q200");
		valueChanges.put("DR200","Q200");
		valueChanges.put("DR180\\+","(not applicable)");
		valueChanges.put("DR180R","(not applicable)");
		
		name = s;
		mapKey = nameToKey(name);
		text=null;
		whereDefined = symbolSet;
	}
	
	/**
	 * The default value is ignored.
	 */
	SymbolImp(SymbolSet symbolSet, String s, String defaultValue) {
		this(symbolSet,s);
	}
	
	/**
	 * The default value is used as the text without any replacements.
	 */
	SymbolImp(SymbolSet symbolSet, String s, String defaultValue, boolean ignored) {
		this(symbolSet,s);
		text = defaultValue;
	}

	/** Regular expression replacements applied to loaded values. */
	Map<String, String> valueChanges = new HashMap<String,String>();
	
	/**
	 * The default value has the {@link #valueChanges} applied before
	 * it is used as the text.
	 */
	SymbolImp(SymbolSet symbolSet, String s, String defaultValue, String help) {
		this(symbolSet, s);
		if(null!=defaultValue) {
			for(String change:valueChanges.keySet()) {
				// replaceAll treats each key as a regex and each value as a replacement string, so
				// a "$" or "\" in a value is interpreted rather than copied.
				defaultValue = defaultValue.replaceAll(change,valueChanges.get(change));
			}
		}
		text = defaultValue;
		helpText = help;
	}

	/**
	 * Return help text suitable for display in the UI.  When symbol names
	 * are requested, the name is returned instead.
	 * 
	 * @return the help text, or <code>null</code> if there is none
	 */
	public String getHelpText() {
		if (useSymbolName) {
			return name;
		}
		if (null != helpText) {
			return helpText;
		}
		if (useLegacyLookup) {
			helpText = legacyLookup();
		}
		return helpText;
	}

	/**
	 * Returns the text version of the symbol.  A value starting with
	 * <code>$</code> is resolved as a reference to another symbol.
	 * <br/>
	 * If the symbol has no value, its name is returned.
	 *
	 * @return the text associated with the symbol, without expansion
	 * @see Symbol#getTextList()
	 */
	public String getText() {
		if(text!=null) {
			// Without a defining set, a value starting with "$" is returned as literal text.
			if(text.startsWith("$") && whereDefined!=null) {
				return whereDefined.ensureSymbol(text.substring(1)).getText();
			}else{
				return unescape(text);
			}
		}
		
		if(useLegacyLookup) {
			text = legacyLookup();
		}
		
		return name;
	}

	private String unescape(String value) {
		// The two-character sequence "``n" becomes a newline. Surrounding double quotes are
		// dropped only when both ends have one.
		value = value.replace("``n","\n");
		if(value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1,value.length()-1);
		}
		return value;
	}

	/** Set of missing values to help avoid exception chains.  */
	static Set<SymbolImp> missingValues = new HashSet<SymbolImp>();

	private String legacyLookup() {
		return "LEGACY SYMBOLS NO LONGER SUPPORTED";
	}
	
	static String nameToKey(String s) {
		if(s.startsWith("$")) {
			s = s.substring(1);
		}
		// The leading "$" is dropped, so "$Foo Bar.x" and "Foo Bar.x" share the key "foo__bar_x".
		return s.replace(" ","__").replace('.','_').toLowerCase();
	}
	
	public String name() {
		return name;
	}
	public String key() {
		return mapKey;
	}

	static  Pattern includePattern = Pattern.compile("^#include");
	static  Pattern blankLine = Pattern.compile("^\\s*$");
	static  Pattern comment = Pattern.compile("^\\s*;.*$");
	/**
	 * The greedy name group keeps trailing blanks, so "a b = c" gives "a b " and "c".
	 */
	static  Pattern contentLine = Pattern.compile("^\\s*([^=]+)\\s*=\\s*(.*)$");

	/**
	 * Gets the symbol value as a list of symbols. The value
	 * is split on <code>|</code> characters and each part is
	 * expanded.
	 * 
	 * @see Symbol#getText()
	 * 
	 * @return a list of translated text choices, never null
	 */
	public StrList getTextList() {
		// The list is built once and then cached, so later text changes do not rebuild it.
		if(null!=listValue) {
			return listValue;
		}
		// An undefined symbol yields two placeholder choices so callers still get a non-empty
		// list.
		if(null==text) {
			listValue = new StrList();
			listValue.add("choice 1 of undefined list "+name());
			listValue.add("choice 2 of undefined list "+name());
			return listValue;
		}
		// Blanks around each bar are trimmed, so "a | b|c" gives "a", "b" and "c".
		String s[] = text.split("\\s*\\|\\s*");
		listValue = new StrList(s.length);
		for(String st:s) {
			listValue.add(Symbol.expand(st));
		}
		return listValue;
	}

	/**
	 * Use for adhoc symbols generated early in initialization.  
	 */
	void setText(String s) {
		text = s;
	}

	/**
	 * Use for adhoc symbols generated early in initialization.  
	 */
	void setText(Collection<String> listOfStrings) {
		// Only the list value is set. getText still reports the text or the name.
		listValue = new StrList(listOfStrings);
	}

	public String toString() {
		return name();
	}

	void setHelp(String h) {
		helpText = h;
	}

}
