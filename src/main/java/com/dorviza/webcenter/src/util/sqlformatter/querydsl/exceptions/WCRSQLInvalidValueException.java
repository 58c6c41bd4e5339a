package com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Thrown when a value does not fit the column it is compared with or written to.
 */
public class WCRSQLInvalidValueException extends WebCenterRemoteException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param columnName the column
	 * @param value the rejected value
	 * @param details why it is rejected
	 */
	public WCRSQLInvalidValueException(final String columnName, final Object value, final String details) {
		super(QueryDSLErrorTags.INVALID_VALUE.parameterize(columnName, value, details));
	}
}
