/*
 * Gathers everything printed on one piece of art into a single JAXB value object: version data, a
 * description, grouping identifiers, locales, plain and structured copy elements, graphic and data
 * carrier elements, a barcodes block and free-form tables. The lists are built lazily by their
 * getters and have no setters, so callers add entries to the returned lists, while single-valued
 * fields use setters. JAXB reads the fields directly and writes them in propOrder sequence, so
 * locales always come before copy elements in the output, whatever order they were filled in.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import com.dorviza.webcenter.textcontent.gs1.freeformtables.FreeFormTables;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A piece of art with its locales and its copy, structured copy, graphic and data carrier elements.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtworkContentPieceOfArtType", propOrder = { "versionIdentifier", "versionDateTime", "pieceOfArtDescription", "pieceOfArtGroupingIdentifier", "artworkContentLocale", "artworkContentCopyElement", "artworkContentStructuredCopyElement", "artworkContentGraphicElement", "artworkContentDataCarrierElement", "barcodes", "freeFormTables" })
public class ArtworkContentPieceOfArtType {

	protected String versionIdentifier;
	// XmlSchemaType makes the calendar marshal as an xsd:dateTime lexical value; a calendar with
	// no time zone set is written without an offset.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar versionDateTime;
	protected Description200Type pieceOfArtDescription;
	// A list of strings marshals as one repeated element per entry, named after this field, with
	// no wrapper element around them.
	protected List<String> pieceOfArtGroupingIdentifier;
	protected List<ArtworkContentLocaleType> artworkContentLocale;
	protected List<ArtworkContentCopyElementType> artworkContentCopyElement;
	protected List<ArtworkContentStructuredCopyElementType> artworkContentStructuredCopyElement;
	protected List<ArtworkContentGraphicElementType> artworkContentGraphicElement;
	protected List<ArtworkContentDataCarrierElementType> artworkContentDataCarrierElement;
	protected Barcodes barcodes;
	// FreeFormTables comes from a separate package but is written inside this element as its last
	// child, after barcodes.
	protected FreeFormTables freeFormTables;

	public String getVersionIdentifier() {
		return versionIdentifier;
	}

	public void setVersionIdentifier(String value) {
		this.versionIdentifier = value;
	}

	public XMLGregorianCalendar getVersionDateTime() {
		return versionDateTime;
	}

	public void setVersionDateTime(XMLGregorianCalendar value) {
		this.versionDateTime = value;
	}

	public Description200Type getPieceOfArtDescription() {
		return pieceOfArtDescription;
	}

	public void setPieceOfArtDescription(Description200Type value) {
		this.pieceOfArtDescription = value;
	}

	// Like the other list getters here, it replaces a null field with a new ArrayList and returns
	// that same list on later calls; entries are added to the returned list.
	public List<String> getPieceOfArtGroupingIdentifier() {
		if (pieceOfArtGroupingIdentifier == null) {
			pieceOfArtGroupingIdentifier = new ArrayList<>();
		}
		return pieceOfArtGroupingIdentifier;
	}

	public List<ArtworkContentLocaleType> getArtworkContentLocale() {
		if (artworkContentLocale == null) {
			artworkContentLocale = new ArrayList<>();
		}
		return artworkContentLocale;
	}

	public List<ArtworkContentCopyElementType> getArtworkContentCopyElement() {
		if (artworkContentCopyElement == null) {
			artworkContentCopyElement = new ArrayList<>();
		}
		return artworkContentCopyElement;
	}

	public List<ArtworkContentStructuredCopyElementType> getArtworkContentStructuredCopyElement() {
		if (artworkContentStructuredCopyElement == null) {
			artworkContentStructuredCopyElement = new ArrayList<>();
		}
		return artworkContentStructuredCopyElement;
	}

	public List<ArtworkContentGraphicElementType> getArtworkContentGraphicElement() {
		if (artworkContentGraphicElement == null) {
			artworkContentGraphicElement = new ArrayList<>();
		}
		return artworkContentGraphicElement;
	}

	public List<ArtworkContentDataCarrierElementType> getArtworkContentDataCarrierElement() {
		if (artworkContentDataCarrierElement == null) {
			artworkContentDataCarrierElement = new ArrayList<>();
		}
		return artworkContentDataCarrierElement;
	}

	public Barcodes getBarcodes() {
		return barcodes;
	}

	public void setBarcodes(Barcodes value) {
		this.barcodes = value;
	}

	public FreeFormTables getFreeFormTables() {
		return freeFormTables;
	}

	public void setFreeFormTables(FreeFormTables value) {
		this.freeFormTables = value;
	}
}
