/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap;

/**
 * The answer to a script run: error number (0 on success), error text and the script's result.
 */
public class RunScriptResponse {
    private int errorNumber;
    private String errorString;
    private Data scriptResult;

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public Data getScriptResult() {
        return scriptResult;
    }

    public void setScriptResult(Data scriptResult) {
        this.scriptResult = scriptResult;
    }
}
