package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardAttributeCategoryLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardAttributeCategoryLinkDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dashboard.DashboardAttributeCategoryLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectHistoryArchivedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupVisibilityChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleVisibilityChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleViewerWorkspaceChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInitialStatusEvent;

/**
 * Base for watchers that react to every event bus event type. Each event class has its own
 * abstract handler, declared in the EBAll* interfaces below, that takes that concrete type, so
 * handler bodies need no casts. A concrete subclass must implement every handler, even for events
 * it ignores; an empty body is enough for those. Adding a handler here makes every concrete
 * subclass fail to compile until it adds that handler too, so no subclass can leave a new event
 * type unhandled without the compiler reporting it.
 */
public abstract class EventBusWatcherAllEvents implements EventBusWatcher,
        EBAllAccessorEvents, EBAllAttributeCategoryEvents, EBAllAttributeEvents, EBAllCharacteristicEvents,
        EBAllCompanyEvents, EBAllContentMappingEvents, EBAllDashboardEvents, EBAllDashboardScriptEvents,
        EBAllDictionaryEvents, EBAllGenericConfigurationEvents, EBAllGroupEvents, EBAllJavaScriptRuleEvents,
        EBAllListConfigEvents, EBAllListEvents, EBAllLocationEvents, EBAllMenuEvents,
        EBAllMyWorkSectionEvents, EBAllNamedConfigurationEvents, EBAllProjectChangedEvents, EBAllProjectInitialEvents,
        EBAllProjectStatusEvents, EBAllReportEvents, EBAllRestrictedSetEvents, EBAllSavedSearchEvents,
        EBAllSpecificationEvents, EBAllTaskStatusEvents, EBAllTaskTypeEvents, EBAllUsageTrackingEvents,
        EBAllUserEvents {

    /**
     * These events have no handler in the EBAll* interfaces, so they get empty handlers here; a
     * watcher that reacts to one overrides it. Watchers that track project status override
     * onProjectInitialStatusEvent besides onProjectStatusChangedEvent.
     */
    public void onProjectInitialStatusEvent(ProjectInitialStatusEvent event) {
    }

    public void onDashboardAttributeCategoryLinkCreatedEvent(DashboardAttributeCategoryLinkCreatedEvent event) {
    }

    public void onDashboardAttributeCategoryLinkDeletedEvent(DashboardAttributeCategoryLinkDeletedEvent event) {
    }

    public void onDashboardAttributeCategoryLinkUpdatedEvent(DashboardAttributeCategoryLinkUpdatedEvent event) {
    }

    public void onProjectHistoryArchivedEvent(ProjectHistoryArchivedEvent event) {
    }

    public void onGroupVisibilityChangedByImportEvent(GroupVisibilityChangedByImportEvent event) {
    }

    public void onRoleVisibilityChangedByImportEvent(RoleVisibilityChangedByImportEvent event) {
    }

    public void onRoleViewerWorkspaceChangedByImportEvent(RoleViewerWorkspaceChangedByImportEvent event) {
    }

    /**
     * Invokes corresponding method depending on concrete class of {@link EBEvent}
     */
    @Override
    public void onEvent(EBEvent event) {
        // No type test or switch happens here. The event object chooses the handler and receives
        // this watcher as the target. A null event fails on this call with a NullPointerException
        // before any handler runs. This call is the only statement, so an exception thrown by a
        // handler leaves onEvent unchanged and reaches whoever delivered the event. onEvent is not
        // final: a subclass that overrides it without calling super skips the per-type dispatch,
        // and none of the handlers below are reached through it.
        event.invokeEventWatcher(this);
    }
}
