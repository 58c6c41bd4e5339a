/*
 * Combines EventBusWatcherAllEvents with no-op defaults from 28 EBDefault interfaces, all but
 * EBDefaultContentMappingEvents, so content-mapping handlers are the group this base leaves
 * without a default.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Usage-tracking and user events are among the defaulted groups, so their five and 28 handlers do
 * nothing unless a subclass overrides them.
 */
public abstract class EventBusWatcherAllContentMappingEvents extends EventBusWatcherAllEvents
        implements EBDefaultAccessorEvents, EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents,
                EBDefaultCharacteristicEvents, EBDefaultCompanyEvents, EBDefaultDashboardEvents, EBDefaultDashboardScriptEvents,
                EBDefaultDictionaryEvents, EBDefaultGenericConfigurationEvents,
                EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultListConfigEvents, EBDefaultListEvents, EBDefaultLocationEvents, EBDefaultMenuEvents,
                EBDefaultMyWorkSectionEvents, EBDefaultNamedConfigurationEvents, EBDefaultProjectChangedEvents,
                EBDefaultProjectInitialEvents, EBDefaultProjectStatusEvents, EBDefaultReportEvents,
                EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskStatusEvents,
                EBDefaultTaskTypeEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
