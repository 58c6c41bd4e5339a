/*
 * Records the data features and the separate oracle feature set for a single column, and is built
 * fluently. Both sets stay null until their first feature is added, and the getters and has checks
 * treat null as empty.
 */
package com.dorviza.wcr.qdsl.core.tables.data;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.enums.DataFeature;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Options of the datalist. */
public class QDataListOption {

	/**
	 * Set only by the builder's constructor, and never replaced afterwards.
	 */
	private IColumn<?, ?> column;

	/**
	 * The features of this column.
	 */
	private Set<DataFeature> features;

	/**
	 * The features for Oracle of this column.
	 */
	private Set<DataFeature> oracle;

	/**
	 * Returns the live set when it exists, and otherwise an immutable empty set.
	 */
	public Set<DataFeature> getFeatures() {
		return this.features == null ? Collections.emptySet() : this.features;
	}

	public Set<DataFeature> getOracleFeatures() {
		return this.oracle == null ? Collections.emptySet() : this.oracle;
	}

	public IColumn<?, ?> getColumn() {
		return this.column;
	}

	/**
	 * Checks for null directly instead of going through getFeatures, with the same result: false
	 * when no feature has been added.
	 */
	public boolean hasFeature(DataFeature f) {
		return this.features != null && this.features.contains(f);
	}

	public boolean hasOracleFeature(DataFeature f) {
		return this.oracle != null && this.oracle.contains(f);
	}

	public static Builder builder(IColumn<?, ?> column) {
		return new Builder(column);
	}

	public static class Builder {

		private final QDataListOption result = new QDataListOption();

		/**
		 * Protected, so callers outside the package or subclasses go through the static
		 * builder(column).
		 */
		protected Builder(IColumn<?, ?> column) {
			result.column = column;
		}

		/**
		 * The set is created lazily on the first call. Because it is a HashSet, adding the same
		 * feature twice keeps a single entry.
		 */
		public Builder feature(DataFeature f) {
			if (result.features == null) {
				result.features = new HashSet<>();
			}
			result.features.add(f);
			return this;
		}

		public Builder oracleFeature(DataFeature f) {
			if (result.oracle == null) {
				result.oracle = new HashSet<>();
			}
			result.oracle.add(f);
			return this;
		}

		public QDataListOption build() {
			return result;
		}
	}
}
