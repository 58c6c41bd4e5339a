/*
 * Represents one artwork content entry of the message as a JAXB value object. It holds the
 * document fields (creation time, status and action codes, structure version), identifications of
 * the content and its project, source and recipient parties, an attribute/value list and the
 * pieces of art. Single fields are set through setters, while pieces of art are appended to the
 * lazily created list returned by its getter. JAXB binds the fields directly and writes them in
 * propOrder order, with the pieces of art last.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One artwork content of the message, holding its pieces of art.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentType", propOrder = { "creationDateTime", "documentStatusCode", "documentActionCode", "documentStructureVersion", "artworkContentIdentification", "artworkProjectIdentification", "artworkContentSource", "artworkContentRecipient", "avpList", "artworkContentPieceOfArt" })
public class ArtworkContentType {

	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar creationDateTime;
	// Each of the two enumerations declares a single constant, ORIGINAL and ADD, so these fields
	// hold either that constant or null, and null leaves the element out.
	protected DocumentStatusEnumerationType documentStatusCode;
	protected DocumentActionEnumerationType documentActionCode;
	protected String documentStructureVersion;
	protected EntityIdentificationType artworkContentIdentification;
	protected String artworkProjectIdentification;
	protected PartyReferenceType artworkContentSource;
	protected PartyReferenceType artworkContentRecipient;
	// Optional; when null no avpList element is written, and when set its pairs appear before the
	// pieces of art.
	protected AvpList avpList;
	protected List<ArtworkContentPieceOfArtType> artworkContentPieceOfArt;

	public XMLGregorianCalendar getCreationDateTime() {
		return creationDateTime;
	}

	public void setCreationDateTime(XMLGregorianCalendar value) {
		this.creationDateTime = value;
	}

	public DocumentStatusEnumerationType getDocumentStatusCode() {
		return documentStatusCode;
	}

	public void setDocumentStatusCode(DocumentStatusEnumerationType value) {
		this.documentStatusCode = value;
	}

	public DocumentActionEnumerationType getDocumentActionCode() {
		return documentActionCode;
	}

	public void setDocumentActionCode(DocumentActionEnumerationType value) {
		this.documentActionCode = value;
	}

	public String getDocumentStructureVersion() {
		return documentStructureVersion;
	}

	public void setDocumentStructureVersion(String value) {
		this.documentStructureVersion = value;
	}

	public EntityIdentificationType getArtworkContentIdentification() {
		return artworkContentIdentification;
	}

	public void setArtworkContentIdentification(EntityIdentificationType value) {
		this.artworkContentIdentification = value;
	}

	public String getArtworkProjectIdentification() {
		return artworkProjectIdentification;
	}

	public void setArtworkProjectIdentification(String value) {
		this.artworkProjectIdentification = value;
	}

	public PartyReferenceType getArtworkContentSource() {
		return artworkContentSource;
	}

	public void setArtworkContentSource(PartyReferenceType value) {
		this.artworkContentSource = value;
	}

	public void setArtworkContentRecipient(PartyReferenceType value) {
		this.artworkContentRecipient = value;
	}

	public AvpList getAvpList() {
		return avpList;
	}

	public void setAvpList(AvpList value) {
		this.avpList = value;
	}

	// Returns the live list, created empty on the first call; an artwork content with no pieces of
	// art marshals without any artworkContentPieceOfArt elements.
	public List<ArtworkContentPieceOfArtType> getArtworkContentPieceOfArt() {
		if (artworkContentPieceOfArt == null) {
			artworkContentPieceOfArt = new ArrayList<>();
		}
		return artworkContentPieceOfArt;
	}
}
