/*
 * Adapts the QueryDSL factory to SQL Server 2012 syntax. A private nested subclass of the
 * library's SQLServer2012Templates registers SQL Server snippets through SQLTemplateCustomizer,
 * calls ReflectionUtil, blanks the NULLS FIRST/LAST text and then runs the extraCustomizations
 * hook. One such instance backs normal queries, and a lazily built variant with an empty WHERE
 * keyword backs where-clause rendering. The other overrides drop UPPER wrapping from string
 * filters, pre-process deleted-name bases, detect deadlocks, page with OFFSET/FETCH around a CTE,
 * and turn index hints into a WITH(...) table hint.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.QueryDSLSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.ACollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.DeletedNameWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringCollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringWhereField;
import com.google.common.base.Suppliers;
import com.querydsl.core.JoinFlag;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLTemplates;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class SqlServerQuery extends ASQLQueryFactory<com.querydsl.sql.SQLServer2012Templates> {
	private static class SQLServer2012Templates extends com.querydsl.sql.SQLServer2012Templates {

		public SQLServer2012Templates() {
			// The three lambdas let the customizer reach the protected setPrecedence, add and
			// addCustomType of this templates object, which it could not call directly.
			new SQLTemplateCustomizer((op, precedence) -> setPrecedence(op, precedence), (x, template) -> add(x, template), (templateType) -> addCustomType(templateType)) {
				@Override
				protected String bitAndEqualTemplate() {
					return "({0} & {1})";
				}

				@Override
				protected String deletedNameTemplate() {
					// In SQL Server, + concatenates strings, so this matches upper-cased values
					// that start with the base, then a fixed marker character, then anything.
					return "UPPER({0}) LIKE ({1} + char(169)+ '%')";
				}

				@Override
				protected String clobEqualsTemplate() {
					return "{0} = {1}";
				}

				@Override
				protected String toTimestampTemplate() {
					// Style 121 parses the yyyy-mm-dd hh:mi:ss.mmm form, the same pattern
					// timestampToLiteralFormat writes.
					return "convert(datetime,{0}, 121)";
				}

				@Override
				protected String legacyToCharTemplate() {
					return "{0}";
				}

				@Override
				protected String toTimestampForInsertUpdateTemplate() {
					return "{0}";
				}

				@Override
				protected String aliasTemplate() {
					return "{0} {1}";
				}

				@Override
				protected String substringTemplate() {
					return "substring({0},{1},{2})";
				}

				@Override
				protected SimpleDateFormat timestampToLiteralFormat() {
					// A new instance per call means no SimpleDateFormat, which keeps mutable
					// state, is shared between threads.
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				}

				@Override
				protected String bytesTypeLiteral(String value) {
					// Style 1 makes SQL Server read the quoted text as hexadecimal after the 0x
					// prefix, so value must hold hex digits without that prefix.
					return String.format("convert(varbinary(MAX), '0x%s', 1)", value);
				}

				@Override
				protected String currentTimestampTypeLiteral() {
					return "CURRENT_TIMESTAMP";
				}
			}.customize(this);
			ReflectionUtil.replaceSqlServerTopTemplate(this);
			// Empty strings mean ORDER BY items render with no NULLS FIRST/LAST suffix.
			setNullsLast("");
			setNullsFirst("");
			// Runs last, so a subclass hook overrides everything set above. It is called from the
			// constructor, before any subclass fields are initialised.
			extraCustomizations();
		}

		@Override
		protected String escapeForLike(String pattern) {
			// LIKE patterns are passed through untouched, so wildcard characters in them keep
			// their meaning.
			return pattern;
		}

		@Override
		protected boolean requiresQuotes(String identifier, boolean precededByDot) {
			return false;
		}

		@Override
		public String serialize(String literal, int jdbcType) {
			switch (jdbcType) {
			case Types.VARCHAR:
			case Types.TIMESTAMP:
				// VARCHAR and TIMESTAMP literals become Unicode N'...' literals, e.g. abc renders
				// as N'abc'.
				return "N" + "'" + escapeLiteral(literal) + "'";
			default:
				return super.serialize(literal, jdbcType);
			}
		}

		protected void extraCustomizations() {
		}
	}

	public SqlServerQuery() {
		super(new SQLServer2012Templates());
	}

	@Override
	public StringWhereField getStringWhereField(String value, String fieldName, short operator, short funcIdentifier, int nextFieldConnector, short grouping) {
		// Requests for an upper-case comparison return the plain comparison, so no UPPER call is
		// rendered.
		return new StringWhereField(value, fieldName, operator, funcIdentifier, nextFieldConnector, grouping) {
			@Override
			protected BooleanExpression getFuncUpperExpression() {
				return getExpression();
			}
		};
	}

	@Override
	public StringCollectionWhereField getStringCollectionWhereField(Collection<String> value, String fieldName,
			ACollectionWhereField.CollectionOperator operator, short funcIdentifier, int nextFieldConnector,
			short grouping) {
		return new StringCollectionWhereField(value, fieldName, operator, funcIdentifier, nextFieldConnector, grouping) {
			@Override
			protected BooleanExpression getFuncUpperExpression() {
				return getExpression();
			}
		};
	}

	@Override
	public DeletedNameWhereField getDeletedNameWhereField(String baseName, String fieldName) {
		// The base ends up in deletedNameTemplate's LIKE pattern, where SQL Server treats [ as the
		// start of a character set, so it goes through coverOpenBracket first.
		if (StringUtils.checkForValue(baseName)) {
			baseName = StringUtils.coverOpenBracket(baseName);
		}
		return new DeletedNameWhereField(baseName, fieldName);
	}

	@Override
	public boolean isDeadlockErrorCode(int errorCode) {
		// 1205 is the error SQL Server raises when it picks a transaction as deadlock victim.
		return errorCode == 1205;
	}

	@Override
	public SQLQuery<SQLTemplates> createQueryForGetOrderByClause() {
		SQLQuery<SQLTemplates> query = createQuery();
		// Literal mode inlines values instead of ? placeholders, so the rendered clause is
		// standalone SQL text.
		query.setUseLiterals(true);
		return query;
	}

	/**
	 * Built once per factory, on first use; setWhere("") makes the serializer emit the conditions
	 * without the WHERE keyword.
	 */
	private final Supplier<SQLServer2012Templates> whereTemplate = Suppliers.memoize(() -> {
		return new SQLServer2012Templates() {

			@Override
			protected void extraCustomizations() {
				setWhere("");
			}
		};
	});

	@Override
	public SQLQuery<SQLTemplates> createQueryForGetWhereClause() {
		SQLQuery<SQLTemplates> query = new SQLQuery<SQLTemplates>(whereTemplate.get());
		query.setUseLiterals(true);
		return query;
	}

	@Override
	public String constructPagingQuery(QueryDSLSqlSelectFormatter formatter, String orderByClause, int startindex, int endindex, boolean includeWith) {
		String cteName = "pagingCTE";
		// Example: startindex 20, endindex 30 gives OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY, so
		// endindex is exclusive. SQL Server accepts OFFSET only after ORDER BY, so orderByClause
		// must supply one. Without includeWith the text starts with a comma, to extend an existing
		// WITH list.
		return new StringBuilder(includeWith ? "WITH " : ", ").append(cteName).append(" AS(")
				.append(formatter.getStatement())
				.append(") ")
				.append("SELECT * FROM ")
				.append(cteName)
				.append(" ")
				.append(orderByClause)
				.append(" OFFSET ")
				.append(startindex)
				.append(" ROWS FETCH NEXT ")
				.append(endindex - startindex)
				.append(" ROWS ONLY")
				.toString();
	}

	@Override
	public void addFromHints(SQLQuery<?> query, List<Hint> hints) {
		// Hints are comma-joined inside one WITH(...), placed before the join condition. For
		// example, index hints a and b give " WITH(INDEX(a),INDEX(b))". The switch has no default,
		// so the compiler flags any Hint type it does not cover.
		query.addJoinFlag(" WITH(%s)".formatted(hints.stream().map(hint -> switch (hint) {
		case Hint.IndexHint h -> "INDEX(%s)".formatted(h.name());
		}).collect(Collectors.joining(","))), JoinFlag.Position.BEFORE_CONDITION);

	}
}
