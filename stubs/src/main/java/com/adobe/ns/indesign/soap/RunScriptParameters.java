/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap;

/**
 * What to run: a script text or a script file on the server, its language and its arguments.
 */
public class RunScriptParameters {
    private String scriptText;
    private String scriptFile;
    private String scriptLanguage;
    private IDSPScriptArg[] scriptArgs;

    public String getScriptText() {
        return scriptText;
    }

    public void setScriptText(String scriptText) {
        this.scriptText = scriptText;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public void setScriptFile(String scriptFile) {
        this.scriptFile = scriptFile;
    }

    public String getScriptLanguage() {
        return scriptLanguage;
    }

    public void setScriptLanguage(String scriptLanguage) {
        this.scriptLanguage = scriptLanguage;
    }

    public IDSPScriptArg[] getScriptArgs() {
        return scriptArgs;
    }

    public void setScriptArgs(IDSPScriptArg[] scriptArgs) {
        this.scriptArgs = scriptArgs;
    }
}
