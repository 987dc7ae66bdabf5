/*
 * Starts the serial peers, packs the test classes of the tests package into a fragment jar, starts
 * the Equinox framework in this JVM with the bundles beside it, and runs the application on its
 * own thread. Each test asks the Jobs object to run a method by name and expects "ok"; any other
 * answer is that job's stack trace. Setup runs once per class, so all tests share one running
 * program, one view and one target.
 */
package com.st.flashtool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * Starts the program as start.sh does, in this JVM, with the stand-in target on a pseudo-terminal
 * and a silent one beside it, then works each job through the test code of the fragment
 * com.st.flashtool.tests (see Jobs), which the program loads as part of its bundle.
 */
public class FlashProgrammerIT {

	static final String PORT = "/dev/ttyUSB0", SILENT = "/dev/ttyUSB1";
	static Process target, silent;
	static Function<String, String> jobs;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() throws Exception {
		File it = new File("target/it");
		Files.createDirectories(it.toPath());
		target = new ProcessBuilder("stubs/start-target.sh", PORT).redirectErrorStream(true)
				.redirectOutput(new File(it, "stand-in.log")).start();
		silent = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + SILENT, "pty,raw,echo=0").start();
		// Waits up to 30 s (300 × 100 ms) until the target script has logged "ready" and socat has
		// made the silent link.
		for (int i = 0; i < 300 && !(Files.readString(it.toPath().resolve("stand-in.log")).contains("ready") && new File(SILENT).exists()); i++)
			Thread.sleep(100);
		// Jobs reads these properties; it runs in this JVM, so they reach it.
		System.setProperty("flasher.port", PORT);
		System.setProperty("flasher.silent", SILENT);

		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.putValue("Manifest-Version", "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", "com.st.flashtool.tests");
		main.putValue("Bundle-Version", "1.0.0");
		// As a fragment of the views bundle, the job classes load through that bundle's class
		// loader and see its packages.
		main.putValue("Fragment-Host", "com.st.flashtool.ui.views");
		main.putValue("Require-Bundle", "org.eclipse.jface.text");
		File fragment = new File(it, "com.st.flashtool.tests.jar");
		Path classes = Paths.get("target/test-classes");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(fragment), manifest);
				Stream<Path> files = Files.walk(classes.resolve("com/st/flashtool/tests"))) {
			for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				// Entry names are relative to test-classes, so each class keeps its package path
				// inside the jar.
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString()));
				Files.copy(file, jar);
			}
		}

		// the osgi.bundles list of start.sh
		StringBuilder bundles = new StringBuilder("reference:file:" + fragment.getAbsolutePath());
		// The framework jar is left out, as EclipseStarter comes from the class path. Three
		// bundles are started at level 2, ahead of the default level 4; the core runtime is
		// started at the default level, and the rest are only installed.
		for (File jar : Stream.concat(Stream.of(new File("target/runtime").listFiles()), Stream.of(new File("target").listFiles()))
				.filter(f -> f.getName().endsWith(".jar") && !f.getName().startsWith("org.eclipse.osgi-")).collect(Collectors.toList())) {
			String name = jar.getName();
			bundles.append(",reference:file:").append(jar.getAbsolutePath()).append(
					name.matches("(org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event)-.*") ? "@2:start"
							: name.startsWith("org.eclipse.core.runtime-") ? "@start" : "");
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.bundles.defaultStartLevel", "4");
		properties.put("eclipse.application", "com.st.flashtool.ui.views.application");
		properties.put("osgi.configuration.area", new File(it, "configuration").getAbsolutePath());
		properties.put("osgi.instance.area", new File(it, "workspace").getAbsolutePath());
		// A clean configuration plus -clearPersistedState start every run without state left by an
		// earlier one.
		properties.put("osgi.clean", "true");
		properties.put("eclipse.consoleLog", "true");
		EclipseStarter.setInitialProperties(properties);
		Bundle host = Stream.of(EclipseStarter.startup(new String[] { "-clearPersistedState" }, null).getBundles())
				.filter(b -> b.getSymbolicName().equals("com.st.flashtool.ui.views")).findFirst().get();
		// EclipseStarter.run blocks while the application runs, so it gets its own thread and this
		// one goes on to poll.
		new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// The class is loaded through the host bundle and used as a Function, a JVM type both
		// class loaders share.
		jobs = (Function<String, String>) host.loadClass("com.st.flashtool.tests.Jobs").getConstructor().newInstance();
		// Polls up to 60 s for "ready" to answer "ok"; the assert afterwards reports the last
		// answer.
		for (int i = 0; i < 600 && !jobs.apply("ready").equals("ok"); i++)
			Thread.sleep(100);
		assertEquals("ok", jobs.apply("ready"));
	}

	@AfterClass
	public static void stop() throws Exception {
		EclipseStarter.shutdown();
		for (Process process : List.of(target, silent))
			process.destroy();
	}

	void job(String name) {
		// The answer is the compared value, so a failing job shows its stack trace, with the job
		// name as message.
		assertEquals(name, "ok", jobs.apply(name));
	}

	@Test
	public void configuration() {
		job("configuration");
	}

	@Test
	public void interfaceList() {
		job("interfaces");
	}

	@Test
	public void selectAll() {
		job("selectAll");
	}

	@Test
	public void console() {
		// Each string must name a method declared in Jobs, which finds it by reflection; it need
		// not match the test method's name.
		job("reopenedConsole");
	}

	@Test
	public void connectAndDisconnect() {
		job("connect");
	}

	@Test
	public void connectErrors() {
		job("connectErrors");
	}

	@Test
	public void loadImageAndProgram() {
		job("loadAndProgram");
	}

	@Test
	public void eraseAndBlankCheck() {
		job("eraseAndBlankCheck");
	}

	@Test
	public void verify() {
		job("verify");
	}

	@Test
	public void dump() {
		job("dump");
	}
}
