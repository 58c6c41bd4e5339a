package com.dorviza.webcenter.datastore.data;

/**
 * The report XML of a workflow task, as the data store keeps it.
 */
public class StoredWorkflowReport {

	private byte[] xml;

	public byte[] getXml() {
		return xml;
	}

	public void setXml(byte[] xml) {
		this.xml = xml;
	}
}
