/*
 * Declares an abstract watcher base extending EventBusWatcherAllEvents with 28 EBDefault event
 * interfaces, the full sibling set minus the task-status events.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Unlike the siblings, the first twenty interfaces here are listed alphabetically, which is only
 * cosmetic because Java ignores their order. The set they form matches the other watchers except
 * that EBDefaultTaskStatusEvents is left out. Any interface added here must also appear in each
 * sibling class, so that every watcher still differs by exactly one group.
 */
public abstract class EventBusWatcherAllTaskStatusEvents extends EventBusWatcherAllEvents implements
        EBDefaultAttributeCategoryEvents,
        EBDefaultAttributeEvents,
        EBDefaultCharacteristicEvents,
        EBDefaultCompanyEvents,
        EBDefaultDashboardEvents,
        EBDefaultGenericConfigurationEvents,
        EBDefaultGroupEvents,
        EBDefaultJavaScriptRuleEvents,
        EBDefaultLocationEvents,
        EBDefaultMenuEvents,
        EBDefaultProjectChangedEvents,
        EBDefaultProjectInitialEvents,
        EBDefaultProjectStatusEvents,
        EBDefaultReportEvents,
        EBDefaultRestrictedSetEvents,
        EBDefaultSavedSearchEvents,
        EBDefaultSpecificationEvents,
        EBDefaultTaskTypeEvents,
        EBDefaultMyWorkSectionEvents,
        EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
