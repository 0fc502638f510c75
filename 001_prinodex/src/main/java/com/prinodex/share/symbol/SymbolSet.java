package com.prinodex.share.symbol;

import com.prinodex.share.i18n.ExcelSpreadsheetReader;
import com.prinodex.share.i18n.Language;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A named set of symbols keyed by symbol key, with an optional fallback set.
 */
public class SymbolSet extends HashMap<String, SymbolImp>{
	/**
	 * Symbol set for formatting the English version of a test.
	 */
	private static SymbolSet EnglishSymbols = null;
	
	/**
	 * An empty symbol set used as the last fallback.  It does not fall back
	 * to anything else.
	 * <br/>
	 * Modification of this set is not allowed, not even at initialization
	 * time.
	 */
	protected static final SymbolSet EmptySymbols = new SymbolSet() {
		public boolean isDefined(String name){
			if(null==name) {
				return false;
			}
			name = Symbol.nameToKey(name);
			Symbol s = get(name);
			if(s==null) {
				return false;
			}
			return true;
		}
		
		@Override
		public SymbolImp findSymbol(String name) {
			name = Symbol.nameToKey(name);
			SymbolImp s = get(name);
			return s;
		}
		public void clear() {
			throw new IllegalStateException("Cannot modify the default symbol set");
		}

		public Symbol put(String key, Symbol value) {
			throw new IllegalStateException("Cannot modify the default symbol set");
		}

		public void putAll(Map<? extends String, ? extends SymbolImp> t) {
			throw new IllegalStateException("Cannot modify the default symbol set");
		}

		public Symbol addSymbol(String symbolName, List<String> values) {
			throw new IllegalStateException("Cannot modify the default symbol set");
		}

		@Override
		public void dispose() {
			throw new IllegalStateException("Cannot modify the default symbol set");
		}

		public SymbolImp remove(Object key) {
			throw new IllegalStateException("Cannot modify the default symbol set");
		}
	};

	private static Logger logger = Logger.getLogger(SymbolSet.class.getName());

	/** The set consulted for symbols not defined here, may be null. */
	private SymbolSet fallback;
	/**
	 * The name of this symbol set, the file name once symbols have been
	 * loaded from a file.
	 */
	private String name="";

	public SymbolSet() {
		this("Unknown");
	}

	protected SymbolSet(SymbolSet fallback) {
		this("Unknown",fallback);
	}

	/**
	 * A symbol set with no fallback.
	 */
	protected SymbolSet(String symbolSetName) {
		this.name = symbolSetName;
	}

	/**
	 * Protected uninitialized symbol set with the given fallback symbols.
	 */
	protected SymbolSet(String symbolSetName, SymbolSet fallback) {
		this(symbolSetName);
		this.fallback = fallback;
	}

	/**
	 * Create a symbol set for the given directory and locale.  Try to
	 * load symbols from <code>symbols_XX.xls</code> in that directory, where
	 * XX is the language of the given locale.
	 * 
	 * @param contentsOfSymbolsFile the directory containing the symbol files
	 * @param languageLocale the locale whose language is loaded
	 * @param fallback the set consulted for symbols not defined here
	 */
	public SymbolSet(File contentsOfSymbolsFile, Locale languageLocale, SymbolSet fallback) {
		this(fallback);
		loadSymbols(contentsOfSymbolsFile, languageLocale);
	}

	
	/**
	 * Find or return an unknown symbol.  The unknown symbol is defined
	 * right away so when it is updated the defined status won't change.
	 * 
	 * @see SymbolSet#isDefined(String)
	 * @see UnknownSymbol
	 * 
	 * @param symbolName the name of the symbol being fetched
	 * @return the symbol unconditionally so this method never returns a null
	 */
	public SymbolImp ensureSymbol(final String symbolName) {
		SymbolImp s = findSymbol(symbolName);
		if(null==s) {
			s = new UnknownSymbol(this,symbolName);
			put(Symbol.nameToKey(symbolName), s);
		}
		
		return s;
	}

