/*
 * Announces a new JavaScript rule. Unlike the other rule events, it builds its own empty version
 * comment and answers true to performExtraDependencyChecks.
 */
package com.dorviza.webcenter.eventbus.event.javascriptrule;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event for a new JavaScript rule being created.
 */
public class JavaScriptRuleCreatedEvent extends JavaScriptRuleEvent {

	private static final long serialVersionUID = 1;

	//creates an empty version comment internally
	public JavaScriptRuleCreatedEvent(AppContext context, Operator appEvent, JavaScriptScript jsScript) {

		super(context, appEvent, "00001_0000000124", new HistoryVersionComment(), jsScript);
	}

	/**
	 * Returning true is this class's only change to the checks inherited from its base. The import
	 * variant does not override this method.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onJavaScriptRuleCreatedEvent(this);
	}

}
