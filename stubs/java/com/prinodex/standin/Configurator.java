/* Stand-in for set.jar, the maker's configuration tool of the analysis configurations (<work>/set/*.ini): no window;
   started as "set.jar -work W [-q]", it (re)writes the default configuration named by h4w.ini ([Settings] ConfigDir,
   H4WConfigurationFile) with the [h.Settings] Description and the [p] section that H4J's start and patient open read. */
package com.prinodex.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Configurator {
	static final Charset Cp1252 = Charset.forName("Cp1252");

	public static void main(String[] args) throws IOException {
		File work = new File(".");
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("-work")) work = new File(args[++i]);
		List<String> ini = Files.readAllLines(new File(work, "h4w.ini").toPath(), Cp1252);
		String dir = field(ini, "Settings", "ConfigDir"), name = field(ini, "Settings", "H4WConfigurationFile");
		File set = new File(dir.isEmpty() ? "set" : dir);
		File config = new File(set.isAbsolute() ? set : new File(work, set.getPath()), name.isEmpty() ? "default.ini" : name);
		List<String> lines = config.isFile() ? Files.readAllLines(config.toPath(), Cp1252) : new ArrayList<String>();
		if (sect(lines, "h.Settings") < 0) lines.add(0, "[h.Settings]");
		if (field(lines, "h.Settings", "Description").isEmpty()) lines.add(sect(lines, "h.Settings") + 1, "Description = Default");
		if (sect(lines, "p") < 0) lines.add("[p]");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), lines, Cp1252);
		System.out.println("Configuration written: " + config);
	}

	/** The index of the line [name], or -1. */
	static int sect(List<String> lines, String name) {
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).trim().equalsIgnoreCase("[" + name + "]")) return i;
		return -1;
	}

	/** The value of the field of the section, or "". */
	static String field(List<String> lines, String sect, String field) {
		for (int i = sect(lines, sect) + 1; i > 0 && i < lines.size() && !lines.get(i).trim().startsWith("["); i++) {
			String[] kv = lines.get(i).split("=", 2);
			if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(field)) return kv[1].trim();
		}
		return "";
	}
}
