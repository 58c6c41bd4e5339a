package com.dorviza.webcenter.configuration.dto;

import com.dorviza.webcenter.graph.EntityReference;

import java.util.List;

/**
 * The body of the dependency viewer's export call: the entities to export, and the file name
 * and time (milliseconds since the epoch) the export's metadata records.
 */
public class ExportRequest {

	private List<EntityReference> references;
	private String fileName;
	private Long exportTimestamp;

	public List<EntityReference> getReferences() {
		return references;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getExportTimestamp() {
		return exportTimestamp;
	}
}
