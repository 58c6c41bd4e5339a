package com.dorviza.webcenter.src.root.indesign.core;

/**
 *  The response from running a script.
 *
 *
 */
public interface InDesignScriptResponse {

    /**
     * The error number
     *
     * @return The error number
     */
    int getErrorNumber();

    /**
     * The error string
     *
     * @return The error string
     */
    String getErrorString();

    /**
     * The data object
     *
     * @return The data object
     */
    Object getData();

}
