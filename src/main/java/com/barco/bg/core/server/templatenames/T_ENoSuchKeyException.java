package com.barco.bg.core.server.templatenames;

/**
 * A template name key that is not defined.
 */
public class T_ENoSuchKeyException extends Exception {
    private static final long serialVersionUID = 1L;

    public T_ENoSuchKeyException() {
        super();
    }

    public T_ENoSuchKeyException(String key) {
        super("No such key: " + key);
    }
}
