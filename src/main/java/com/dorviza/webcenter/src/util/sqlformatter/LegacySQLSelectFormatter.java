package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Builds SELECT statements as text: result fields, the view with its joins and hints, the where
 * clause of the superclass, GROUP BY and ORDER BY, a TOP limit and paging. The subclass supplies
 * the database's field classes; SQL Server pages with OFFSET ... FETCH, Oracle with ROWNUM.
 */
public abstract class LegacySQLSelectFormatter extends LegacySQLFormatter implements SqlSelectFormatter, Serializable {
	private static final long serialVersionUID = 1L;

	protected Vector<String> _resultFieldList = new Vector<String>();
	protected Vector<JoinField> _joinList = new Vector<JoinField>();
	protected Vector<String> _groupByList = new Vector<String>();
	protected Vector<String> _orderByList = new Vector<String>();
	protected boolean _distinct = false;
	protected Integer _top = null;
	protected List<Hint> _hints = new ArrayList<Hint>();

	protected abstract SimpleField getSimpleField();

	public LegacySQLSelectFormatter() {
		super();
	}

	public LegacySQLSelectFormatter(String dbCharset) {
		super(dbCharset);
	}

	public LegacySQLSelectFormatter(LegacySQLSelectFormatter other) {
		super(other);
		_resultFieldList = new Vector<String>(other._resultFieldList);
		_joinList = new Vector<JoinField>(other._joinList);
		_groupByList = new Vector<String>(other._groupByList);
		_orderByList = new Vector<String>(other._orderByList);
		_distinct = other._distinct;
		_top = other._top;
		_hints = new ArrayList<Hint>(other._hints);
	}

	@Override
	public void clear() {
		super.clear();
		_resultFieldList.removeAllElements();
		_joinList.removeAllElements();
		_groupByList.removeAllElements();
		_orderByList.removeAllElements();
		_distinct = false;
		_top = null;
		_hints = new ArrayList<Hint>();
	}

	@Override
	public void clearResultFields() {
		_resultFieldList.removeAllElements();
	}

	@Override
	public void clearOrderByFields() {
		_orderByList.removeAllElements();
	}

	private String functionOf(String value, short function) {
		SimpleField field = getSimpleField();
		field.setField(value);
		field.setFuncIdentifier(function);
		return field.getSql();
	}

	@Override
	public void deprecatedAddTotalItemsResultField() {
		addResultField("COUNT(*) OVER()", "TotalItems");
	}

	/**
	 * TO_CHAR reads a text column as a string on Oracle; SQL Server reads it as it is.
	 */
	@Override
	public void deprecatedAddResultField(String columnName, ResultFieldFunction function) {
		addResultField(dbType == DBType.ORACLE ? "TO_CHAR(" + columnName + ")" : columnName, columnName);
	}

	@Override
	public void addResultField(String value) {
		addResultField(value, (short) -1, null);
	}

	@Override
	public void addResultField(String value, String alias) {
		addResultField(value, (short) -1, alias);
	}

	@Override
	public void addResultField(String value, short function) {
		addResultField(value, function, null);
	}

	@Override
	public void addResultField(String value, short function, String alias) {
		String sql = functionOf(value, function);
		_resultFieldList.addElement(alias == null ? sql : sql + " AS " + alias);
	}

	@Override
	public void addGroupByField(String field) {
		_groupByList.addElement(field);
	}

	/**
	 * The value as it is: it may carry its own direction ("Login_Time DESC"); without one the
	 * order is ascending.
	 */
	@Override
	public void addOrderByField(String value) {
		_orderByList.addElement(value);
	}

	@Override
	public void addOrderByField(String value, short order) {
		addOrderByField(value, (short) -1, order);
	}

	/**
	 * The value wrapped in function funcIdentifier (-1 none), in the given order.
	 */
	@Override
	public void addOrderByField(String value, short funcIdentifier, short order) {
		_orderByList.addElement(functionOf(value, funcIdentifier) + direction(order));
	}

	private static String direction(short order) {
		return order == Order.DESCENDING ? " DESC" : " ASC";
	}

	/**
	 * Rows whose value equals matchValue sort as 1, the others as 0, in the given order.
	 */
	@Override
	public void addOrderByCase(String value, short order, short funcIdentifier, String matchValue) {
		_orderByList.addElement("CASE WHEN " + functionOf(value, funcIdentifier) + " = "
				+ getSqlStringCharsetConverter().createString(com.dorviza.util.StringUtils.doubleUpQuote(matchValue, false))
				+ " THEN 1 ELSE 0 END" + direction(order));
	}

