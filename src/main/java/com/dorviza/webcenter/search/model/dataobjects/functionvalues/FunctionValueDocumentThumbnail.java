/*
 * Freezes nine values of a result row in one serializable function value, so a resolver can later
 * build thumbnail urls from them without the row; instances come only from generate, and every
 * field is final and public.
 */
package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;

/**
 * The thumbnail urls of a document version, made from the values of its result row.
 */
public class FunctionValueDocumentThumbnail implements FunctionValue {

	private static final long serialVersionUID = 1L;

	public final String documentId;
	public final String docVersionId;
	public final String documentName;
	public final String documentTypeId;
	public final boolean documentIsUrl;
	public final String encodedUrl;
	public final boolean docTaskSuccessful;
	public final boolean isLatestVersion;
	public final boolean isExternalThumbnail;

	private FunctionValueDocumentThumbnail(String documentId, String docVersionId, String documentName, String documentTypeId,
			boolean documentIsUrl, String encodedUrl, boolean docTaskSuccessful, boolean isLatestVersion, boolean isExternalThumbnail) {
		this.documentId = documentId;
		this.docVersionId = docVersionId;
		this.documentName = documentName;
		this.documentTypeId = documentTypeId;
		this.documentIsUrl = documentIsUrl;
		this.encodedUrl = encodedUrl;
		this.docTaskSuccessful = docTaskSuccessful;
		this.isLatestVersion = isLatestVersion;
		this.isExternalThumbnail = isExternalThumbnail;
	}

	/**
	 * The arguments go straight to the private constructor in the same order; adjacent parameters
	 * share a type (four strings first, three booleans last), so swapped arguments still compile
	 * and end up in the wrong fields.
	 */
	public static FunctionValueDocumentThumbnail generate(String documentId, String docVersionId, String documentName, String documentTypeId,
			boolean documentIsUrl, String encodedUrl, boolean docTaskSuccessful, boolean isLatestVersion, boolean isExternalThumbnail) {
		return new FunctionValueDocumentThumbnail(documentId, docVersionId, documentName, documentTypeId, documentIsUrl, encodedUrl,
				docTaskSuccessful, isLatestVersion, isExternalThumbnail);
	}
}
