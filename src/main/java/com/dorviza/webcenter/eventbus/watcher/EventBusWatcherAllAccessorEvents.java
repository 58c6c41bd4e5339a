/*
 * Extends EventBusWatcherAllEvents with empty default handlers from 28 EBDefault interfaces,
 * leaving out EBDefaultAccessorEvents, so a subclass reacts to the other groups only where it
 * overrides a method.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Accessor handlers receive no no-op default from this class; a new EBDefault interface must join
 * this list as well, or its handlers get no default here.
 */
public abstract class EventBusWatcherAllAccessorEvents extends EventBusWatcherAllEvents
        implements EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCharacteristicEvents, EBDefaultCompanyEvents,
                   EBDefaultDashboardEvents, EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents,
                   EBDefaultListConfigEvents, EBDefaultLocationEvents, EBDefaultMenuEvents, EBDefaultMyWorkSectionEvents,
                   EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultProjectStatusEvents, EBDefaultReportEvents,
                   EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskStatusEvents,
                   EBDefaultTaskTypeEvents, EBDefaultNamedConfigurationEvents, EBDefaultUserEvents, EBDefaultListEvents,
                   EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
