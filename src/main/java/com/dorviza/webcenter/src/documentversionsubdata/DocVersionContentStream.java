package com.dorviza.webcenter.src.documentversionsubdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Optional;

/**
 * A stream of content stored beside a document version, such as the result of a quality run. The
 * version, node name, content ID and content version identify it; its data is the file of its
 * file pointer.
 */
public class DocVersionContentStream implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp lastModified;
	private boolean deleted;
	private String documentVersionID;
	private String filePointerID;
	private String nodeName;
	private String contentID;
	private int contentVersion;

	public Timestamp lastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	public boolean deleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String documentVersionID() {
		return documentVersionID;
	}

	public void setDocumentVersionID(String documentVersionID) {
		this.documentVersionID = documentVersionID;
	}

	public String filePointerID() {
		return filePointerID;
	}

	public void setFilePointerID(String filePointerID) {
		this.filePointerID = filePointerID;
	}

	public Optional<String> nodeName() {
		return Optional.ofNullable(nodeName);
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String contentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public int contentVersion() {
		return contentVersion;
	}

	public void setContentVersion(int contentVersion) {
		this.contentVersion = contentVersion;
	}
}
