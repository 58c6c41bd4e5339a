/*
 * Packs a conversion result into a zip temp file and pulls files back out of such zips.
 * createZippedJSon runs the converter and hands its output to zipJSON, which writes each file
 * through addToZip. The first unzipJSON reads the zip as a stream and copies a single matched
 * entry into a temp file. The second extracts every entry into an output directory and returns the
 * file that matched the target name or the top-level .cbor rule.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.ColladaJsonConverter;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ColladaJsonZipUtils {

	public static Logger logger = LogMgr.getLogger(ColladaJsonZipUtils.class);

	/**
	 * The zip is named after the data file's base name, e.g. "model.json" gives "model.zip"; data
	 * and meta sit at the root and textures under "textures/". Closing the stream at the end of
	 * the try block finishes the archive before it is returned.
	 */
	public static TempFile zipJSON(ColladaJsonConverter.ConvertInOutput convertInOutput)
			throws IOException, FileDoesNotExistException {

		TempFile jsonFile = convertInOutput.getData();
		TempFile zippedJSON = jsonFile.createTempFile(FilenameUtils.getBaseName(jsonFile.getFileName()) + ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(zippedJSON.openOutputStream())) {
			addToZip(jsonFile, zos, null);

			Optional<TempFile> meta = convertInOutput.getMeta();
			if (meta.isPresent()) {
				addToZip(meta.get(), zos, null);
			}

			for (TempFile texture : convertInOutput.getTextures()) {
				addToZip(texture, zos, "textures");
			}
		}

		return zippedJSON;
	}

	/**
	 * Lookup element in {@link ZipInputStream} based on matcher
	 *
	 * @param inputZip the zip stream
	 * @param matcherLambda the lambda matching entry
	 * @return optional of zip entry
	 * @throws IOException if reading the zip stream fails
	 */
	private static Optional<ZipEntry> lookupFileInZipInputStream(ZipInputStream inputZip, Predicate<String> matcherLambda)
			throws IOException {

		// getNextEntry leaves the stream positioned at that entry's bytes, so after a match the
		// caller can read the entry straight from inputZip; the first match wins.
		for (ZipEntry zipEntry; (zipEntry = inputZip.getNextEntry()) != null;) {
			if (matcherLambda.test(zipEntry.getName())) {
				return Optional.of(zipEntry);
			}
		}

		return Optional.empty();
	}

	/**
	 * Going to be added to filestore return {@link TempFile} of successful unpack or null if there is nothing found.
	 *
	 * @param zippedJsonFile the zip file with cbor
	 * @param targetFileName optional target file name
	 * @return return TempFile with unpacked cbor or null
	 * @throws IOException if reading the zip or writing the output fails
	 */
	public static TempFile unzipJSON(WCRFile zippedJsonFile, @Nullable String targetFileName) throws IOException {

		try (ZipInputStream inputZip = new ZipInputStream(zippedJsonFile.openInputStream())) {
			Optional<ZipEntry> foundZipEntry;
			// A target name must equal the full entry name, folder path included and
			// case-sensitive; otherwise the first entry whose extension is "cbor" in any case is
			// taken, e.g. "a/b.CBOR".
			if (StringUtils.checkForValue(targetFileName)) {
				foundZipEntry = lookupFileInZipInputStream(inputZip, targetFileName::equals);
			} else {
				foundZipEntry = lookupFileInZipInputStream(inputZip, s -> FilenameUtils.getExtension(s).equalsIgnoreCase("cbor"));
			}

			if (foundZipEntry.isPresent() && !foundZipEntry.get().isDirectory()) {
				ZipEntry entry = foundZipEntry.get();
				TempFile output = zippedJsonFile.createTempFile(entry.getName());

				if (output != null) {
					try (OutputStream os = output.openOutputStream()) {
						// ZipInputStream reports end of stream at the end of the current entry, so
						// only the matched entry's bytes are copied.
						IOUtils.copyLarge(inputZip, os);
					}
				}

				return output;
			} else {
				logger.log(Level.FINER, "ColladaJsonZipUtils::unzipJSON - no file found in zip or file is a directory");

				return null;
			}
		} catch (FileDoesNotExistException e) {
			// A FileDoesNotExistException is logged and the method returns null instead of
			// throwing.
			logger.log(Level.SEVERE, "ColladaJsonZipUtils::unzipJSON", e);
		}

		return null;
	}

	/**
	 * A null or empty directory puts the file at the zip root; otherwise the entry becomes e.g.
	 * "textures/wood.png". ZipOutputStream rejects a second entry with the same name by throwing
	 * ZipException.
	 */
	private static void addToZip(TempFile file, ZipOutputStream zos, @Nullable String directory)
			throws IOException, FileDoesNotExistException {
		try (InputStream in = file.openInputStream()) {
			// if we have a directory available add it to the file name
			String actualDir = "";
			if (StringUtils.checkForValue(directory)) {
				actualDir = directory + "/";
			}
			zos.putNextEntry(new ZipEntry(actualDir + file.getFileName()));
			IOUtils.copy(in, zos);
			zos.closeEntry();
		}
	}

	public static TempFile createZippedJSon(TempFile tempFile) throws IOException, FileDoesNotExistException {
		ColladaJsonConverter.ConvertInOutput convertInOutput = ColladaJsonConverter.convertIn(tempFile);
		return zipJSON(convertInOutput);
	}

	/**
	 * Every entry inside outputDir is written to disk, but only a file placed directly in
	 * outputDir can be returned. As the loop runs on, the last match wins. For "scene.cbor" and
	 * "textures/x.cbor", only scene.cbor is returned. Any error is logged and the result found so
	 * far is returned.
	 */
	public static File unzipJSON(File zippedJsonFile, File outputDir, String targetFile) throws IOException {
		File jsonFile = null;

		try (ZipFile zippedJSON = new ZipFile(zippedJsonFile)) {
			boolean hasTarget = StringUtils.checkForValue(targetFile);
			for (Enumeration<?> enu = zippedJSON.entries(); enu.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) enu.nextElement();

				String name = zipEntry.getName();
				File file = new File(outputDir.getCanonicalPath(), name);
				// skip entries that would end up outside the output directory
				if (!file.getCanonicalPath().startsWith(outputDir.getCanonicalPath() + File.separator)) {
					continue;
				}
				// Entry names ending in "/" are folders, so they are created and no bytes are
				// copied.
				if (name.endsWith("/")) {
					file.mkdirs();
					continue;
				} else {
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}

					if (!hasTarget && parent.getCanonicalPath().equalsIgnoreCase(outputDir.getCanonicalPath()) && FilenameUtils.getExtension(name).equalsIgnoreCase("cbor")) {
						jsonFile = file;
					} else if (hasTarget && parent.getCanonicalPath().equalsIgnoreCase(outputDir.getCanonicalPath()) && name.equals(targetFile)) {
						jsonFile = file;
					}
				}

				try (InputStream is = zippedJSON.getInputStream(zipEntry);
						FileOutputStream fos = new FileOutputStream(file)) {
					// Copies in 1 KB chunks until read returns -1.
					byte[] bytes = new byte[1024];
					int length;
					while ((length = is.read(bytes)) >= 0) {
						fos.write(bytes, 0, length);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "ColladaJsonZipUtils::unzipJSON", e);
		}

		return jsonFile;
	}
}
