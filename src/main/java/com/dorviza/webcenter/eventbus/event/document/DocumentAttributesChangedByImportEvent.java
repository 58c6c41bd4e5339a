/*
 * Attribute-change event that adds only a fixed event ID and dispatch to
 * onDocumentAttributeChangedByImportEvent. DuoDocumentAttributesChangedEvent stores the old and
 * new attribute lists and computes the changed values during this constructor's super call.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DocumentAttributesChangedByImportEvent extends DuoDocumentAttributesChangedEvent {

	private static final long serialVersionUID = 1L;

	public DocumentAttributesChangedByImportEvent(AppContext appCtx, Operator operator, String projectID, Document document, String docVersionID, List<? extends BaseAttrValue> oldDocumentAttributes,
			List<? extends BaseAttrValue> newDocumentAttributes) {
		super(appCtx, operator, projectID, "00001_0000000030", document, docVersionID, oldDocumentAttributes, newDocumentAttributes);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentAttributeChangedByImportEvent(this);
	}
}
