package com.dorviza.webcenter.wfe.shared;

/**
 * Failure of an HTTP call made by a workflow node: either the error document the server answered
 * with, or a numbered failure with its cause.
 */
public class WCWF_EException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is the text of the error document's root element.
     */
    public WCWF_EException(org.jdom.Document errorDocument) {
        super(errorDocument.getRootElement().getTextTrim());
    }

    public WCWF_EException(int code, Throwable cause) {
        super("Error " + code + ": " + cause.getMessage(), cause);
    }
}
