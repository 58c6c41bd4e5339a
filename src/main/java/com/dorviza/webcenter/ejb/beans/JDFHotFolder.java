/*
 * Reads an output directory from a JDF ticket and locates the JDF hot-in and hot-out folders.
 * getOutputDirPathFromJDF takes the first non-empty OutDir among NodeInfo elements and passes it
 * to checkAndCleanOutputDir. That method keeps the path if it exists, or else falls back to a
 * sibling directory and deletes any extracted_files folder beside it. Both hot folders sit under
 * the hot-folder dir of a WebCenter context built on each call.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.jdf.FatalJDFProcessException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;

import javax.naming.NamingException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JDFHotFolder {
	private static final String EXTRACTED_FILES = "extracted_files";

	private JDFHotFolder() {
	}

	static String getOutputDirPathFromJDF(Element jdfRoot) throws FatalJDFProcessException {

		NodeList infoNodes = jdfRoot.getElementsByTagName("NodeInfo");
		String outDirPath = null;
		Element info;

		for (int i = 0; i < infoNodes.getLength(); i++) {
			info = (Element) infoNodes.item(i);
			outDirPath = info.getAttribute("OutDir");
			// getAttribute yields an empty string for a missing OutDir, so only the first
			// non-empty value ends the loop.
			if (!outDirPath.isEmpty()) {
				break;
			}
		}
		outDirPath = checkAndCleanOutputDir(outDirPath);

		// Reached when there is no NodeInfo or every OutDir was empty, since the cleaner maps both
		// to null.
		if (outDirPath == null) {
			throw new FatalJDFProcessException("Viewer data output dir not found in JDF return ticket!");
		}

		return outDirPath;
	}

	/**
	 *
	 * @param outDir is the directory as read in the JDF
	 * @return the given output dir if it is found, otherwise the cleaned output dir
	 **/
	private static String checkAndCleanOutputDir(String outDir) {
		if (outDir == null || outDir.isEmpty()) {
			return null;
		}
		String finalOutputDirectory = outDir;
		File outputDir = new File(outDir);
		// An existing path is returned as is and nothing is deleted.
		if (outputDir.exists()) {
			return outDir;
		} else {
			File parentDir = outputDir.getParentFile();
			File[] files = parentDir.listFiles();

			// delete extracted_files, then return the other folder
			if (files != null) {
				// Each directory not named extracted_files overwrites the result, so the last one
				// in listing order wins. With none, the missing JDF path is returned. Example:
				// /out/a is missing and /out holds extracted_files and b, so extracted_files is
				// deleted and /out/b is returned.
				for (File subfile : files) {

					if (!subfile.getName().equalsIgnoreCase(EXTRACTED_FILES) && subfile.isDirectory()) {
						finalOutputDirectory = subfile.getAbsolutePath();
					}
					if (subfile.getName().equalsIgnoreCase(EXTRACTED_FILES)) {
						final boolean deleteSubDirs = true;
						// delete all extracted files
						FileUtils.deleteDirectory(subfile.getAbsolutePath(), deleteSubDirs);
					}
				}
			}

		}
		return finalOutputDirectory;
	}

	public static File getJDFHotinDir() {
		return getJDFFolder("hotin");
	}

	static File getValidatedJDFHotinDir() throws IOException {
		return validateAndCreateDirectory(getJDFHotinDir(), "hot in folder");
	}

	static File getJDFHotoutDir() {
		return getJDFFolder("hotout");
	}

	static File getValidatedJDFHotoutDir() throws IOException {
		return validateAndCreateDirectory(getJDFHotoutDir(), "hot out folder");
	}

	private static File validateAndCreateDirectory(File directory, String label) throws IOException {
		if (directory.exists()) {
			if (!directory.isDirectory()) {
				throw new IOException(label + " " + directory + " is not a folder");
			}
		} else if (!directory.mkdirs()) {
			throw new IOException("failed to create " + label + " " + directory);
		}
		return directory;
	}

	private static File getJDFFolder(String folder) {
		try {
			EjbSetup setup = new EjbSetup();
			setup.setupEnvironment();
			return new File(setup.getWebCenterContext().fileAPI().getJDFHotfolderDir(), folder);
		} catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
					"Unable to create WebCenter Context", e);
		}
	}
}
