/*
 * Abstract base that joins EventBusWatcherAllEvents with the EBDefault event interfaces for every
 * family listed except project statuses. The class adds no members of its own, so all behaviour
 * comes from the superclass and the mixed-in interfaces, and project status events are left to
 * subclasses.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Suppresses the Sonar check named here and unchecked warnings for the whole class declaration,
 * including its long list of implemented interfaces.
 */
@SuppressWarnings({ "squid:S00101", "unchecked" })
public abstract class EventBusWatcherAllProjectStatusEvents extends EventBusWatcherAllEvents implements EBDefaultAttributeCategoryEvents, EBDefaultAttributeEvents, EBDefaultCharacteristicEvents, EBDefaultCompanyEvents, EBDefaultDashboardEvents, EBDefaultGenericConfigurationEvents, EBDefaultGroupEvents, EBDefaultJavaScriptRuleEvents, EBDefaultLocationEvents, EBDefaultMenuEvents, EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultReportEvents, EBDefaultRestrictedSetEvents, EBDefaultSavedSearchEvents, EBDefaultSpecificationEvents, EBDefaultTaskTypeEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
