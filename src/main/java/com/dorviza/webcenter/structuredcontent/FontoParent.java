package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;
import java.util.Objects;

/**
 * A parent of a document in a Fonto editing session: the parent's Fonto document ID and the index
 * of the reference that includes the child, which may be null. Two parents are equal when both
 * values are.
 */
public class FontoParent implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final String fontoDocumentId;
	protected String referenceIndex;

	public FontoParent(String fontoDocumentId, String referenceIndex) {
		this.fontoDocumentId = fontoDocumentId;
		this.referenceIndex = referenceIndex;
	}

	public String getFontoDocumentId() {
		return fontoDocumentId;
	}

	public String getReferenceIndex() {
		return referenceIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FontoParent)) {
			return false;
		}
		FontoParent other = (FontoParent) o;
		return Objects.equals(fontoDocumentId, other.fontoDocumentId) && Objects.equals(referenceIndex, other.referenceIndex);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fontoDocumentId, referenceIndex);
	}
}
