/*
 * Characteristic-change event that adds only a fixed event ID and dispatch to
 * onDocumentCharacteristicsChangedByImportEvent. Unlike the attribute variant, it takes a list of
 * projects instead of one project ID and passes it, with the old and new characteristics, to
 * DuoDocumentCharacteristicsChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DocumentCharacteristicsChangedByImportEvent extends DuoDocumentCharacteristicsChangedEvent {

	private static final long serialVersionUID = 1L;

	public DocumentCharacteristicsChangedByImportEvent(AppContext appCtx, Operator operator, Document document, String docVersionID, List<Project> projectList, List<Characteristic> oldCharacteristics,
			List<Characteristic> newCharacteristic) {
		super(appCtx, operator, "00001_0000000029", document, docVersionID, projectList, oldCharacteristics, newCharacteristic);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentCharacteristicsChangedByImportEvent(this);
	}
}
