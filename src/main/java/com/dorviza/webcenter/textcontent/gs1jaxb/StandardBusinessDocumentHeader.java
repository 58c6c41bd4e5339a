package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Business document header of a GS1 message: version, senders, receivers and the document identification.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardBusinessDocumentHeader", propOrder = { "headerVersion", "sender", "receiver", "documentIdentification" })
public class StandardBusinessDocumentHeader {

	protected String headerVersion;
	protected List<Partner> sender;
	protected List<Partner> receiver;
	protected DocumentIdentification documentIdentification;

	public String getHeaderVersion() {
		return headerVersion;
	}

	public void setHeaderVersion(String value) {
		this.headerVersion = value;
	}

	public List<Partner> getSender() {
		if (sender == null) {
			sender = new ArrayList<>();
		}
		return sender;
	}

	public List<Partner> getReceiver() {
		if (receiver == null) {
			receiver = new ArrayList<>();
		}
		return receiver;
	}

	public DocumentIdentification getDocumentIdentification() {
		return documentIdentification;
	}

	public void setDocumentIdentification(DocumentIdentification value) {
		this.documentIdentification = value;
	}
}
