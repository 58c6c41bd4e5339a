/*
 * Copies resources bundled on the classpath to disk and calls an ICancelChecker before and during
 * the copying. extractFolderWithPattern treats the text before the first "/" as the name of a zip
 * resource and the rest as an entry prefix. extractZipStreamImpl then writes each matching file
 * entry under the target folder, keeping its path below the prefix. extractFile copies one
 * resource byte for byte. A missing resource is skipped, and only the start and done lines are
 * logged.
 */
package com.dorviza.webcenter.hotfixui.install;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class HotfixExtractUtility {
	private static Logger log = Logger.getLogger(HotfixExtractUtility.class);

	/**
	 * subFolder is a plain string prefix, e.g. with "lib/" the entry "lib/x/a.jar" is written as
	 * targetFolder/x/a.jar.
	 */
	private static void extractZipStreamImpl(InputStream resourceStream, String subFolder, File targetFolder,
			Pattern filter, ICancelChecker feedback) throws IOException {
		feedback.checkCancelled();
		byte[] buffer = new byte[2048];
		// Entry names are decoded as UTF-8.
		ZipInputStream stream = new ZipInputStream(resourceStream, Charset.forName("UTF-8"));
		try {
			feedback.checkCancelled();
			ZipEntry entry;
			while ((entry = stream.getNextEntry()) != null) {
				String entryName = entry.getName().replace("\\", "/");
				// Directory entries are skipped; the folders a file needs are created from its own
				// path.
				if (entry.isDirectory() || !entryName.startsWith(subFolder)) {
					continue; // we only extract folders we are really interested in.
				}
				String subPath = entryName.substring(subFolder.length());
				// A null filter accepts every file; otherwise the path below the prefix must fully
				// match.
				if (filter != null && !filter.matcher(subPath).matches()) {
					continue; // filter to only accept selected files.
				}
				File outpath = new File(targetFolder, subPath);
				outpath.getParentFile().mkdirs();
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(outpath);
					int len = 0;
					// Reads only the current entry, whose end read() reports as -1, ending the
					// loop.
					while ((len = stream.read(buffer)) > 0) {
						feedback.checkCancelled();
						output.write(buffer, 0, len);
					}
				} finally {
					if (output != null) {
						output.close();
					}
				}
			}
		} finally {
			try {
				resourceStream.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void extractFolder(final String resourceName, final File targetFolder, ICancelChecker feedback)
			throws IOException {
		extractFolderWithPattern(resourceName, null, targetFolder, feedback);
	}

	public static void extractFolderWithPattern(final String resourceName, final String pattern, final File targetFolder,
			ICancelChecker feedback) throws IOException {
		// E.g. "patch.zip/lib/" gives resource "patch.zip" and prefix "lib/"; a name without "/"
		// is rejected.
		int firstFolder = resourceName.indexOf('/');
		if (firstFolder < 0) {
			throw new IllegalStateException(
					"Unexpected install instruction, folder instruction not having a '/' character.");
		}
		String resourceFile = resourceName.substring(0, firstFolder);
		String subFolder = resourceName.substring(firstFolder + 1);
		Pattern regexPattern = null;
		if (pattern != null) {
			regexPattern = Pattern.compile(pattern);
		}
		log.info("[EXTRACT] Extracting resource /" + resourceName + " to " + targetFolder
				+ (pattern != null ? (" (with filter pattern " + pattern + ")") : ""));
		// The leading '/' makes the lookup start at the classpath root rather than this class's
		// package.
		InputStream resourceStream = HotfixExtractUtility.class.getResourceAsStream('/' + resourceFile);
		if (resourceStream != null) {
			extractZipStreamImpl(resourceStream, subFolder, targetFolder, regexPattern, feedback);
		}
		log.info("[EXTRACT] Done extracting resource /" + resourceName);
	}

	public static void extractFile(final String resourceName, final File targetFile, ICancelChecker feedback)
			throws IOException {
		log.info("[EXTRACT] Extracting resource /" + resourceName + " to " + targetFile);
		InputStream resourceAsStream = HotfixExtractUtility.class.getResourceAsStream('/' + resourceName);
		if (resourceAsStream != null) {
			InputStream resourceStream = new BufferedInputStream(resourceAsStream);
			OutputStream outStream = null;
			try {
				outStream = new BufferedOutputStream(new FileOutputStream(targetFile));
				byte[] buffer = new byte[8192];
				int bytesRead;
				while ((bytesRead = resourceStream.read(buffer)) != -1) {
					feedback.checkCancelled();
					outStream.write(buffer, 0, bytesRead);
				}
				outStream.flush();
			} finally {
				// Errors on close are swallowed, so a copy or cancellation exception is the one
				// that reaches the caller.
				try {
					resourceStream.close();
				} catch (IOException e) {
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		log.info("[EXTRACT] Done extracting resource /" + resourceName);
	}
}
