/*
 * Writes history entries for restricted set events. Creation, direct or by import, produces a
 * description listing the set's type and each allowed value. Changes, direct or by import, are
 * delegated to a RestrictedSetComparison of the old and new set, and deletions and forced
 * deletions record just the name. The class implements GenericHistoryListener directly, so the
 * within-transaction helpers are called on this bean. Because transactions are bean-managed, the
 * container opens none around these handlers.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetChangedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetCreatedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetDeletedEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetEvent;
import com.dorviza.webcenter.eventbus.event.restrictedset.RestrictedSetForceDeletedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllRestrictedSetEvents;
import com.dorviza.webcenter.history.compare.RestrictedSetComparison;
import com.dorviza.webcenter.history.util.AttributeHistoryWriterUtil;
import com.dorviza.webcenter.history.util.RestrictedSetHistoryWriterUtil;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class RestrictedSetHistoryListener extends EventBusWatcherAllRestrictedSetEvents implements GenericHistoryListener<RestrictedSetEvent, RestrictedSet> {


    /**
     * Label attached to every entry this listener writes, whatever the concrete restricted set
     * event is.
     */
    @Override public String getHistoryTypeLabel(final RestrictedSetEvent event) {
        return "Restricted Set";
    }

    /**
     * Shared by both creation handlers, so direct and imported creations get identical detail
     * text: the type line, a heading, then one dash-prefixed line per value in list order; an
     * empty value list leaves just the heading.
     */
    private void appendRestrictedSetCreatedDetails(HistoryStringBuilder hsb, RestrictedSet rs) {
        hsb.addNewLine().append("The Type is: ").append(
                AttributeHistoryWriterUtil.get()
                        .getAttributeUnitType(rs.getAttributeTypeID(),
                                rs.isRightToLeft()))
                .addNewLine().append("The possible values are:");

        // Each value is handed to the restricted set writer utility together with the set's
        // attribute type ID, after a new dash line has been started for it.
        for (RestrictedSetValue rsv : rs.getValuesList()) {
            hsb.addNewLineWithDash();
            RestrictedSetHistoryWriterUtil.get()
                    .appendRestrictedSetValue(hsb, rsv, rs.getAttributeTypeID());
        }
    }

    @Override public void onRestrictedSetCreatedEvent(final RestrictedSetCreatedEvent event) {
        RestrictedSet rs = event.getRestrictedSet();
        // The details callback is passed to the writer, which supplies the builder that the type
        // and value lines are appended to.
        executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericCreatedString(rs.getName(), (hsb) -> appendRestrictedSetCreatedDetails(hsb, rs)));
    }

    @Override public void onRestrictedSetChangedEvent(final RestrictedSetChangedEvent event) {
        RestrictedSet oldRS = event.getOldRestrictedSet();
        RestrictedSet newRS = event.getNewRestrictedSet();
        // The flag is false here and true in the by-import change handler; that flag is the only
        // difference between the two change paths.
        compareWithinTransaction(event, (requestContext) -> new RestrictedSetComparison(oldRS, newRS, false));
    }


    @Override public void onRestrictedSetDeletedEvent(final RestrictedSetDeletedEvent event) {
        // Ordinary deletion records the set's name only, read from the event when the helper runs
        // the callback.
        executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericDeletedString(event.getRestrictedSet().getName()));
    }

    @Override public void onRestrictedSetForceDeletedEvent(final RestrictedSetForceDeletedEvent event) {
        // Forced deletion uses its own generic text, so the entry differs from an ordinary
        // deletion even though both record only the name.
        executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericForceDeletedString(event.getRestrictedSet().getName()));
    }

    @Override public void onRestrictedSetCreatedByImportEvent(final RestrictedSetCreatedByImportEvent event) {
        RestrictedSet rs = event.getRestrictedSet();
        // Same details as a direct creation; only the generic heading comes from the by-import
        // variant of the writer.
        executewithinTransaction(event,
                (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericCreatedByImportString(rs.getName(),
                        (hsb) -> appendRestrictedSetCreatedDetails(hsb, rs)));
    }

    @Override public void onRestrictedSetChangedByImportEvent(final RestrictedSetChangedByImportEvent event) {
        RestrictedSet oldRS = event.getOldRestrictedSet();
        RestrictedSet newRS = event.getNewRestrictedSet();
        // Passing true marks this comparison as coming from an import, as opposed to the direct
        // change handler above.
        compareWithinTransaction(event, (requestContext) -> new RestrictedSetComparison(oldRS, newRS, true));
    }
}
