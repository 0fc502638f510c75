/*
 * Tests SymbolSet's main behaviors: loading a per-language spreadsheet from a directory, finding
 * which languages are available, adding symbols directly, and resolving names through a fallback
 * chain. Each test builds its own sets; EmptySymbols ends every chain.
 */
package com.prinodex.share.symbol;

import com.prinodex.share.i18n.Language;
import com.prinodex.test.NEMTestBase;

import java.io.File;
import java.util.Locale;

import junit.framework.Assert;

import org.junit.Test;

public class SymbolsTest extends NEMTestBase {
	@Test
	public void testDifferentLanguages() {
		File dir = new File("source/lang");

		// Each set loads only symbols_XX.xls from dir, where XX is the locale's language.
		SymbolSet turkishSymbols = new SymbolSet(dir,new Locale("tu"), SymbolSet.EmptySymbols);
		SymbolSet germanSymbols = new SymbolSet(dir,new Locale("de"), SymbolSet.EmptySymbols);

		// nameToKey turns ".AlternateChannel" into "_alternatechannel"; the text is the
		// spreadsheet value after the valueChanges replacements.
		Assert.assertEquals("Alternan kanal",  
				turkishSymbols.ensureSymbol(".AlternateChannel").getText());
		Assert.assertEquals("Alternativer Kanal",
				germanSymbols.ensureSymbol(".AlternateChannel").getText());
	}

	@Test 
	public void testLanguageAvailability() {
		File dir = new File("source/lang");
		SymbolSet s =new SymbolSet();
		// A language counts as available only when its symbols_XX.xls, XX.label and reports_XX.zip
		// all exist in dir.
		s.initializeAvailableLanguages(dir);		
		Assert.assertTrue(Language.EN.isInUse());
		Assert.assertFalse(Language.DE.isInUse());
		Assert.assertFalse(Language.KO.isInUse());
	}
	
	@Test
	public void testAdd() {
		SymbolSet s = new SymbolSet(SymbolSet.EmptySymbols);
		s.addSymbol("foo","foo","help");
		Assert.assertTrue(s.isDefined("foo"));
		Assert.assertTrue(s.isDefinedLocally("foo"));
		// nameToKey lowercases and turns spaces into "__", so this is stored under "foo__bar".
		s.addSymbol("foo bar","foo bar","help");
		Assert.assertTrue(s.isDefined("foo bar"));
		Assert.assertTrue(s.isDefinedLocally("foo bar"));
	}
	
	@Test 
	public void testFallback() {
		SymbolSet base = new SymbolSet(SymbolSet.EmptySymbols);
		SymbolSet child = new SymbolSet(base);
		
		base.addSymbol("set in base","base","help");
		base.addSymbol("set in both","base","help");
		child.addSymbol("set in both","child","help");
		child.addSymbol("set in child","child","help");
		
		Assert.assertTrue(child.isDefined("set in both"));
		Assert.assertTrue(child.isDefinedLocally("set in both"));
		Assert.assertTrue(child.isDefined("set in base"));
		// isDefined follows the fallback to base, while isDefinedLocally checks only child's own
		// map.
		Assert.assertFalse(child.isDefinedLocally("set in base"));
		Assert.assertTrue(child.isDefined("set in child"));
		
		Assert.assertTrue(base.isDefined("set in both"));
		Assert.assertTrue(base.isDefined("set in base"));
		// Lookups only go from child to fallback, never back, so base cannot see child's symbols.
		Assert.assertFalse(base.isDefined("set in child"));
		
		Assert.assertEquals("child",child.ensureSymbol("set in child").getText());
		// child has no local entry, so findSymbol returns base's symbol through base.ensureSymbol.
		Assert.assertEquals("base",child.ensureSymbol("set in base").getText());
		Assert.assertEquals("base",base.ensureSymbol("set in base").getText());
		
	}

}
