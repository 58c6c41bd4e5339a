/*
 * Download-format event carrying only the preset data that was deleted. The shared identifier and
 * null target ID come from DownloadFormatEvent, and watchers get it through
 * onDownloadFormatDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DownloadFormatDeletedEvent extends DownloadFormatEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final DownloadPresetsData oldFormat;

	public DownloadFormatDeletedEvent(AppContext context, Operator operator, DownloadPresetsData oldFormat, HistoryVersionComment versionComment) {
		super(context, operator, versionComment);
		// A deletion has no new format, so only oldFormat is stored.
		this.oldFormat = oldFormat;
	}

	public DownloadPresetsData getOldFormat() {
		return oldFormat;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDownloadFormatDeletedEvent(this);
	}
}
