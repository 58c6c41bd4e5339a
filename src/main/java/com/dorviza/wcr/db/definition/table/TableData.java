/*
 * Holds a table's id and optional description, created through Builder or of(id).
 */
package com.dorviza.wcr.db.definition.table;

import com.dorviza.wcr.db.IJSON;

import java.util.Optional;

public class TableData implements IJSON {
	private String id;
	private String description;

	public String id() {
		return this.id;
	}

	public Optional<String> description() {
		return Optional.ofNullable(this.description);
	}

	/**
	 * Rejects a null, empty or whitespace-only id; neither build() nor of() calls this, so callers
	 * must.
	 */
	public void validate() {
		if (this.id == null || this.id.isBlank()) {
			throw new IllegalStateException("No table id mapped");
		}
	}

	public static class Builder {
		TableData data = new TableData();

		public Builder id(String id) {
			data.id = id;
			return this;
		}

		public Builder description(String description) {
			data.description = description;
			return this;
		}

		public TableData build() {
			return data;
		}
	}

	public static TableData of(String id) {
		var result = new TableData();
		result.id = id;
		return result;
	}

}
