/*
 * Checked exception for JDF documents that cannot be used; each constructor passes its message and
 * cause unchanged to Exception, and MalformedJDFJobTicketException extends it.
 */
package com.valvonex.jdf;

/**
 * Exception class for MalformedJDFs
 * 
 */
public class MalformedJDFException extends Exception {

    public MalformedJDFException() {
	super();
    }

    public MalformedJDFException(String message) {
	super(message);
    }

    public MalformedJDFException(Throwable cause) {
	super(cause);
    }

    public MalformedJDFException(String message, Throwable cause) {
	super(message, cause);
    }
}
