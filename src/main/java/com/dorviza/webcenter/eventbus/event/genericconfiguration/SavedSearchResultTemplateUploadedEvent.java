/*
 * Reports that a saved search result template file was uploaded, with its file name and whether an
 * existing file was overwritten. It dispatches to onSavedSearchResultTemplateUploadedEvent and
 * names no target object.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

@SuppressWarnings("unused")
public class SavedSearchResultTemplateUploadedEvent extends SystemEvent{
	private static final long serialVersionUID = 1L;
	@Mandatory
	private final String fileName;
	/**
	 * A primitive boolean, so it always has a value; it is false unless the caller passes true.
	 */
	@Mandatory
	private final boolean isOverwritten;

	/**
	 * The file name is kept exactly as passed; no trimming, path handling or null check happens
	 * here.
	 */
	public SavedSearchResultTemplateUploadedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, String fileName, boolean isOverwritten){
		super(context, operator, "00001_0000000166", versionComment);
		this.fileName = fileName;
		this.isOverwritten = isOverwritten;
	}

	public String getFileName(){
		return this.fileName;
	}

	public boolean isOverwritten(){
		return this.isOverwritten;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onSavedSearchResultTemplateUploadedEvent(this);
	}
}
