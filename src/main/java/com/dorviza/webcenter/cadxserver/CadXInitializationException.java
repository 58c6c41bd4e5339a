/*
 * Unchecked wrapper for a cause, so callers need not declare it, unlike CadXCallException.
 */
package com.dorviza.webcenter.cadxserver;

public class CadXInitializationException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    public CadXInitializationException(Throwable t) {
        super(t);
    }

}
