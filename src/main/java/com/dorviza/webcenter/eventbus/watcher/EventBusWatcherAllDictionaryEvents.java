/*
 * Adds no-op defaults from 28 EBDefault interfaces to EventBusWatcherAllEvents and skips
 * EBDefaultDictionaryEvents, so a subclass handles dictionary events while the other covered
 * groups default to doing nothing.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * A new EBDefault interface has to be added to this list as well, or its handlers get no default
 * in this class.
 */
public abstract class EventBusWatcherAllDictionaryEvents extends EventBusWatcherAllEvents
        implements EBDefaultAccessorEvents, EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents,
        EBDefaultCharacteristicEvents, EBDefaultCompanyEvents, EBDefaultDashboardEvents,
        EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultListConfigEvents,
        EBDefaultLocationEvents, EBDefaultMenuEvents, EBDefaultMyWorkSectionEvents,
        EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultProjectStatusEvents, EBDefaultReportEvents,
        EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskStatusEvents,
        EBDefaultTaskTypeEvents, EBDefaultUserEvents, EBDefaultListEvents, EBDefaultUsageTrackingEvents, EBDefaultNamedConfigurationEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {
}
