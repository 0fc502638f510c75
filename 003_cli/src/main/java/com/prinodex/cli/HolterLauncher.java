/*
 * Runs h4j.jar in a child JVM with this launcher's arguments appended, echoing its merged output
 * and saving it to output.txt. If JVM crash logs appear in the working directory or the exit code
 * is positive, it copies them, the log directory's files, error.txt and output.txt into a
 * timestamped crash-files folder, shows a dialog, then deletes the originals.
 */
package com.prinodex.cli;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class HolterLauncher {
	/**
	 * Matches whole file names of the hs_err_pid*.log crash reports a JVM writes.
	 */
	static Pattern errorFilePattern = Pattern.compile("hs_err_pid.*\\.log");
	/**
	 * Fixed prefix of the child command; the user's arguments follow it, so they reach the jar
	 * rather than the JVM.
	 */
	static String[] holterCommand = { "javaw", "-Xmx512m", "-jar", "h4j.jar" };

	public static void main(String[] args) throws IOException,
			InterruptedException {
		List<String> largs = new ArrayList<String>();
		largs.addAll(Arrays.asList(holterCommand));
		largs.addAll(Arrays.asList(args));
		
		System.out.println("Running command " + join(largs));
		ProcessBuilder pb = new ProcessBuilder(largs);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream stdout = p.getInputStream();
		File out = new File("output.txt");
		FileOutputStream fos = new FileOutputStream(out);
		byte[] b = new byte[512];
		int i;
		// read returns -1 only when the child closes its output, normally on exit, so crash files
		// are listed after that point.
		while ((i = stdout.read(b)) > 0) {
			fos.write(b, 0, i);
			System.out.write(b, 0, i);
		}
		fos.close();
		System.out.println("output saved to " + out.getAbsolutePath());

		File dir = new File(".");
		File[] crashFiles = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return errorFilePattern.matcher(name).matches();
			}
		});
		// Timestamped to the second, so repeated failures get separate folders unless two fall in
		// the same second.
		File crashDir = new File("crash-files/"
				+ new SimpleDateFormat("yyyy-MM-dd HHmmss")
						.format(new Date()));

		p.waitFor();
		// All copies finish before any deletion; an IOException from a copy ends main with the
		// originals still in place.
		if (crashFiles.length > 0 || p.exitValue()>0) {
			crashDir.mkdirs();

			File[] logs = getLogFiles();
			File[] others = getOtherFiles();

			saveFiles(crashDir, crashFiles);
			saveFiles(crashDir, logs);
			saveFiles(crashDir, others);

			JOptionPane.showMessageDialog(null,
					"Holter appears to have exited abnormally.  Please contact support.\n"
							+ "Log files saved to " + crashDir);

			for (File f : crashFiles) {
				f.delete();
			}
			for (File f : logs) {
				f.delete();
			}
			for (File f : others) {
				f.delete();
			}
		}
	}

	/**
	 * Returns only files that exist; output.txt was just written by main, so it is normally
	 * included.
	 */
	private static File[] getOtherFiles() {
		// error.txt, output.txt
		File errors = new File("error.txt");
		File output = new File("output.txt");

		List<File> files = new ArrayList<File>();
		if (errors.exists())
			files.add(errors);
		if (output.exists())
			files.add(output);

		return files.toArray(new File[files.size()]);
	}

	private static File[] getLogFiles() {
		// Skips names starting with # and lock files ending in .lck.
		File[] logs = new File("log").listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith("#")) {
					return false;
				}
				if (name.endsWith(".lck")) {
					return false;
				}
				return true;
			}
		});

		// no log directory
		if (logs == null)
			return new File[0];

		return logs;
	}

	private static void saveFiles(File targetDir, File[] files)
			throws IOException {
		for (File f : files) {
			File source = f;
			File target = new File(targetDir, f.getName());
			copy(source, target);
		}
	}

	/**
	 * Copies one character at a time through the platform default encoding.
	 */
	private static void copy(File inputFile, File outputFile)
			throws IOException {
		FileReader in = new FileReader(inputFile);
		FileWriter out = new FileWriter(outputFile);
		int c;

		while ((c = in.read()) != -1)
			out.write(c);

		in.close();
		out.close();
	}

	private static String join(String... args) {
		StringBuilder sb = new StringBuilder();
		for (String s : args) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(s);
		}
		return sb.toString();
	}

	private static String join(List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String s : args) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(s);
		}
		return sb.toString();
	}
}
