/*
 * Base class for dialect-specific QueryDSL factories. The subclass constructor hands in one
 * SQLTemplates instance, and every insert, update, delete and select object built here shares it.
 * The insert, update and delete builders get a null connection and a path built from only the
 * FromField's table name. Dialect-specific pieces are left abstract for subclasses: string filter
 * fields, deadlock detection, queries that render ORDER BY and WHERE text, paging SQL and table
 * hints.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.QueryDSLSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.FromField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.ACollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.DeletedNameWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringCollectionWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields.StringWhereField;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLSerializer;
import com.querydsl.sql.SQLTemplates;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.Collection;
import java.util.List;

public abstract class ASQLQueryFactory<T extends SQLTemplates> {

	/**
	 * Set once in the constructor; its dialect rules decide how every query built here renders.
	 */
	private final T template;

	protected ASQLQueryFactory(T template) {
		this.template = template;
	}

	public final SQLInsertClause createInsertQuery(FromField from) {
		// Only from.table() names the target; no connection object is passed in.
		return new SQLInsertClause(null, template, new RelationalPathBase<String>(String.class, "", "", from.table()));
	}

	public final SQLUpdateClause createUpdateQuery(FromField from) {
		// The anonymous subclass swaps in NoNewLineInUpdateSQLSerializer. setUseLiterals copies
		// the clause's own literal setting onto that fresh serializer, so literal mode chosen on
		// the clause still applies.
		return new SQLUpdateClause(null, template, new RelationalPathBase<String>(String.class, "", "", from.table())) {
			@Override
			protected SQLSerializer createSerializer() {
				SQLSerializer serializer = new NoNewLineInUpdateSQLSerializer(configuration, true);
				serializer.setUseLiterals(useLiterals);
				return serializer;
			}
		};
	}

	public final SQLDeleteClause createDeleteClause(FromField from) {
		return new SQLDeleteClause(null, template, new RelationalPathBase<String>(String.class, "", "", from.table()));
	}

	public final SQLQuery<SQLTemplates> createQuery() {
		return new SQLQuery<SQLTemplates>(template);
	}

	public abstract StringWhereField getStringWhereField(String value, String fieldName, short operator, short funcIdentifier, int nextFieldConnector,
			short grouping);

	public abstract StringCollectionWhereField getStringCollectionWhereField(Collection<String> value, String fieldName,
			ACollectionWhereField.CollectionOperator operator, short funcIdentifier, int nextFieldConnector, short grouping);

	/**
	 * The default passes the base name through unchanged; subclasses may rewrite it first.
	 */
	public DeletedNameWhereField getDeletedNameWhereField(String baseName, String fieldName) {
		return new DeletedNameWhereField(baseName, fieldName);
	}

	public abstract boolean isDeadlockErrorCode(int errorCode);

	public abstract SQLQuery<SQLTemplates> createQueryForGetOrderByClause();

	public abstract SQLQuery<SQLTemplates> createQueryForGetWhereClause();

	/**
	 * Wraps the formatter's statement in a dialect-specific paging query covering startindex up to
	 * endindex.
	 */
	public abstract String constructPagingQuery(QueryDSLSqlSelectFormatter formatter, String orderByClause, int startindex, int endindex, boolean includeWith);

	public abstract void addFromHints(SQLQuery<?> query, List<Hint> hints);
}
