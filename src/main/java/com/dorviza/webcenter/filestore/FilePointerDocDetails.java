/*
 * Collects, for one file pointer ID, the document versions that use that pointer. Each
 * addDocDetails call appends one entry, and getDocDetails returns the list itself rather than a
 * copy, so callers see later additions and can change it.
 */
package com.dorviza.webcenter.filestore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The document versions, with their documents, whose data a file pointer holds.
 */
public class FilePointerDocDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One document version using the file pointer.
	 */
	public static class DocDetails implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String docVersionID;
		private final String documentID;
		private final String documentName;

		/**
		 * Not public, so code outside this package gets entries only through addDocDetails.
		 */
		DocDetails(String docVersionID, String documentID, String documentName) {
			this.docVersionID = docVersionID;
			this.documentID = documentID;
			this.documentName = documentName;
		}

		public String getDocVersionID() {
			return docVersionID;
		}

		public String getDocumentID() {
			return documentID;
		}

		public String getDocumentName() {
			return documentName;
		}
	}

	private final String filePointerID;
	/**
	 * Entries stay in the order they were added; nothing is checked, so adding the same version
	 * twice gives two entries.
	 */
	private final List<DocDetails> docDetails = new ArrayList<>();

	public FilePointerDocDetails(String filePointerID) {
		this.filePointerID = filePointerID;
	}

	public void addDocDetails(String docVersionID, String documentID, String documentName) {
		docDetails.add(new DocDetails(docVersionID, documentID, documentName));
	}

	public String getFilePointerID() {
		return filePointerID;
	}

	public List<DocDetails> getDocDetails() {
		return docDetails;
	}
}
