/*
 * Converts mixed arguments, namely expression providers, path providers and plain Querydsl
 * expressions, into expressions or argument arrays. Providers are checked in a fixed order.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.interfaces.IExpressionProvider;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.querydsl.core.types.Expression;

public class ExpressionUtils {

	public static Expression<?>[] asExpressions(Object... arguments) {
		// A null or empty array throws NullPointerException rather than returning an empty result.
		if (arguments==null || arguments.length == 0) {
			throw new NullPointerException("No arguments have been passed for the expression list");
		}
		Expression<?>[] result = new Expression[arguments.length];
		for (int i=0; i < arguments.length; i++) {
			result[i] = asExpression(arguments[i]);
		}
		return result;
	}

	public static Expression<?> asExpression(Object argument) {
		// Order matters: an object that is both an expression provider and a path provider yields
		// its expression.
		if (argument instanceof IExpressionProvider p) {
			return p.getExpression();
		} else
		if (argument instanceof IPathProvider p) {
			return p.getPath();
		} else
		if (argument instanceof Expression exp) {
			return exp;
		} else {
			throw new IllegalArgumentException("Not a valid expression argument");
		}
	}

	private static Object unwrap(Object source) {
		if (source==null) return source;
		
		if (source instanceof IExpressionProvider p) {
			return p.getExpression();
		} else
		if (source instanceof IPathProvider p) {
			return p.getPath();
		}
		return source;		
	}
	
	/**
	 * Unlike asExpressions, null or empty input is returned as is. Non-provider values, including
	 * null entries and plain literals, pass through unchanged, so (col, 5) becomes (col's path,
	 * 5).
	 */
	public static Object[] asArguments(Object... arguments) {
		if (arguments==null || arguments.length == 0) {
			return arguments;
		}
		Object[] result = new Object[arguments.length];
		for (int i=0; i < arguments.length; i++) {
			result[i] = unwrap(arguments[i]);
		}
		return result;
	}
}
