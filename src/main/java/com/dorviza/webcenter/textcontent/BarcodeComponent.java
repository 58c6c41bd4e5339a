package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * One part of a barcode's content: a GS1 application identifier, which may be empty, and the data
 * that follows it.
 */
public class BarcodeComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applicationIdentifier;
	private String dataCarrierContent;

	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	public void setApplicationIdentifier(String applicationIdentifier) {
		this.applicationIdentifier = applicationIdentifier;
	}

	public String getDataCarrierContent() {
		return dataCarrierContent;
	}

	public void setDataCarrierContent(String dataCarrierContent) {
		this.dataCarrierContent = dataCarrierContent;
	}
}
