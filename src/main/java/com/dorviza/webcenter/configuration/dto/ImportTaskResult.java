package com.dorviza.webcenter.configuration.dto;

import com.dorviza.webcenter.graph.GraphMetadata;
import com.dorviza.webcenter.graph.importer.ImportMessage;

import java.util.List;

/**
 * One poll of a configuration import: the messages the import wrote since the last poll and who
 * polls on which system.
 */
public class ImportTaskResult {

	private final List<ImportMessage> messages;
	private GraphMetadata importMetadata;

	public ImportTaskResult(List<ImportMessage> messages) {
		this.messages = messages;
	}

	public void setImportMetadata(GraphMetadata importMetadata) {
		this.importMetadata = importMetadata;
	}
}
