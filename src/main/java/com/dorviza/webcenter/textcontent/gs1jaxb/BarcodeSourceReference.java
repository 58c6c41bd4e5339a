package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;

/**
 * The data carrier element a barcode belongs to.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BarcodeSourceReference", propOrder = { "dataCarrierElementTypeCode", "instanceSequence" })
public class BarcodeSourceReference {

	protected DataCarrierElementTypeCodeType dataCarrierElementTypeCode;
	protected BigInteger instanceSequence;

	public DataCarrierElementTypeCodeType getDataCarrierElementTypeCode() {
		return dataCarrierElementTypeCode;
	}

	public void setDataCarrierElementTypeCode(DataCarrierElementTypeCodeType value) {
		this.dataCarrierElementTypeCode = value;
	}

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger value) {
		this.instanceSequence = value;
	}
}
