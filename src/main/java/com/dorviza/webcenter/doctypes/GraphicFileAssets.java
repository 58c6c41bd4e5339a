package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProfileFields;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Checks on graphic documents and their view files.
 */
public class GraphicFileAssets {

	/**
	 * A video view file: an mp4 or webm transcoding.
	 */
	public static final Predicate<ViewFile> isVideo = ViewFilePredicates.mp4Extension.or(ViewFilePredicates.webmExtension);

	private GraphicFileAssets() {
	}

	/**
	 * Whether the document type is one of the graphics types (DocTypeIdUtils.isGraphics).
	 */
	public static boolean isGraphicFileType(String docTypeID) {
		return DocTypeIdUtils.isGraphics(docTypeID);
	}

	/**
	 * The system setting WC_SHOW_PDF_WITH_ANNOTATIONS as a number; 0 (off) when it is not set or
	 * not a number.
	 */
	public static int getShowPDFWithAnnotations(AppContext ctx) throws SQLException {
		String value = new ProfileDefaultDB().loadKey(ctx, ProfileFields.SHOW_PDF_WITH_ANNOTATIONS);
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Brings the doc task of a document version in line with the assets in its view folder: the
	 * annotation flag is set when an annotation file (.xfdf) lies there. docVersionID falls back to
	 * the task's own version when it is blank. Returns the saved task, or null when the version has
	 * no doc task (yet).
	 */
	public static DocTask updateAssetInfo(AppContext ctx, String docVersionID, DocTask docTask) throws SQLException, Exception {
		String versionID = StringUtils.checkForValue(docVersionID) ? docVersionID : docTask.getDocVersionID();
		DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
		DocTask storedTask = docTaskMgrDB.findByDocVersionID(ctx, versionID);
		if (storedTask == null) {
			return null;
		}
		String viewLocation = new File(ctx.getViewerDataLocation(versionID), versionID).getPath();
		storedTask.setAnnotation(FindFileWithExtension(null, viewLocation, "xfdf", true) != null ? 1 : 0);
		docTaskMgrDB.saveDocTask(ctx, storedTask);
		return storedTask;
	}

	/** FindFileWithExtension without looking in the sub folders of the view location. */
	public static String FindFileWithExtension(String dataFileSpec, String viewLocation, String extension) {
		return FindFileWithExtension(dataFileSpec, viewLocation, extension, false);
	}

	/**
	 * The view file with the extension that belongs to a data file: the data file's spec with the
	 * extension added or in place of its own; without a data file, or when neither exists, the
	 * first file (by name) in viewLocation, and with searchSubFolders in its sub folders, that has
	 * the extension. Null when there is none.
	 */
	public static String FindFileWithExtension(String dataFileSpec, String viewLocation, String extension, boolean searchSubFolders) {
		String suffix = "." + extension.toLowerCase();
		if (dataFileSpec != null) {
			int dot = dataFileSpec.lastIndexOf('.');
			for (String candidate : new String[] { dataFileSpec + suffix, dot < 0 ? null : dataFileSpec.substring(0, dot) + suffix }) {
				if (candidate != null && new File(candidate).isFile()) {
					return new File(candidate).getAbsolutePath();
				}
			}
		}
		return viewLocation == null ? null : findInFolder(new File(viewLocation), suffix, searchSubFolders);
	}

	private static String findInFolder(File folder, String suffix, boolean searchSubFolders) {
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) {
				return file.getAbsolutePath();
			}
		}
		for (File file : files) {
			String found = searchSubFolders && file.isDirectory() ? findInFolder(file, suffix, true) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
