package com.dorviza.webcenter.inject.loader;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.util.Optional;

/**
 * Loads the attribute values of document versions for the dependency indexers.
 */
public interface IDocumentVersionAttributeLoader {

	/** The value of the attribute on the document version, empty if there is none. */
	Optional<DocVerAttrValue> findDocAttributeValue(String versionId, String attributeId);
}
