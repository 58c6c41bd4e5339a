package com.dorviza.webcenter.ruleengine;

/**
 * The failure of one rule action, as reported in the rule's history and notifications.
 */
public interface IActionError {

	String getMessage();
}
