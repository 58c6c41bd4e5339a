/*
 * Carries an imported replacement of a JavaScript rule. The new script is held by the parent and
 * the old one here, and a migration comment serves as the version comment.
 */
package com.dorviza.webcenter.eventbus.event.javascriptrule;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This is the same as {@link JavaScriptRuleChangedEvent}, but carries a migration comment
 * for changes made by an import.
 */
public class JavaScriptRuleChangedByImportEvent extends JavaScriptRuleEvent {

	private static final long serialVersionUID = 1;

	/**
	 * The script before the import. The parent derives the target ID from the new script, so this
	 * one plays no part in it.
	 */
	@Mandatory
	private final JavaScriptScript oldJSScript;

	public JavaScriptRuleChangedByImportEvent(AppContext context, Operator appEvent, MigrationChangeComment versionComment, JavaScriptScript oldJSScript, JavaScriptScript newJSJSScript) {
		// The event ID is the same one the non-import change event uses. The
		// MigrationChangeComment is accepted where the parent takes a HistoryVersionComment, so it
		// is a subtype of it.
		super(context, appEvent, "00001_0000000123", versionComment, newJSJSScript);

		this.oldJSScript = oldJSScript;
	}

	/**
	 * Alias for getScript, named to pair with getOldScript.
	 */
	public JavaScriptScript getNewScript() {
		return getScript();
	}

	public JavaScriptScript getOldScript() {
		return oldJSScript;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onJavaScriptRuleChangedByImportEvent(this);
	}

}
