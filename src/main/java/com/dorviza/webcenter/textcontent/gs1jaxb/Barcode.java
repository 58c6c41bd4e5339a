package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A barcode: its source reference and its technical parameters.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Barcode", propOrder = { "barcodeSourceReference", "parameters" })
public class Barcode {

	protected BarcodeSourceReference barcodeSourceReference;
	protected Parameters parameters;

	public BarcodeSourceReference getBarcodeSourceReference() {
		return barcodeSourceReference;
	}

	public void setBarcodeSourceReference(BarcodeSourceReference value) {
		this.barcodeSourceReference = value;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters value) {
		this.parameters = value;
	}
}
