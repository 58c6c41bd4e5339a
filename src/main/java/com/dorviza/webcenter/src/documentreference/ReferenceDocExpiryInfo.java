package com.dorviza.webcenter.src.documentreference;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The expiry dates of the document versions a content references, by version ID; resolved smart references
 * carry them.
 */
public class ReferenceDocExpiryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The expiry of one referenced document version. */
	public static class ReferenceDocExpiryDetails implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Date expiryDate;

		public ReferenceDocExpiryDetails(Date expiryDate) {
			this.expiryDate = expiryDate;
		}

		public Date getExpiryDate() {
			return expiryDate;
		}
	}

	private final Map<String, ReferenceDocExpiryDetails> details = new HashMap<>();

	public void addReferenceDocExpiryDetails(String docVersionId, Date expiryDate) {
		details.put(docVersionId, new ReferenceDocExpiryDetails(expiryDate));
	}

	public Set<String> getDocVersionIds() {
		return details.keySet();
	}

	public ReferenceDocExpiryDetails getReferenceDocExpiryDetails(String docVersionId) {
		return details.get(docVersionId);
	}
}
