package com.prinodex.share;

import java.util.Iterator;

/**
 * Command line option that is not followed by a value and is set to true
 */
public class BooleanCommandLineOption extends CommandLineOption<Boolean> {

	public BooleanCommandLineOption(String name, String helpText, boolean defaultValue) {
		super(name, helpText);
		value = defaultValue;
	}

	@Override
	public void setValueFrom(Iterator<String> it) {
		setValue("true");
	}

	@Override
	protected void handleSetValue(String s) {
		if ("true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "1".equalsIgnoreCase(s)) {
			value = Boolean.TRUE;
		} else {
			value = Boolean.FALSE;
		}
	}

	public boolean booleanValue() {
		return value.booleanValue();
	}
}
