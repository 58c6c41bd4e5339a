/*
 * Holds one row of column values in insertion order for use in a QDataList. The overloaded add
 * methods accept only values that match each column class. Object ids are format-checked before
 * storage, and int values for short columns are narrowed by a cast.
 */
package com.dorviza.wcr.qdsl.core.tables.data;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.utils.ValidationUtils;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/***********************************************************************************
 * Collection of columns with their values used to populate an entry in
 * a {@link QDataList}.
 **********************************************************************************/
public class QValue {

	/**
	 * A LinkedHashMap keeps the columns in the order they were added. Adding an equal column again
	 * replaces its value but keeps its original position.
	 */
	private Map<IColumn<?, ?>, Object> values = new LinkedHashMap<>();

	/**
	 * Returns the live map, so callers can change the row after build.
	 */
	public Map<IColumn<?, ?>, Object> getValues() {
		return this.values;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private QValue result = new QValue();

		/**
		 * Null is allowed, while any other value must pass ValidationUtils.isIDFormat. Otherwise
		 * an IllegalArgumentException is thrown and nothing is stored.
		 */
		public Builder add(ObjectIDColumn column, String value) {
			if (value != null && !ValidationUtils.isIDFormat(value)) {
				throw new IllegalArgumentException("Not an object id");
			}
			result.values.put(column, value);
			return this;
		}

		public Builder add(StringColumn column, String value) {
			result.values.put(column, value);
			return this;
		}

		public Builder add(TextColumn column, String value) {
			result.values.put(column, value);
			return this;
		}

		public Builder add(DoubleColumn column, Double value) {
			result.values.put(column, value);
			return this;
		}

		public Builder add(BooleanColumn column, Boolean value) {
			result.values.put(column, value);
			return this;
		}

		/**
		 * The cast keeps the low 16 bits, so 70000 is stored as 4464. This overload also makes a
		 * literal such as 3 resolve without an explicit cast.
		 */
		public Builder add(ShortColumn column, int value) {
			result.values.put(column, (short) value);
			return this;
		}

		public Builder add(ShortColumn column, Short value) {
			result.values.put(column, value);
			return this;
		}

		public Builder add(IntColumn column, Integer value) {
			result.values.put(column, value);
			return this;
		}

		public Builder add(TimestampColumn column, Timestamp value) {
			result.values.put(column, value);
			return this;
		}

		/**
		 * Returns the same instance each time, so later add calls also change rows that were
		 * already built.
		 */
		public QValue build() {
			return result;
		}

	}
}
