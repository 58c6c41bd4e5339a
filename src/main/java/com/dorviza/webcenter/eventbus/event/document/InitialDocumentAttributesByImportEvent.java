/*
 * Event for the attribute values that an import sets on a document version. It is a
 * DocumentAttributesChangedByImportEvent whose old list is either empty or the given initial
 * attributes. It overrides dispatch, so watchers reach their import-specific initial-attributes
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public class InitialDocumentAttributesByImportEvent extends DocumentAttributesChangedByImportEvent {

    private static final long serialVersionUID = 1L;

    public InitialDocumentAttributesByImportEvent(AppContext context, Operator operator,
                                                  String projectId, Document document, String docVersionID,
                                                  List<? extends BaseAttrValue> newDocumentAttributes) {
        // A fresh empty ArrayList serves as the old-attribute list, so no earlier values are
        // recorded. No cast is needed here because the parent accepts the wildcard lists as they
        // are.
        super(context, operator, projectId, document, docVersionID, new ArrayList<BaseAttrValue>(), newDocumentAttributes);
    }

    public InitialDocumentAttributesByImportEvent(AppContext context, Operator operator,
                                                  String projectId, Document document, String docVersionID,
                                                  List<? extends BaseAttrValue> initialAttributes,
                                                  List<? extends BaseAttrValue> newDocumentAttributes) {
        super(context, operator, projectId, document, docVersionID, initialAttributes, newDocumentAttributes);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onInitialDocumentAttributesByImportEvent(this);
    }
}
