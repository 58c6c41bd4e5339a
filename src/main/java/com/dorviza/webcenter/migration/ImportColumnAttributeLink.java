package com.dorviza.webcenter.migration;

import java.io.Serializable;

/**
 * An imported link of a list column to an attribute, the attribute given by name; the links of a
 * configuration are kept in their order.
 */
public class ImportColumnAttributeLink implements Serializable {

	private static final long serialVersionUID = 1L;
	private final int order;
	private final String columnName;
	private final String attributeName;
	private final boolean multiValsAllowed;

	public ImportColumnAttributeLink(int order, String columnName, String attributeName, boolean multiValsAllowed) {
		this.order = order;
		this.columnName = columnName;
		this.attributeName = attributeName;
		this.multiValsAllowed = multiValsAllowed;
	}

	public int getOrder() {
		return order;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public boolean isMultiValsAllowed() {
		return multiValsAllowed;
	}
}
