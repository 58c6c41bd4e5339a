package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.Attribute;

import java.util.List;

/**
 * A referenced document that holds a text content.
 */
public class ReferencedTextContentDocument extends ReferencedContentDocument {

	private static final long serialVersionUID = 1L;

	private static final RequiredAttrs REQUIRED_ATTRS = new RequiredAttrs();

	private ContentStorage contentStorage;

	/** The text content the document holds. */
	public ContentStorage getContentStorage() {
		return contentStorage;
	}

	public void setContentStorage(ContentStorage contentStorage) {
		this.contentStorage = contentStorage;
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
