/*
 * Models one structured copy element as a JAXB value object holding a type code, an instance
 * sequence, an expected occurrence count and a nested list of copy elements. JAXB writes the
 * fields directly in propOrder order. Unlike the graphic and data carrier elements, it carries no
 * locale sequence.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A structured copy element (a table) and the copy elements it holds.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentStructuredCopyElementType", propOrder = { "structuredCopyElementTypeCode", "instanceSequence", "expectedNumberOfOccurrences", "artworkContentCopyElement" })
public class ArtworkContentStructuredCopyElementType {

	protected StructuredCopyElementTypeCodeType structuredCopyElementTypeCode;
	protected BigInteger instanceSequence;
	protected BigInteger expectedNumberOfOccurrences;
	protected List<ArtworkContentCopyElementType> artworkContentCopyElement;

	public StructuredCopyElementTypeCodeType getStructuredCopyElementTypeCode() {
		return structuredCopyElementTypeCode;
	}

	public void setStructuredCopyElementTypeCode(StructuredCopyElementTypeCodeType value) {
		this.structuredCopyElementTypeCode = value;
	}

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger value) {
		this.instanceSequence = value;
	}

	public BigInteger getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	public void setExpectedNumberOfOccurrences(BigInteger value) {
		this.expectedNumberOfOccurrences = value;
	}

	// Lazily creates the nested copy element list; entries added to the returned list are written
	// as child elements in insertion order.
	public List<ArtworkContentCopyElementType> getArtworkContentCopyElement() {
		if (artworkContentCopyElement == null) {
			artworkContentCopyElement = new ArrayList<>();
		}
		return artworkContentCopyElement;
	}
}
