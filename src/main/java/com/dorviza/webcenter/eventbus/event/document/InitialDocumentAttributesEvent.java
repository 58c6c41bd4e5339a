/*
 * Event for the first attribute values given to a document version. Both constructors feed
 * DocumentAttributesChangedEvent, which holds DocVerAttrValue lists, so the BaseAttrValue lists
 * from callers pass through asDocVerAttrValues. The one-list form supplies an empty old list.
 * Watchers receive the event through onInitialDocumentAttributesEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public class InitialDocumentAttributesEvent extends DocumentAttributesChangedEvent {

    private static final long serialVersionUID = 1L;

    public InitialDocumentAttributesEvent(AppContext context, Operator operator,
                                          String projectId, Document document, String docVersionID,
                                          List<? extends BaseAttrValue> newDocumentAttributes) {
        // The old list is a fresh empty ArrayList, so for new attributes [a, b] the event holds
        // old [] and new [a, b].
        super(context, operator, projectId, document, docVersionID, new ArrayList<DocVerAttrValue>(), asDocVerAttrValues(newDocumentAttributes));
    }

    public InitialDocumentAttributesEvent(AppContext context, Operator operator,
                                          String projectId, Document document, String docVersionID,
                                          List<? extends BaseAttrValue> initialAttributes,
                                          List<? extends BaseAttrValue> newDocumentAttributes) {
        // When initial values are given, they form the old side and the new list forms the new
        // side; both are cast the same way.
        super(context, operator, projectId, document, docVersionID, asDocVerAttrValues(initialAttributes), asDocVerAttrValues(newDocumentAttributes));
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onInitialDocumentAttributesEvent(this);
    }

    /**
     * The parent event holds document version attribute values; the factories hand them in as
     * lists of the base type.
     */
    @SuppressWarnings("unchecked")
    private static List<DocVerAttrValue> asDocVerAttrValues(List<? extends BaseAttrValue> attributes) {
        // The cast is only at compile time: no element is checked or converted, and the same list
        // object is returned. A null list passes through as null.
        return (List<DocVerAttrValue>) attributes;
    }
}
