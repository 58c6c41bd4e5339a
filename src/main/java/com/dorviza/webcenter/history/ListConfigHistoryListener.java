/*
 * Records history for cascading list configuration events, all labelled "Cascading List
 * Configuration". Creation, manual or by import, builds a message through
 * executewithinTransaction. The shared details helper adds the description, the list name and the
 * column-to-attribute mappings to that message. Changes pass a
 * CascadingListConfigHistoryComparison, built with the AppContext, to compareWithinTransaction.
 * Deletion records only the configuration's name.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigChangedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigCreatedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigDeletedEvent;
import com.dorviza.webcenter.eventbus.event.listconfig.ListConfigEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllListConfigEvents;
import com.dorviza.webcenter.history.compare.CascadingListConfigHistoryComparison;
import com.dorviza.webcenter.history.util.AttributeHistoryWriterUtil;
import com.dorviza.webcenter.history.util.AuditableObjectWriterUtil;
import com.dorviza.webcenter.history.util.WcListHistoryWriterUtil;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.list.cascadingconfig.ColumnToAttributeLink;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ListConfigHistoryListener extends EventBusWatcherAllListConfigEvents
    implements GenericHistoryListener<ListConfigEvent, CascadingListConfig> {

    @Override
    public String getHistoryTypeLabel(ListConfigEvent event) {
        return "Cascading List Configuration";
    }

    @Override
    public void onListConfigCreatedEvent(ListConfigCreatedEvent event) {
        // The details callback receives the context from executewithinTransaction, because
        // resolving the list name and the mapped columns needs database access.
        executewithinTransaction(event,
            (ctx, util) -> util.getGenericCreatedString(event.getListConfig().getName(),
                hsb -> appendListConfigCreatedDetails(ctx, hsb, event.getListConfig())));
    }

    @Override
    public void onListConfigCreatedByImportEvent(ListConfigCreatedByImportEvent event) {
        executewithinTransaction(event,
            (ctx, util) -> util.getGenericCreatedByImportString(event.getListConfig().getName(),
                hsb -> appendListConfigCreatedDetails(ctx, hsb, event.getListConfig())));
    }

    /**
     * Three cases for the mappings. If getColumnToAttrLinks() is empty nothing about mappings is
     * written. If it is present but checkForValue rejects the list, the line "With an empty list
     * of column mappings." is written. Otherwise a header line is written, then one dashed line
     * per mapping. The "With List:" line is always written.
     */
    private void appendListConfigCreatedDetails(AppContext ctx, HistoryStringBuilder hsb, CascadingListConfig config) {
        if (StringUtils.checkForValue(config.getDescription())) {
            hsb.addNewLine().append("With Description: ").append(config.getDescription());
        }
        // The list is stored only as an ID, so its name is looked up through
        // WcListHistoryWriterUtil to keep the entry readable.
        hsb.addNewLine().append("With List: ").append(WcListHistoryWriterUtil.get().getListName(ctx, config.getListID()));
        config.<List<ColumnToAttributeLink>>getColumnToAttrLinks().ifPresent(mappings -> {
            if (CollectionUtils.checkForValue(mappings)) {
                hsb.addNewLine().append("With the following column mappings:");
                mappings.forEach(mapping -> {
                    // The dash line comes before each mapping, so the mapping details are appended
                    // on that same dashed line. Two mappings give two dashed lines under the
                    // header.
                    hsb.addNewLineWithDash();
                    WcListHistoryWriterUtil.get().appendColumnMappingInfo(ctx, hsb, mapping, AttributeHistoryWriterUtil.get());
                });
            } else {
                hsb.addNewLine().append("With an empty list of column mappings.");
            }
        });
    }

    @Override
    public void onListConfigChangedEvent(ListConfigChangedEvent event) {
        // The comparison gets the context because, unlike the JavaScript rule comparison, it is
        // constructed with ctx; false marks a manual change.
        compareWithinTransaction(event,
            ctx -> new CascadingListConfigHistoryComparison(ctx, event.getOldListConfig(), event.getNewListConfig(), false));
    }

    @Override
    public void onListConfigChangedByImportEvent(ListConfigChangedByImportEvent event) {
        // true marks the change as coming from an import; otherwise this matches
        // onListConfigChangedEvent.
        compareWithinTransaction(event,
            ctx -> new CascadingListConfigHistoryComparison(ctx, event.getOldListConfig(), event.getNewListConfig(), true));
    }

    @Override
    public void onListConfigDeletedEvent(ListConfigDeletedEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getListConfig().getName()));
    }

}
