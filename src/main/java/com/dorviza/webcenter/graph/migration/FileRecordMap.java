package com.dorviza.webcenter.graph.migration;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The files of an exported graph, keyed by their path inside the export. It travels with the
 * graph's JSON.
 */
public class FileRecordMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, FileRecord> records = new LinkedHashMap<>();

	/**
	 * Records the file under its path; a record already at that path is replaced.
	 */
	public void add(FileRecord record) {
		records.put(record.getPath(), record);
	}

	public Stream<FileRecord> values() {
		return records.values().stream();
	}
}
