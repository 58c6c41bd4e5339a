package com.dorviza.webcenter.graph.beans;

import com.dorviza.webcenter.graph.importer.ImportMessage;

import java.util.List;

public interface DependencyImporterTM
{
	String JNDI_NAME = "DependencyImporterTM";

	/**
	 * Returns ImportMessage entries for the given service uid and filename.
	 */
	List<ImportMessage> consumeMessages(final String serviceUid, final String filename);
}
