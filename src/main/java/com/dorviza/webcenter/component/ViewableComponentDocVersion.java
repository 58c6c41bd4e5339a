/*
 * Holds one document version a viewable component refers to: its version ID, document name and
 * document type ID are fixed when it is built, while the reference's properties start empty and
 * can be swapped whole.
 */
package com.dorviza.webcenter.component;

import java.io.Serializable;
import java.util.Properties;

/**
 * A document version a viewable component refers to, with the properties of that reference.
 */
public class ViewableComponentDocVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String docVersionID;
	private final String documentName;
	private final String docTypeID;
	private Properties properties = new Properties();

	public ViewableComponentDocVersion(String docVersionID, String documentName, String docTypeID) {
		this.docVersionID = docVersionID;
		this.documentName = documentName;
		this.docTypeID = docTypeID;
	}

	public String getDocVersionID() {
		return docVersionID;
	}

	public String getDocumentName() {
		return documentName;
	}

	public String getDocTypeID() {
		return docTypeID;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Keeps the passed Properties object itself, so later changes the caller makes to it show
	 * here.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
