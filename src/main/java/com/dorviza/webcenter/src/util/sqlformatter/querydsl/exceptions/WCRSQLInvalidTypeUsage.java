package com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions;

import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.sql.types.Type;

/**
 * Thrown when a type is used in a way, that is not supported by WebCenter
 */
public class WCRSQLInvalidTypeUsage extends WebCenterRemoteException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor of the WCRSQLInvalidTypeUsage
	 * @param type used type
	 * @param details use case
	 */
	public WCRSQLInvalidTypeUsage(final Type<?> type,final String details) {
		// Only the type's class goes into the tag's parameters. The details text is handed to the
		// superclass as a separate argument.
		super(QueryDSLErrorTags.INVALID_TYPE_USAGE.parameterize(type.getClass()), details);
	}

}
