package com.valvonex.wc.ejb;

import jakarta.ws.rs.WebApplicationException;

/**
 * A REST call failed; the HTTP status goes back to the client.
 */
public class JaxRSServletException extends WebApplicationException {

    private static final long serialVersionUID = 1L;

    public JaxRSServletException(int status, String message) {
        super(message, status);
    }

    public JaxRSServletException(int status, String message, Throwable cause) {
        super(message, cause, status);
    }
}
