package com.valvonex.jdf.service;

import com.valvonex.jdf.MalformedJDFException;

/**
 * Exception thrown if no valid JDF job ticket Wrapper class can be built for an
 * exception.
 * 
 */
public class MalformedJDFJobTicketException extends MalformedJDFException {

    public MalformedJDFJobTicketException() {
	super();
    }

    public MalformedJDFJobTicketException(String message) {
	super(message);
    }

    /**
     * JDFJobTicketAnalyzer uses this to wrap a MalformedURLException as the cause;
     * MalformedJDFException handlers also catch it.
     */
    public MalformedJDFJobTicketException(Throwable message) {
	super(message);
    }

    public MalformedJDFJobTicketException(String message, Throwable throwable) {
	super(message, throwable);
    }
}