	/**
	 * Search for the symbol in this set and if we find it return it.  
	 * Otherwise the symbol is ensured in the fallback set, if there is one.
	 * 
	 * @param symbolName symbol name to search for
	 * @return a symbol, or <code>null</code> if it is not defined here and
	 *         there is no fallback
	 */
	public SymbolImp findSymbol(String symbolName) {
		String key = Symbol.nameToKey(symbolName);
		 SymbolImp s = get(key);
		if(s==null && fallback!=null) {
			s= fallback.ensureSymbol(symbolName);
		}
		return s;
	}


	/**
	 * Only consider symbols defined locally, ignoring the fallback.
	 */
	SymbolImp findSymbolLocally(String symbolName) {
		String name = Symbol.nameToKey(symbolName);
		 SymbolImp s = get(name);
		return s;
	}

	public Symbol addSymbol(String symbolName, List<String> values) {
		SymbolImp sym = findSymbolLocally(symbolName);
		String internalName = Symbol.nameToKey(symbolName);

		if(null==sym) {
			sym = new SymbolImp(this, symbolName);
			put(internalName,  sym);
		}
		sym.setText(values);
		return sym;
	}

	public SymbolImp addSymbol(String symbolName, String text, String help) {
		SymbolImp sym = findSymbolLocally(symbolName);
		String internalName = Symbol.nameToKey(symbolName);

		if(null==sym) {
			sym = new SymbolImp(this,symbolName);
			put(internalName,  sym);
		}
		sym.setText(text);
		sym.setHelp(help);
		return sym;
	}


	/**
	 * Loads symbol values from the Excel document for the given locale
	 * in the given directory.
	 * 
	 * @param executionLocale the locale to load
	 * @return true only if it was able to load and convert the file
	 */
	protected boolean loadSymbols(File symbolFileDirectory, Locale executionLocale) {
		final boolean FINE = logger.isLoggable(Level.FINEST);
		if(FINE) {
			logger.finest("ENTERING 'loadSymbols'");
		}
		String localeLanguage = executionLocale.getLanguage();
		
		File localXLSFile = new File(symbolFileDirectory,"symbols_"+localeLanguage+".xls");
		boolean foundSomething = false;
		
		if(localXLSFile.exists() && loadSymbols(localXLSFile)){
			foundSomething = true;
		}		
		return foundSomething;
	}

		
	/**
	 * Loads symbol values from an Excel document.
	 * 
	 * @param excelFile the file to load
	 * @return true only if it was able to load and convert the file
	 */
	public boolean loadSymbols(File excelFile) {

		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'loadSymbols'");
		}

