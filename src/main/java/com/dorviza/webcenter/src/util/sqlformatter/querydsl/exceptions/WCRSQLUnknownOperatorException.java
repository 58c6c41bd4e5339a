package com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Thrown when an operator code matches no operator of its kind.
 */
public class WCRSQLUnknownOperatorException extends WebCenterRemoteException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param operatorType the kind of operator, e.g. "StringOperator"
	 * @param value the unknown code
	 */
	public WCRSQLUnknownOperatorException(final String operatorType, final Object value) {
		super(QueryDSLErrorTags.UNKNOWN_OPERATOR.parameterize(operatorType, value));
	}
}
