package com.dorviza.webcenter.migration;

/**
 * A JavaScript action of a migration package: its name, description and script text.
 */
public class ImportJavaScriptScript extends ImportObject {

    private static final long serialVersionUID = 1L;
    private String scriptName;
    private String scriptDescription;
    private String script;

    public String getScriptName() {
        return scriptName;
    }

    public String getScriptDescription() {
        return scriptDescription;
    }

    public String getScript() {
        return script;
    }
}
