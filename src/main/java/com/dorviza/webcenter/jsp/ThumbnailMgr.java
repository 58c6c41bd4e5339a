package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filereader.DocumentThumbnailReader;
import com.dorviza.webcenter.filereader.FolderThumbnailReader;
import com.dorviza.webcenter.filereader.GenericFileReader;
import com.dorviza.webcenter.filereader.ProjectThumbnailReader;
import com.dorviza.webcenter.filewriter.DocumentThumbnailWriter;
import com.dorviza.webcenter.filewriter.FolderThumbnailWriter;
import com.dorviza.webcenter.filewriter.GenericFileWriter;
import com.dorviza.webcenter.filewriter.ProjectThumbnailWriter;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.viewer.ViewServerTM;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

/**
 * The thumbnails (and video views) the web pages show. The server's file is copied into the
 * session's folder of the web application's temporary files (ConfigurationMgr.getTempfilesRelDir,
 * sub folder of the session ID), which the pages link to: as a URL relative to the web
 * application, or as a path relative to the temporary files folder. Thumbnails set by a user are
 * streamed to the server's thumbnail writers.
 */
public class ThumbnailMgr {

	private static final int BLOCK_SIZE = 64 * 1024;

	/** Sets the showThumbnails request parameter; the session keeps the last choice. */
	public static final String SHOW_THUMBNAILS = "showThumbnails";

	private ThumbnailMgr() {
	}

	private interface Source {
		byte[] first() throws IOException;

		byte[] next() throws IOException;
	}

	/** The temporary files folder of the web application. */
	private static File tempfilesDir(HttpSession session) {
		String rel = ConfigurationMgr.getInstance().getTempfilesRelDir();
		String real = session.getServletContext().getRealPath(rel);
		return new File(real != null ? real : new File(System.getProperty("java.io.tmpdir"), rel).getPath());
	}

	/** The path of the file name in the session's folder, relative to the temporary files folder. */
	private static String sessionPath(HttpSession session, String kind, String fileName) {
		return session.getId() + "/" + kind + "/" + FilenameUtils.getName(fileName);
	}

	private static String link(String relativePath, boolean asUrl) {
		return asUrl ? ConfigurationMgr.getInstance().getTempfilesRelDir().replaceFirst("^/", "") + "/" + relativePath : relativePath;
	}

