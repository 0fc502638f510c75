/*
 * Parses an argument array against a set of named options. Each option is registered under its
 * getName() value. parse walks the arguments once, gives the matching option the shared iterator
 * so it can take its own values, and keeps the plain words as program arguments. Problems are
 * collected rather than thrown one at a time: after the pass, usage prints each option's help to
 * standard error and one CommandLineError carries the whole list.
 */
package com.prinodex.share;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class CommandLineProcessor implements Iterable<CommandLineOption<?>>{
	/**
	 * Keyed by option name, so adding a second option with the same name replaces the first, both
	 * here and in addOption.
	 */
	protected Map<String,CommandLineOption<?>> options;
	String[] programArguments;
	List<String> errors;

	public CommandLineProcessor(Collection<? extends CommandLineOption<?>> options) {
		this.options = new HashMap<String,CommandLineOption<?>>();
		errors = new ArrayList<String>(0);
			for(CommandLineOption<?> opt: options)
				this.options.put(opt.getName(), opt);
	}
	public CommandLineProcessor() {
		this(new ArrayList<CommandLineOption<?>>());
	}
	
	public void parse(String[] argv) throws CommandLineError {
		Iterator<String> it = Arrays.asList(argv).iterator();
		List<String> args = new ArrayList<String>(argv.length);
		while (it.hasNext()) {
			String s = it.next();
			if (s.startsWith("-")) {
				// Only one leading dash is removed, so "-v" looks up "v" and "--v" looks up "-v".
				String n = s.substring(1);
				CommandLineOption<?> opt = options.get(n);
				if(opt == null) {
					errors.add("Unknown option '" + s + "'");
					continue;
				}
				try {
					// The option gets the same iterator the loop uses, so any tokens it consumes
					// are skipped by the loop; running out of tokens is recorded as an error and
					// parsing goes on.
					opt.setValueFrom(it);
				} catch (NoSuchElementException e) {
					errors.add("Not enough arguments for option '" + s + "'");
				}
			} else {
				args.add(s);
			}
		}
		// Set before the error check, so getProgramArguments still returns the plain words when
		// parse throws.
		programArguments = args.toArray(new String[0]);
		if (errors.size() > 0) {
			usage();
			throw new CommandLineError(errors);
		}
	}
	
	public void addOption(CommandLineOption<?> opt) {
		options.put(opt.getName(), opt);
	}

	public void addString(String name, String help, String defaultValue) {
		addOption(new StringCommandLineOption(name, help, defaultValue));
	}

	public void addBoolean(String name, String help, boolean defaultValue) {
		addOption(new BooleanCommandLineOption(name, help, defaultValue));
	}

	public void addBoolean(String name, String help) {
		addBoolean(name, help, false);
	}

	/**
	 * @param name
	 * @return an option or null
	 */
	public CommandLineOption<?> getOption(String name) {
		return options.get(name);
	}

	public Iterator<CommandLineOption<?>> iterator() {
		return options.values().iterator();
	}

	/**
	 * Options print in HashMap iteration order, not in the order they were added.
	 */
	public void usage() {
		for(CommandLineOption<?> opt: this) {
			System.err.print(opt.getName());
			System.err.print(": ");
			System.err.println(opt.getHelpText());
		}
	}

	public String[] getProgramArguments() {
		return programArguments;
	}
}
