/*
 * Adds no-op defaults from 28 EBDefault interfaces to EventBusWatcherAllEvents;
 * EBDefaultAttributeEvents is the one left out, so attribute handlers are the ones without a
 * default here.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * EBDefaultAttributeCategoryEvents is still mixed in, so attribute-category handlers stay no-ops
 * unless the subclass overrides them too.
 */
public abstract class EventBusWatcherAllAttributeEvents extends EventBusWatcherAllEvents
        implements EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultGroupEvents,
                   EBDefaultTaskTypeEvents, EBDefaultSavedSearchEvents, EBDefaultGenericConfigurationEvents,
                   EBDefaultAttributeCategoryEvents, EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents,
                   EBDefaultLocationEvents, EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents,
                   EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents,
                   EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents, EBDefaultAccessorEvents, EBDefaultNamedConfigurationEvents,
                   EBDefaultUserEvents, EBDefaultListEvents, EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
