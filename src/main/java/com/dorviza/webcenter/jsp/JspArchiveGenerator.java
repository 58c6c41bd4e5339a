package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.DigitalFilm;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.XmlWriter;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Packs the files an upload page names into one document archive (ArchiveGenerator), kept in the
 * session's temporary files.
 */
public class JspArchiveGenerator {

	private final HttpSession session;
	private final HttpServletResponse response;

	public JspArchiveGenerator(HttpSession session, HttpServletResponse response, UploadMgr uploadMgr) {
		this.session = session;
		this.response = response;
	}

	/**
	 * The archive of a digital film upload: each film's file as perspective "film" + its order, and
	 * as data document (named dataDocName) the list of the films with their inks. Null, after the
	 * error page of cannotOpenTag, when a film's file cannot be read.
	 */
	public String addDigitalFilmDocs(Vector<DigitalFilm> films, String dataDocName, String cannotOpenTag, ServletContext application)
			throws IOException {
		DocArchive archive = new DocArchive();
		StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		XmlWriter xml = new XmlWriter(list).startTag("films");
		for (DigitalFilm film : films) {
			File file = new File(film.getPath());
			if (!file.canRead()) {
				JSPUtils.showErrorTag(response, session, cannotOpenTag);
				return null;
			}
			archive.setPerspective("film" + film.getFileOrder(), file.getAbsolutePath());
			xml.startTag("film").attribute("order", String.valueOf(film.getFileOrder())).attribute("file", film.getFileName())
					.attribute("inkbook", film.getInkBook()).attribute("inkname", film.getInkName())
					.attribute("inktype", film.getInkType())
					.attribute("rgb", film.getR() + "," + film.getG() + "," + film.getB()).endTag("film");
		}
		xml.endTag("films");
		File dir = new File(application.getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir()));
		dir.mkdirs();
		File dataDoc = File.createTempFile("films", ".xml", dir);
		Files.writeString(dataDoc.toPath(), list, StandardCharsets.UTF_8);
		archive.setDataDoc(dataDoc.getAbsolutePath(), dataDocName);
		ArchiveGenerator generator = new ArchiveGenerator();
		generator.setArchiveDir(dir);
		String archivePath = generator.generate(archive);
		TempFileMgr.getTempFileMgr(session).addTempFile(dataDoc.getAbsolutePath());
		TempFileMgr.getTempFileMgr(session).addTempFile(archivePath);
		return archivePath;
	}
}
