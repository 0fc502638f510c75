/*
 * Runs the program named by the arguments as a child process. Its error stream is merged into its
 * output, and every chunk read is copied both to output.txt in the working directory and to this
 * console.
 */
package com.prinodex.cli;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommandLineLauncher {
	public static void main(String[] args) throws IOException {
		if (args.length<1){
			System.out.println("Missing program to run");
			System.out.println("Usage:  save-output PROGRAM [program args...]");
			System.exit(1);
		}
		
		System.out.println("Running command " + join(args));
		ProcessBuilder pb = new ProcessBuilder(args);
		// Merging stderr into stdout lets one read loop capture both streams in the order the
		// child wrote them.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream stdout = p.getInputStream();
		File out = new File("output.txt");
		FileOutputStream fos = new FileOutputStream(out);
		byte[] b = new byte[512];
		int i;
		while ((i = stdout.read(b)) > 0) {
			fos.write(b, 0, i);
			System.out.write(b, 0, i);
		}
		fos.close();
		System.out.println("output saved to " + out.getAbsolutePath());
	}

	/**
	 * Joins the arguments with single spaces and no quoting; the result is used only in the
	 * startup message.
	 */
	private static String join(String[] args) {
		StringBuilder sb = new StringBuilder();
		for (String s : args) {
			if (sb.length()>0)
				sb.append(" ");
			sb.append(s);
		}
		return sb.toString();
	}
}
