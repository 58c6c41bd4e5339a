/*
 * Mixes 28 EBDefault interfaces into EventBusWatcherAllEvents and omits EBDefaultDashboardEvents,
 * giving empty bodies to the handlers of every other covered group while dashboard handlers
 * receive none here.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * EBDefaultDashboardScriptEvents stays in the list, so dashboard-script handlers remain no-ops; a
 * subclass that also needs them must override them separately.
 */
public abstract class EventBusWatcherAllDashboardEvents extends EventBusWatcherAllEvents
        implements EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents,
                   EBDefaultCompanyEvents, EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultLocationEvents,
                   EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultRestrictedSetEvents,
                   EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskTypeEvents,
                   EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents, EBDefaultReportEvents,
                   EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents,
                   EBDefaultListConfigEvents, EBDefaultAccessorEvents, EBDefaultNamedConfigurationEvents, EBDefaultUserEvents,
                   EBDefaultListEvents, EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents,
                   EBDefaultContentMappingEvents {
}
