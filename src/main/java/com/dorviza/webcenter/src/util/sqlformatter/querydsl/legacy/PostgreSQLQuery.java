/*
 * Adapts a QueryDSL-based SQL formatter to PostgreSQL. A nested template subclass supplies the
 * PostgreSQL syntax for timestamps, substrings, byte literals, aliases and similar fragments, and
 * the factory passes those templates to its superclass. The factory also builds where-field
 * objects whose upper-function variants compare an upper-cased column with upper-cased constants.
 * It creates literal-rendering queries for ORDER BY and WHERE text, and wraps a finished statement
 * in a CTE for OFFSET/LIMIT paging. WHERE text uses a second, lazily built template set that
 * differs only by an empty WHERE keyword.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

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

import io.jsonwebtoken.lang.Collections;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class PostgreSQLQuery extends ASQLQueryFactory<com.querydsl.sql.PostgreSQLTemplates> {
	private static class PostgreSQLTemplates extends com.querydsl.sql.PostgreSQLTemplates {
		public PostgreSQLTemplates() {
			// The customizer receives this template's precedence, operator-template and
			// custom-type registration methods as callbacks, so customize(this) registers each
			// template overridden below into this instance.
			new SQLTemplateCustomizer(
				// set operator precedence
				this::setPrecedence,
				// add operator templates
				this::add,
				// Delegate Type extensions
				this::addCustomType) {

				@Override protected String toTimestampTemplate() { return "{0}"; }

				@Override protected String toTimestampForInsertUpdateTemplate() { return "{0}"; }

				@Override protected SimpleDateFormat timestampToLiteralFormat() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); }

				@Override protected String substringTemplate() { return "substring({0},{1},{2})"; }

				@Override protected String legacyToCharTemplate() { return "{0}"; }

				@Override protected String deletedNameTemplate() { return "{0} like {1} || '\u00a9' || '%'"; }

				@Override protected String currentTimestampTypeLiteral() { return "current_timestamp"; }

				@Override protected String clobEqualsTemplate() {  return "{0} = {1}"; }

				@Override protected String bytesTypeLiteral(String value) { return "decode('%s', 'hex')".formatted(value); }

				@Override protected String bitAndEqualTemplate() { return "({0} & {1})"; }

				@Override protected String aliasTemplate() { return "{0} {1}"; }
				
			}.customize(this);
			// additional template customizations will follow here
			extraCustomizations();
		}
		
		/**
		 * This empty hook runs last in the constructor, after the customizer has set its
		 * templates, so a subclass override wins over them; whereTemplate uses it to clear the
		 * WHERE keyword.
		 */
		protected void extraCustomizations() {
			
		}

		/**
		 * Returning false means identifiers are emitted without quotes, whatever their case or
		 * content.
		 */
		protected boolean requiresQuotes(String identifier, boolean precededByDot) { return false; }

		/**
		 * The input is returned unchanged, so % and _ in a value keep their wildcard meaning in
		 * LIKE.
		 */
		protected String escapeForLike(String str) { return str; }
	}

	public PostgreSQLQuery() {
		super(new PostgreSQLTemplates());
	}

	/**
	 * Reports no error code as a deadlock, so callers never treat a PostgreSQL error as one.
	 */
	@Override
	public boolean isDeadlockErrorCode(int errorCode) {
        return false;
	}

	@Override
	public StringWhereField getStringWhereField(String value, String fieldName,
			short operator, short funcIdentifier, int nextFieldConnector, short grouping) {
		return new StringWhereField(value, fieldName, operator, funcIdentifier, nextFieldConnector, grouping) {
			@Override
			protected BooleanExpression getFuncUpperExpression() {
				// The column is wrapped in upper(), and for ordinary operators the constant is
				// too; value abc with equality becomes upper(col) = upper('abc').
				StringExpression strPath = getPath().toUpperCase();
				StringOperator operator = StringOperator.getOperatorFromCode(this.operator);

				// operator code 11 asks for a non-null value
				if (this.value == null) return (this.operator == 11)? strPath.isNotNull(): strPath.isNull();
				else if (this.value.isEmpty())
					return operator.addCondition(strPath, this.value);
				else {
					// IN and NOT_IN hand the raw string to the operator without upper-casing it,
					// while every other operator gets the constant as an upper-cased string
					// expression.
					if (!(operator == StringOperator.IN || operator == StringOperator.NOT_IN)) {
						String constValue = this.value;
						if (operator == StringOperator.FILTER) 
							// setup for Like operation
							constValue = LegacyOps.FILTER.prepareValue(this.value);

						return operator.addCondition(strPath, Expressions.asString(constValue).upper());
						
					} else return operator.addCondition(strPath, this.value);
				}
			}
		};
	}

	@Override
	public StringCollectionWhereField getStringCollectionWhereField(Collection<String> value,
			String fieldName, ACollectionWhereField.CollectionOperator operator, short funcIdentifier,
			int nextFieldConnector, short grouping) {
		return new StringCollectionWhereField(value, fieldName, operator, funcIdentifier, nextFieldConnector, grouping) {
			@Override
			protected BooleanExpression getFuncUpperExpression() {
				// An empty collection skips upper-casing and yields in or notIn with an empty list
				// on the plain column.
				if (this.value.isEmpty())
					return this.operator == ACollectionWhereField.CollectionOperator.IN ?
							this.getPath().in(Collections.emptyList()) :
								this.getPath().notIn(Collections.emptyList());
				else {
					StringExpression path = getPath().toUpperCase();
					StringExpression[] constValues = this.value.stream().map(Expressions::asString)
							.map(StringExpression::upper).toArray(StringExpression[]::new);

					// One element collapses to eq or ne, and more become in or notIn; [a, b] with
					// IN gives upper(col) in (upper('a'), upper('b')), while [a] gives upper(col)
					// = upper('a').
					return constValues.length > 1 ?
						(this.operator == ACollectionWhereField.CollectionOperator.IN? path.in(constValues) : path.notIn(constValues)):
							(this.operator == ACollectionWhereField.CollectionOperator.IN? path.eq(constValues[0]): path.ne(constValues[0]));	
				}
			}
		};
	}

	@Override
	public SQLQuery<SQLTemplates> createQueryForGetOrderByClause() {
		final SQLQuery<SQLTemplates> query = createQuery();
		// Literals put constants into the rendered SQL instead of bind placeholders, so the ORDER
		// BY text can be used on its own.
		query.setUseLiterals(true);
		return query;
	}

	/**
	 * Built once per factory instance on first use; the subclass clears the WHERE keyword, so the
	 * rendered where clause holds only the condition text.
	 */
	private final Supplier<PostgreSQLTemplates> whereTemplate = Suppliers.memoize(
			() -> new PostgreSQLTemplates() {
				@Override protected void extraCustomizations() { setWhere(""); }
			});

	@Override
	public SQLQuery<SQLTemplates> createQueryForGetWhereClause() {
		final SQLQuery<SQLTemplates> query = new SQLQuery<>(whereTemplate.get());
		query.setUseLiterals(true);
		return query;
	}

	@Override
	public void addFromHints(SQLQuery<?> query, final List<Hint> hints) {
		// nothing for PostgreSQL statements
	}

	@Override
	public String constructPagingQuery(QueryDSLSqlSelectFormatter formatter, String orderByClause,
			int startindex, int endindex, boolean includeWith) {
		final String cteAlias = "pagingCTE";
		// endindex is exclusive: startindex 20 and endindex 30 give WITH pagingCTE AS(<statement>)
		// SELECT * FROM pagingCTE <orderBy> OFFSET 20 LIMIT 10.
		return new StringBuilder(
				includeWith ? "WITH " : ", ") // without WITH the CTE is appended to an existing WITH clause
				.append(cteAlias).append(" AS(").append(formatter.getStatement()).append(") ") // apply CTE (with) clause
				.append("SELECT * FROM ").append(cteAlias).append(" ")
				.append(orderByClause).append(" OFFSET ")
				.append(startindex).append(" LIMIT ").append(endindex - startindex).toString();
	}

}
