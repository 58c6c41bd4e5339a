package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * The barcodes of a piece of art.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Barcodes", propOrder = { "barcodeList" })
public class Barcodes {

	protected List<Barcode> barcodeList;

	public List<Barcode> getBarcodeList() {
		if (barcodeList == null) {
			barcodeList = new ArrayList<>();
		}
		return barcodeList;
	}

	public void setBarcodeList(List<Barcode> value) {
		this.barcodeList = value;
	}
}
