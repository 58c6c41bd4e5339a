/*
 * Creates temporary files in one server directory and maps each to a URL under a matching web
 * directory by file name. Paths registered for managed deletion go into a shared list.
 * deleteAllTempFiles walks that list, deletes any file that still exists, then empties it, and
 * finalize runs the same cleanup.
 */
package com.dorviza.util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class TempFileUtils implements Serializable {

	protected Vector _tempfiles = new Vector();
	protected String _systemDir = "";
	protected String _urlDir = "";

	public TempFileUtils(String urlDir, String systemDir) {
		_systemDir = systemDir;
		_urlDir = urlDir;
	}

	public File createTempFile(String prefix, String ext, boolean manageDeletion) throws IOException {
		// File.createTempFile needs a prefix of at least three characters, so shorter ones are
		// padded with underscores: "a" becomes "__a", "ab" becomes "_ab", and an empty prefix
		// becomes "___".
		if (prefix.length() < 3) {
			int lenght = prefix.length();
			if (lenght == 1) {
				prefix = "__" + prefix;
			} else if (lenght == 2) {
				prefix = "_" + prefix;
			} else {
				prefix = "___" + prefix;
			}
		}
		File tmpFile = File.createTempFile(prefix, ext, new File(_systemDir));
		if (manageDeletion) {
			_tempfiles.add(tmpFile.getAbsolutePath());
		}
		return tmpFile;
	}

	public File createTempFile(String fileName, boolean manageDeletion) throws IOException {
		// Only builds the path; nothing is created on disk.
		File tmpFile = new File(_systemDir + "/" + fileName);
		if (manageDeletion) {
			_tempfiles.add(tmpFile.getAbsolutePath());
		}
		return tmpFile;
	}

	public void addTempFile(String absolutePath) {
		_tempfiles.add(absolutePath);
	}

	public String getTempFileURL(File tmpFile) {
		String fileName = tmpFile.getName();
		return _urlDir + "/" + fileName;
	}

	public void deleteAllTempFiles() {
		for (int i = 0; i < _tempfiles.size(); i++) {
			File tempFile = new File((String) _tempfiles.elementAt(i));
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
		_tempfiles.removeAllElements();
	}

	protected void finalize() {
		deleteAllTempFiles();
	}

}