	/**
	 * Copies what the reader reads into the session's folder under the path; "" when the reader
	 * has nothing.
	 */
	private static String copy(HttpSession session, String path, boolean asUrl, GenericFileReader reader, Source source) throws IOException {
		File target = new File(tempfilesDir(session), path);
		try {
			byte[] block = source.first();
			if (block == null) {
				return "";
			}
			target.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(target)) {
				while (block != null && block.length > 0) {
					out.write(block);
					block = source.next();
				}
			}
		} finally {
			reader.close();
		}
		return link(path, asUrl);
	}

	/**
	 * Writes the bytes as the file name (under the kind's sub folder) into the session's folder and
	 * returns its URL; "" when there are no bytes.
	 */
	public static String copyToSession(HttpSession session, String kind, String fileName, byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			return "";
		}
		String path = sessionPath(session, kind, fileName);
		File target = new File(tempfilesDir(session), path);
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), data);
		return link(path, true);
	}

	public static String getProjectThumbnail(HttpSession session, Project project) throws IOException {
		return getProjectThumbnail(session, project, true);
	}

	public static String getProjectThumbnail(HttpSession session, Project project, boolean asUrl) throws IOException {
		if (!project.hasThumbnail()) {
			return "";
		}
		ProjectThumbnailReader reader = DBTMUtils.findBean(ProjectThumbnailReader.class);
		return copy(session, sessionPath(session, "thumbnails", "project_" + project.getObjectID() + "." + FilenameUtils.getExtension(project.getEncodedThumbnailUrl())),
				asUrl, reader, new Source() {
					public byte[] first() {
						return reader.openAndRead(project, BLOCK_SIZE);
					}

					public byte[] next() {
						return reader.continuesRead(BLOCK_SIZE);
					}
				});
	}

	public static String getFolderThumbnail(HttpSession session, Folder folder) throws IOException {
		return getFolderThumbnail(session, folder, true);
	}

	public static String getFolderThumbnail(HttpSession session, Folder folder, boolean asUrl) throws IOException {
		if (!StringUtils.checkForValue(folder.getEncodedThumbnailUrl())) {
			return "";
		}
		FolderThumbnailReader reader = DBTMUtils.findBean(FolderThumbnailReader.class);
		return copy(session, sessionPath(session, "thumbnails", "folder_" + folder.getObjectID() + "." + FilenameUtils.getExtension(folder.getEncodedThumbnailUrl())),
				asUrl, reader, new Source() {
					public byte[] first() {
						return reader.open(LoginMgr.getLoginMgr(session).getLoginID(), folder.getProjectID(), folder.getObjectID()) == null ? null
								: reader.read(BLOCK_SIZE);
					}

					public byte[] next() {
						return reader.read(BLOCK_SIZE);
					}
				});
	}

	/** The URL of the document's thumbnail; "" when it has none. */
	public static String getDocumentThumbnail(HttpSession session, Document document, String docTypeID) throws IOException {
		if (!StringUtils.checkForValue(document.getEncodedThumbnailUrl())) {
			return "";
		}
		DocumentThumbnailReader reader = DBTMUtils.findBean(DocumentThumbnailReader.class);
		String loginID = LoginMgr.getLoginMgr(session).getLoginID();
		return copy(session, sessionPath(session, "thumbnails", "document_" + document.getObjectID() + "." + FilenameUtils.getExtension(document.getEncodedThumbnailUrl())),
				true, reader, new Source() {
					public byte[] first() {
						return reader.openAndRead(loginID, document, BLOCK_SIZE);
					}

					public byte[] next() {
						return reader.continuesRead(BLOCK_SIZE);
					}
				});
	}

	/** The URL of the video view (relativePath in the version's views), copied from the server. */
	public static String getVideoTranscodingStreamURL(HttpSession session, String docVersionID, String relativePath, boolean asUrl) throws IOException {
		String serverPath = DBTMUtils.findBean(ViewServerTM.class).pullToNTFS(docVersionID, relativePath);
		String path = sessionPath(session, "video/" + docVersionID, relativePath);
		File target = new File(tempfilesDir(session), path);
		target.getParentFile().mkdirs();
		try (InputStream in = Files.newInputStream(new File(serverPath).toPath())) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return link(path, asUrl);
	}

	/** The URL of one frame of the video view. */
	public static String getVideoFrameStreamURL(HttpSession session, String docVersionID, String frameName) throws IOException {
		return getVideoTranscodingStreamURL(session, docVersionID, frameName, true);
	}

	/** Whether the page shows thumbnails: the session's last choice, else the page's setting. */
	public static boolean isShowThumbnail(HttpServletRequest request, HttpSession session) {
		return isShowThumbnail(request, session, true, "1");
	}

	/**
	 * Whether a page shows thumbnails: with an override supported, the request's choice (kept in
	 * the session) or the session's last one; else the page's default ("1" or "true" shows them).
	 */
	public static boolean isShowThumbnail(HttpServletRequest request, HttpSession session, boolean supportsOverride, String showByDefault) {
		if (supportsOverride) {
			String choice = request.getParameter(SHOW_THUMBNAILS);
			if (choice != null) {
				session.setAttribute(SHOW_THUMBNAILS, choice);
			} else if (session.getAttribute(SHOW_THUMBNAILS) != null) {
				choice = session.getAttribute(SHOW_THUMBNAILS).toString();
			}
			if (choice != null) {
				return "1".equals(choice) || Boolean.parseBoolean(choice);
			}
		}
		return "1".equals(showByDefault) || Boolean.parseBoolean(showByDefault);
	}

	/** Streams the file to the server's thumbnail writer, block by block. */
	private static void stream(File file, GenericFileWriter writer) throws IOException {
		byte[] buffer = new byte[BLOCK_SIZE];
		try (InputStream in = Files.newInputStream(file.toPath())) {
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				writer.write(Arrays.copyOf(buffer, n));
			}
		}
	}

	/** Makes the file (named thumbnailName) the project's thumbnail. */
	public static void setProjectThumbnail(HttpServletResponse response, HttpSession session, String projectID, String thumbnailName, File file) throws IOException {
		ProjectThumbnailWriter writer = DBTMUtils.findBean(response, session, ProjectThumbnailWriter.class);
		try {
			writer.open(LoginMgr.getLoginMgr(session).getLoginID(), projectID, FilenameUtils.getExtension(thumbnailName));
			stream(file, writer);
			writer.getResult();
		} finally {
			writer.close();
		}
	}

	public static void clearProjectThumbnail(HttpServletResponse response, HttpSession session, String projectID) throws IOException {
		DBTMUtils.findBean(response, session, ProjectTM.class).clearProjectThumbnail(LoginMgr.getLoginMgr(session).getLoginID(), projectID);
	}

	/** Makes the file (named thumbnailName) the thumbnail of the project's folder. */
	public static void setFolderThumbnail(HttpServletResponse response, HttpSession session, String projectID, String folderID, String thumbnailName, File file) throws IOException {
		FolderThumbnailWriter writer = DBTMUtils.findBean(response, session, FolderThumbnailWriter.class);
		try {
			writer.open(LoginMgr.getLoginMgr(session).getLoginID(), projectID, folderID, FilenameUtils.getExtension(thumbnailName));
			stream(file, writer);
		} finally {
			writer.close();
		}
	}

	/** Makes the file (named thumbnailName) the document's thumbnail. */
	public static void setDocumentThumbnail(HttpServletResponse response, HttpSession session, String documentID, String thumbnailName, File file, boolean ignored) throws IOException {
		DocumentThumbnailWriter writer = DBTMUtils.findBean(response, session, DocumentThumbnailWriter.class);
		try {
			writer.open(LoginMgr.getLoginMgr(session).getLoginID(), documentID, thumbnailName);
			stream(file, writer);
		} finally {
			writer.close();
		}
	}
}
