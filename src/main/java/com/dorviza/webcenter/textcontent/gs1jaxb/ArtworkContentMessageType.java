package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * The GS1 artwork content message: the business document header and the artwork contents.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentMessageType", propOrder = { "standardBusinessDocumentHeader", "artworkContent" })
public class ArtworkContentMessageType {

	protected StandardBusinessDocumentHeader standardBusinessDocumentHeader;
	protected List<ArtworkContentType> artworkContent;

	public StandardBusinessDocumentHeader getStandardBusinessDocumentHeader() {
		return standardBusinessDocumentHeader;
	}

	public void setStandardBusinessDocumentHeader(StandardBusinessDocumentHeader value) {
		this.standardBusinessDocumentHeader = value;
	}

	public List<ArtworkContentType> getArtworkContent() {
		if (artworkContent == null) {
			artworkContent = new ArrayList<>();
		}
		return artworkContent;
	}
}
