/*
 * Names the indexed object, the old version it refers to, the document's name and a version
 * number, as a value whose equality covers all four fields.
 */
package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.Objects;

/**
 * A document reference of an indexed object that points at an old version of its document.
 */
public class OldDocVersionWarning implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EntityReference sourceReference;
	private final EntityReference docVersionReference;
	private final String documentName;
	private final int version;

	public OldDocVersionWarning(EntityReference sourceReference, EntityReference docVersionReference, String documentName,
			int version) {
		this.sourceReference = sourceReference;
		this.docVersionReference = docVersionReference;
		this.documentName = documentName;
		this.version = version;
	}

	public EntityReference getDocVersionReference() {
		// ResolvedEntityGraph.getAllHangingDocRef collects this value from each warning.
		return docVersionReference;
	}

	@Override
	public int hashCode() {
		// Matches equals below, so a set of warnings keeps one entry per distinct combination of
		// source, version reference, name and version.
		return Objects.hash(sourceReference, docVersionReference, documentName, version);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OldDocVersionWarning)) {
			return false;
		}
		OldDocVersionWarning other = (OldDocVersionWarning) obj;
		// The int version is compared first, which settles most unequal pairs before the reference
		// comparisons.
		return version == other.version && Objects.equals(sourceReference, other.sourceReference)
				&& Objects.equals(docVersionReference, other.docVersionReference) && Objects.equals(documentName, other.documentName);
	}
}
