/*
 * Fixes the collection field to string columns: the path is built with Expressions.stringPath,
 * while value validation and any UPPER support stay with concrete subclasses.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.FieldUtil;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Collection;

/**
 * A string column tested against a set of strings.
 */
public abstract class AStringCollectionWhereField extends ACollectionWhereField<String, StringPath> {

	protected AStringCollectionWhereField(final Collection<String> value, final String columnName, final CollectionOperator operator,
			final short funcIdentifier, final int nextFieldConnector, final short grouping) {
		super(value, columnName, operator, funcIdentifier, nextFieldConnector, grouping);
	}

	/**
	 * The method reference fits PathConstructor as (parent, property), the same shape as the
	 * numberPath lambda of the number fields.
	 */
	@Override
	protected FieldUtil.PathConstructor<String, StringPath> pathConstructor() {
		return Expressions::stringPath;
	}
}
