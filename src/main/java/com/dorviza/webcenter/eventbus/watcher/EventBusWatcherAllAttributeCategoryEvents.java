/*
 * Collects empty default handlers from 28 EBDefault interfaces on top of EventBusWatcherAllEvents
 * and omits EBDefaultAttributeCategoryEvents, so attribute-category handlers get no default and
 * are left for a subclass.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * The class has no body and is abstract: it only merges the interface defaults and cannot be
 * instantiated itself.
 */
public abstract class EventBusWatcherAllAttributeCategoryEvents extends EventBusWatcherAllEvents
        implements EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultGroupEvents, EBDefaultTaskTypeEvents,
                   EBDefaultSavedSearchEvents, EBDefaultGenericConfigurationEvents, EBDefaultAttributeEvents,
                   EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents, EBDefaultLocationEvents,
                   EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents, EBDefaultReportEvents,
                   EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents,
                   EBDefaultListConfigEvents, EBDefaultAccessorEvents, EBDefaultNamedConfigurationEvents, EBDefaultUserEvents,
                   EBDefaultListEvents, EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
