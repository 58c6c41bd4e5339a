/*
 * Holds one component of a barcode entry as a JAXB value object: a symbol component code, an
 * application identifier, the encoded content, and three values of type
 * NonBinaryLogicEnumerationType. With field access, JAXB reads and writes the protected fields
 * directly, so the getters and setters serve only Java callers. The element order in the XML
 * follows the propOrder list rather than the order in which the fields are declared. A field left
 * null is not written to the marshalled element.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One component of a data carrier element.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentDataCarrierDetailType", propOrder = { "symbolComponentCode", "applicationIdentifier", "dataCarrierContent", "isContentApproved", "forPlacementOnly", "isHumanReadableInterpretationRequired" })
public class ArtworkContentDataCarrierDetailType {

	protected SymbolComponentCodeType symbolComponentCode;
	protected String applicationIdentifier;
	// Plain string with no length or character check here; whatever the caller sets is written as
	// element text, and the marshaller handles XML escaping.
	protected String dataCarrierContent;
	protected NonBinaryLogicEnumerationType isContentApproved;
	protected NonBinaryLogicEnumerationType forPlacementOnly;
	protected NonBinaryLogicEnumerationType isHumanReadableInterpretationRequired;

	public SymbolComponentCodeType getSymbolComponentCode() {
		return symbolComponentCode;
	}

	public void setSymbolComponentCode(SymbolComponentCodeType value) {
		this.symbolComponentCode = value;
	}

	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	public void setApplicationIdentifier(String value) {
		this.applicationIdentifier = value;
	}

	public String getDataCarrierContent() {
		return dataCarrierContent;
	}

	public void setDataCarrierContent(String value) {
		this.dataCarrierContent = value;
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

	public NonBinaryLogicEnumerationType getIsHumanReadableInterpretationRequired() {
		return isHumanReadableInterpretationRequired;
	}

	public void setIsHumanReadableInterpretationRequired(NonBinaryLogicEnumerationType value) {
		this.isHumanReadableInterpretationRequired = value;
	}
}
