package com.dorviza.webcenter.attributes;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base class to specify join criteria between a parent and value table.
 */
abstract class ParentValueJoinCriteria {

	/**
	 * A class that uniquely identifies the record in the parent table. This might e.g. be the ID.
	 */
	interface ParentKey {
		/**
		 * Redeclared to require value-based equality: keys read from the parent row and from its
		 * value rows must compare equal.
		 */
		boolean equals(Object obj);
		int hashCode();
		void applyValueCriteriaToFormatter(SqlSelectFormatter formatter, Table<?> valueTable);
	}
	
	
	private final Table<?> parent;
	private final Table<?> value;
	/**
	 * Kept in insertion order; toFormatterJoin emits pairs in the same order.
	 */
	private final List<JoinCriteria> criteria;

	private static class JoinCriteria {
		private final String parentColumn;
		private final String valueColumn;

		public JoinCriteria(String parentColumn, String valueColumn) {
			this.parentColumn = parentColumn;
            this.valueColumn = valueColumn;
        }
	}

	/**
	 * Creates a join criteria
	 */
	public ParentValueJoinCriteria(Table<?> parent, Table<?> value) {
		this.parent = parent;
		this.value = value;
		this.criteria = new ArrayList<>();
	}

	public void addCriteria(String parentColumn, String valueColumn) {
		criteria.add(new JoinCriteria(parentColumn, valueColumn));
	}

	/**
	 * Qualifies each column with its table name. For example, criterion ("ID", "Fk") with tables P
	 * and V gives ("P.ID", "V.Fk"); no criteria give an empty list.
	 */
	public List<Pair<String, String>> toFormatterJoin() {
		return criteria.stream()
				.map(crit -> new Pair<>(parent.tableName()   + "." + crit.parentColumn,
									    value.tableName() + "." + crit.valueColumn))
				.collect(Collectors.toList());
	}

	/**
	 * Loads the information from the value table that identifies its parent.
	 * @param rs the row.
	 * @return the parent
	 */
	public abstract ParentKey loadKeyFromValueTable(ResultSet rs) throws SQLException;

	/**
	 * Loads the information from the parent table that uniquely identifies the parent (such as the parent id).
	 * @param rs the row.
	 * @return the parent
	 */
	public abstract ParentKey loadKeyFromParentTable(ResultSet rs) throws SQLException;
}
