/*
 * Loads classes and resources from jars stored inside other jars on the class path, addressing
 * them with "ejar:" URLs that the inner connection class resolves. findClass and findResource
 * first try the standard URLClassLoader search, then fall back to searchURL. searchURL scans each
 * jar's entries, records their names and Class-Path attribute in per-loader maps, and recurses
 * into nested jars named by that Class-Path. Unless lazy, the scan also copies every file entry's
 * bytes into resourcecache; otherwise EJarURLConnection.connect extracts and caches bytes when a
 * URL is first opened. main reads the class to start and the lazy flag from a manifest, builds a
 * loader over the launcher's class path and calls that class's static main.
 */
package SolleNix.Custom;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.glavo.pack200.Pack200;

public class EmbeddedClassLoader extends URLClassLoader {

	public EmbeddedClassLoader(URL[] urls, ClassLoader cl) {
		super(urls, cl);
	}

	public EmbeddedClassLoader(URL[] urls, ClassLoader cl,
			URLStreamHandlerFactory factory) {
		super(urls, cl, factory);
	}

	/**
	 * Only read while searchURL scans a jar, so it must be set before the first lookup to change
	 * which entries are copied into resourcecache; jars already scanned keep their cached bytes.
	 */
	public void setLazy(boolean b) {
		lazy = b;
	}
	
	public boolean isLazy() {
		return lazy;
	}
	
	
	public EmbeddedClassLoader(URL[] urls) {
		super(urls);
	}

	@Override
	protected Class findClass(String classname) throws ClassNotFoundException {

		try {

			// Any Throwable from the standard search, not only ClassNotFoundException, falls
			// through to the nested-jar search below.
			return super.findClass(classname);

		} catch (Throwable thr) {
			try {
				URL url = findResource(classname.replace('.', '/') + ".class");
				if (url != null) {
					InputStream is = url.openStream();
					byte[] buffer = null;
					// Cached bytes come back as a MyByteArrayInputStream whose backing array is
					// the whole entry, so that array is defined directly; any other stream is read
					// to its end by createCache.
					if (is instanceof MyByteArrayInputStream) {
						buffer = ((MyByteArrayInputStream) is).getBuffer();
					} else {
						buffer = createCache(is, false);
					}
					is.close();
					return defineClass(classname, buffer, 0, buffer.length);
				}
			} catch (Exception e) {
			}
			// Failures while opening or defining the class are swallowed and reported as not
			// found.
			throw new ClassNotFoundException(classname);
		}
	}

