package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.Attribute;

import java.util.List;

/**
 * A referenced document that holds a table content.
 */
public class ReferencedTableContentDocument extends ReferencedContentDocument {

	private static final long serialVersionUID = 1L;

	private static final RequiredAttrs REQUIRED_ATTRS = new RequiredAttrs();

	private TableContent tableContent;

	public TableContent getTableContent() {
		return tableContent;
	}

	public void setTableContent(TableContent tableContent) {
		this.tableContent = tableContent;
	}

	/** Names of the attributes loaded with this kind of document. */
	public static List<String> getRequiredAttrNames() {
		return REQUIRED_ATTRS.getNames();
	}

	/** Ids of the required attributes, as last set by setRequiredAttrIDs. */
	public static List<String> getRequiredAttrIDs() {
		return REQUIRED_ATTRS.getIds();
	}

	public static void setRequiredAttrIDs(List<Attribute> attributes) {
		REQUIRED_ATTRS.setIds(attributes);
	}
}
