/*
 * Abstract base that joins EventBusWatcherAllEvents with the EBDefault event interfaces for every
 * family listed except list configurations. The class adds no members of its own, so all behaviour
 * comes from the superclass and the mixed-in interfaces, and list configuration events are left to
 * subclasses.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Suppresses the Sonar check named here and unchecked warnings for the whole class declaration,
 * including its long list of implemented interfaces.
 */
@SuppressWarnings({ "squid:S00101", "unchecked" })
public abstract class EventBusWatcherAllListConfigEvents extends EventBusWatcherAllEvents implements EBDefaultGroupEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultAttributeCategoryEvents, EBDefaultSavedSearchEvents, EBDefaultGenericConfigurationEvents, EBDefaultAttributeEvents, EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents, EBDefaultLocationEvents, EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents, EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultTaskTypeEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
