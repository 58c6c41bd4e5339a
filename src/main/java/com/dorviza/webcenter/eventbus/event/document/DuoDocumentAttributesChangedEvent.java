/*
 * Abstract base for document attribute changes. It stores the old and new attribute lists and,
 * once, the per-key differences between them as computed by
 * BackEndAttributeUtil.getChangedAttributeValues. Subclasses supply the event ID and the watcher
 * dispatch, and DocumentEvent holds the project, document and version ID.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public abstract class DuoDocumentAttributesChangedEvent extends DocumentEvent {

	@Mandatory
	private List<? extends BaseAttrValue> oldDocumentAttributes;

	@Mandatory
	private List<? extends BaseAttrValue> newDocumentAttributes;

	@Mandatory
	private Map<String, OldNewValueContainer> changedAttributes;

	public DuoDocumentAttributesChangedEvent(AppContext appCtx, Operator operator, String projectID, String eventID, Document document, String docVersionID,
			List<? extends BaseAttrValue> oldDocumentAttributes, List<? extends BaseAttrValue> newDocumentAttributes) {
		super(appCtx, operator, projectID, eventID, document, docVersionID);
		this.oldDocumentAttributes = oldDocumentAttributes;
		this.newDocumentAttributes = newDocumentAttributes;
		// Computed only here, after both lists are stored, so later changes to either list are not
		// reflected in getChangedAttributes.
		changedAttributes = BackEndAttributeUtil.getChangedAttributeValues(oldDocumentAttributes, newDocumentAttributes);
	}

	/**
	 * Returns the map built at construction. The meaning of its String keys and the pairing held
	 * in each OldNewValueContainer are defined by BackEndAttributeUtil.
	 */
	public Map<String, OldNewValueContainer> getChangedAttributes() {
		return changedAttributes;
	}

	public List<? extends BaseAttrValue> getOldDocumentAttributes() {
		return oldDocumentAttributes;
	}

	public List<? extends BaseAttrValue> getNewDocumentAttributes() {
		return newDocumentAttributes;
	}
}
