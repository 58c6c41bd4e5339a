/*
 * Carries a JavaScriptScript alongside the project data kept by ProjectEvent, and routes itself to
 * a watcher's onExecutedJSRuleActionEvent.
 */
package com.dorviza.webcenter.eventbus.event.ruleengine;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ExecutedJSRuleActionEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private JavaScriptScript script;

	public ExecutedJSRuleActionEvent(final AppContext ctx,
			final Operator operator, final String projectID, final JavaScriptScript script) {
		super(ctx,operator,projectID,"00001_0000000051");
		// The script is stored exactly as passed, with no null check, so getScript returns what
		// the constructor received.
		this.script = script;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onExecutedJSRuleActionEvent(this);
	}

	public JavaScriptScript getScript() {
		return this.script;
	}

}
