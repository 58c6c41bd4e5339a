package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;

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
}
