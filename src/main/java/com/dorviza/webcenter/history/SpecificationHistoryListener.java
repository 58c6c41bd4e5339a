/*
 * Writes history entries for specification events, where a specification is held as an Attribute.
 * Creation, direct or by import, writes the generic created text for the name plus attribute
 * details that AttributeHistoryWriterUtil appends using the request context. Changes compare the
 * old and new Attribute through AttributeHistoryComparison, and deletions and forced deletions
 * record the name only. Each handler passes its work to the within-transaction helpers, since
 * bean-managed transactions mean the container opens none.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationEvent;
import com.dorviza.webcenter.eventbus.event.specification.SpecificationForceDeletedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllSpecificationEvents;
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
public class SpecificationHistoryListener extends EventBusWatcherAllSpecificationEvents implements GenericHistoryListener<SpecificationEvent, Attribute> {

    /**
     * Label attached to every entry this listener writes, for all specification event types.
     */
    @Override public String getHistoryTypeLabel(final SpecificationEvent event) {
        return "Specification";
    }

    @Override public void onSpecificationChangedEvent(final SpecificationChangedEvent event) {
        // The old state has its own getter, while the new state comes from getSpecification, the
        // same accessor the created and deleted events use.
        Attribute oldSpecification = event.getOldSpecification();
        Attribute newSpecification = event.getSpecification();
        // The comparison is built from the request context the helper provides; false here versus
        // true in the import handler is the only difference between the two change paths.
        compareWithinTransaction(event,
                ((requestContext) -> new AttributeHistoryComparison(requestContext, oldSpecification, newSpecification, false)));
    }

    @Override public void onSpecificationCreatedEvent(final SpecificationCreatedEvent event) {
        Attribute specification = event.getSpecification();
        // The request context is forwarded into the detail appender along with the specification,
        // so the appended details are produced with the current request's context.
        executewithinTransaction(event, ((requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider
                .getGenericCreatedString(specification.getName(), (hsb) -> AttributeHistoryWriterUtil.get().appendGenericAttributeCreatedString(hsb, requestContext,
                        specification))));
    }

    @Override public void onSpecificationDeletedEvent(final SpecificationDeletedEvent event) {
        // Only the name is recorded; the specification is read from the event inside the callback,
        // when the helper runs it.
        executewithinTransaction(event, ((requestContext, historyWriterProvider) -> historyWriterProvider.getGenericDeletedString(event.getSpecification().getName())));
    }

    @Override public void onSpecificationForceDeletedEvent(final SpecificationForceDeletedEvent event) {
        // Forced deletion has its own generic text, so it stays distinguishable from an ordinary
        // deletion in the history.
        executewithinTransaction(event, ((requestContext, historyWriterProvider) -> historyWriterProvider.getGenericForceDeletedString(event.getSpecification().getName())));
    }

    @Override public void onSpecificationCreatedByImportEvent(final SpecificationCreatedByImportEvent event) {
        Attribute specification = event.getSpecification();
        // Same attribute details as a direct creation; only the heading comes from the by-import
        // variant of the writer.
        executewithinTransaction(event, ((requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider
                .getGenericCreatedByImportString(specification.getName(), (hsb) -> AttributeHistoryWriterUtil.get().appendGenericAttributeCreatedString(hsb, requestContext,
                        specification))));
    }

    @Override public void onSpecificationChangedByImportEvent(final SpecificationChangedByImportEvent event) {
        Attribute oldSpecification = event.getOldSpecification();
        Attribute newSpecification = event.getSpecification();
        // Passing true marks this comparison as coming from an import; otherwise the handler
        // matches the direct change handler.
        compareWithinTransaction(event,
                ((requestContext) -> new AttributeHistoryComparison(requestContext, oldSpecification, newSpecification, true)));
    }

}
