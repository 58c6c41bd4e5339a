package com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions;

import com.querydsl.core.types.Operator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Thrown when a where field is used with an operator it does not support.
 */
public class WCRSQLInvalidOperatorFieldCombinationException extends WebCenterRemoteException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param operator the operator used
	 * @param fieldClass the where field class
	 */
	public WCRSQLInvalidOperatorFieldCombinationException(final Operator operator, final Class<?> fieldClass) {
		super(QueryDSLErrorTags.INVALID_OPERATOR_FIELD_COMBINATION.parameterize(operator, fieldClass.getSimpleName()));
	}
}