		try {
			ExcelSpreadsheetReader excelReader = new ExcelSpreadsheetReader(excelFile);
			for(String fromXLS:excelReader.symbols()) {
				String helpText = excelReader.getHelp(fromXLS);
				String text = excelReader.getValue(fromXLS);
				SymbolImp sym = new SymbolImp(this, fromXLS, text, helpText);
				put(Symbol.nameToKey(fromXLS), sym);
			}
			excelReader.close();
			setName(excelFile.getName());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Cleanup our set of symbols.  Currently does nothing.
	 */
	public void dispose() {
	}

	private Pattern languageFilePattern = Pattern.compile("symbols_(..).xls");

	/**
	 * Initialize the list of available languages.
	 * <br/>
	 * <code>
	 * <pre>
	 * foreach <em>file</em> in directory
	 *    if name matches symbols_<em>XX</em>.xls
	 *       and both <em>XX</em>.label and reports_<em>XX</em>.zip exist
	 *          set <em>XX</em> as available with its label
	 * set the lang.2 and lang.long symbols from the available languages
	 * </pre>
	 * </code>
	 * @param symbolsDirectory
	 */
	public void initializeAvailableLanguages(File symbolsDirectory) {
		for(String file:symbolsDirectory.list()) {
			Matcher m = languageFilePattern.matcher(file);
			if(m.find()) {
				boolean isAvailable = true;
				String lang = m.group(1);
				File labelFile = new File(symbolsDirectory,lang+".label");
				File reportsZipFile = new File(symbolsDirectory,"reports_"+lang+".zip");
				if(!labelFile.exists()) {
					logger.warning("Missing language label file "+labelFile+".  Ignoring language "+lang);
					isAvailable=false;					
				}
				if(!reportsZipFile.exists()) {
					logger.warning("Missing language reports file "+reportsZipFile+".  Ignoring language "+lang);
					isAvailable=false;					
				}
				if(isAvailable) {
					setAvailable(symbolsDirectory,lang);
				}
			}
		}

		SymbolImp langAbbrevs = ensureSymbol("lang.2");
		SymbolImp langDescriptions = ensureSymbol("lang.long");
		List<Language> languages = Language.availableLanguages();
		List<String> abbrevs = new ArrayList<String>(languages.size());
		List<String> names = new ArrayList<String>(languages.size());
		for(Language l:languages) {
			abbrevs.add(l.getAbbreviation());
			names.add(l.getName());
		}
		langAbbrevs.setText(abbrevs);
		langDescriptions.setText(names);
	}

	/**
	 * 
	 * @param symbolsDirectory
	 * @param lang
	 */
	private void setAvailable(File symbolsDirectory, String lang) {
		String label = getLanguageLabel(symbolsDirectory,lang);
		Language.setAvailable(lang, label);
		
	}

	private String getLanguageLabel(File symbolsDirectory, String lang) {
		File labelFile = new File(symbolsDirectory,lang+".label");
		if(labelFile.exists()) {
			return readFileContents(labelFile);
		}
		Locale l = new Locale(lang);
		String s  = l.getDisplayLanguage(l);
		return Character.toUpperCase(s.charAt(0))+s.substring(1);
	}

	/**
	 * @param labelFile
	 * @return the first line of the file, or null if it cannot be read
	 */
	private String readFileContents(File labelFile) {
		try {
			FileInputStream fis =
				new FileInputStream(labelFile);
			InputStreamReader isr;
			isr = new InputStreamReader(fis, "UTF8");
			BufferedReader br = new BufferedReader(isr);
			String string = br.readLine();
			br.close();
			return string;
		} catch (Exception e) {
			logger.log(Level.FINE, "Exception reading language label file", e);
		}
		return null;
	}

	
	/**
	 * Checks this set and then the fallback.
	 * 
	 * @param key
	 * @return true if the symbol is defined
	 */
	public boolean isDefined(String key) {
		if(null==key) {
			return false;
		}
		String name = Symbol.nameToKey(key);
		Symbol s = get(name);
		if(s==null) {
			if(fallback!=null) {
				return fallback.isDefined(key);
			}
			return false;
		}
		return true;
	}

	
	/**
	 * Checks only this set, ignoring the fallback.
	 */
	public boolean isDefinedLocally(String key) {
		if(null==key) {
			return false;
		}
		String name = Symbol.nameToKey(key);
		Symbol s = get(name);
		if(s==null) {
			return false;
		}
		return true;
	}
	
	public Symbol findFirstDefined(String ... strings) {
		if(null==strings) {
			throw new NullPointerException("Null symbol options not allowed");
		}
		for(String s:strings) {
			if(isDefined(s)) {
				return findSymbol(s);
			}
		}
		return ensureSymbol(strings[0]);
	}

	
	/**
	 * Load the symbols from the English symbols file. If they are
	 * already initialized, nothing is done.
	 * 
	 * @param contentsOfSymbolsFile
	 *            The directory from which to load
	 */
	public static	void loadEnglishSymbols(File contentsOfSymbolsFile) {
		if(null==EnglishSymbols) {
			EnglishSymbols = new SymbolSet(Symbol.getInternalSymbols());

			final boolean FINE = logger.isLoggable(Level.FINEST);
			if(FINE) {
				logger.finest("ENTERING 'loadEnglishSymbols'");
			}
			
			File englishXLSFile = new File(contentsOfSymbolsFile,"symbols_EN.xls");
			if(englishXLSFile.exists()) {
				EnglishSymbols.loadSymbols(englishXLSFile);
			}
		}
	}

	 /**
	  * Returns the English symbols.
	  * 
	  * @return the English symbol set
	  * @throws NullPointerException if the English symbols are not yet loaded
	  */
	public static SymbolSet getEnglishSymbols() {
		if(null==EnglishSymbols) {
			throw new NullPointerException("English symbols not yet initialized");
		}
		return EnglishSymbols;
	}

	public SymbolSet setFallback(SymbolSet defaultSet) {
		SymbolSet s = fallback;
		fallback = defaultSet;
		return s;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "Symbols from "+getName()+": "+super.toString();
	}
}
