/*
 * Carries a document's attribute values before and after an edit, plus a map of what changed. The
 * map is produced once in the constructor by BackEndAttributeUtil.getChangedAttributes from the
 * two lists and kept as a field. getChangedAttributes returns that stored result and does not
 * compare the lists again. Watchers receive the event through onDocumentAttributeChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

/**
 * Event raised when document attributes have changed.
 */
public class DocumentAttributesChangedEvent extends DocumentEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<DocVerAttrValue> oldDocumentAttributes;

	@Mandatory
	private List<DocVerAttrValue> newDocumentAttributes;

	@Mandatory
	private Map<String, String> changedAttributes;

	public DocumentAttributesChangedEvent(AppContext appCtx, Operator operator, String projectID, Document document, String docVerID,
			List<DocVerAttrValue> oldDocumentAttributes, List<DocVerAttrValue> newDocumentAttributes) {
		super(appCtx, operator, projectID, "00001_0000000030", document, docVerID);
		this.oldDocumentAttributes = oldDocumentAttributes;
		this.newDocumentAttributes = newDocumentAttributes;
		// Computed only after both lists are stored; nothing recomputes this map if the lists are
		// changed later.
		this.changedAttributes = BackEndAttributeUtil.getChangedAttributes(oldDocumentAttributes, newDocumentAttributes);
	}

    @Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentAttributeChangedEvent(this);
	}

	public List<DocVerAttrValue> getOldDocumentAttributes() {
        return oldDocumentAttributes;
    }

    public Map<String, String> getChangedAttributes() {
        return changedAttributes;
    }

    public List<DocVerAttrValue> getNewDocumentAttributes() {
        return newDocumentAttributes;
    }

}
