/*
 * Serializable value object that ties an entity, given by type and id, to a file path and a
 * FileRecordType. Equality and hashing use all four fields, so these records can act as set or map
 * keys.
 */
package com.dorviza.webcenter.graph.migration;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;

import java.io.Serializable;
import java.util.Objects;

public class FileRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private EntityType entityType;
	private String id;
	private FileRecordType recordType;
	private String path;

	public FileRecord() {
	}
	
	public FileRecord(EntityType entityType, String id, FileRecordType recordType, String path) {
		this.entityType = entityType;
		this.id = id;
		this.path = path;
		this.recordType = recordType;
	}

	public FileRecord(EntityReference source, FileRecordType recordType, String path) {
		// Copies the type and id out of the reference, so the record keeps no link to the
		// reference object itself.
		this(source.getType(), source.getId(), recordType, path);
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public String getId() {
		return id;
	}

	public FileRecordType getRecordType() {
		return recordType;
	}

	public String getPath() {
		return path;
	}
	
	@Override
	public int hashCode() {
		// This uses the same four fields as equals, so equal records always hash alike. Two
		// records that differ only in path are distinct.
		return Objects.hash(entityType, id, path, recordType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means an instance of a subclass is never equal to a plain FileRecord,
		// even when all fields match.
		if (getClass() != obj.getClass())
			return false;
		FileRecord other = (FileRecord) obj;
		// Enums are compared by identity. The id and path go through Objects.equals, so two null
		// ids or two null paths count as equal.
		return entityType == other.entityType && Objects.equals(id, other.id) && Objects.equals(path, other.path)
				&& recordType == other.recordType;
	}
}
