/*
 * Writes history entries for attribute events. Changed and import-changed events give
 * compareWithinTransaction a factory for an AttributeHistoryComparison of the old and new
 * attribute, and unlike the category comparison it also receives the context. Created and
 * import-created events append attribute details through AttributeHistoryWriterUtil after the
 * generic opening text. Deletions record only the attribute name.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeCreatedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeDeletedEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeEvent;
import com.dorviza.webcenter.eventbus.event.attribute.AttributeForceDeletedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllAttributeEvents;
import com.dorviza.webcenter.history.compare.AttributeHistoryComparison;
import com.dorviza.webcenter.history.util.AttributeHistoryWriterUtil;
import com.dorviza.webcenter.src.root.Attribute;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class AttributeHistoryListener extends EventBusWatcherAllAttributeEvents implements GenericHistoryListener<AttributeEvent, Attribute> {
	@Override
	public String getHistoryTypeLabel(AttributeEvent event) {
		return "Attribute";
	}

	@Override
	public void onAttributeChangedEvent(AttributeChangedEvent event) {
		final Attribute oldAttribute = event.getOldAttribute();
		// The event's current attribute is the new side of the comparison; the old attribute is a
		// separate snapshot carried by the event.
		final Attribute newAttribute = event.getAttribute();
		compareWithinTransaction(
			event, 
			ctx -> new AttributeHistoryComparison(ctx, oldAttribute, newAttribute, false)
		);
	}

	@Override
	public void onAttributeCreatedEvent(AttributeCreatedEvent event) {
		final Attribute attribute = event.getAttribute();
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedString(
				attribute.getName(),
				hsb -> AttributeHistoryWriterUtil.get().appendGenericAttributeCreatedString(hsb, ctx, attribute)
			)
		);
	}

	@Override
	public void onAttributeDeletedEvent(AttributeDeletedEvent event) {
		// Delete and force-delete entries carry only the name and differ only in the generic
		// string chosen.
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericDeletedString(event.getAttribute().getName())
		);
	}

	@Override
	public void onAttributeForceDeletedEvent(AttributeForceDeletedEvent event) {
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericForceDeletedString(event.getAttribute().getName())
		);
	}

	@Override
	public void onAttributeChangedByImportEvent(AttributeChangedByImportEvent event) {
		final Attribute oldAttribute = event.getOldAttribute();
		final Attribute newAttribute = event.getAttribute();
		compareWithinTransaction(
			event, 
			ctx -> new AttributeHistoryComparison(ctx, oldAttribute, newAttribute, true)
		);
	}


	@Override
	public void onAttributeCreatedByImportEvent(AttributeCreatedByImportEvent event) {
		final Attribute attribute = event.getAttribute();
		// Appends the same details as an ordinary create; only the opening string differs, marking
		// the import.
		executewithinTransaction(
			event,
			(ctx, util) -> util.getGenericCreatedByImportString(
				attribute.getName(),
				hsb -> AttributeHistoryWriterUtil.get().appendGenericAttributeCreatedString(hsb, ctx, attribute)
			)
		);
	}
}
