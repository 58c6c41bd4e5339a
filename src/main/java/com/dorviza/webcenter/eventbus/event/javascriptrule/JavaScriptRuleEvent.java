/*
 * Holds the script shared by the JavaScript rule events and passes the operator, event ID and
 * version comment up to the system event.
 */
package com.dorviza.webcenter.eventbus.event.javascriptrule;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Base class with the shared functionality of the JavaScript rule events.
 * It is never instantiated directly.
 */
public abstract class JavaScriptRuleEvent extends SystemEvent {

	private static final long serialVersionUID = 1;

	/**
	 * Final and set once in the constructor; subclasses reach it only through getScript.
	 */
	@Mandatory
	private final JavaScriptScript jsScript;

	public JavaScriptRuleEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment,
			JavaScriptScript jsScript) {
		super(context, operator, eventID, versionComment);

		this.jsScript = jsScript;
	}

	public JavaScriptScript getScript() {
		return jsScript;
	}

	/**
	 * Reads the object ID of the held script, which for the change events is the new script, so
	 * the event targets the rule itself rather than the operator.
	 */
	@Override
	public String getTargetObjectID() {
		return jsScript.getObjectID();
	}

}
