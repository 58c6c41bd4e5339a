/*
 * Abstract base that joins EventBusWatcherAllEvents with the EBDefault event interfaces for every
 * family listed except the two project ones, changed and initial. With no members of its own, the
 * class leaves both kinds of project events to subclasses.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Suppresses the Sonar check named here and unchecked warnings for the whole class declaration,
 * including its long list of implemented interfaces.
 */
@SuppressWarnings({ "squid:S00101", "unchecked" })
public abstract class EventBusWatcherAllProjectEvents extends EventBusWatcherAllEvents implements EBDefaultGroupEvents, EBDefaultTaskTypeEvents, EBDefaultAttributeCategoryEvents, EBDefaultSavedSearchEvents, EBDefaultGenericConfigurationEvents, EBDefaultAttributeEvents, EBDefaultRestrictedSetEvents, EBDefaultSpecificationEvents, EBDefaultCompanyEvents, EBDefaultLocationEvents, EBDefaultDashboardEvents, EBDefaultJavaScriptRuleEvents, EBDefaultMenuEvents, EBDefaultReportEvents, EBDefaultCharacteristicEvents, EBDefaultProjectStatusEvents, EBDefaultTaskStatusEvents, EBDefaultMyWorkSectionEvents, EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
