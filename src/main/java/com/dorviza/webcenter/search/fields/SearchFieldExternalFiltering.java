package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * One step of the joins a database search takes to filter a field that lives in another table:
 * the rows whose base key is among the external keys of the external table that match.
 */
public class SearchFieldExternalFiltering implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String externalDatabaseName;
	private final String baseKeyId;
	private final String externalKeyId;
	private final boolean applyDeleted;

	public SearchFieldExternalFiltering(String externalDatabaseName, String baseKeyId, String externalKeyId) {
		this(externalDatabaseName, baseKeyId, externalKeyId, true);
	}

	/**
	 * @param applyDeleted whether rows of the external table marked as deleted are left out
	 */
	public SearchFieldExternalFiltering(String externalDatabaseName, String baseKeyId, String externalKeyId, boolean applyDeleted) {
		this.externalDatabaseName = externalDatabaseName;
		this.baseKeyId = baseKeyId;
		this.externalKeyId = externalKeyId;
		this.applyDeleted = applyDeleted;
	}

	/** A filter on a table whose "ID" the base key refers to. */
	public static SearchFieldExternalFiltering getSimpleDBTableFilter(String externalDatabaseName, String baseKeyId) {
		return new SearchFieldExternalFiltering(externalDatabaseName, baseKeyId, "ID");
	}

	public String getExternalDatabaseName() {
		return externalDatabaseName;
	}

	public String getBaseKeyId() {
		return baseKeyId;
	}

	public String getExternalKeyId() {
		return externalKeyId;
	}

	public boolean applyDeleted() {
		return applyDeleted;
	}
}
