/*
 * Builds the text for a failed JavaScript rule action from the exception message, preferring the
 * script name and falling back to its id.
 */
package com.dorviza.webcenter.ruleengine.rule.js;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ruleengine.IActionError;

class JavaScriptActionError implements IActionError {
  private String scriptName;
  private String scriptID;
  private Exception exception;

  public JavaScriptActionError(String scriptName, String scriptID, Exception exception) {
    this.scriptName = scriptName;
    this.scriptID = scriptID;
    this.exception = exception;
  }

  @Override
  public String getMessage() {
    StringBuilder result = new StringBuilder();
    String errorMesage = this.exception.getMessage();
    // There are three cases. With a message, name "Fix" and message "boom" give: JavaScript Rule
    // Action "Fix" boom. Without a message, the name is used alone if set; otherwise the id is
    // reported as an unknown action.
    if (StringUtils.checkForValue(errorMesage)) {
      result.append("JavaScript Rule Action ").append('"');
      if (StringUtils.checkForValue(this.scriptName)) {
        result.append(this.scriptName);
      } else {
        result.append(this.scriptID);
      } 
      result.append("\" ").append(errorMesage);
    } else if (StringUtils.checkForValue(this.scriptName)) {
      result.append("An error occurred when trying to execute JavaScript Rule Action: \"" + this.scriptName
          + '"');
    } else {
      result.append("Tried to execute an unkown JavaScript Rule Action with ID: \"" + this.scriptID + '"');
    } 
    return result.toString();
  }
}
