package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.filewriter.GenericIconWriter;
import com.dorviza.webcenter.jsp.docreference.AttributeValuesHandler;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.viewer.ViewerTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * The fields of a submitted form, multipart or not. The files of a multipart form are saved in
 * the temporary folder given (as UploadFileFormParam); clear deletes them.
 */
public class UploadMgr {

	private static final Logger _logger = LogMgr.getLogger(UploadMgr.class);

	private final File tempDir;

	/** The values of each field in the order submitted: Strings, and UploadFileFormParams for files. */
	private final Map<String, Vector<Object>> params = new LinkedHashMap<>();

	public UploadMgr(File tempDir) {
		this.tempDir = tempDir;
	}

	private void add(String name, Object value) {
		params.computeIfAbsent(name, k -> new Vector<>()).add(value);
	}

	/** Reads the fields of the request; a multipart request's files are saved in the temporary folder. */
	public void processRequest(HttpServletRequest request, HttpSession session) throws IOException {
		if (request.getContentType() == null || !request.getContentType().toLowerCase().startsWith("multipart/")) {
			request.getParameterMap().forEach((name, values) -> {
				for (String value : values)
					add(name, value);
			});
			return;
		}
		try {
			FileItemIterator items = new FileUpload().getItemIterator(new UploadContext() {
				public String getCharacterEncoding() {
					return request.getCharacterEncoding();
				}

				public String getContentType() {
					return request.getContentType();
				}

				@Deprecated
				public int getContentLength() {
					return request.getContentLength();
				}

				public long contentLength() {
					return request.getContentLengthLong();
				}

				public InputStream getInputStream() throws IOException {
					return request.getInputStream();
				}
			});
			while (items.hasNext()) {
				FileItemStream item = items.next();
				try (InputStream in = item.openStream()) {
					if (item.isFormField()) {
						add(item.getFieldName(), IOUtils.toString(in, StandardCharsets.UTF_8));
					} else if (item.getName() == null || item.getName().isEmpty()) {
						add(item.getFieldName(), new UploadFileFormParam("", null));
					} else {
						tempDir.mkdirs();
						String name = FilenameUtils.getName(item.getName());
						File file = File.createTempFile("upload", "_" + name, tempDir);
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						add(item.getFieldName(), new UploadFileFormParam(name, file));
					}
				}
			}
		} catch (FileUploadException e) {
			throw new IOException(e);
		}
	}

	/** Forgets the fields and deletes the saved files. */
	public void clear() {
		for (Vector<Object> values : params.values()) {
			for (Object value : values) {
				if (value instanceof UploadFileFormParam file && file.getDiskFile() != null) {
					file.getDiskFile().delete();
				}
			}
		}
		params.clear();
	}

	/** The (first) value of the field: a String, or an UploadFileFormParam for a file; null when absent. */
	public Object getFormParam(String name) {
		Vector<Object> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.firstElement();
	}

	/** The (first) text value of the field; null when absent. */
	public String getFormValue(String name) {
		Vector<String> values = getFormValues(name);
		return values.isEmpty() ? null : values.firstElement();
	}

	/** The text values of the field. */
	public Vector<String> getFormValues(String name) {
		Vector<String> values = new Vector<>();
		for (Object value : params.getOrDefault(name, new Vector<>())) {
			if (value instanceof String text)
				values.add(text);
		}
		return values;
	}

	/** The first text value of each field. */
	public Properties getFormValues() {
		Properties values = new Properties();
		for (String name : params.keySet()) {
			String value = getFormValue(name);
			if (value != null)
				values.setProperty(name, value);
		}
		return values;
	}

	/**
	 * Adds the file to the status icon gallery under the file name; the icon saved, empty when the
	 * server refused it.
	 */
	public Optional<Icon> uploadIconToFilestore(HttpServletResponse response, HttpSession session, File file, String fileName) throws IOException {
		GenericIconWriter writer = DBTMUtils.findBean(response, session, GenericIconWriter.class);
		try {
			writer.open(LoginMgr.getLoginMgr(session).getLoginID(), fileName);
		} catch (WebCenterRemoteException refused) {
			return Optional.empty();
		}
		Icon icon;
		try {
			byte[] bytes = Files.readAllBytes(file.toPath());
			writer.write(bytes);
			icon = writer.getResult();
		} finally {
			writer.close();
		}
		return Optional.ofNullable(icon);
	}

	/**
	 * The document attribute values of this form, one field per attribute (prefix + attribute
	 * ID); null when one cannot be read.
	 */
	public AttributeValuesHandler getDocAttrValuesHandler(HttpServletResponse response, HttpServletRequest request, HttpSession session,
			ServletContext application, String prefix, String projectID) throws IOException {
		AttributeValuesHandler handler = new AttributeValuesHandler(response, request, session, this, application);
		return handler.parseAttributes(AttributeCache.getAttributesMap(response, session, Attribute.AttributeTypes.Docs).values(), prefix)
				? handler : null;
	}

	/**
	 * Adds the file as a new document of the type docTypeID (without one, the type its name gives)
	 * with these attribute values to the project's folder through DocStreamMgr, and has the viewer
	 * make its view files when the type has them. The new version's ID; null when the upload
	 * failed.
	 */
	public String UploadDocToProject(HttpServletResponse response, HttpSession session, ServletContext application, String fileSpec,
			String folderID, String projectID, String description, ViewerTM viewerTM, boolean considerZipAsGraphicType,
			AttrValuesContainer attributes, String docName, String docTypeID, boolean editField) throws IOException {
		String type = StringUtils.checkForValue(docTypeID) ? docTypeID : DocTypeUtils.getDocType(session, response, fileSpec);
		if (!editField) {
			attributes.putProperty("editfield", "");
		}
		String docVersionID = new DocStreamMgr(projectID, folderID, docName, type, description).addDocumentToProject(response, session,
				tempDir, new File(fileSpec), docName, false, false, null, attributes);
		if (docVersionID != null && DocTypeUtils.requiresViewFiles(type, docName)) {
			ConfigurationMgr config = ConfigurationMgr.getInstance();
			try {
				viewerTM.StartViewerTask(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID, config.getViewGenerationTicket(),
						!config.isViewableOther(fileSpec), config.getSupportedDesktopGraphicsList(), config.getDigitalFilmExtensionsList(),
						config.getViewableOtherExtensionsMap(), false);
			} catch (Exception ex) {
				_logger.log(Level.WARNING, "UploadDocToProject viewerTM.StartViewerTask failed", ex);
			}
		}
		return docVersionID;
	}
}
