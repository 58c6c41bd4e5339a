/*
 * Builds Oracle-flavoured QueryDSL queries for the legacy formatter. A nested templates class
 * applies the shared SQLTemplateCustomizer with Oracle SQL snippets, and the factory methods
 * return where fields whose upper-case comparisons are built for Oracle. Two lazily built template
 * variants with an empty dummy table (one also with an empty WHERE keyword) back literal-only
 * queries from which order-by and where clause text is taken. Paging wraps the formatter's
 * statement in two common table expressions and filters on a ROW_NUMBER column.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.QueryDSLSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.ACollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringCollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringOperator;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringWhereField;
import com.google.common.base.Suppliers;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLTemplates;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class OracleQuery extends ASQLQueryFactory<com.querydsl.sql.OracleTemplates> {

	private static class OracleTemplates extends com.querydsl.sql.OracleTemplates {

		/**
		 * The shared customizer runs first and extraCustomizations runs last, so subclasses can
		 * override settings made by the customizer, such as the dummy table or the WHERE keyword.
		 */
		public OracleTemplates() {
			// applies the shared customizations with the Oracle specific templates
			new SQLTemplateCustomizer(this::setPrecedence, this::add, this::addCustomType) {

				@Override
				protected String bitAndEqualTemplate() {
					return "BITAND({0}, {1})";
				}

				@Override
				protected String deletedNameTemplate() {
					// matches names starting with the value followed by the symbol U+00A9
					return "UPPER({0}) LIKE UPPER({1} ||UNISTR('\\00A9')||'%')";
				}

				@Override
				protected String clobEqualsTemplate() {
					// compares the first 4000 characters of the clob, converted to char,
					// case insensitive with the value
					return "upper(to_char(substr({0},1,4000))) = upper({1})";
				}

				@Override
				protected String toTimestampTemplate() {
					return "to_date({0}, 'yyyy-mm-dd hh24:mi:ss')";
				}

				@Override
				protected String legacyToCharTemplate() {
					// Converts the argument and aliases the result with the same text: a column
					// NAME becomes to_char(NAME) NAME.
					return "to_char({0}) {0}";
				}

				@Override
				protected String toTimestampForInsertUpdateTemplate() {
					// Insert and update timestamps reuse the to_date mask, so they must be written
					// in the same format as query timestamps.
					return toTimestampTemplate();
				}

				@Override
				protected String aliasTemplate() {
					// alias without the AS keyword
					return "{0} {1}";
				}

				@Override
				protected String substringTemplate() {
					return "substr({0},{1},{2})";
				}

				@Override
				protected SimpleDateFormat timestampToLiteralFormat() {
					// A new formatter is returned on each call because SimpleDateFormat keeps
					// mutable state. Its pattern matches the to_date mask in toTimestampTemplate,
					// so the literal can be fed to that template.
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}

				@Override
				protected String bytesTypeLiteral(final String value) {
					// Receives the upper-case hex string from the BytesType override: bytes 0x0A,
					// 0xFF become hextoraw('0AFF').
					return String.format("hextoraw('%s')", value);
				}

				@Override
				protected String currentTimestampTypeLiteral() {
					return "sysdate";
				}

			}.customize(this);
			extraCustomizations();

		}

		protected String escapeForLike(final String text) {
			// no escaping for like patterns
			return text;
		}

		protected boolean requiresQuotes(final String identifier, final boolean precededByDot) {
			// identifiers are never quoted
			return false;
		}

		@Override
		public String serialize(final String literal, final int jdbcType) {
			// Timestamp literals are serialized as if they were VARCHAR, which yields a plain
			// quoted string instead of the parent's timestamp-specific form.
			if (jdbcType == Types.TIMESTAMP) {
				return super.serialize(literal, Types.VARCHAR);
			} else {
				return super.serialize(literal, jdbcType);
			}
		}

		/**
		 * Called at the end of the constructor, after the shared customization.
		 */
		protected void extraCustomizations() {
			// can be overwriten
		}

	}

	public OracleQuery() {
		super(new OracleTemplates());
	}

	@Override
	public StringWhereField getStringWhereField(final String val, final String fieldName, final short operator,
			final short funcIdentifier, final int nextFieldConnector, final short grouping) {
		return new StringWhereField(val, fieldName, operator, funcIdentifier, nextFieldConnector, grouping) {

			@Override
			protected BooleanExpression getFuncUpperExpression() {
				// The column is always upper-cased. A null value turns into a null check, and
				// operator code 11 flips it to IS NOT NULL.
				final StringExpression path = getPath().toUpperCase();
				final StringOperator stringOperator = StringOperator.getOperatorFromCode(this.operator);
				if (this.value == null) {
					if (this.operator == 11) {
						return path.isNotNull();
					} else {
						return path.isNull();
					}
				} else {
					switch (stringOperator) {
						case EQUALS:
							// For EQUALS the value is upper-cased in SQL, whereas the operators
							// below upper-case it in Java before it is bound.
							return stringOperator.addCondition(path,
									Expressions.asString(this.value).toUpperCase());
						case FILTER:
							// An empty filter value skips FILTER preparation and is compared with
							// LIKE against the empty string as it is.
							if (this.value.isEmpty()) {
								return path.like(this.value);
							}
							return stringOperator.addCondition(
									path,
									Expressions.asString(
											LegacyOps.FILTER.prepareValue(this.value)).toUpperCase());
						case ENDSWITH:
						case BEGINSWITH:
						case CONTAINS:
						case NOT_CONTAINS:
						case NOT_BEGINSWITH:
							return stringOperator.addCondition(path, this.value.toUpperCase());
						// Other operators get the value in its original case, compared against the
						// upper-cased column.
						default:
							return stringOperator.addCondition(path, this.value);
					}
				}
			}
		};
	}

	@Override
	public StringCollectionWhereField getStringCollectionWhereField(final Collection<String> value,
			final String fieldName, final ACollectionWhereField.CollectionOperator operator, final short funcIdentifier,
			final int nextFieldConnector,
			final short grouping) {
		return new StringCollectionWhereField(value, fieldName, operator, funcIdentifier, nextFieldConnector, grouping) {

			@Override
			protected BooleanExpression getFuncUpperExpression() {
				// Both the column and each collection value are upper-cased in SQL. Any operator
				// other than IN yields NOT IN.
				final StringExpression path = FieldUtil.toStringpath(fieldName).upper();

				final StringExpression[] expressions = this.value.stream()
						.map(val -> Expressions.asString(val).upper())
						.toArray(StringExpression[]::new);
				if (this.operator == ACollectionWhereField.CollectionOperator.IN) {
					return path.in(expressions);
				} else {
					return path.notIn(expressions);
				}
			}
		};
	}

	@Override
	public void addFromHints(final SQLQuery<?> query, final List<Hint> hints) {
		// table hints are written for SQL Server only
	}

	@Override
	public boolean isDeadlockErrorCode(final int errorCode) {
		// Only error code 60 counts as a deadlock.
		return errorCode == 60;
	}

	/**
	 * Built once on first use and then reused. The empty dummy table keeps the literal-only query
	 * from adding a dummy FROM target when its order-by text is rendered.
	 */
	private final Supplier<OracleTemplates> orderbyTemplate = Suppliers.memoize(() -> new OracleTemplates() {
		@Override
		protected void extraCustomizations() {
			setDummyTable("");
		}

	});

	@Override
	public SQLQuery<SQLTemplates> createQueryForGetOrderByClause() {
		final SQLQuery<SQLTemplates> query = new SQLQuery<>(orderbyTemplate.get());
		query.setUseLiterals(true);
		return query;
	}

	private final Supplier<OracleTemplates> whereTemplate = Suppliers.memoize(() -> new OracleTemplates() {
		@Override
		protected void extraCustomizations() {
			setDummyTable("");
			// Also blanks the WHERE keyword, so the rendered text holds only the conditions.
			setWhere("");
		}

	});

	@Override
	public SQLQuery<SQLTemplates> createQueryForGetWhereClause() {
		final SQLQuery<SQLTemplates> query = new SQLQuery<>(whereTemplate.get());
		query.setUseLiterals(true);
		return query;
	}

	@Override
	public String constructPagingQuery(final QueryDSLSqlSelectFormatter formatter, final String orderByClause,
			final int startindex, final int endindex, final boolean includeWith) {
		// When includeWith is true, a new WITH clause starts; otherwise the CTEs are appended to
		// an existing list with a comma. orderByClause is placed unchanged inside OVER(...). With
		// startindex 20 and endindex 30, the rows with RN 21 to 30 are returned, in RN order.
		final String cteName = "pagingCTE";
		final String rnAlias = "RN";

		return new StringBuilder(includeWith ? "WITH " : ", ").append("tmpPaging")
				.append(" AS(")
				.append(formatter.getStatement())
				.append(") ")
				.append(", ").append(cteName).append(" AS(SELECT tmpPaging.*, ROW_NUMBER() OVER(")
				.append(orderByClause).append(") ").append(rnAlias).append(" FROM tmpPaging)")
				// now paging
				.append("SELECT * FROM " + cteName + " WHERE "
						+ rnAlias + ">" + startindex + " AND "
						+ rnAlias + "<=" + endindex + " ORDER BY " + rnAlias)
				.toString();
	}
}
