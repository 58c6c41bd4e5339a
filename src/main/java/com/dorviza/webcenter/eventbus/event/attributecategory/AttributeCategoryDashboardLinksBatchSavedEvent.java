package com.dorviza.webcenter.eventbus.event.attributecategory;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CategoryDashboardWithNames;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.util.List;

/**
 * Event for the batch-save dashboard links of an attribute category.
 */
public class AttributeCategoryDashboardLinksBatchSavedEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Represents a single change (create, update or delete) in the dashboard link assignments of an attribute category.
     * Uses a sealed interface to enforce that only valid change types can exist.
     */
    public sealed interface DashboardLinkChange extends Serializable permits
            DashboardLinkChange.Created,
            DashboardLinkChange.Updated,
            DashboardLinkChange.Deleted {

        /**
         * Represents the creation of a new dashboard link assignment.
         *
         * @param newValue the newly created dashboard link assignment
         */
        record Created(CategoryDashboardWithNames newValue) implements DashboardLinkChange {
        }

        /**
         * Represents the update of an existing dashboard link assignment.
         *
         * @param oldValue the previous dashboard link assignment
         * @param newValue the updated dashboard link assignment
         */
        record Updated(CategoryDashboardWithNames oldValue,
                       CategoryDashboardWithNames newValue) implements DashboardLinkChange {
        }

        /**
         * Represents the deletion of an existing dashboard link assignment.
         *
         * @param oldValue the dashboard link assignment that was deleted
         */
        record Deleted(CategoryDashboardWithNames oldValue) implements DashboardLinkChange {
        }
    }

    /**
     * Stored directly rather than read from a change, so an empty change list still yields a
     * target ID.
     */
    @Mandatory
    private final String categoryId;

    @Mandatory
    private final String categoryName;

    /**
     * Kept as passed, not copied, and getChanges returns that same list, so later edits by the
     * caller show on the event. Nothing here checks that each change belongs to categoryId. An
     * Updated change is also not checked for matching category IDs, unlike
     * AttributeCategoryDashboardLinkUpdatedEvent.
     */
    @Mandatory
    private final List<DashboardLinkChange> changes;

    /**
     * Creates a new AttributeCategoryDashboardLinksBatchSavedEvent for a batch-save of dashboard links.
     *
     * @param ctx                    the application context
     * @param operator               the operator performing the action
     * @param categoryId             the ID of the attribute category whose dashboard links were changed
     * @param categoryName           the name of the attribute category whose dashboard links were changed
     * @param changes                the full list of dashboard link changes (created / updated / deleted) applied in this batch
     * @param historyVersionComment  the version comment for audit trail
     */
    public AttributeCategoryDashboardLinksBatchSavedEvent(AppContext ctx, Operator operator,
                                                          String categoryId, String categoryName,
                                                          List<DashboardLinkChange> changes,
                                                          HistoryVersionComment historyVersionComment) {
        // Same performer id as the single dashboard link events.
        super(ctx, operator, "00001_0000000089", historyVersionComment);
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.changes = changes;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<DashboardLinkChange> getChanges() {
        return changes;
    }

    @Override
    public String getTargetObjectID() {
        // Targets the category, matching the single link events, which return the link's category
        // ID.
        return categoryId;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onAttributeCategoryDashboardLinksBatchSavedEvent(this);
    }
}