	/**
	 * Rows whose value lies after the timestamp come first.
	 */
	@Override
	public void addOrderByTimestampCase(String value, Timestamp timestamp) {
		FormatterWhereField after = FormatterUtils.getWhereField(value, FormatterWhereField.TimestampOperators.GREATERTHAN, timestamp, this);
		_orderByList.addElement("CASE WHEN " + after.getSql() + " THEN 0 ELSE 1 END ASC");
	}

	@Override
	public void addDescendingWithNullsLastOrderByField(String value) {
		// SQL Server sorts NULL lowest, so descending order already puts it last.
		_orderByList.addElement(value + " DESC" + (dbType == DBType.ORACLE ? " NULLS LAST" : ""));
	}

	@Override
	public String getOrderByClause() {
		return _orderByList.isEmpty() ? "" : "ORDER BY " + String.join(", ", _orderByList);
	}

	@Override
	public void setDistinct(boolean distinct) {
		_distinct = distinct;
	}

	/**
	 * At most limitCount rows; 0 or less removes the limit.
	 */
	public void specifyResultCountLimit(int limitCount) {
		_top = limitCount > 0 ? Integer.valueOf(limitCount) : null;
	}

	public void setTop(int topNumber) {
		_top = Integer.valueOf(topNumber);
	}

	@Override
	public void addJoin(String table, String alias, String left, String right, short joinType) {
		List<Pair<String, String>> conditions = new ArrayList<Pair<String, String>>();
		conditions.add(new Pair<String, String>(left, right));
		addJoin(table, alias, joinType, conditions);
	}

	/**
	 * joinType is one of JoinField.JOIN_INNER, JOIN_LEFT, JOIN_RIGHT; the pairs are equated and
	 * joined with AND.
	 */
	@Override
	public void addJoin(String table, String alias, short joinType, List<Pair<String, String>> joinConditions) {
		JoinField join = new JoinField();
		join.setTable(table);
		join.setAs(alias);
		join.setJoinType(joinType);
		join.setMultiFieldList(joinConditions);
		_joinList.addElement(join);
	}

	@Override
	public void addDeprecatedSubstringJoin(String table, String alias, String field, int stringPos, int length, String value,
			short joinType) {
		SimpleField names = getSimpleField();
		String substring = names.getFuncIdentifierName((short) 3) + "(" + field + ", " + stringPos + ", " + length + ")";
		List<Pair<String, String>> conditions = new ArrayList<Pair<String, String>>();
		conditions.add(new Pair<String, String>(substring, value));
		addJoin(table, alias, joinType, conditions);
	}

	@Override
	public void setViewWithHint(String viewName, List<Hint> hints) {
		setView(viewName);
		_hints = new ArrayList<Hint>(hints);
	}

	private String formatFromClause() {
		StringBuilder buf = new StringBuilder("FROM ").append(_view == null ? "" : _view);
		if (!_hints.isEmpty() && dbType == DBType.SQLSERVER) {
			buf.append(" WITH(").append(_hints.stream().map(hint -> switch (hint) {
			case Hint.IndexHint h -> "INDEX(" + h.name() + ")";
			}).collect(Collectors.joining(","))).append(")");
		}
		for (JoinField join : _joinList) {
			switch (join.getJoinType()) {
			case JoinField.JOIN_LEFT:
				buf.append(" LEFT OUTER JOIN ");
				break;
			case JoinField.JOIN_RIGHT:
				buf.append(" RIGHT OUTER JOIN ");
				break;
			default:
				buf.append(" INNER JOIN ");
				break;
			}
			buf.append(join.getTable());
			if (join.getAs() != null && !join.getAs().equals(join.getTable())) {
				buf.append(" ").append(join.getAs());
			}
			buf.append(" ON ").append(join.getMultiFieldList().stream().map(p -> p.getLeft() + " = " + p.getRight())
					.collect(Collectors.joining(" AND ")));
		}
		return buf.toString();
	}

	/**
	 * FROM with joins, WHERE, GROUP BY and ORDER BY: the statement after its select list.
	 */
	public String getSubClauseStatement() {
		StringBuilder buf = new StringBuilder(formatFromClause());
		if (!_whereFieldList.isEmpty()) {
			buf.append(" ").append(formatWhereClause());
		}
		if (!_groupByList.isEmpty()) {
			buf.append(" GROUP BY ").append(String.join(", ", _groupByList));
		}
		if (!_orderByList.isEmpty()) {
			buf.append(" ").append(getOrderByClause());
		}
		return buf.toString();
	}

