/*
 * Holds rows of column values together with per-column options, and is filled through its Builder.
 * The lists stay null until the first add, and the getters return empty immutable lists in that
 * case. Feature queries find the first option whose column name matches case-insensitively. Sorted
 * column lists are taken only from the first row's keys, on the assumption that every row uses the
 * same columns.
 */
package com.dorviza.wcr.qdsl.core.tables.data;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.enums.DataFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/***********************************************************************************
 * This object contains the data (and related meta data).
 **********************************************************************************/
public class QDataList {

	/**
	 * Options of the data list.
	 *--------------------------------------------------------------------------------*/
	List<QDataListOption> options;

	/**
	 * Multiple rows of data.
	 *--------------------------------------------------------------------------------*/
	List<QValue> values;

	/**
	 * Returns the stored list itself once it is set, so changes made through it alter this object.
	 */
	public List<QValue> getValues() {
		return this.values == null ? Collections.emptyList() : this.values;
	}

	public List<QDataListOption> getOptions() {
		return this.options == null ? Collections.emptyList() : this.options;
	}

	/**
	 * Finds the first matching option in insertion order, so if two options name the same column,
	 * the later one is ignored. For example, "ID" matches a column named "id".
	 */
	private Optional<QDataListOption> getOption(String columnName) {
		return getOptions().stream()
				.filter(o -> o.getColumn().columnName().equalsIgnoreCase(columnName))
				.findFirst();
	}

	/**
	 * Returns false both when no option exists for the column and when the option lacks the
	 * feature.
	 */
	public boolean hasFeature(String columnName, DataFeature f) {
		return getOption(columnName).filter(o -> o.hasFeature(f)).isPresent();
	}

	public boolean hasOracleFeature(String columnName, DataFeature f) {
		return getOption(columnName).filter(o -> o.hasOracleFeature(f)).isPresent();
	}

	public boolean isEmpty() {
		return this.values == null || this.values.isEmpty();
	}

	public List<String> getColumnNamesSorted() {
		return getColumnsSorted()
				.stream()
				.map(IColumn::columnName)
				.toList();
	}

	/**
	 * Reads columns only from the first row, so columns that appear only in later rows are left
	 * out. The sort uses case-sensitive String order, so "Name" comes before "id".
	 */
	public List<IColumn<?, ?>> getColumnsSorted() {
		if (isEmpty()) {
			return Collections.emptyList();
		}
		return this.values.getFirst().getValues().keySet().stream()
				.sorted(Comparator.comparing(IColumn::columnName))
				.toList();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		/**
		 * There is one instance per builder, and build returns it rather than a copy, so calls to
		 * addValue after build still change the returned list.
		 */
		private final QDataList result = new QDataList();

		public Builder addValue(QValue value) {
			if (result.values == null) {
				result.values = new ArrayList<>();
			}
			result.values.add(value);
			return this;
		}

		public Builder addOption(QDataListOption option) {
			if (result.options == null) {
				result.options = new ArrayList<>();
			}
			result.options.add(option);
			return this;
		}

		public QDataList build() {
			return result;
		}
	}
}
