package com.dorviza.webcenter.src.sharesecurelink.types;

import com.dorviza.webcenter.src.sharesecurelink.ShareSecureLinkDB;

/**
 * The columns a page of a user's secure links can be sorted on, each with its column of
 * Share_Secure_Link.
 */
public enum SortColumn {
	EMAIL(ShareSecureLinkDB.Columns.EMAIL),
	LINK_EXPIRATION(ShareSecureLinkDB.Columns.LINK_EXPIRATION);

	private final String columnName;

	SortColumn(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}
}
