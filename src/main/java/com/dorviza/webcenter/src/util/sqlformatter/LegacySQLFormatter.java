/*
 * Collects where conditions for string-built SQL and renders them as one clause. The add overloads
 * fill in defaults (connector 1, grouping 0, function identifier -1) and all funnel into
 * addWhereField. That method asks the subclass factory for a fresh field and appends it to
 * _whereFieldList, so the order of add calls is the order of the conditions. getWhereClause later
 * walks that list once, asking each field for its SQL and joining the pieces with connectors and
 * parentheses. Sub-selects and tuple sets are rendered to text when they are added and stored as
 * ready statements, so their values are fixed at that moment. dbType chooses the Oracle or SQL
 * Server charset converter and sub-select formatter.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.DBType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * What the string-built select and update formatters share: the view, the where list and its
 * rendering, the database type and charset. Where fields are created by the subclass, so each
 * database renders its own syntax. A field's connector (1 AND, 2 OR) joins it to the next field;
 * its grouping (1 begin, 2 end) opens or closes a parenthesis around it.
 */
public abstract class LegacySQLFormatter implements SqlFormatter, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only this connector value renders as OR; 1 and every other value render as AND.
	 */
	private static final int OR = 2;

	protected String _view = "";
	/**
	 * Holds ordinary conditions and marker entries for group brackets and NOT, in call order;
	 * getWhereClause renders them in exactly this order.
	 */
	protected Vector<FormatterWhereField> _whereFieldList = new Vector<FormatterWhereField>();
	/**
	 * Stays in force when the constructor gets a null or empty charset; it is handed to every
	 * charset converter and sub-select formatter this class creates.
	 */
	protected String _dbCharset = "local";
	/**
	 * Chooses the converter, the sub-select formatter and the getDBType code; clear leaves it as
	 * it is.
	 */
	protected DBType dbType = DBType.SQLSERVER;
	/** The characters the database reads as LIKE wildcards or escapes. */
	protected Vector<String> wildCharList = new Vector<String>();

	// Function names the database-specific subclasses set.
	protected String funcConcatenation;
	protected String funcContainsAll;
	protected String funcLength;
	protected String funcSubstring;
	protected String funcUpper;
	protected String funcConvertToChar;
	protected String funcConvertToInt;
	protected String funcConvertToFloat;
	protected String funcConvertToDate;
	protected String funcCount;
	protected String funcNotNull;
	protected String funcChar;
	protected String funcSum;

	/**
	 * Called once per added condition, so each condition is a separate field object of the
	 * subclass's database.
	 */
	protected abstract FormatterWhereField getFormatterWhereField();

	public LegacySQLFormatter() {
	}

	public LegacySQLFormatter(String dbCharset) {
		if (null != dbCharset && dbCharset.length() > 0) {
			_dbCharset = dbCharset;
		}
	}

	/**
	 * The vectors are new, but they hold the same field objects as the other formatter, so
	 * changing a field object shows in both, while adding or removing conditions does not.
	 */
	public LegacySQLFormatter(LegacySQLFormatter other) {
		_view = other._view;
		_whereFieldList = new Vector<FormatterWhereField>(other._whereFieldList);
		_dbCharset = other._dbCharset;
		dbType = other.dbType;
		wildCharList = new Vector<String>(other.wildCharList);
		funcConcatenation = other.funcConcatenation;
		funcContainsAll = other.funcContainsAll;
		funcLength = other.funcLength;
		funcSubstring = other.funcSubstring;
		funcUpper = other.funcUpper;
		funcConvertToChar = other.funcConvertToChar;
		funcConvertToInt = other.funcConvertToInt;
		funcConvertToFloat = other.funcConvertToFloat;
		funcConvertToDate = other.funcConvertToDate;
		funcCount = other.funcCount;
		funcNotNull = other.funcNotNull;
		funcChar = other.funcChar;
		funcSum = other.funcSum;
	}

	@Override
	public void clear() {
		_view = "";
		_whereFieldList.removeAllElements();
	}

	@Override
	public void setView(String view) {
		_view = view;
	}

	/**
	 * 0 for SQL Server and 1 for Oracle, the codes the callers compare with.
	 */
	@Override
	public short getDBType() {
		return (short) (dbType == DBType.ORACLE ? 1 : 0);
	}

	@Override
	public String getDBCharset() {
		return _dbCharset;
	}

	public SqlStringCharsetConverter getSqlStringCharsetConverter() {
		// A new converter is built on each call, using the charset current at that moment.
		return dbType == DBType.ORACLE ? new OracleSqlStringCharsetConverter(_dbCharset)
				: new SqlServerSqlStringCharsetConverter(_dbCharset);
	}

	/**
	 * A select formatter of the same database, for sub-queries.
	 */
	protected SqlSelectFormatter createSubSelectFormatter() {
		// The sub-select shares only the database type and charset, not this formatter's view or
		// conditions.
		return dbType == DBType.ORACLE ? new OracleSqlSelectFormatter(_dbCharset) : new SqlServerSqlSelectFormatter(_dbCharset);
	}

	private String literal(String value) {
		// Quotes are doubled before the converter wraps the text, so O'Brien ends up as O''Brien
		// inside the literal.
		return getSqlStringCharsetConverter().createString(StringUtils.doubleUpQuote(value, false));
	}

	/**
	 * Returns the stored field so that a caller can set more on it, as addStringSetWhereField does
	 * with the upper flag.
	 */
	private FormatterWhereField addWhereField(short type, String fieldName, Object data, short operator, short funcIdentifier,
			int connector, short grouping) {
		FormatterWhereField field = getFormatterWhereField();
		field.setType(type);
		field.setField(fieldName);
		field.setObject(data);
		field.setOperator(operator);
		field.setFuncIdentifier(funcIdentifier);
		field.setNextFieldConnector(connector);
		field.setGrouping(grouping);
		_whereFieldList.addElement(field);
		return field;
	}

	/**
	 * The where conditions without the WHERE keyword.
	 */
	public String getWhereClause() {
		// Worked example: a (AND), begin marker, b (OR), c, end marker (AND), d renders as "a AND
		// (b OR c) AND d".
		StringBuilder buf = new StringBuilder();
		// The joiner still owed by the last emitted piece; it is written only when another piece
		// follows, so the clause never ends with AND or OR.
		String connector = null;
		for (FormatterWhereField field : _whereFieldList) {
			short type = field.getType();
			// An end marker closes the bracket directly after the previous text, with no joiner,
			// and replaces the pending joiner with its own connector.
			if (type == FormatterField.Type.GROUPING && field.getGrouping() == FormatterWhereField.GroupFormatting.ENDGROUPING) {
				buf.append(")");
				connector = field.getNextFieldConnector() == OR ? " OR " : " AND ";
				continue;
			}
			boolean marker = type == FormatterField.Type.GROUPING || type == FormatterField.Type.NOT;
			String sql = marker ? "" : field.getSql();
			// A condition whose SQL is blank is dropped entirely and the pending joiner is kept,
			// so "a", then a blank condition, then "b" gives "a AND b" using a's connector.
			if (!marker && (sql == null || sql.trim().isEmpty())) {
				continue;
			}
			if (connector != null) {
				buf.append(connector);
			}
			// After a bracket or NOT marker nothing is pending, so the next condition follows "("
			// or "NOT " directly.
			connector = null;
			if (type == FormatterField.Type.GROUPING) {
				buf.append("(");
				continue;
			}
			if (type == FormatterField.Type.NOT) {
				buf.append("NOT ");
				continue;
			}
			// A grouping flag on an ordinary condition opens or closes a bracket on that side of
			// its own SQL, with no marker entry needed.
			if (field.getGrouping() == FormatterWhereField.GroupFormatting.BEGINGROUPING) {
				buf.append("(");
			}
			buf.append(sql);
			if (field.getGrouping() == FormatterWhereField.GroupFormatting.ENDGROUPING) {
				buf.append(")");
			}
			connector = field.getNextFieldConnector() == OR ? " OR " : " AND ";
		}
		// An empty list gives an empty string.
		return buf.toString();
	}

	protected String formatWhereClause() {
		// The keyword is always added, so a caller must check first that conditions exist, as the
		// select formatter's getSubClauseStatement does.
		return "WHERE " + getWhereClause();
	}

	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short funcIdentifier) {
		// The short overloads pass connector 1 (AND) and grouping 0 (no bracket).
		addShortWhereField(data, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	@Override
	public void addShortWhereField(short data, String fieldName, short operator, short funcIdentifier, int connector, short grouping) {
		addWhereField(FormatterField.Type.SHORT, fieldName, Short.valueOf(data), operator, funcIdentifier, connector, grouping);
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName) {
		addBooleanWhereField(data, fieldName, 1, (short) 0);
	}

	@Override
	public void addNotDeletedWhereField() {
		// Matches rows whose Deleted column equals 0.
		addBooleanWhereField(false, "Deleted");
	}

	@Override
	public void addBooleanWhereField(boolean data, String fieldName, int connector, short grouping) {
		// The flag is stored as the short 1 or 0 and compared with EQUALS.
		addShortWhereField((short) (data ? 1 : 0), fieldName, FormatterWhereField.NumberOperators.EQUALS, (short) -1, connector, grouping);
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short funcIdentifier) {
		addIntWhereField(data, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	@Override
	public void addIntWhereField(int data, String fieldName, short operator, short funcIdentifier, int connector, short grouping) {
		addWhereField(FormatterField.Type.INT, fieldName, Integer.valueOf(data), operator, funcIdentifier, connector, grouping);
	}

	@Override
	public void addStringWhereField(String data, String fieldName) {
		addStringWhereField(data, fieldName, FormatterWhereField.StringOperators.EQUALS, (short) -1);
	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short funcIdentifier) {
		addStringWhereField(data, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	@Override
	public void addStringWhereField(String data, String fieldName, short operator, short funcIdentifier, int connector, short grouping) {
		addWhereField(FormatterField.Type.STRING, fieldName, data, operator, funcIdentifier, connector, grouping);
	}

	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> populator, String fieldName, short operator, short funcIdentifier) {
		addStringInWhereField(populator, fieldName, operator, funcIdentifier, 1, (short) 0);
	}

	/**
	 * The populator fills a select formatter of the same database; its statement becomes the
	 * list of an IN (operator 9) or NOT IN (operator 13) condition.
	 */
	@Override
	public void addStringInWhereField(Consumer<SqlSelectFormatter> populator, String fieldName, short operator, short funcIdentifier,
			int connector, short grouping) {
		// A fresh formatter of the same database is cleared and then filled by the populator; its
		// text is taken once, right after the populator returns, so later changes to it have no
		// effect.
		SqlSelectFormatter sub = createSubSelectFormatter();
		sub.clear();
		populator.accept(sub);
		addWhereField(FormatterField.Type.STRING, fieldName, sub.getStatement(), operator, funcIdentifier, connector, grouping);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName, int connector, short grouping) {
		addColumnWhereField(data, fieldName, FormatterWhereField.ColumnOperators.EQUALS, connector, grouping);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName) {
		addColumnWhereField(data, fieldName, 1, (short) 0);
	}

	@Override
	public void addColumnWhereField(String data, String fieldName, short operator, int connector, short grouping) {
		addWhereField(FormatterField.Type.COLUMN, fieldName, data, operator, (short) -1, connector, grouping);
	}

	@Override
	public void addClobEqualsWhereField(String data, String fieldName) {
		addWhereField(FormatterField.Type.CLOB, fieldName, data, FormatterWhereField.StringOperators.EQUALS, (short) -1, 1, (short) 0);
	}

	@Override
	public void addIdWhereField(String data, String fieldName) {
		addIdWhereField(data, fieldName, FormatterWhereField.StringOperators.EQUALS);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short operator) {
		addIdWhereField(data, fieldName, operator, 1, (short) 0);
	}

	@Override
	public void addIdWhereField(String data, String fieldName, short operator, int connector, short grouping) {
		addWhereField(FormatterField.Type.ID, fieldName, data, operator, (short) -1, connector, grouping);
	}

	public void addStatementWhereField(String statement) {
		addStatementWhereField(statement, 1, (short) 0);
	}

	/**
	 * The statement is used as written, as one condition.
	 */
	public void addStatementWhereField(String statement, int connector, short grouping) {
		// The statement text goes in the field-name slot, with empty data and operator 0.
		addWhereField(FormatterField.Type.STATEMENT, statement, "", (short) 0, (short) -1, connector, grouping);
	}

	@Override
	public void addExistsStatement(String statement) {
		// The EXISTS marker takes the field-name slot and the statement, wrapped in parentheses,
		// is the data; the condition is always joined with AND and has no bracket. The NOT EXISTS
		// form below works the same way.
		addWhereField(FormatterField.Type.STATEMENT, FormatterWhereField.EXISTS, " (" + statement + ")", (short) 0, (short) -1, 1, (short) 0);
	}

	@Override
	public void addNotExistsStatement(String statement) {
		addWhereField(FormatterField.Type.STATEMENT, FormatterWhereField.NOT_EXISTS, " (" + statement + ")", (short) 0, (short) -1, 1,
				(short) 0);
	}

	/**
	 * Names that start with the given name followed by the deleted mark, CHAR(169).
	 */
	@Override
	public void addDeletedNameWhereField(String name, String fieldName) {
		// Stored as a STATEMENT field, with the name as its data and the CONTAINS_DELETED
		// operator.
		addWhereField(FormatterField.Type.STATEMENT, fieldName, name, FormatterWhereField.StringOperators.CONTAINS_DELETED, (short) -1, 1,
				(short) 0);
	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator) {
		addTimestampWhereField(data, fieldName, operator, 1, (short) 0);
	}

	@Override
	public void addTimestampWhereField(Timestamp data, String fieldName, short operator, int connector, short grouping) {
		addWhereField(FormatterField.Type.TIMESTAMP, fieldName, data, operator, (short) -1, connector, grouping);
	}

	@Override
	public void addIdSetWhereField(Collection<String> idSet, String fieldName) {
		addIdSetWhereField(idSet, fieldName, 1, (short) 0);
	}

	@Override
	public void addIdSetWhereField(Collection<String> idSet, String fieldName, int connector, short grouping) {
		// The collection is copied into a new Vector now, so later changes to the caller's
		// collection do not reach the query.
		addWhereField(FormatterField.Type.STRINGSET, fieldName, new Vector<String>(idSet), (short) 0, (short) -1, connector, grouping);
	}

	@Override
	public void addIdNotInSetWhereField(Collection<String> idSet, String fieldName) {
		addWhereField(FormatterField.Type.NOTINSTRINGSET, fieldName, new Vector<String>(idSet), (short) 0, (short) -1, 1, (short) 0);
	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName) {
		addStringSetWhereField(stringSet, fieldName, 1, (short) 0, (short) -1);
	}

	@Override
	public void addStringSetWhereField(Collection<String> stringSet, String fieldName, int connector, short grouping, short funcIdentifier) {
		FormatterWhereField field = addWhereField(FormatterField.Type.STRINGSET, fieldName, new Vector<String>(stringSet), (short) 0,
				funcIdentifier, connector, grouping);
		// Function identifier 4 also sets the upper flag; the Oracle field uses that flag to wrap
		// both the column and each value in funcUpper.
		field.setIsUpper(funcIdentifier == 4);
	}

	@Override
	public void addIdTupleSetWhereField(Collection<Pair<String, String>> idTupleSet, String name, String name2) {
		List<List<String>> tuples = new ArrayList<List<String>>();
		for (Pair<String, String> pair : idTupleSet) {
			// Each pair becomes a two-element list whose values line up with the two names.
			tuples.add(List.of(pair.getLeft(), pair.getRight()));
		}
		addIdTupleSetWhereField(tuples, List.of(name, name2));
	}

	@Override
	public void addIdAndIntTupleSetWhereField(Collection<Pair<String, Integer>> idTupleSet, String name, String name2) {
		List<String> alternatives = new ArrayList<String>();
		for (Pair<String, Integer> pair : idTupleSet) {
			// The id is quoted through literal while the integer is written bare, e.g. (a = 'x'
			// AND b = 5).
			alternatives.add("(" + name + " = " + literal(pair.getLeft()) + " AND " + name2 + " = " + pair.getRight().intValue() + ")");
		}
		addTupleAlternatives(alternatives);
	}

	/**
	 * Rows whose columns match one of the tuples, e.g. ((a = 'x' AND b = 'y') OR (a = ...)).
	 */
	@Override
	public void addIdTupleSetWhereField(Collection<List<String>> idTupleSet, List<String> idFieldNames) {
		List<String> alternatives = new ArrayList<String>();
		for (List<String> tuple : idTupleSet) {
			List<String> conditions = new ArrayList<String>();
			// Walks the names, so each tuple needs at least as many values as there are names;
			// extra values are ignored.
			for (int i = 0; i < idFieldNames.size(); i++) {
				conditions.add(idFieldNames.get(i) + " = " + literal(tuple.get(i)));
			}
			alternatives.add("(" + String.join(" AND ", conditions) + ")");
		}
		addTupleAlternatives(alternatives);
	}

	private void addTupleAlternatives(List<String> alternatives) {
		// An empty set adds no condition at all, so it does not narrow the result.
		if (!alternatives.isEmpty()) {
			// The whole OR chain is stored as one bracketed statement joined with AND, so its ORs
			// cannot mix with the neighbouring conditions.
			addStatementWhereField("(" + String.join(" OR ", alternatives) + ")");
		}
	}

	@Override
	public void addIntSetWhereField(Collection<Integer> intSet, String fieldName, int connector, short grouping) {
		addWhereField(FormatterField.Type.INTSET, fieldName, new Vector<Integer>(intSet), (short) 0, (short) -1, connector, grouping);
	}

	@Override
	public void addIntNotInSetWhereField(Collection<Integer> intSet, String fieldName) {
		addWhereField(FormatterField.Type.NOTINTSET, fieldName, new Vector<Integer>(intSet), (short) 0, (short) -1, 1, (short) 0);
	}

	@Override
	public void addIsNullWhereField(String fieldName) {
		addIsNullWhereField(fieldName, 1, (short) 0);
	}

	@Override
	public void addIsNullWhereField(String fieldName, int connector, short grouping) {
		// Expressed as a string condition with null data under EQUALS; the text comes from how the
		// where field renders a null value. The not-null form below uses NOTEQUAL the same way.
		addStringWhereField(null, fieldName, FormatterWhereField.StringOperators.EQUALS, (short) -1, connector, grouping);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName) {
		addIsNotNullWhereField(fieldName, 1, (short) 0);
	}

	@Override
	public void addIsNotNullWhereField(String fieldName, int connector, short grouping) {
		addStringWhereField(null, fieldName, FormatterWhereField.StringOperators.NOTEQUAL, (short) -1, connector, grouping);
	}

	@Override
	public void addGroupingWhereField(short grouping, int connector) {
		// For a begin marker the connector is never used, because the bracket clears the pending
		// joiner; for an end marker it joins the closed group to the next condition.
		addWhereField(FormatterField.Type.GROUPING, null, null, (short) 0, (short) -1, connector, grouping);
	}

	@Override
	public void addNotWhereField() {
		// The marker writes "NOT " right before the next piece with no joiner, and its own
		// connector is never read.
		addWhereField(FormatterField.Type.NOT, null, null, (short) 0, (short) -1, 1, (short) 0);
	}
}
