/*
 * Checked exception that carries a message together with its underlying cause.
 */
package com.dorviza.webcenter.cadxserver;

public class CadXCallException extends Exception {

    private static final long serialVersionUID = 1L;

    public CadXCallException(String message, Throwable t) {
        super(message, t);
    }

}
