/*
 * Holds a procedure's id, optional return column type and the tables, views and procedures it
 * depends on, filled through a fluent Builder. SchemaGraph reads the three dependency getters to
 * add its edges; a list never set reads as empty, and a set one comes back as a read-only view
 * over the builder's list.
 */
package com.dorviza.wcr.db.definition.procedure;

import com.dorviza.wcr.db.definition.enums.IListDependencies;
import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.qdsl.core.enums.ColumnType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ProcedureDefinition implements IListDependencies {
	private String id;
	private ColumnType columnType;
	private List<TableSpecification> tables;
	private List<ViewSpecification> views;
	private List<ProcedureSpecification> procedures;

	public ProcedureDefinition() {
	}

	public String id() {
		return this.id;
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		if (this.tables == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(this.tables);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		if (this.views == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(this.views);
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		if (this.procedures == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(this.procedures);
	}

	/**
	 * Empty when returnType was never called or was given null.
	 */
	public Optional<ColumnType> columnType() {
		return Optional.ofNullable(this.columnType);
	}

	public static Builder builder(String name) {
		return new Builder(name);
	}

	public static class Builder {
		private final ProcedureDefinition result;

		/**
		 * Stores the name as the id; the builder owns a single instance and fills it in place.
		 */
		protected Builder(String name) {
			result = new ProcedureDefinition();
			result.id = name;
		}

		/**
		 * Takes a description but stores nothing, only keeping the chain going.
		 */
		public Builder description(String description) {
			return this;
		}

		/**
		 * Appends to any existing list, so repeated calls accumulate and duplicates are kept.
		 */
		public Builder tables(TableSpecification... tables) {
			if (result.tables == null) {
				result.tables = new ArrayList<>();
			}
			for (var t : tables) {
				result.tables.add(t);
			}
			return this;
		}

		public Builder procedures(ProcedureSpecification... values) {
			if (result.procedures == null) {
				result.procedures = new ArrayList<>();
			}
			for (var t : values) {
				result.procedures.add(t);
			}
			return this;
		}

		public Builder views(ViewSpecification... values) {
			if (result.views == null) {
				result.views = new ArrayList<>();
			}
			for (var t : values) {
				result.views.add(t);
			}
			return this;
		}

		public Builder returnType(ColumnType type) {
			result.columnType = type;
			return this;
		}

		/**
		 * Returns the same instance on every call, not a copy, so later builder calls still change
		 * a definition already built.
		 */
		public final ProcedureDefinition build() {
			return result;
		}
	}

}
