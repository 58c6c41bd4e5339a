/*
 * Carries five string identifiers for one document instance as a serializable value. The
 * constructor fills every field, and each setter replaces one field with no checks.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

public class DynamicContent implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = -4940186522849806321L;

	/**
	 * The fields have package access, so classes in this package can read or change them without
	 * going through the setters.
	 */
	String documentName;

	String docId;

	String docVersionId;

	String docType;
	
	String instanceId;

	/**
	 * Arguments are stored by position: docName goes to documentName and docVerId to docVersionId.
	 * Null values are stored unchanged.
	 */
	public DynamicContent(String docName, String docId, String docVerId, String docType, String instanceId) {
		this.documentName = docName;
		this.docId = docId;
		this.docVersionId = docVerId;
		this.docType = docType;
		this.instanceId = instanceId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocVersionId() {
		return docVersionId;
	}

	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

}
