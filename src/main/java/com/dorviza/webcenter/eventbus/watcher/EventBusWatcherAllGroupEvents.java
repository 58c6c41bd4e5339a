/*
 * Mixes into EventBusWatcherAllEvents the empty defaults of 28 EBDefault interfaces, with
 * EBDefaultGroupEvents not among them, so a subclass reacts to group events and other covered
 * events fall through to no-ops.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Each mixed-in interface contributes its own defaults; dropping one from this list would leave
 * its handlers without a default in this class.
 */
public abstract class EventBusWatcherAllGroupEvents extends EventBusWatcherAllEvents
        implements EBDefaultProjectInitialEvents, EBDefaultProjectChangedEvents, EBDefaultTaskTypeEvents,
                   EBDefaultAttributeCategoryEvents, EBDefaultSavedSearchEvents, EBDefaultGenericConfigurationEvents,
                   EBDefaultAttributeEvents, EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents,
                   EBDefaultLocationEvents, EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents,
                   EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents,
                   EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents, EBDefaultAccessorEvents, EBDefaultNamedConfigurationEvents,
                   EBDefaultUserEvents, EBDefaultListEvents,
                   EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {
}
