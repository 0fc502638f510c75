/*
 * Runs CommandLineLauncher in a child JVM, using this test's classpath, inside a temporary folder.
 * Each test then checks the exit code, the combined output and the output.txt left in that folder.
 */
package com.prinodex.cli;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CommandLineLauncher in its own java process (it ends with System.exit), in a scratch folder.
 */
public class CommandLineLauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String java = new File(System.getProperty("java.home"), "bin/java").getPath();
	private final String cp = System.getProperty("java.class.path");

	private Process launch(String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<String>(
				Arrays.asList(java, "-cp", cp, CommandLineLauncher.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// The working directory is the temporary root, so output.txt lands there. Merging stderr
		// lets one stream capture everything.
		return new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
	}

	@Test
	public void testSavesOutputOfCLITester() throws Exception {
		// The launcher's arguments are a whole java command, so it starts CLITester in another
		// JVM.
		Process p = launch(java, "-cp", cp, CLITester.class.getName());
		// Draining output before waitFor keeps the child from blocking on a full pipe.
		String echoed = new String(p.getInputStream().readAllBytes());
		Assert.assertEquals(0, p.waitFor());

		List<String> saved = Files.readAllLines(new File(tmp.getRoot(), "output.txt").toPath());
		Assert.assertEquals(Arrays.asList("This is stderr", "This is stdout", "This is stderr", "This is stdout",
				"This is stderr", "This is stdout", "This is stderr", "This is stdout"), saved);
		// The saved lines, joined with the platform separator, must appear contiguously in the
		// echo.
		Assert.assertTrue(echoed, echoed.contains(String.join(System.lineSeparator(), saved)));
		Assert.assertTrue(echoed, echoed.contains("output saved to "));
	}

	@Test
	public void testNoArgumentPrintsUsage() throws Exception {
		Process p = launch();
		String echoed = new String(p.getInputStream().readAllBytes());
		Assert.assertEquals(1, p.waitFor());
		Assert.assertTrue(echoed, echoed.contains("Usage:  save-output PROGRAM"));
		Assert.assertFalse(new File(tmp.getRoot(), "output.txt").exists());
	}
}
