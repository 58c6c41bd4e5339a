/*
 * Download-format event carrying only the newly created preset data, with the identifier and null
 * target ID from DownloadFormatEvent and dispatch to onDownloadFormatCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DownloadFormatCreatedEvent extends DownloadFormatEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final DownloadPresetsData newFormat;

	/**
	 * The version comment comes after the format, as in the changed and deleted variants.
	 */
	public DownloadFormatCreatedEvent(AppContext context, Operator operator, DownloadPresetsData newFormat, HistoryVersionComment versionComment) {
		super(context, operator, versionComment);
		this.newFormat = newFormat;
	}

	public DownloadPresetsData getNewFormat() {
		return newFormat;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDownloadFormatCreatedEvent(this);
	}
}
