package com.dorviza.webcenter.eventbus.watcher;

/**
 * Leaves out only EBDefaultNamedConfigurationEvents, so its handlers get no default here; every other event
 * family keeps its empty defaults.
 */
public abstract class EventBusWatcherAllNamedConfigurationEvents extends EventBusWatcherAllEvents
        implements EBDefaultAccessorEvents, EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents,
        EBDefaultCharacteristicEvents, EBDefaultCompanyEvents, EBDefaultContentMappingEvents, EBDefaultDashboardEvents,
        EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultGenericConfigurationEvents,
        EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultListConfigEvents, EBDefaultListEvents,
        EBDefaultLocationEvents, EBDefaultMenuEvents, EBDefaultMyWorkSectionEvents, EBDefaultProjectChangedEvents,
        EBDefaultProjectInitialEvents, EBDefaultProjectStatusEvents, EBDefaultReportEvents,
        EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents,
        EBDefaultTaskStatusEvents, EBDefaultTaskTypeEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
