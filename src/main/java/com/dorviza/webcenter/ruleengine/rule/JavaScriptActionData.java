package com.dorviza.webcenter.ruleengine.rule;

/**
 * The data of an action that runs a stored script.
 */
public class JavaScriptActionData extends RuleActionData {
	private static final long serialVersionUID = 1L;

	public JavaScriptActionData(String scriptId) {
		super(ActionStrings.START_JAVA_SCRIPT_TYPE.getValue());
		setScriptId(scriptId);
	}
}
