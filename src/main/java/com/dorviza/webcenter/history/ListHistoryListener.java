/*
 * Records history for list events, all labelled "List". Creation and change read isImport() from
 * the event itself instead of using separate import event types. Creation picks the created or
 * created-by-import wording, and change passes the flag into a ListHistoryComparison for
 * compareWithinTransaction. Deleting a list and deleting only its data write separate entries.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.list.ListChangedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListCreatedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDataDeletedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListDeletedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllListEvents;
import com.dorviza.webcenter.history.compare.ListHistoryComparison;
import com.dorviza.webcenter.history.util.AuditableObjectWriterUtil;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ListHistoryListener extends EventBusWatcherAllListEvents implements GenericHistoryListener<ListEvent, WcList> {
    @Override
    public String getHistoryTypeLabel(ListEvent event) {
        return "List";
    }

    @Override
    public void onListCreatedEvent(ListCreatedEvent event) {
        executewithinTransaction(event, (ctx, util) -> {
            final String listName = event.getList().getName();
            // Created entries carry only the list name; unlike list configurations, no details
            // callback is passed.
            return event.isImport() ? util.getGenericCreatedByImportString(listName) : util.getGenericCreatedString(listName);
        });
    }

    @Override
    public void onListChangedEvent(ListChangedEvent event) {
        // event.isImport() goes straight into the comparison, so one handler covers both manual
        // and imported changes.
        compareWithinTransaction(event, ctx -> new ListHistoryComparison(event.getOldList(), event.getNewList(), event.isImport()));
    }

    @Override
    public void onListDeletedEvent(ListDeletedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getList().getName()));
    }

    @Override
    public void onListDataDeletedEvent(ListDataDeletedEvent event) {
        // Deleting only the list's data uses a custom message instead of the generic deleted
        // string. A list named "Parts" gives: Data of List "Parts" was deleted.
        executewithinTransaction(event, (ctx, util) -> util
            .getCustomMessage(hsb -> hsb.append("Data of List \"").append(event.getList().getName()).append("\" was deleted")));
    }
}
