package com.dorviza.webcenter.textcontent;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One segment of a structured content: a single-line, invariant, plain text content with one
 * master element, named after the document it is stored in.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
public class SegmentTextContent extends SingleTextContent {

	private static final long serialVersionUID = -3961130846212431560L;

	/**
	 * Name of the document the segment is stored as.
	 */
	protected String docName;

	public SegmentTextContent() {
		super(TableContent.LATEST_VESION);
		this.segment = true;
	}

	public static SegmentTextContent create() {
		return new SegmentTextContent();
	}

	/**
	 * Takes over the content, permissions and elements of the read text content.
	 */
	public SegmentTextContent(SingleTextContent content) {
		super(content.getVersionCompatible());
		this.segment = true;
		this.element = content.element;
		this.elementType = content.elementType;
		this.invariant = content.invariant;
		this.approvalType = content.approvalType;
		this.state = content.state;
		this.updated = content.updated;
		this.type = content.type;
		this.maxChars = content.maxChars;
		this.searchSource = content.searchSource;
		this.instanceId = content.instanceId;
		this.autoSuggest = content.autoSuggest;
		this.allowInheritContent = content.allowInheritContent;
		this.inheritContentFrom = content.inheritContentFrom;
		this.permission = content.permission;
		updateParentContentForElements();
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}
}
