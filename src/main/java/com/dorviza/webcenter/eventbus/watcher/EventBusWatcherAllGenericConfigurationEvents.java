package com.dorviza.webcenter.eventbus.watcher;

/**
 * Mixes in every EBDefault interface except EBDefaultGenericConfigurationEvents, so all other
 * handlers default to no-ops and generic-configuration handlers get no default here. A new
 * EBDefault interface must be added to this list too.
 */
public abstract class EventBusWatcherAllGenericConfigurationEvents extends EventBusWatcherAllEvents
        implements EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultGroupEvents,
                   EBDefaultTaskTypeEvents, EBDefaultAttributeCategoryEvents, EBDefaultSavedSearchEvents, EBDefaultAttributeEvents,
                   EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents, EBDefaultLocationEvents,
                   EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents,
                   EBDefaultMenuEvents, EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents,
                   EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents, EBDefaultAccessorEvents,
                   EBDefaultNamedConfigurationEvents, EBDefaultUserEvents, EBDefaultListEvents, EBDefaultUsageTrackingEvents,
                   EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
