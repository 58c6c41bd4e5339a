/*
 * Loads document versions by id or key. For a given version it also loads the attribute values
 * that a caller-supplied predicate accepts, and an optional link to a DAM connection.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

public interface IDocumentVersionLoader extends IEntityLoader<DocVersion> {

	/**
	 * Returns only the attribute values the filter accepts.
	 */
	Collection<DocVerAttrValue> loadAttributes(DocVersion documentVersion, Predicate<DocVerAttrValue> filter);

	Optional<DocumentDAMLink> loadDAMConnection(DocVersion documentVersion);
}
