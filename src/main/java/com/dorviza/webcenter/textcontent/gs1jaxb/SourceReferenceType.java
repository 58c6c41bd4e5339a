/*
 * Holds a source reference as a JAXB bean whose fields marshal as child elements in the propOrder
 * sequence, with toString giving a one-line labelled summary of all five fields.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reference to the source a piece of artwork content comes from (GS1 artwork content message):
 * which document, which version, and where it can be found.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SourceReferenceType", propOrder = { "referenceIdentifier", "referenceURI", "sourceName", "versionIdentifier",
		"versionDateTime" })
public class SourceReferenceType {

	protected String referenceIdentifier;
	// The schema type is anyURI, but the value is held as a plain String, and the setter assigns
	// it without any URI syntax check.
	@XmlSchemaType(name = "anyURI")
	protected String referenceURI;
	protected String sourceName;
	protected String versionIdentifier;
	// Marshals as an xsd:dateTime lexical value, and a null calendar leaves the element out of the
	// output.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar versionDateTime;

	public String getReferenceIdentifier() {
		return referenceIdentifier;
	}

	public void setReferenceIdentifier(String value) {
		this.referenceIdentifier = value;
	}

	public String getReferenceURI() {
		return referenceURI;
	}

	public void setReferenceURI(String value) {
		this.referenceURI = value;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String value) {
		this.sourceName = value;
	}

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

	@Override
	public String toString() {
		// Prints null fields as the text "null" and the calendar through its own toString; for
		// example, a bean with only sourceName "Leaflet" set gives "ReferenceIdentifier:null,
		// ReferenceURI:null, SourceName:Leaflet, VersionIdentifier:null, VersionDateTime:null".
		return "ReferenceIdentifier:" + referenceIdentifier + ", ReferenceURI:" + referenceURI + ", SourceName:" + sourceName
				+ ", VersionIdentifier:" + versionIdentifier + ", VersionDateTime:" + versionDateTime;
	}
}
