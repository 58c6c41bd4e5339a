/*
 * Leaves company handlers without a default while mixing 28 other EBDefault interfaces into
 * EventBusWatcherAllEvents, so each other covered handler is a no-op until a subclass overrides
 * it.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * The empty braces mean the class adds no state or methods of its own; all behaviour comes from
 * the superclass and the mixed-in defaults.
 */
public abstract class EventBusWatcherAllCompanyEvents extends EventBusWatcherAllEvents
        implements EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultGroupEvents, EBDefaultTaskTypeEvents,
                   EBDefaultSavedSearchEvents, EBDefaultGenericConfigurationEvents, EBDefaultAttributeCategoryEvents,
                   EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultAttributeEvents, EBDefaultLocationEvents,
                   EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents, EBDefaultReportEvents,
                   EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents,
                   EBDefaultListConfigEvents, EBDefaultAccessorEvents, EBDefaultNamedConfigurationEvents, EBDefaultUserEvents,
                   EBDefaultListEvents, EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents,
                   EBDefaultContentMappingEvents {
}
