package com.valvonex.jdf;

/**
 * Generic Product exception which is thrown when aJDFProcess
 * has detected an error
 * 
 */
public class JDFProcessException extends Exception {

    /**
     * Checked exception; FatalJDFProcessException extends it for the non-recoverable case.
     */
    public JDFProcessException() {
	super();
    }

    public JDFProcessException(String message) {
	super(message);
    }

    public JDFProcessException(Throwable cause) {
	super(cause);
    }

    public JDFProcessException(String message, Throwable cause) {
	super(message, cause);
    }
}
