package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A file of the server's own in a temporary folder: written and read straight from the disk.
 * Temporary files made from it go into the same folder.
 */
public class TempFile extends WCRFile {
	private static final Logger logger = LogMgr.getLogger(TempFile.class);

	protected File file;

	/**
	 * A new, empty file with a unique name made of prefix and suffix in dir.
	 */
	TempFile(File dir, String prefix, String suffix) {
		try {
			dir.mkdirs();
			file = File.createTempFile(prefix.length() < 3 ? (prefix + "___").substring(0, 3) : prefix, suffix, dir);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "TempFile::create", e);
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	/**
	 * The file named fileName in dir; nothing is created on the disk until it is written.
	 */
	TempFile(File dir, String fileName) {
		dir.mkdirs();
		file = new File(dir, fileName);
	}

	/**
	 * The given file itself, for subclasses that handle an existing file.
	 */
	protected TempFile(File file) {
		this.file = file;
	}

	/**
	 * Wraps a file already on the disk, such as the output a tool wrote into a temporary folder.
	 */
	public static TempFile getTempFile(File file) {
		return new TempFile(file.getParentFile(), file.getName());
	}

	public File getFile() {
		return file;
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public boolean exists() {
		return file.exists();
	}

	public void delete() {
		if (file.exists() && !file.delete()) {
			logger.log(Level.WARNING, "TempFile::delete could not delete " + file.getPath());
		}
	}

	/**
	 * Gives the file another name in the same folder; later calls work on the renamed file.
	 */
	public void renameTo(String newName) {
		File target = new File(file.getParentFile(), newName);
		if (!file.renameTo(target)) {
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG,
					new IOException("could not rename " + file.getPath() + " to " + newName));
		}
		file = target;
	}

	/**
	 * The files (not folders) directly inside subDir of this file's folder; empty when there is
	 * no such folder.
	 */
	public List<TempFile> getAllSubFilesOfDirAsTempFile(String subDir) {
		List<TempFile> result = new ArrayList<>();
		File[] children = new File(getTempDir(), subDir).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile()) {
					result.add(getTempFile(child));
				}
			}
		}
		return result;
	}

	/**
	 * Removes this file's folder with everything in it.
	 */
	public void deleteTempFolderAndFiles() {
		try {
			org.apache.commons.io.FileUtils.deleteDirectory(getTempDir());
		} catch (IOException e) {
			logger.log(Level.WARNING, "TempFile::deleteTempFolderAndFiles", e);
		}
	}

	@Override
	public OutputStream openOutputStream() {
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "TempFile::openOutputStream", e);
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	@Override
	public ResettableInputStreamWithHashSaving openInputStream() throws FileDoesNotExistException {
		try {
			return new ResettableInputStreamWithHashSaving(null, () -> new FileInputStream(file));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "TempFile::openInputStream", e);
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	@Override
	public String getFileName() {
		return file.getName();
	}

	@Override
	public long size() {
		return file.length();
	}

	@Override
	public File getTempDir() {
		return file.getParentFile();
	}

	@Override
	public String toString() {
		return String.format("TempFile <%s>", file.getPath());
	}
}
