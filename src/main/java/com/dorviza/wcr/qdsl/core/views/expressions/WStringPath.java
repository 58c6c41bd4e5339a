/*
 * StringPath subclass whose one constructor passes the property name straight to StringPath.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.querydsl.core.types.dsl.StringPath;

/**
 * An extension to the StringPath
 */
public class WStringPath extends StringPath {

	private static final long serialVersionUID = 1L;

	public WStringPath(final String property) {
		super(property);
	}
}
