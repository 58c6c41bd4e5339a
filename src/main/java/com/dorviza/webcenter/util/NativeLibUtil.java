package com.dorviza.webcenter.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads a native library that ships as a class-path resource: the library is copied into a
 * folder on disk and loaded from there.
 */
public final class NativeLibUtil {

	private NativeLibUtil() {
	}

	/**
	 * @param anchor class whose loader holds the resource
	 * @param resourceDir resource folder, ending with '/'
	 * @param libName file name of the library
	 * @param targetDir folder the library is copied to; made if missing
	 * @param overwrite whether a copy already in the folder is replaced
	 * @throws IOException when the resource is missing or cannot be copied
	 */
	public static void loadFromClassPath(Class<?> anchor, String resourceDir, String libName, File targetDir,
			boolean overwrite) throws IOException {
		File target = new File(targetDir, libName).getAbsoluteFile();
		if (overwrite || !target.exists()) {
			try (InputStream in = anchor.getClassLoader().getResourceAsStream(resourceDir + libName)) {
				if (in == null) {
					throw new FileNotFoundException("no resource " + resourceDir + libName);
				}
				Files.createDirectories(target.getParentFile().toPath());
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.load(target.getPath());
	}
}
