package com.dorviza.webcenter.eventbus.watcher;

/**
 * Subscription to all Specification Events.
 */
public abstract class EventBusWatcherAllSpecificationEvents extends EventBusWatcherAllEvents implements
        EBDefaultProjectChangedEvents,
        EBDefaultProjectInitialEvents,
        EBDefaultGroupEvents,
        EBDefaultTaskTypeEvents,
        EBDefaultSavedSearchEvents,
        EBDefaultGenericConfigurationEvents,
        EBDefaultAttributeCategoryEvents,
        EBDefaultRestrictedSetEvents,
        EBDefaultAttributeEvents,
        EBDefaultCompanyEvents,
        EBDefaultLocationEvents,
        EBDefaultDashboardEvents,
        EBDefaultJavaScriptRuleEvents,
        EBDefaultMenuEvents,
        EBDefaultReportEvents,
        EBDefaultCharacteristicEvents,
        EBDefaultProjectStatusEvents,
        EBDefaultTaskStatusEvents,
        EBDefaultMyWorkSectionEvents,
        EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
