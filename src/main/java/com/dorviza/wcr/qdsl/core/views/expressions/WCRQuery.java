/*
 * SQL query type on Querydsl's AbstractSQLQuery that accepts the project's path providers wherever
 * a column expression is expected, and adds CTE, existence and set-operation helpers. select
 * changes the projection on the same instance and returns it under the new type. union and
 * unionAll instead wrap this query and another in a fresh query that renders literals.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.QueryMetadata;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.SubQueryExpression;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.AbstractSQLQuery;
import com.querydsl.sql.Configuration;

import java.sql.Connection;
import java.util.function.Supplier;

/**
 * Query, which extends the original AbstractSQLQuery. This allows to store more specific methods in it.
 *
 * @param <T>	query type
 */
public class WCRQuery<T> extends AbstractSQLQuery<T, WCRQuery<T>> {

	private static final long serialVersionUID = 1L;

	public WCRQuery(final Configuration configuration) {
		// Passes a null connection, so only the configuration is bound.
		super((Connection)null, configuration);
	}

	public WCRQuery(final Supplier<Connection> connProvider, final Configuration configuration) {
		super(connProvider, configuration);
	}

	public WCRQuery(final Connection connection, final Configuration configuration, final QueryMetadata clone) {
		super(connection, configuration, clone);
	}

	public <U> WCRQuery<U> select(IPathProvider<U> expr) {
		return select(expr.getPath());
	}
	
	@Override
	public <U> WCRQuery<U> select(Expression<U> expr) {
		// Returns this same object cast to the new projection type; no copy is made, so earlier
		// references see the new projection.
		queryMixin.setProjection(expr);
        WCRQuery<U> newType = (WCRQuery<U>) this;
        return newType;
	}	

	@Override
	public WCRQuery<Tuple> select(Expression<?>... exprs) {
		queryMixin.setProjection(exprs);
        WCRQuery<Tuple> newType = (WCRQuery<Tuple>) this;
        return newType;
	}	

    @Override
    public WCRQuery<T> clone(final Connection conn) {
    	// Metadata is cloned so the copy can change without touching this query; the base class
    	// then copies the rest of this query's state.
    	WCRQuery<T> q = new WCRQuery<>(conn, getConfiguration(), getMetadata().clone());
        q.clone(this);
        return q;
    }

    public WCRQuery<T> groupBy(final IPathProvider<?> column) {
    	super.groupBy(column.getPath());
    	return this;
    }

    /**
     * Each argument is converted with ExpressionUtils, so columns, providers and expressions may
     * be mixed; passing no arguments throws.
     */
    public WCRQuery<T> groupBy(final Object... arguments) {
    	Expression<?>[] result = ExpressionUtils.asExpressions(arguments); 
    	for (Expression<?> exp : result) {
    		super.groupBy(exp);
    	}
    	return this;
    }
    
    public WCRQuery<T> with(final ABaseCTE cte) {
    	// The CTE's own select() supplies the body registered under the CTE path.
    	return with(cte, cte.select());
    }
    
    public BooleanExpression doesNotExist() {
    	return exists().not();
    }
    
    private WCRQuery<?> newQuery() {
		WCRQuery<?> result = new WCRQuery<>(getConfiguration());
		// Literal mode makes the combined query inline constants into the SQL text instead of
		// using bind parameters.
		result.setUseLiterals(true);
		return result;
    }

    public WCRQuery<T> union(WCRQuery<?> other) 
    {
		WCRQuery<?> result = newQuery();
		// The result is untyped here and is cast to this query's type; the two queries become its
		// union branches.
		result.union(new SubQueryExpression[]{this, other});
		return (WCRQuery<T>) result;
    }

    public WCRQuery<T> unionAll(WCRQuery<?> other) 
    {
		WCRQuery<?> result = newQuery();
		result.unionAll(new SubQueryExpression[]{this, other});
		return (WCRQuery<T>)result;
    }
}
