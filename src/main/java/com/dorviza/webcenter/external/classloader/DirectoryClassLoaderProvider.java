package com.dorviza.webcenter.external.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class loader over a directory of jars, e.g. a plug-in folder beside the server. Classes that
 * are not in the directory come from the loader of this class.
 */
public final class DirectoryClassLoaderProvider {

	private DirectoryClassLoaderProvider() {
	}

	/**
	 * @param dir the folder; its classes and every jar in it are on the path. A missing folder
	 *            gives a loader that delegates only.
	 */
	public static ClassLoader buildClassLoader(File dir) {
		List<URL> urls = new ArrayList<URL>();
		try {
			if (dir.isDirectory()) {
				urls.add(dir.toURI().toURL());
				File[] jars = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jar"));
				for (File jar : jars) {
					urls.add(jar.toURI().toURL());
				}
			}
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("cannot use " + dir, e);
		}
		return new URLClassLoader(urls.toArray(new URL[0]), DirectoryClassLoaderProvider.class.getClassLoader());
	}
}
