/*
 * Gives subclasses of EventBusWatcherAllEvents empty default handlers from 28 EBDefault
 * interfaces, excluding EBDefaultDashboardScriptEvents, so dashboard-script handlers lack a
 * default here.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * EBDefaultDashboardEvents is kept, so plain dashboard handlers remain no-ops here unless a
 * subclass overrides them.
 */
public abstract class EventBusWatcherAllDashboardScriptEvents extends EventBusWatcherAllEvents
        implements EBDefaultAccessorEvents, EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents,
        EBDefaultCharacteristicEvents, EBDefaultCompanyEvents, EBDefaultDashboardEvents, EBDefaultDictionaryEvents,
        EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultListConfigEvents, EBDefaultListEvents,
        EBDefaultLocationEvents, EBDefaultMenuEvents, EBDefaultMyWorkSectionEvents, EBDefaultNamedConfigurationEvents,
        EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultProjectStatusEvents, EBDefaultReportEvents,
        EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskStatusEvents,
        EBDefaultTaskTypeEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents, EBDefaultContentMappingEvents {
}
