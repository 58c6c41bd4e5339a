/*
 * Download-format event holding the preset data before and after a change, with the identifier and
 * null target ID inherited from DownloadFormatEvent. Watchers receive it through
 * onDownloadFormatChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DownloadFormatChangedEvent extends DownloadFormatEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final DownloadPresetsData oldFormat;

	@Mandatory
	private final DownloadPresetsData newFormat;

	/**
	 * Unlike most events here, this constructor takes the version comment as its last parameter,
	 * after the old and new formats.
	 */
	public DownloadFormatChangedEvent(AppContext context, Operator operator, DownloadPresetsData oldFormat,
			DownloadPresetsData newFormat, HistoryVersionComment versionComment) {
		// Only the context, operator and comment go to the superclass; the two formats are kept in
		// this class.
		super(context, operator, versionComment);
		this.oldFormat = oldFormat;
		this.newFormat = newFormat;
	}

	public DownloadPresetsData getOldFormat() {
		return oldFormat;
	}

	public DownloadPresetsData getNewFormat() {
		return newFormat;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDownloadFormatChangedEvent(this);
	}
}
