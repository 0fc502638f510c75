package com.prinodex.cli;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HolterLauncher in its own java process, in a copy of the work folder, with the javaw stand-in on the PATH.
 * The H4J it starts finds no hardware key: its dialogs (the key message, the About box, errors, and last
 * "No valid license found") are closed on the shared display with xdotool, and H4J ends with code 1.
 */
public class HolterLauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Output lines of an xdotool command */
	private static List<String> xdotool(String... args) throws Exception {
		Process p = new ProcessBuilder(Stream.concat(Stream.of("xdotool"), Stream.of(args))
				.toArray(String[]::new)).redirectErrorStream(true).start();
		List<String> lines = Arrays.asList(new String(p.getInputStream().readAllBytes()).split("\\s+"));
		p.waitFor();
		// Splitting on whitespace can leave an empty first token, so empties are dropped. No
		// output gives an empty list.
		return lines.stream().filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	/** Clicks the topmost visible window of process pid whose title matches, and presses its button */
	private static boolean close(long pid, String title) throws Exception {
		List<String> windows = xdotool("search", "--onlyvisible", "--pid", "" + pid, "--name", title);
		if (windows.isEmpty()) {
			return false;
		}
		// focus is on the button or on the message text, which ctrl+Tab leaves
		xdotool("mousemove", "--window", windows.get(windows.size() - 1), "5", "5", "click", "1",
				"sleep", "0.3", "key", "ctrl+Tab", "space");
		return true;
	}

	@Test
	public void testCrashFilesSavedWhenH4JEndsWithError() throws Exception {
		File work = new File(System.getProperty("work"));
		Path copy = tmp.newFolder("work").toPath();
		// the times stay: H4J runs set.jar when h4j.jar is newer than set/default.ini
		try (Stream<Path> files = Files.walk(work.toPath())) {
			// Files.walk lists a folder before its contents, so each folder is made before files
			// are copied into it.
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = copy.resolve(work.toPath().relativize(f).toString());
				// Folders that already exist are skipped, among them the copy's root, which
				// relativizes to the empty path. Files.copy would fail on an existing target.
				if (!Files.isDirectory(to)) {
					Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		Path ini = copy.resolve("h4w.ini");
		// h4w.ini holds the absolute work path, which is pointed at the copy. ISO-8859-1 maps
		// every byte to one char and back, so the rest of the file is left byte for byte.
		Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1)
				.replace(work.getPath(), copy.toString()).getBytes(StandardCharsets.ISO_8859_1));
		File crashFiles = copy.resolve("crash-files").toFile();
		// Crash folders already in the work folder are copied too. Only folders made by this run
		// count.
		List<String> before = crashFiles.exists() ? Arrays.asList(crashFiles.list()) : Arrays.asList();

		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", "prinodex.jar", HolterLauncher.class.getName()).directory(copy.toFile())
				.redirectErrorStream(true).redirectOutput(tmp.newFile("launcher.txt"));
		// The stubs folder, two levels above work, goes first on PATH so its javaw is found before
		// any other.
		pb.environment().put("PATH",
				new File(work.getParentFile().getParentFile(), "stubs") + File.pathSeparator + System.getenv("PATH"));
		Process launcher = pb.start();
		boolean saidSo = false;
		try {
			// Up to 240 polls 500 ms apart, about two minutes.
			for (int i = 0; i < 240 && launcher.isAlive(); i++) {
				Thread.sleep(500);
				// The launcher's first descendant is taken as H4J.
				Optional<ProcessHandle> h4j = launcher.descendants().findFirst();
				if (h4j.isPresent()) {
					// Fatal is closed only in a poll that finds no Error or About window.
					if (!close(h4j.get().pid(), "^(Error|About)$")) {
						close(h4j.get().pid(), "^Fatal$");
					}
				} else {
					// With no descendant left, the launcher's own Message dialog is looked for.
					// saidSo stays true once it has been seen.
					saidSo |= close(launcher.pid(), "^Message$");
				}
			}
			Assert.assertFalse("HolterLauncher ended", launcher.isAlive());
		} finally {
			// Leftover processes are killed even when the assertion above fails.
			launcher.descendants().forEach(ProcessHandle::destroyForcibly);
			launcher.destroyForcibly();
		}
		Assert.assertTrue("HolterLauncher said so in a dialog", saidSo);

		File[] made = crashFiles.listFiles(f -> !before.contains(f.getName()));
		Assert.assertEquals(1, made.length);
		File dir = made[0];
		String[] saved = dir.list();
		Arrays.sort(saved);
		Assert.assertEquals(Arrays.asList("error.txt", "output.txt"), Arrays.asList(saved));
		Assert.assertTrue(new String(Files.readAllBytes(new File(dir, "error.txt").toPath()))
				.contains("No valid license found"));
		Assert.assertTrue(new String(Files.readAllBytes(new File(dir, "output.txt").toPath()))
				.contains("Fatal exit:  No valid license found"));
		Assert.assertFalse("the saved files are moved", copy.resolve("error.txt").toFile().exists());
	}
}
