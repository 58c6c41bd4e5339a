/*
 * Carries the replacement of a JavaScript rule. The parent holds the new script and derives the
 * target object ID from it, while the old script is kept here for watchers that compare the two.
 */
package com.dorviza.webcenter.eventbus.event.javascriptrule;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event for an existing JavaScript rule being replaced; holds both the old and the new script.
 */
public class JavaScriptRuleChangedEvent extends JavaScriptRuleEvent {

	private static final long serialVersionUID = 1;

	@Mandatory
	private final JavaScriptScript oldJSScript;

	/**
	 * Parameter order is old script, then new script. Swapping them would make getNewScript return
	 * the old script and point the target ID at it.
	 */
	public JavaScriptRuleChangedEvent(AppContext context, Operator appEvent, HistoryVersionComment versionComment,
			JavaScriptScript oldJSScript, JavaScriptScript newJSScript) {
		super(context, appEvent, "00001_0000000123", versionComment, newJSScript);

		this.oldJSScript = oldJSScript;
	}

	/**
	 * Alias for getScript, so callers can read the new and old scripts side by side.
	 */
	public JavaScriptScript getNewScript() {
		return getScript();
	}

	public JavaScriptScript getOldScript() {
		return oldJSScript;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onJavaScriptRuleChangedEvent(this);
	}

}
