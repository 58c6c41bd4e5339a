/*
 * Describes one graphic element of a piece of art as a JAXB value object: its type code, instance
 * and locale sequence numbers, expected occurrence count, two NonBinaryLogicEnumerationType values
 * and two source references. Every field has a plain getter and setter with no checks. JAXB uses
 * field access and writes the non-null fields in propOrder sequence, whichever accessors were
 * called.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;

/**
 * A graphic element of a piece of art.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentGraphicElementType", propOrder = { "graphicElementTypeCode", "instanceSequence", "localeSequence", "expectedNumberOfOccurrences", "isContentApproved", "forPlacementOnly", "sourceReference", "graphicElementReference" })
public class ArtworkContentGraphicElementType {

	protected GraphicElementTypeCodeType graphicElementTypeCode;
	// Sequence numbers are BigInteger, so they have no upper bound; nothing here checks that they
	// are positive or unique among sibling elements.
	protected BigInteger instanceSequence;
	protected BigInteger localeSequence;
	protected BigInteger expectedNumberOfOccurrences;
	protected NonBinaryLogicEnumerationType isContentApproved;
	protected NonBinaryLogicEnumerationType forPlacementOnly;
	// Both references share SourceReferenceType but marshal under different element names, taken
	// from the field names. As propOrder lists them, sourceReference is written before
	// graphicElementReference.
	protected SourceReferenceType sourceReference;
	protected SourceReferenceType graphicElementReference;

	public GraphicElementTypeCodeType getGraphicElementTypeCode() {
		return graphicElementTypeCode;
	}

	public void setGraphicElementTypeCode(GraphicElementTypeCodeType value) {
		this.graphicElementTypeCode = value;
	}

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger value) {
		this.instanceSequence = value;
	}

	public BigInteger getLocaleSequence() {
		return localeSequence;
	}

	public void setLocaleSequence(BigInteger value) {
		this.localeSequence = value;
	}

	public BigInteger getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	public void setExpectedNumberOfOccurrences(BigInteger value) {
		this.expectedNumberOfOccurrences = value;
	}

	public NonBinaryLogicEnumerationType getIsContentApproved() {
		return isContentApproved;
	}

	public void setIsContentApproved(NonBinaryLogicEnumerationType value) {
		this.isContentApproved = value;
	}

	public NonBinaryLogicEnumerationType getForPlacementOnly() {
		return forPlacementOnly;
	}

	public void setForPlacementOnly(NonBinaryLogicEnumerationType value) {
		this.forPlacementOnly = value;
	}

	public SourceReferenceType getSourceReference() {
		return sourceReference;
	}

	public void setSourceReference(SourceReferenceType value) {
		this.sourceReference = value;
	}

	public SourceReferenceType getGraphicElementReference() {
		return graphicElementReference;
	}

	public void setGraphicElementReference(SourceReferenceType value) {
		this.graphicElementReference = value;
	}
}
