/*
 * Turns a failed JavaScript rule action into a readable message that names the script, falling
 * back to its id.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ruleengine.IActionError;

public class JavaScriptActionError implements IActionError {
    private String scriptName;
    private String scriptID;
    private Exception exception;

    public JavaScriptActionError(String scriptName, String scriptID, Exception exception){
        this.scriptName = scriptName;
        this.scriptID = scriptID;
        this.exception = exception;
    }

    @Override
    public String getMessage() {
        StringBuilder result = new StringBuilder();
        String errorMesage = exception.getMessage();

        // With an exception message, the script label is quoted before it: name Cleanup and
        // message "timed out" give JavaScript Rule Action "Cleanup" timed out. Without a message,
        // only the name or, failing that, the id is reported.
        if(StringUtils.checkForValue(errorMesage)) {
            result.append("JavaScript Rule Action \"");

            if(StringUtils.checkForValue(scriptName)){
                result.append(scriptName);
            } else {
                result.append(scriptID);
            }

            result.append("\" ").append(errorMesage);
        } else {
            if(StringUtils.checkForValue(scriptName)) {
                result.append("An error occurred when trying to execute JavaScript Rule Action: \"" + scriptName + "\"");
            } else {
                result.append("Tried to execute an unkown JavaScript Rule Action with ID: \"" + scriptID + "\""  );
            }
        }

        return result.toString();
    }
}