	@Override
	public URL findResource(String res) {

		URL url = super.findResource(res);
		if (url != null) {
			return url;
		}

		// Each base URL is searched in order for the first nested match; an exception on one URL
		// is ignored so the next one is still tried.
		URL[] urls = getURLs();

		for (int i = 0; i < urls.length; i++) {

			try {
				if ((url = (URL) searchURL(urls[i], res, false)) != null) {
					return url;
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Returns the standard matches followed by the nested matches of each base URL, in URL order;
	 * an error in either part only drops that part.
	 */
	@Override
	public Enumeration<URL> findResources(String res) {

		List<URL> l = new ArrayList<URL>();

		try {
			l.addAll(Collections.list(super.findResources(res)));
		} catch (Exception e) {
		}

		URL[] urls = getURLs();

		for (int i = 0; i < urls.length; i++) {

			try {
				Collection<URL> lu = (Collection<URL>) searchURL(urls[i], res, true);
				if (lu != null) {
					l.addAll(lu);
				}
			} catch (Exception e) {
			}
		}

		return Collections.enumeration(l);
	}

	/**
	 * Builds an ejar URL for an entry: an ejar base gets "/child" appended, and any other base is
	 * wrapped as "ejar:<base>!/child". Each "../" is removed with the segment before it; for
	 * "ejar:file:/x.jar!/a/../b.class" the delete runs from the slash after "!" to the end of
	 * "..", leaving "ejar:file:/x.jar!/b.class".
	 */
	private URL constructURL(URL base, String child)
			throws MalformedURLException {

		StringBuffer sb = null;

		if (base.getProtocol().equals("ejar")) {
			sb = new StringBuffer(base.toString() + "/" + child);
		} else {
			sb = new StringBuffer("ejar:" + base.toString() + "!/" + child);
		}

		int i;

		while ((i = sb.indexOf("../")) != -1) {
			sb.delete(sb.lastIndexOf("/", i - 2), i + 2);
		}

		// Passing ejsh makes the URL use this loader's handler, so the ejar scheme works without a
		// registered protocol handler.
		return new URL(null, sb.toString(), ejsh);
	}

	/**
	 * Returns the first matching ejar URL, or null, when searchall is false, and a list of all
	 * matches when it is true. Once a jar has entries in both contentcache and cpcache, later
	 * calls skip the scan and only check the cached names and walk the Class-Path.
	 */
	private Object searchURL(URL url, String res, boolean searchall)
			throws IOException {

		List<URL> lu = null;

		if (searchall) {
			lu = new ArrayList<URL>();
		}

		List<String> lj = contentcache.get(url);

		if (lj != null && lj.contains(res)) {
			if (!searchall) {
				return constructURL(url, res);
			} else {
				lu.add(constructURL(url, res));
			}
		}

		String cp = cpcache.get(url);

		if (lj == null || cp == null) {

			URL foundurl = null;
			lj = new ArrayList<String>();
			contentcache.put(url, lj);

			// For a nested jar the URL is an ejar URL, so opening it goes through
			// EJarURLConnection and reads cached or freshly extracted bytes.
			JarInputStream jis = processSFXStream(url.openStream());

			try {
				Manifest mf = jis.getManifest();

				for (JarEntry je = jis.getNextJarEntry(); je != null; je = jis
						.getNextJarEntry()) {

					URL cu = constructURL(url, je.getName());

					if (!lazy) {
						if (!je.isDirectory()) {
							boolean nested = je.getName().toLowerCase()
									.endsWith(".jar");
							byte[] buff = createCache(jis, nested);
							resourcecache.put(cu.getFile(), buff);
						}
					}

					lj.add(je.getName());

					if (res.equals(je.getName())) {
						foundurl = cu;
					}

					// A manifest that getManifest() did not take is read from resourcecache when not
					// lazy, else straight from the jar stream.
					if ("META-INF/MANIFEST.MF".equals(je.getName())) {
						byte[] buff = resourcecache.get(cu.getFile());
						mf = new Manifest(lazy ? jis : new MyByteArrayInputStream(buff));
					}

				}

				if (mf == null) {
					mf = jis.getManifest();
				}

				if (mf != null) {
					cp = mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
				}

				// A missing Class-Path is stored as an empty string, so cp is non-null and the jar
				// is not rescanned on later calls.
				if (cp == null) {
					cpcache.put(url, "");
				} else {
					cpcache.put(url, cp);
				}

			} finally {
				jis.close();
			}

			if (foundurl != null) {
				if (!searchall) {
					return foundurl;
				} else {
					lu.add(foundurl);
				}
			}
		}

		if (cp != null && cp.length() != 0) {

			// Class-Path is split on single spaces, and a name is only followed if it is an entry
			// of this jar. For example, Class-Path "lib/a.jar" in x.jar leads to a recursive
			// search of ejar:file:/x.jar!/lib/a.jar. An error in one element skips only that
			// element.
			String[] ejarurls = cp.split(" ");

			for (int i = 0; i < ejarurls.length; i++) {

				try {
					if (lj.contains(ejarurls[i])) {

						Object obj = searchURL(constructURL(url, ejarurls[i]),
								res, searchall);

						if (searchall) {
							lu.addAll((Collection<URL>) obj);
						} else {
							if (obj != null) {
								return obj;
							}
						}

					}
				} catch (Exception e) {
				}
			}
		}

		if (searchall) {
			return lu;
		} else {
			return null;
		}
	}

	/**
	 * Reads the rest of the current entry into a byte array. A nested jar is first tried as
	 * Pack200 and unpacked into a fresh jar; if the unpack throws an Exception, the stream is
	 * reset to the mark and the raw bytes are copied instead.
	 */
	private byte[] createCache(InputStream is, boolean nested) throws IOException {

		//extra buffering allows a reset after a failed unpack; close() is ignored so the jar stream stays open
		is = new BufferedInputStream(is) {
			public void close() {
			}
		};

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		boolean copyraw = true;

		if (nested) { //process packed200 nested jar.
			is.mark(1024);

			JarOutputStream dejos = new JarOutputStream(baos);
			try {
				unpacker.unpack(is, dejos);
				copyraw = false;
				dejos.close();
			} catch (Exception e2) {
				is.reset();
			} catch (Throwable t) {
			}
		}

		if (copyraw) {
			// Copies byte by byte until the current entry ends; the unpack step sets copyraw false
			// so its output is not added to.
			for (int data = is.read(); data != -1; data = is.read()) {
				baos.write(data);
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Positions a stream at the first zip local file header, so jars preceded by a stub
	 * (self-extracting archives) can be read. Fewer than four bytes at the start throws
	 * EOFException.
	 */
	private JarInputStream processSFXStream(InputStream is) throws IOException {

		if (!is.markSupported()) {
			is = new BufferedInputStream(is);
		}

		is.mark(4);

		byte[] cb = {0, 0, 0, 0};

		int read = is.read(cb);

		if (read < cb.length) throw new EOFException();

		if (!Arrays.equals(zipmagic, cb)) {

			// skip leading bytes one at a time until the zip header (sfx stream)
			is.reset();
			// Slides a four-byte window forward one byte at a time: reset to the previous mark,
			// drop one byte, mark, then read four. With a 100-byte stub, the header is found after
			// 100 slides.
			is.read();
			is.mark(4);

			read = is.read(cb);

			while (read != -1 && !Arrays.equals(zipmagic, cb)) {
				is.reset();
				is.read();
				is.mark(4);

				read = is.read(cb);
			}
		}

		// Rewinds to the last mark, which is the start of the matched signature, so JarInputStream
		// begins at the header.
		is.reset();

		return new JarInputStream(is);
	}

	public static void main(String[] args) {

		String classtoload = null;
		boolean lazy = false;

		try {

			ClassLoader cl = EmbeddedClassLoader.class.getClassLoader();

			// Manifests are checked in the order the loader returns them. The first one that names
			// a main class supplies both the class and the lazy flag; Boolean.valueOf treats any
			// value other than "true", ignoring case, as eager caching.
			for (Enumeration<URL> en = cl.getResources("META-INF/MANIFEST.MF"); en
					.hasMoreElements();) {

				URL url = en.nextElement();
				Attributes attr = new Manifest(url.openStream())
						.getMainAttributes();
				classtoload = attr.getValue(ejarmainclass);

				if (classtoload != null) {
					lazy = Boolean.valueOf(attr.getValue(lazyloader)).booleanValue();
					break;
				}
			}

			// Any failure, including no main class found, is printed and the program exits with
			// status 1.
			startApplication(classtoload, args, lazy);

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void startApplication(String mainclass, String[] args,
			boolean lazy) throws Exception {

		//use URLClassLoader base classpath (e.g. -jar command-line option or custom classloader),
		//else the entries of java.class.path (the application class loader since Java 9)
		ClassLoader base = EmbeddedClassLoader.class.getClassLoader();
		URL[] urls;
		if (base instanceof URLClassLoader) {
			urls = ((URLClassLoader) base).getURLs();
		} else {
			String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
			urls = new URL[cp.length];
			for (int i = 0; i < cp.length; i++) {
				urls[i] = new File(cp[i]).toURI().toURL();
			}
		}
		EmbeddedClassLoader ecl = new EmbeddedClassLoader(urls);
		ecl.setLazy(lazy);
		// Calling findClass directly, rather than loadClass, defines the main class in this loader
		// instead of delegating to the parent, so classes it refers to are requested from this
		// loader, which can reach nested jars.
		Class cls = ecl.findClass(mainclass);

		if (args == null) {
			args = new String[0];
		}

		Method m = cls.getDeclaredMethod("main", new Class[]{args.getClass()});

		// A non-static main is skipped without error.
		if (Modifier.isStatic(m.getModifiers())) {
			m.invoke(null, new Object[]{args});
		}
	}

	/**
	 * Entry bytes keyed by the file part of their ejar URL, e.g. "file:/x.jar!/b.jar"; a nested
	 * jar holds the unpacked jar when Pack200 unpacking succeeded.
	 */
	private HashMap<String, byte[]> resourcecache = new HashMap<String, byte[]>();
	private HashMap<URL, List<String>> contentcache = new HashMap<URL, List<String>>();
	/**
	 * Class-Path attribute of each scanned jar, with an empty string when it has none.
	 */
	private HashMap<URL, String> cpcache = new HashMap<URL, String>();
	private URLStreamHandler ejsh = new EJarStreamHandler();
	private boolean lazy = false;
	private Pack200.Unpacker unpacker = Pack200.newUnpacker();

	/**
	 * Exposes its backing array so cached bytes are reused without copying; it is only built over
	 * a whole cached array.
	 */
	static class MyByteArrayInputStream extends ByteArrayInputStream {

		MyByteArrayInputStream(byte[] buf) {
			super(buf);
		}

		byte[] getBuffer() {
			return buf;
		}
	}

	/**
	 * An inner class, so every connection reads and fills the owning loader's resourcecache; it
	 * connects at once, so the stream is resolved when the URL is opened.
	 */
	class EJarStreamHandler extends URLStreamHandler {
		@Override
		public URLConnection openConnection(URL url) throws IOException {

			EJarURLConnection ejc = new EJarURLConnection(url);
			ejc.connect();

			return ejc;
		}
	}

	class EJarURLConnection extends URLConnection {

		InputStream is;

		EJarURLConnection(URL url) {
			super(url);
		}

		/**
		 * Resolves an ejar URL to a stream. If the full path is cached, the cached bytes are used;
		 * otherwise it opens the outer jar, or the deepest cached ancestor, and descends one
		 * nested jar per path level, caching each level. If nothing matches, connected stays false
		 * and getInputStream throws.
		 */
		public void connect() throws IOException {

			//ejar:file:/x.jar!/b.jar/c.jar/d.class
			//url.getFile(): file:/x.jar!/b.jar/c.jar/d.class

			String u = url.getFile();

			byte[] buff = resourcecache.get(u);

			if (buff != null) {
				this.is = new MyByteArrayInputStream(buff);
				connected = true;
				return;
			}

			int i = u.indexOf('!');
			String outerjar;
			String href;

			if (i != -1) {
				outerjar = u.substring(0, i); //file:/x.jar
				href = u.substring(i + 1); // /b.jar/c.jar/d.class
			} else {
				outerjar = u; // this should not happen
				href = null;
			}

			// A URL that ends at "!" addresses the outer jar itself.
			if (href == null || href.length() == 0) {
				this.is = new URL(outerjar).openStream();
				connected = true;
				return;
			}

			// collect the path prefixes down to the nearest cached one or the outer jar
			List<String> l = new ArrayList<String>();

			String cp = u;

			// For "file:/x.jar!/b.jar/c.jar/d.class" with nothing cached, l collects the full
			// path, ".../b.jar/c.jar" and ".../b.jar", and cp stops at "file:/x.jar!". A cached
			// prefix ends the walk early and becomes cp without being added.
			do {
				l.add(cp);

				cp = cp.substring(0, cp.lastIndexOf('/'));

				if (resourcecache.get(cp) != null) {
					break;
				}

			} while (!cp.equals(outerjar + "!"));

			JarInputStream jis = null;

			if ((buff = resourcecache.get(cp)) != null) {// search mem
				jis = processSFXStream(new MyByteArrayInputStream(buff));
			} else {// open the outer jar
				jis = processSFXStream(new URL(outerjar).openStream());
			}

			// Outermost level first, so each nested jar is opened before the entries inside it are
			// looked for.
			Collections.reverse(l);

			JarEntry je = jis.getNextJarEntry();

			while (je != null) {

				Iterator<String> it = l.iterator();

				while (it.hasNext()) {

					String cpelem = it.next();
					// The name relative to the current jar, without cp and the following slash.
					// Comparing every remaining level lets a plain path such as "dir/a.class"
					// match directly when no level is a nested jar.
					String ejarcpelem = cpelem.substring(cp.length() + 1);

					if (ejarcpelem.equals(je.getName())) {
						if (!je.isDirectory()) {
							boolean nested = ejarcpelem.toLowerCase().endsWith(
									".jar");
							buff = createCache(jis, nested);
							resourcecache.put(cpelem, buff); //cache
							jis.close();

							// More levels remain, so the cached bytes become the jar to scan, and
							// cp moves down to this level. The entry loop then continues in that
							// jar, compared only against the deeper levels.
							if (it.hasNext()) { // wait within the nested jar

								jis = processSFXStream(//
										new MyByteArrayInputStream(buff)//
										);

								// update cp
								cp = cpelem;

								// remove this check point
								l = new ArrayList<String>();
								while (it.hasNext()) {
									l.add(it.next());
								}

								break; // jar entries
							}

							this.is = new MyByteArrayInputStream(buff);
							connected = true;
							return;
						}
					}
				}

				je = jis.getNextJarEntry();
			}

			jis.close();
		}

		public boolean getDoOutput() {
			return false;
		}

		public InputStream getInputStream() throws IOException {
			if (connected) {
				return is;
			}
			throw new IOException("not connected");
		}

		public OutputStream getOutputStream() throws IOException {
			throw new UnknownServiceException();
		}
	}

	/**
	 * Manifest main-attribute names that main reads to get the class to start and the lazy flag.
	 */
	public static final String ejarmainclass = "HWCEmbeddedCL_MainClass";
	public static final String lazyloader = "HWCEmbeddedCL_Lazy";

	/**
	 * The four-byte signature that begins a zip local file header, searched for by
	 * processSFXStream.
	 */
	private static byte[] zipmagic = new byte[]{0x50, 0x4b, 0x03, 0x04};
}
