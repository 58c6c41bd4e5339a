package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.exceptions.PerspectiveFileGeneratorException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

/**
 * Generates the perspectives of one document version through its document type plugin, from a
 * working copy of the version's data file that cleanWorkingEnv removes.
 */
public class PerspectiveFileGenerator {

	private final AppContext ctx;
	private final DocTypePlugin plugin;
	private final Document doc;
	private final DocVersion docVersion;
	private final String projectId;
	private Map<String, RemoteFile> perspectiveMap = new HashMap<>();
	private TempFile workingFile;

	public PerspectiveFileGenerator(AppContext ctx, DocTypePlugin plugin, Document doc, DocVersion docVersion, String projectId) {
		this.ctx = ctx;
		this.plugin = plugin;
		this.doc = doc;
		this.docVersion = docVersion;
		this.projectId = projectId;
	}

	/** The perspective files delivered with an upload; generateDefaultPerspectives uses them instead of generating. */
	public void setPerspectiveMapRef(Map<String, RemoteFile> perspectives) {
		perspectiveMap = perspectives;
	}

	/** The working copy of the version's data, named after the document; made once. */
	public TempFile getWorkingFileForPerspective(String perspectiveName) throws FileDoesNotExistException {
		if (workingFile == null) {
			workingFile = ctx.fileAPI().getDocVersionFile(docVersion).copyAsTempFile(doc.getName());
		}
		return workingFile;
	}

	private TempFile generate(String perspectiveName, Map<String, Object> metaData) throws Exception {
		return plugin.generatePerspective(ctx, perspectiveName, docVersion, null, getWorkingFileForPerspective(perspectiveName),
				doc.getName(), perspectiveMap, metaData);
	}

	private void storeView(DocVersion dv, String viewName, TempFile file) throws Exception {
		try (InputStream is = file.openInputStream()) {
			ctx.fileAPI().views(dv).getViewFile(viewName).copyFrom(is);
		}
	}

	/** Stores every perspective the plugin lists in the views of dv: an uploaded one as is, the others generated. */
	public void generateDefaultPerspectives(DocVersion dv) throws Exception {
		Vector<PerspectiveName> names = new Vector<>();
		plugin.getPerspectiveList(names);
		for (PerspectiveName name : names) {
			RemoteFile uploaded = perspectiveMap.get(name.getShortName());
			if (uploaded != null) {
				try (InputStream is = uploaded.openInputStream()) {
					ctx.fileAPI().views(dv).getViewFile(name.getShortName()).copyFrom(is);
				}
				continue;
			}
			TempFile file = generate(name.getFullName(), new HashMap<>());
			if (file != null) {
				storeView(dv, name.getShortName(), file);
			}
		}
	}

	/** Stores the plugin's search index file, if it makes one, in the version's views. */
	public void generateLucene() throws Exception {
		TempFile input = getWorkingFileForPerspective(null);
		Optional<TempFile> lucene = plugin.generateLuceneFile(input, input.getTempDir());
		if (lucene.isPresent()) {
			storeView(docVersion, DocTypePlugin.Perspective.LUCENE, lucene.get());
		}
	}

	/** Generates the ROMD perspective into the version's views. */
	public void generateROMD() throws Exception {
		TempFile romd = generate(DocTypePlugin.ROMD, new HashMap<>());
		if (romd == null) {
			throw new PerspectiveFileGeneratorException(GeneralErrorTags.UNKNOWN_EXCEPTION, "ROMD could not be generated for " + doc.getName());
		}
		storeView(docVersion, DocTypePlugin.ROMD, romd);
	}

	/** The thumbnail stored as a perspective file; empty when the plugin makes none. */
	public Optional<RemoteFile> generateThumbnail(boolean force) throws Exception {
		TempFile thumbnail = generate(DocTypePlugin.Perspective.THUMBNAIL, new HashMap<>());
		if (thumbnail == null) {
			return Optional.empty();
		}
		try (InputStream is = thumbnail.openInputStream()) {
			return Optional.of(ctx.fileAPI().savePerspectiveFile(is, thumbnail.getFileName()));
		}
	}

	public File generateCustomPerspective(String perspectiveName, String managedPath) throws Exception {
		return generateCustomFile(perspectiveName, new HashMap<>()).getFile();
	}

	public RemoteFile generateCustomPerspective(String perspectiveName, String managedPath, HashMap<String, Object> options) throws Exception {
		TempFile file = generateCustomFile(perspectiveName, options);
		try (InputStream is = file.openInputStream()) {
			return ctx.fileAPI().savePerspectiveFile(is, file.getFileName());
		}
	}

	private TempFile generateCustomFile(String perspectiveName, Map<String, Object> options) throws Exception {
		TempFile file = generate(perspectiveName, options);
		if (file == null) {
			throw new PerspectiveFileGeneratorException(GeneralErrorTags.UNKNOWN_EXCEPTION, perspectiveName + " could not be generated for " + doc.getName());
		}
		return file;
	}

	/** Removes the working copy and everything generated beside it. */
	public void cleanWorkingEnv() {
		if (workingFile != null) {
			workingFile.deleteTempFolderAndFiles();
			workingFile = null;
		}
	}
}
