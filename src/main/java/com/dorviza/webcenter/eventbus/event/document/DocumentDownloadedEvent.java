/*
 * Reports a batch of downloaded documents as one MultiProjectEvent, so it takes no project ID;
 * each DownloadedDocumentData entry describes one downloaded document. The name of the user who
 * generated the download link is optional and stays null unless setDownloadLinkGeneratorUserName
 * is called after construction.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectEvent;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Event raised when documents have been downloaded.
 */
public class DocumentDownloadedEvent extends MultiProjectEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<DownloadedDocumentData> downloadedDocuments;

	@Optional
	private String downloadLinkGeneratorUserName;

	public DocumentDownloadedEvent(AppContext appCtx, Operator operator, List<DownloadedDocumentData> downloadedDocuments) {
		// Only context, operator and event ID go to the superclass; the list is kept here as
		// given, with no check for null or empty.
		super(appCtx, operator, "00001_0000000063");
		this.downloadedDocuments = downloadedDocuments;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentDownloadedEvent(this);
	}

	public String getDownloadLinkGeneratorUserName() {
		return this. downloadLinkGeneratorUserName;
	}

	public void setDownloadLinkGeneratorUserName(String downloadLinkGeneratorUserName) {
		this. downloadLinkGeneratorUserName = downloadLinkGeneratorUserName;
	}

	public List<DownloadedDocumentData> getDownloadedDocuments() {
		return downloadedDocuments;
	}
}
