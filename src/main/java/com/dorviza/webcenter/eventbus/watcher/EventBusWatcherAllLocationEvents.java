/*
 * Abstract base that joins EventBusWatcherAllEvents with the EBDefault event interfaces for every
 * family listed except locations. The class adds no members of its own, so all behaviour comes
 * from the superclass and the mixed-in interfaces, and location events are left for subclasses to
 * handle.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Suppresses the Sonar check named here and unchecked warnings for the whole class declaration,
 * including its long list of implemented interfaces.
 */
@SuppressWarnings({ "squid:S00101", "unchecked" })
public abstract class EventBusWatcherAllLocationEvents extends EventBusWatcherAllEvents implements EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCompanyEvents, EBDefaultGenericConfigurationEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskTypeEvents, EBDefaultGroupEvents, EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents, EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
