package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A free form table: how cell copy is concatenated, its source and its layout.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FreeFormTableType", propOrder = { "concatenationStrategy", "sourceReference", "layout" })
public class FreeFormTableType {

	@XmlAttribute
	protected String id;
	protected ConcatStratType concatenationStrategy;
	protected SourceReferenceType sourceReference;
	protected LayoutType layout;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public ConcatStratType getConcatenationStrategy() {
		return concatenationStrategy;
	}

	public void setConcatenationStrategy(ConcatStratType value) {
		this.concatenationStrategy = value;
	}

	public SourceReferenceType getSourceReference() {
		return sourceReference;
	}

	public void setSourceReference(SourceReferenceType value) {
		this.sourceReference = value;
	}

	public LayoutType getLayout() {
		return layout;
	}

	public void setLayout(LayoutType value) {
		this.layout = value;
	}
}
