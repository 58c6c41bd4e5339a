package com.barco.bg.core.server.templatenames;

/**
 * A value that does not fit the type its template name key was defined with.
 */
public class T_EIncompatibleTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public T_EIncompatibleTypeException(String msg) {
        super(msg);
    }
}
