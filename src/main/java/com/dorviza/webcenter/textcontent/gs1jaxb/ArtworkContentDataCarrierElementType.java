/*
 * Describes one barcode entry of a piece of art as a JAXB value object: a type code, instance and
 * locale sequence numbers, an expected occurrence count, a list of component details and a source
 * reference. JAXB binds the fields directly and writes them in propOrder order. Callers fill the
 * detail list through its getter, since that list has no setter.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A data carrier (barcode) element of a piece of art with its component details.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentDataCarrierElementType", propOrder = { "dataCarrierElementTypeCode", "instanceSequence", "localeSequence", "expectedNumberOfOccurrences", "artworkContentDataCarrierDetail", "sourceReference" })
public class ArtworkContentDataCarrierElementType {

	protected DataCarrierElementTypeCodeType dataCarrierElementTypeCode;
	// BigInteger maps to an unbounded XML integer, so large sequence numbers cannot overflow; a
	// null value leaves the element out.
	protected BigInteger instanceSequence;
	protected BigInteger localeSequence;
	protected BigInteger expectedNumberOfOccurrences;
	protected List<ArtworkContentDataCarrierDetailType> artworkContentDataCarrierDetail;
	protected SourceReferenceType sourceReference;

	public DataCarrierElementTypeCodeType getDataCarrierElementTypeCode() {
		return dataCarrierElementTypeCode;
	}

	public void setDataCarrierElementTypeCode(DataCarrierElementTypeCodeType value) {
		this.dataCarrierElementTypeCode = value;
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

	// Creates the list on the first call and then returns that same live list, so callers add
	// details to it directly; an empty list marshals as no detail elements, the same as null.
	public List<ArtworkContentDataCarrierDetailType> getArtworkContentDataCarrierDetail() {
		if (artworkContentDataCarrierDetail == null) {
			artworkContentDataCarrierDetail = new ArrayList<>();
		}
		return artworkContentDataCarrierDetail;
	}

	public SourceReferenceType getSourceReference() {
		return sourceReference;
	}

	public void setSourceReference(SourceReferenceType value) {
		this.sourceReference = value;
	}
}
