package com.dorviza.wcr.qdsl.core.views.builder;

import com.dorviza.wcr.qdsl.core.DBType;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QList;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.SQLExpressions;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects projection expressions in the order they are added; build() wraps them into one QList.
 * Aliases given as strings are adjusted to the database's identifier case.
 */
public class ExpressionListBuilder {

	/**
	 * List of expressions to be contained in the projection list
	 */
	private final List<Expression<?>> expressions = new ArrayList<>();

	/**
	 * Current DB type
	 */
	private final DBType dbType;

	/**
	 * Ctor
	 * @param type db type
	 */
	public ExpressionListBuilder(final DBType type) {
		super();

		this.dbType = type;
	}

	/**
	 * Format the alias string for the current db type.
	 * @param alias to be formatted
	 * @return string
	 */
	private String formatAlias(final String alias) {
		String s;
		// PostgreSQL folds unquoted identifiers to lower case and Oracle to upper case, so the
		// alias is cased the same way as the database will report it. Other types keep the alias
		// unchanged. A null alias throws here for PostgreSQL and Oracle only.
		switch(dbType) {
		case POSTGRESQL: s = alias.toLowerCase(); break;
		case ORACLE: s = alias.toUpperCase(); break;
		default: s = alias;
		}
		return s;
	}

	/**
	 * Add the Expression.
	 *
	 * @param expression to be added to the list
	 */
	public ExpressionListBuilder add(final Expression<?> expression) {
		expressions.add(expression);
		return this;
	}

	/**
	 * Add the Expression with alias
	 *
	 * @param expression	the expression
	 * @param alias			the alias
	 */
	public ExpressionListBuilder add(final Expression<?> expression, final String alias) {
		expressions.add(Expressions.as(expression, formatAlias(alias)));
		return this;
	}

	/**
	 * Add the Path
	 *
	 * @param pathProvider to be added to the list
	 */
	public ExpressionListBuilder add(final IPathProvider<?> pathProvider) {
		return add(pathProvider.getPath());
	}

	/**
	 * Add the Path with alias
	 *
	 * @param pathProvider the path provider
	 * @param alias			the alias
	 */
	public ExpressionListBuilder add(final IPathProvider<?> pathProvider, final String alias) {
		return add(pathProvider.getPath(), alias);
	}

	/**
	 * Add the Path with alias
	 * @param <T>		The path type
	 * @param pathProvider	the path provider
	 * @param alias			the alias
	 */
	public <T> ExpressionListBuilder add(final IPathProvider<T> pathProvider, final IPathProvider<T> alias) {
		// The alias comes from a path, so its name is used as it stands and formatAlias is not
		// applied.
		expressions.add(Expressions.as(pathProvider.getPath(), alias.getPath()));
		return this;
	}

	/**
	 * Add some expression with alias
	 *
	 * @param expression	the expression
	 * @param alias			the alias
	 */
	public ExpressionListBuilder add(final Expression expression, final IPathProvider alias) {
		expressions.add(Expressions.as(expression, alias.getPath()));
		return this;
	}

	public ExpressionListBuilder addAll(final RelationalPathBase table) {
		// Builds the raw text "<table name>.*", qualified by the table name rather than by any
		// alias the path was declared with.
		expressions.add(Expressions.stringTemplate(table.getTableName() + ".*"));
		return this;
	}
	
	public ExpressionListBuilder addAll() {
		expressions.add(SQLExpressions.all);
		return this;
	}
	
	public ExpressionListBuilder addNull() {
		expressions.add(Expressions.nullExpression());
		return this;
	}

	/**
	 * Add a constant string value
	 *
	 * @param value	the string to be included
	 */
	public ExpressionListBuilder addString(final String value) {
		expressions.add(Expressions.constant(value));
		return this;
	}

	/**
	 * Add a constant value
	 *
	 * @param value	the constant
	 * @param alias	the alias
	 */
	public ExpressionListBuilder addString(final String value, final String alias) {
		expressions.add(Expressions.as(Expressions.constant(value), formatAlias(alias)));
		return this;
	}

	public ExpressionListBuilder addString(final String value, final IPathProvider<String> path) {
		expressions.add(Expressions.as(Expressions.constant(value), path.getPath()));
		return this;
	}
	
	public ExpressionListBuilder addBool(final boolean value, final BooleanColumn column) {
		// Booleans are written as 1 or 0 of type short, matching the SMALLINT storage that boolean
		// columns get in WRelationalPath.
		expressions.add(Expressions.as(Expressions.constant(value ? (short)1 : (short)0), column.getPath()));
		return this;
	}
	
	public ExpressionListBuilder addNull(final String alias) {
		expressions.add(Expressions.as(Expressions.nullExpression(), formatAlias(alias)));
		return this;
	}
	
	public ExpressionListBuilder addNull(final IPathProvider<?> path) {
		expressions.add(Expressions.as(Expressions.nullExpression(), path.getPath()));
		return this;
	}
	
	/**
	 * Build the final projection list
	 *
	 * @return	the expression
	 */
	public QList build() {
		// The list is not cleared, so a later add extends the next build and repeated builds
		// contain the same expressions.
		return Projections.list(expressions);
	}

	public static Expression<?>[] asExpressions(Object... arguments) {
		if (arguments==null || arguments.length==0) {
			// A null or empty argument list throws NullPointerException. A value of another type
			// throws IllegalArgumentException with its index.
			throw new NullPointerException("No arguments have been passed for the expression list");
		}
		Expression<?>[] result = new Expression[arguments.length];
		for (int i=0; i < arguments.length; i++) {
			Object arg = arguments[i];
			if (arg instanceof IPathProvider p) {
				result[i] = p.getPath();
			} else
			if (arg instanceof Expression exp) {
				result[i] = exp;
			} else {
				throw new IllegalArgumentException("Not a valiad expression argument at index " + i);
			}
		}
		return result;
	}
}
