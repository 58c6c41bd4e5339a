/*
 * Holds a partner's contact name, email address and fax number as three plain strings that JAXB
 * binds by field access and writes in that order, leaving out any that are null.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Contact of a partner.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactInformation", propOrder = { "contact", "emailAddress", "faxNumber" })
public class ContactInformation {

	protected String contact;
	// No format check is made on the address or the number here; the strings are written exactly
	// as set.
	protected String emailAddress;
	protected String faxNumber;

	public String getContact() {
		return contact;
	}

	public void setContact(String value) {
		this.contact = value;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String value) {
		this.emailAddress = value;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String value) {
		this.faxNumber = value;
	}
}
