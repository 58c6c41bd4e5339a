/*
 * Mixes all 29 EBDefault interfaces that the other watcher bases draw from into
 * EventBusWatcherAllEvents, leaving none of those groups out, so every handler they cover is an
 * empty default.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Only handlers outside these interfaces, if EventBusWatcherAllEvents declares any, lack a default
 * here; dashboard and dashboard-script handlers are defaulted like the rest.
 */
public abstract class EventBusWatcherAllCategoryDashboardLinkEvents extends EventBusWatcherAllEvents
        implements EBDefaultAccessorEvents, EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCharacteristicEvents,
                   EBDefaultCompanyEvents, EBDefaultDashboardEvents, EBDefaultDictionaryEvents,
                   EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultListConfigEvents,
                   EBDefaultListEvents, EBDefaultLocationEvents, EBDefaultMenuEvents, EBDefaultMyWorkSectionEvents,
                   EBDefaultNamedConfigurationEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents,
                   EBDefaultProjectStatusEvents, EBDefaultReportEvents, EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents,
                   EBDefaultSpecificationEvents, EBDefaultTaskStatusEvents, EBDefaultTaskTypeEvents, EBDefaultUsageTrackingEvents,
                   EBDefaultUserEvents, EBDefaultDashboardScriptEvents, EBDefaultContentMappingEvents {}
