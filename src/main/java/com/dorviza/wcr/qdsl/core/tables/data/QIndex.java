/*
 * Describes an index: its name, indexed columns, included columns, uniqueness, and the database
 * types it applies to. The builder mutates a single QIndex, which starts out applying to every
 * DBType value, and that list can be narrowed or replaced. isFor reports whether the index applies
 * to a given type. The column getters return empty lists while nothing has been added.
 */
package com.dorviza.wcr.qdsl.core.tables.data;

import com.dorviza.wcr.qdsl.core.DBType;
import com.dorviza.wcr.qdsl.core.columns.IColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Definition of an index. */
public class QIndex {

	/**
	 * Name of the index.
	 */
	private String name;

	/**
	 * The columns the index is based on.
	 */
	private List<IColumn<?, ?>> columns;

	/**
	 * A unique index?
	 */
	private boolean unique;

	/**
	 * Columns to include in the index without being indexed.
	 */
	private List<IColumn<?, ?>> include;

	/**
	 * Contains all db types for which this index should be created.
	 */
	private final List<DBType> restrictedToTypes = new ArrayList<>(Arrays.stream(DBType.values()).toList());

	/**
	 * Returns the stored list itself once it is set, and an immutable empty list before the first
	 * call to columns().
	 */
	public List<IColumn<?, ?>> getColumns() {
		return this.columns == null ? Collections.emptyList() : this.columns;
	}

	public boolean isUnique() {
		return this.unique;
	}

	public List<IColumn<?, ?>> getInclude() {
		return this.include == null ? Collections.emptyList() : this.include;
	}

	public String name() {
		return this.name;
	}

	/**
	 * Returns true for every type until the builder narrows the list, because the list starts with
	 * all DBType values.
	 */
	public boolean isFor(DBType type) {
		return restrictedToTypes.contains(type);
	}

	public static Builder builder(String name) {
		return new Builder(name);
	}

	public static class Builder {

		private final QIndex result = new QIndex();

		public Builder(String name) {
			result.name = name;
		}

		/**
		 * Repeated calls append in order, and a call with no arguments still creates the list.
		 * Order matters because the list keeps the argument sequence.
		 */
		public Builder columns(IColumn<?, ?>... columns) {
			if (result.columns == null) {
				result.columns = new ArrayList<>();
			}
			for (IColumn<?, ?> col : columns) {
				result.columns.add(col);
			}
			return this;
		}

		public Builder includes(IColumn<?, ?>... columns) {
			if (result.include == null) {
				result.include = new ArrayList<>();
			}
			for (IColumn<?, ?> col : columns) {
				result.include.add(col);
			}
			return this;
		}

		public Builder unique() {
			result.unique = true;
			return this;
		}

		/**
		 * Removes types from the current list, so it depends on order: restrictToTypes(A, B)
		 * followed by excludeFromTypes(B) leaves only A. Types that are not in the list are
		 * ignored.
		 */
		public Builder excludeFromTypes(DBType... types) {
			for (DBType type : types) {
				result.restrictedToTypes.remove(type);
			}
			return this;
		}

		/**
		 * Replaces the whole list, discarding earlier exclusions. Calling it with no arguments
		 * makes isFor false for every type.
		 */
		public Builder restrictToTypes(DBType... types) {
			result.restrictedToTypes.clear();
			result.restrictedToTypes.addAll(Arrays.stream(types).toList());
			return this;
		}

		public QIndex build() {
			return result;
		}
	}

}
