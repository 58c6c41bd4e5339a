/*
 * Signals that text scraping succeeded for a document version, which it knows only by its string
 * ID, and carries a triggerPageContentIndex flag. It extends EBEvent directly, so it holds no
 * project, document or DocVersion object.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DocVersionTextScraperSucceededEvent extends EBEvent {

	private static final long serialVersionUID = 1L;
	private String docVersionID;
	private boolean triggerPageContentIndex;

	public DocVersionTextScraperSucceededEvent(AppContext appCtx, Operator operator, String docVersionID, boolean triggerPageContentIndex) {
		super(appCtx, operator, "00001_0000000076");
		this.docVersionID = docVersionID;
		this.triggerPageContentIndex = triggerPageContentIndex;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocVersionTextScraperSucceeded(this);
	}

	/**
	 * Overrides the base accessor and returns the stored ID string as given. Nothing here checks
	 * that the ID exists.
	 */
	@Override
	public String getDocVersionId() {
		return docVersionID;
	}

	public boolean triggerPageContentIndex() {
		return triggerPageContentIndex;
	}

}
