/*
 * Holds a document type with its autonaming settings. The settings may be null and come back
 * wrapped in an Optional. Serialization succeeds only when both held objects are themselves
 * serializable.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;

import java.io.Serializable;
import java.util.Optional;

/**
 * A document type with its autonaming settings, which a type may lack.
 */
public class DocTypeWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DocType docType;
	private final DocTypeAutonaming autonameSettings;

	public DocTypeWrapper(DocType docType, DocTypeAutonaming autonameSettings) {
		this.docType = docType;
		this.autonameSettings = autonameSettings;
	}

	public DocType getDocType() {
		return docType;
	}

	public Optional<DocTypeAutonaming> getAutonameSettings() {
		return Optional.ofNullable(autonameSettings);
	}
}
