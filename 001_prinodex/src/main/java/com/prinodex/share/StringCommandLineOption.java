/*
 * A command-line option holding a string; it starts from a default and is set from the next item
 * of the argument iterator.
 */
package com.prinodex.share;

import java.util.Iterator;

public class StringCommandLineOption extends CommandLineOption<String>
{
	public StringCommandLineOption(String name, String helpText, String defaultValue)
	{
		super(name,helpText);
		value=defaultValue;
	}

	protected void handleSetValue(String value)
	{
		this.value=value;
	}

	void setValueFrom(Iterator<String> it) { setValue(it.next()); }

	public String stringValue() { return value; }
}
