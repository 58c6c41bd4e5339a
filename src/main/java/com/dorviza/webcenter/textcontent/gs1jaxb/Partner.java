package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * A sender or receiver of a GS1 message.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Partner", propOrder = { "identifier", "contactInformation" })
public class Partner {

	protected PartnerIdentification identifier;
	protected List<ContactInformation> contactInformation;

	public PartnerIdentification getIdentifier() {
		return identifier;
	}

	public void setIdentifier(PartnerIdentification value) {
		this.identifier = value;
	}

	public List<ContactInformation> getContactInformation() {
		if (contactInformation == null) {
			contactInformation = new ArrayList<>();
		}
		return contactInformation;
	}
}
