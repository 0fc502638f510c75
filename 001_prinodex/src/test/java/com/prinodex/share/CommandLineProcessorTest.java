/*
 * Unit tests for CommandLineProcessor. Setup registers one string option and two boolean options,
 * one defaulting to false and one to true. Each test parses an argument array, then checks every
 * option's isSet flag and value.
 */
package com.prinodex.share;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CommandLineProcessorTest {
	private CommandLineProcessor processor;
	private StringCommandLineOption optString;
	private BooleanCommandLineOption optBoolean;
	private BooleanCommandLineOption optBooleanTrue;

	@Before
	public void setup() {
		processor = new CommandLineProcessor();
		optString = new StringCommandLineOption("string", "string help text", "default");
		processor.addOption(optString);
		optBoolean = new BooleanCommandLineOption("boolean", "boolean help text", false);
		processor.addOption(optBoolean);
		// Its default is true, so the tests can tell a true default value apart from being set on
		// the command line.
		optBooleanTrue = new BooleanCommandLineOption("booleanTrue", "booleanTrue help text", true);
		processor.addOption(optBooleanTrue);
	}

	@Test
	public void testEmpty() throws CommandLineError {
		processor.parse(new String[0]);
		Assert.assertFalse(optBoolean.isSet());
		Assert.assertFalse(optBooleanTrue.isSet());
		Assert.assertFalse(optString.isSet());
	}

	@Test
	public void testNothingToDo() throws CommandLineError {
		// Plain words with no leading dash must not set any option, and each option must fall back
		// to its constructor default.
		processor.parse(new String[] { "one", "two", "three" });
		Assert.assertFalse(optBoolean.isSet());
		Assert.assertFalse(optBooleanTrue.isSet());
		Assert.assertFalse(optString.isSet());
		Assert.assertEquals("default", optString.stringValue());
		Assert.assertEquals(true, optBooleanTrue.booleanValue());
		Assert.assertEquals(false, optBoolean.booleanValue());
	}

	@Test
	public void testDefaults() throws CommandLineError {
		// Same input and checks as testNothingToDo.
		processor.parse(new String[] { "one", "two", "three" });
		Assert.assertFalse(optBoolean.isSet());
		Assert.assertFalse(optBooleanTrue.isSet());
		Assert.assertFalse(optString.isSet());
		Assert.assertEquals("default", optString.stringValue());
		Assert.assertEquals(true, optBooleanTrue.booleanValue());
		Assert.assertEquals(false, optBoolean.booleanValue());
	}

	@Test
	public void testBaisc() throws CommandLineError {
		// "-string" is expected to consume the following "four" as its value, while "-boolean"
		// takes no value and is set just by appearing.
		processor.parse(new String[] { "one", "two", "three", "-string", "four", "-boolean" });
		Assert.assertTrue(optBoolean.isSet());
		Assert.assertFalse(optBooleanTrue.isSet());
		Assert.assertTrue(optString.isSet());
		Assert.assertEquals("four", optString.stringValue());
		Assert.assertEquals(true, optBoolean.booleanValue());
		// booleanTrue was never named, yet it still reports true from its default while isSet
		// stays false.
		Assert.assertEquals(true, optBooleanTrue.booleanValue());

		// Only the leading non-option words remain as program arguments, in order; option names
		// and the consumed value "four" are excluded.
		Assert.assertArrayEquals(new String[] { "one", "two", "three" }, processor.getProgramArguments());
	}
}
