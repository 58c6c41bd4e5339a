/*
 * Announces deletion of a JavaScript rule. The deleted script stays in the parent, so the target
 * object ID still names the removed rule; the caller supplies the version comment.
 */
package com.dorviza.webcenter.eventbus.event.javascriptrule;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class JavaScriptRuleDeletedEvent extends JavaScriptRuleEvent {

	private static final long serialVersionUID = 1;

	public JavaScriptRuleDeletedEvent(AppContext context, Operator appEvent, HistoryVersionComment versionComment, JavaScriptScript jsScript) {
		super(context, appEvent, "00001_0000000125", versionComment, jsScript);
	}

	/**
	 * Routes the event to the watcher's deletion handler.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onJavaScriptRuleDeletedEvent(this);
	}

}