	private String getStatement(boolean distinct, boolean top) {
		if (distinct && top && _top != null && dbType == DBType.SQLSERVER) {
			// DISTINCT TOP (n) is refused here; the first n distinct rows come from the paging form.
			return pageOf(getStatement(true, false), 0, _top);
		}
		if (top && _top != null && dbType == DBType.ORACLE) {
			return "SELECT * FROM (" + getStatement(distinct, false) + ") WHERE ROWNUM <= " + _top;
		}
		StringBuilder buf = new StringBuilder("SELECT ");
		if (distinct) {
			buf.append("DISTINCT ");
		}
		if (top && _top != null && dbType == DBType.SQLSERVER) {
			buf.append("TOP (").append(_top).append(") ");
		}
		buf.append(_resultFieldList.isEmpty() ? "*" : String.join(", ", _resultFieldList));
		buf.append(" ").append(getSubClauseStatement());
		return buf.toString();
	}

	@Override
	public String getStatement() {
		return getStatement(_distinct, true);
	}

	/**
	 * Rows startRecord to endRecord (counted from 1, both included) of the select of fields over
	 * subClause, numbered in the order of orderBy; each row also carries TotalItems, the number
	 * of rows of the whole select.
	 */
	public String getWithColsStatement(String fields, String orderBy, String subClause, int startRecord, int endRecord) {
		return "SELECT * FROM (SELECT " + fields + ", ROW_NUMBER() OVER (" + orderBy + ") AS RowNumber, COUNT(*) OVER () AS TotalItems "
				+ subClause + ") pagedRows WHERE RowNumber BETWEEN " + startRecord + " AND " + endRecord + " ORDER BY RowNumber";
	}

	/**
	 * As the five-argument form, but the rows carry only resultFields (the aliases of fields) and
	 * TotalItems.
	 */
	public String getWithColsStatement(String resultFields, String fields, String orderBy, String subClause, int startRecord, int endRecord) {
		String statement = getWithColsStatement(fields, orderBy, subClause, startRecord, endRecord);
		return "SELECT " + resultFields + ", TotalItems" + statement.substring("SELECT *".length());
	}

	@Override
	public String getPagedStatement(int page, int pageSize) {
		return getPagedStatement(page, pageSize, _distinct);
	}

	/**
	 * Page number page (from 0) of pageSize rows.
	 */
	@Override
	public String getPagedStatement(int page, int pageSize, boolean distinct) {
		return pageOf(getStatement(distinct, false), page * pageSize, pageSize);
	}

	@Override
	public String getIndexedPagedStatement(int begin, int end) {
		return getIndexedPagedStatement(begin, end, true);
	}

	/**
	 * The rows after the first begin ones, up to row end. A negative begin gives all rows.
	 */
	@Override
	public String getIndexedPagedStatement(int begin, int end, boolean includeWith) {
		if (begin < 0) {
			return getStatement();
		}
		return pageOf(getStatement(_distinct, false), begin, end - begin);
	}

	private String pageOf(String statement, int skip, int count) {
		// A negative count (the list readers' -1) asks for every row.
		if (count < 0) {
			return statement;
		}
		if (dbType == DBType.ORACLE) {
			return "SELECT * FROM (SELECT pagedRows.*, ROWNUM RN FROM (" + statement + ") pagedRows WHERE ROWNUM <= " + (skip + count)
					+ ") WHERE RN > " + skip;
		}
		// SQL Server accepts OFFSET only after an ORDER BY.
		return statement + (_orderByList.isEmpty() ? " ORDER BY (SELECT NULL)" : "") + " OFFSET " + skip + " ROWS FETCH NEXT " + count
				+ " ROWS ONLY";
	}

	/**
	 * A recursive common table expression: the rows of the view (with the current where clause)
	 * are the anchor, and each step adds the rows whose joinField points at a row already found.
	 * fieldName is the column carried along, initField its first value and substituteField its
	 * value in the following steps. With refSelfJoin the step joins the view to the table itself.
	 */
	@Override
	public String makeRecursiveCte(String cteTable, String fieldName, String initField, String substituteField, String joinField,
			boolean refSelfJoin) {
		String where = _whereFieldList.isEmpty() ? "" : " " + formatWhereClause();
		String anchor = "SELECT " + initField + " AS " + fieldName + " FROM " + _view + where;
		String step = refSelfJoin
				? "SELECT " + substituteField + " AS " + fieldName + " FROM " + _view + " INNER JOIN " + cteTable + " ON " + joinField + " = "
						+ cteTable + "." + fieldName
				: "SELECT " + substituteField + " AS " + fieldName + " FROM " + cteTable + " INNER JOIN " + _view + " ON " + joinField + " = "
						+ cteTable + "." + fieldName;
		return cteTable + "(" + fieldName + ") AS (" + anchor + " UNION ALL " + step + ")";
	}

	@Override
	public abstract SqlSelectFormatter clone();
}
