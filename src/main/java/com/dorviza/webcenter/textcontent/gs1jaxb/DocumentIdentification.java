/*
 * Holds the identification block of a business document header as a JAXB value object: standard,
 * type version, instance identifier, type, a multiple-type flag and a creation timestamp. JAXB
 * reads the fields directly and writes them in propOrder sequence, leaving out any that are null.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Identification of a GS1 business document.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentIdentification", propOrder = { "standard", "typeVersion", "instanceIdentifier", "type", "multipleType", "creationDateAndTime" })
public class DocumentIdentification {

	protected String standard;
	protected String typeVersion;
	protected String instanceIdentifier;
	protected String type;
	// A boxed Boolean rather than a boolean, so the element can be absent when null instead of
	// always being written as false.
	protected Boolean multipleType;
	// Marshalled as an xsd:dateTime value; its time zone, if any, comes from the calendar the
	// caller sets.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar creationDateAndTime;

	public String getStandard() {
		return standard;
	}

	public void setStandard(String value) {
		this.standard = value;
	}

	public String getTypeVersion() {
		return typeVersion;
	}

	public void setTypeVersion(String value) {
		this.typeVersion = value;
	}

	public String getInstanceIdentifier() {
		return instanceIdentifier;
	}

	public void setInstanceIdentifier(String value) {
		this.instanceIdentifier = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public Boolean getMultipleType() {
		return multipleType;
	}

	public void setMultipleType(Boolean value) {
		this.multipleType = value;
	}

	public XMLGregorianCalendar getCreationDateAndTime() {
		return creationDateAndTime;
	}

	public void setCreationDateAndTime(XMLGregorianCalendar value) {
		this.creationDateAndTime = value;
	}
}
