package com.dorviza.webcenter.configuration.dto;

/**
 * Names a running configuration import: the answer of import-configuration, and the body of the
 * process-messages calls that poll it.
 */
public class ImportTaskMessage {

	private String guid;

	public ImportTaskMessage(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}
}
