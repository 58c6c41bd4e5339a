package com.dorviza.webcenter.eventbus.watcher;

/**
 * EBDefaultGenericConfigurationEvents is in this list as well, so generic-configuration handlers
 * are empty defaults here like every other listed group. None is left without a default by this
 * class.
 */
public abstract class EventBusWatcherAllGenericConfigurationEvents extends EventBusWatcherAllEvents
        implements EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultGroupEvents,
                   EBDefaultTaskTypeEvents, EBDefaultAttributeCategoryEvents, EBDefaultSavedSearchEvents, EBDefaultAttributeEvents,
                   EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents, EBDefaultLocationEvents,
                   EBDefaultDashboardEvents, EBDefaultGenericConfigurationEvents, EBDefaultJavaScriptRuleEvents,
                   EBDefaultMenuEvents, EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents,
                   EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents, EBDefaultAccessorEvents,
                   EBDefaultNamedConfigurationEvents, EBDefaultUserEvents, EBDefaultListEvents, EBDefaultUsageTrackingEvents,
                   EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
