/*
 * Abstract base that merges the watcher behaviour of EventBusWatcherAllEvents with the EBDefault
 * event interfaces for every family listed except JavaScript rules. Its body is empty, so a
 * subclass gets only what the superclass and those interfaces supply, and has to add any
 * JavaScript rule handling itself.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Suppresses the Sonar check named here and unchecked warnings for the whole class declaration,
 * including its long list of implemented interfaces.
 */
@SuppressWarnings({ "squid:S00101", "unchecked" })
public abstract class EventBusWatcherAllJavaScriptRuleEvents extends EventBusWatcherAllEvents implements EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCompanyEvents, EBDefaultDashboardEvents, EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultLocationEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskTypeEvents, EBDefaultMenuEvents, EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
