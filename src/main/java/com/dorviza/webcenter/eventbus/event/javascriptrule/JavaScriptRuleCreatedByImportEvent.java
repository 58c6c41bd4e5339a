/*
 * Announces a JavaScript rule created by an import, with the given migration comment as its
 * version comment. It adds no state and keeps only the created script in its parent.
 */
package com.dorviza.webcenter.eventbus.event.javascriptrule;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This is the same as {@link JavaScriptRuleCreatedEvent}, but carries a migration comment
 * for rules created by an import.
 */
public class JavaScriptRuleCreatedByImportEvent extends JavaScriptRuleEvent {

	private static final long serialVersionUID = 1;

	public JavaScriptRuleCreatedByImportEvent(AppContext context, Operator appEvent,
			MigrationChangeComment versionComment, JavaScriptScript jsScript) {
		// Uses the same event ID as the non-import created event, so the two are told apart only
		// by class and watcher method.
		super(context, appEvent, "00001_0000000124", versionComment, jsScript);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onJavaScriptRuleCreatedByImportEvent(this);
	}

}
