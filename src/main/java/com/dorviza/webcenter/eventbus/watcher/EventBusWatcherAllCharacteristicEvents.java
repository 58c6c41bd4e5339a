/*
 * Supplies empty defaults from 28 EBDefault interfaces, all but EBDefaultCharacteristicEvents, so
 * a subclass of this abstract class handles characteristic events and ignores the other covered
 * groups by default.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * A subclass method that overrides one of these defaults wins over the interface body, because in
 * Java a class method takes precedence over an interface default.
 */
public abstract class EventBusWatcherAllCharacteristicEvents extends EventBusWatcherAllEvents
        implements EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCompanyEvents, EBDefaultDashboardEvents,
                   EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultLocationEvents,
                   EBDefaultMenuEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultRestrictedSetEvents,
                   EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskTypeEvents, EBDefaultReportEvents,
                   EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents,
                   EBDefaultAccessorEvents, EBDefaultNamedConfigurationEvents, EBDefaultUserEvents, EBDefaultListEvents,
                   EBDefaultUsageTrackingEvents, EBDefaultDictionaryEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
