package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionBindingEvent;
import jakarta.servlet.http.HttpSessionBindingListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * The temporary files of one web session. They are made in the session's own folder under the
 * web application's temporary files folder (TEMPFILES_DIR, served to the browser at that path);
 * the files registered with it are deleted on deleteAllTempFiles, and the whole folder when the
 * session ends.
 */
public class TempFileMgr implements HttpSessionBindingListener, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogMgr.getLogger(TempFileMgr.class);
	private static final String SESSION_KEY = TempFileMgr.class.getName();

	/** The folder of the web application that holds the sessions' temporary files. */
	public static final String TEMPFILES_DIR = "tempfiles";

	private final String tempFileDir;
	private final List<String> tempFiles = new ArrayList<>();

	TempFileMgr(String tempFileDir) {
		this.tempFileDir = tempFileDir;
	}

	/**
	 * The manager of the session, made on first use.
	 */
	public static TempFileMgr getTempFileMgr(HttpSession session) {
		synchronized (session) {
			TempFileMgr mgr = (TempFileMgr) session.getAttribute(SESSION_KEY);
			if (mgr == null) {
				String root = session.getServletContext().getRealPath(TEMPFILES_DIR);
				if (root == null) {
					root = new File(System.getProperty("java.io.tmpdir"), TEMPFILES_DIR).getPath();
				}
				mgr = new TempFileMgr(new File(root, session.getId()).getPath());
				session.setAttribute(SESSION_KEY, mgr);
			}
			return mgr;
		}
	}

	/**
	 * The extension with its leading dot, or "" for none.
	 */
	public static String validateExtension(String extension) {
		if (!StringUtils.checkForValue(extension)) {
			return "";
		}
		return extension.startsWith(".") ? extension : "." + extension;
	}

	/** The session's folder. */
	public String getTempFileDir() {
		return tempFileDir;
	}

	/**
	 * The file of that name in the session's folder; nothing is created on the disk.
	 */
	public File createTempFile(String name) {
		return new File(folder(), name);
	}

	/**
	 * A new, empty file with a unique name of prefix and extension in the session's folder;
	 * deleted with the other temporary files when manageDeletion is set, else the caller's.
	 */
	public File createTempFile(String prefix, String extension, boolean manageDeletion) throws IOException {
		File file = Files.createTempFile(folder().toPath(), prefix, validateExtension(extension)).toFile();
		if (manageDeletion) {
			addTempFile(file.getPath());
		}
		return file;
	}

	/** Registers a file to be deleted with the session's temporary files. */
	public synchronized void addTempFile(String path) {
		tempFiles.add(path);
	}

	/** Deletes the registered files (folders with their content). */
	public synchronized void deleteAllTempFiles() {
		for (String path : tempFiles) {
			FileUtils.deleteQuietly(new File(path));
		}
		tempFiles.clear();
	}

	/** The session ended or dropped the manager: its files and folder go. */
	@Override
	public void valueUnbound(HttpSessionBindingEvent event) {
		deleteAllTempFiles();
		try {
			FileUtils.deleteDirectory(new File(tempFileDir));
		} catch (IOException e) {
			log.log(Level.WARNING, "TempFileMgr: could not delete " + tempFileDir, e);
		}
	}

	private File folder() {
		File folder = new File(tempFileDir);
		folder.mkdirs();
		return folder;
	}
}
