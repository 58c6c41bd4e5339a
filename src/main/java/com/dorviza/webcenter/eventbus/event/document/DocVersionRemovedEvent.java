/*
 * Signals that a document version was removed; its event ID string matches DocumentRemovedEvent's,
 * so the class and its callback, not the ID, tell watchers which case applies.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

public class DocVersionRemovedEvent extends DocVersionEvent {

	private static final long serialVersionUID = 1L;

	public DocVersionRemovedEvent(AppContext appCtx, Operator operator, String projectID, DocVersion docVersion) {
		super(appCtx, operator, projectID, "00001_0000000025", docVersion);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocVersionRemovedEvent(this);
	}

}
