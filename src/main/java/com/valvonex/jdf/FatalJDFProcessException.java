package com.valvonex.jdf;

/**
 * Fatal Exception thrown when an JDFProcess instance
 * throws non recoverable error
 * 
 */

public class FatalJDFProcessException extends JDFProcessException {

    /**
     * Subclass of JDFProcessException, so a handler for the general type also catches this fatal
     * case.
     */
    public FatalJDFProcessException() {
    }

    public FatalJDFProcessException(String message) {
	super(message);
    }

    public FatalJDFProcessException(Throwable cause) {
	super(cause);
    }

    public FatalJDFProcessException(String message, Throwable cause) {
	super(message, cause);
    }

}
