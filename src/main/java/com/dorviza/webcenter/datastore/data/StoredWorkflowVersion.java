package com.dorviza.webcenter.datastore.data;

/**
 * The definition XML of a workflow version, as the data store keeps it.
 */
public class StoredWorkflowVersion {

	private byte[] xml;

	public byte[] getXml() {
		return xml;
	}

	public void setXml(byte[] xml) {
		this.xml = xml;
	}
}
