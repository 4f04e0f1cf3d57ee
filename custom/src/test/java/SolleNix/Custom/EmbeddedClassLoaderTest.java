/*
 * Builds jars in memory and writes an outer jar whose manifest Class-Path names its entry
 * lib/inner.jar. It then checks that EmbeddedClassLoader serves the NestedHello class and a text
 * resource from that nested jar. The cases are eager and lazy loading, a Pack200-packed nested
 * jar, a shell-script prefix before the outer jar, and a chain through the nested jar's own
 * Class-Path. assertServes also counts the process's descriptors on the outer jar after close,
 * which needs Linux's /proc. The last test starts a separate JVM with EmbeddedClassLoader as its
 * main class and expects it to run the class named by the ejarmainclass manifest attribute.
 */
package SolleNix.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.glavo.pack200.Pack200;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmbeddedClassLoaderTest {

	private static final String HELLO = NestedHello.class.getName();
	private static final String RESOURCE = "res/greeting.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads one byte at a time until -1 and closes the stream itself, so streams opened from ejar
	 * URLs are released before the descriptor count.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			bytes.write(b);
		}
		in.close();
		return bytes.toByteArray();
	}

	// a jar of name and content pairs, its manifest naming classPath and the launcher's main class
	private static byte[] jar(String classPath, String mainClass, Object... entries) throws IOException {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (classPath != null) {
			mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
		}
		if (mainClass != null) {
			mf.getMainAttributes().putValue(EmbeddedClassLoader.ejarmainclass, mainClass);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(bytes, mf);
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new JarEntry((String) entries[i]));
			out.write((byte[]) entries[i + 1]);
		}
		out.close();
		return bytes.toByteArray();
	}

	// a jar holding the class NestedHello and the resource
	private static byte[] inner() throws IOException {
		// The entry path is the binary name with dots turned into slashes, so
		// SolleNix.Custom.NestedHello becomes SolleNix/Custom/NestedHello.class.
		byte[] hello = read(NestedHello.class.getResourceAsStream("NestedHello.class"));
		return jar(null, null, HELLO.replace('.', '/') + ".class", hello, RESOURCE, "hi".getBytes("UTF-8"));
	}

	// the outer jar on disk, holding the nested jar as lib/inner.jar
	private File outer(byte[] prefix, byte[] inner, String mainClass) throws IOException {
		File file = new File(tmp.getRoot(), "outer.jar");
		FileOutputStream out = new FileOutputStream(file);
		// The prefix goes before the jar's bytes; it is empty except in the self-extracting case.
		out.write(prefix);
		out.write(jar("lib/inner.jar", mainClass, "lib/inner.jar", inner));
		out.close();
		return file;
	}

	// the class and resource come from the nested jars alone: the loader has no parent
	private static void assertServes(File outer, boolean lazy) throws Exception {
		// With a null parent nothing is delegated to the application loader, so the class can only
		// come from the nested jar; any other origin would fail the assertSame.
		EmbeddedClassLoader loader = new EmbeddedClassLoader(new URL[] {outer.toURI().toURL()}, null);
		loader.setLazy(lazy);
		assertSame(loader, loader.loadClass(HELLO).getClassLoader());
		URL url = loader.findResource(RESOURCE);
		assertEquals("ejar", url.getProtocol());
		assertEquals("hi", new String(read(url.openStream()), "UTF-8"));
		assertTrue(Collections.list(loader.findResources(RESOURCE)).contains(url));
		loader.close();
		// Expects no descriptor left on outer.jar once close returns, whether the nested jars were
		// opened eagerly or lazily.
		assertEquals("open files on the outer jar", 0, openCount(outer));
	}

	// how often this process holds the file open, read from /proc/self/fd
	private static int openCount(File file) throws IOException {
		int count = 0;
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < fds.length; i++) {
			if (fds[i].getCanonicalFile().equals(file.getCanonicalFile())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void servesNestedJarEagerAndLazy() throws Exception {
		assertServes(outer(new byte[0], inner(), null), false);
		// Both calls write the same outer.jar; the first assertServes has closed its loader before
		// the second call overwrites the file.
		assertServes(outer(new byte[0], inner(), null), true);
	}

	@Test
	public void servesPack200PackedNestedJar() throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// The nested entry holds Pack200 output instead of a jar, so the loader has to unpack it
		// before serving the class.
		Pack200.newPacker().pack(new JarInputStream(new ByteArrayInputStream(inner())), packed);
		assertServes(outer(new byte[0], packed.toByteArray(), null), false);
	}

	@Test
	public void servesSelfExtractingOuterJar() throws Exception {
		// A shell script placed before the zip data; zip readers locate entries from the central
		// directory at the end, and the test expects the loader to cope with the leading bytes.
		assertServes(outer("#!/bin/sh\nexit 0\n".getBytes("UTF-8"), inner(), null), false);
	}

	@Test
	public void followsClassPathOfNestedJar() throws Exception {
		// The outer jar names only lib/inner.jar, which now holds only deeper.jar and a Class-Path
		// naming it, so NestedHello is reached only by following that second Class-Path.
		byte[] middle = jar("deeper.jar", null, "deeper.jar", inner());
		assertServes(outer(new byte[0], middle, null), true);
	}

	@Test
	public void launcherStartsMainClassOfNestedJar() throws Exception {
		File outer = outer(new byte[0], inner(), HELLO);
		// The child's class path holds the loader's own code location, the Pack200 library's
		// location and the outer jar, joined with the platform separator.
		String classPath = new File(EmbeddedClassLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator
				+ new File(Pack200.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + outer;
		// Uses the java binary of the running JVM and merges stderr into stdout, so a stack trace
		// ends up in the compared output.
		Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classPath, EmbeddedClassLoader.class.getName(), "one", "two")
				.redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String output = new String(read(java.getInputStream()), "UTF-8");
		assertEquals(0, java.waitFor());
		// NestedHello prints "hello " followed by its two arguments; trim drops the line ending.
		assertEquals("hello one two", output.trim());
	}
}
