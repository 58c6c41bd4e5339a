package com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Thrown when an operator is used with a function identifier it does not allow.
 */
public class WCRSQLInvalidOperatorFunctionCombinationException extends WebCenterRemoteException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param operatorName the operator that needs the function
	 * @param functionName the function it needs
	 * @param operator the operator code used
	 * @param funcIdentifier the function identifier used
	 */
	public WCRSQLInvalidOperatorFunctionCombinationException(final String operatorName, final String functionName,
			final short operator, final short funcIdentifier) {
		super(QueryDSLErrorTags.INVALID_OPERATOR_FUNCTION_COMBINATION.parameterize(operatorName, functionName, operator,
				funcIdentifier));
	}
}
