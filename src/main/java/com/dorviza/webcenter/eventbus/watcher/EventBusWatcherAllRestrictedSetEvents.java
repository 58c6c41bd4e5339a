/*
 * Declares an abstract watcher base that extends EventBusWatcherAllEvents and mixes in 28
 * EBDefault event interfaces, covering every group its sibling watchers list except the
 * restricted-set events.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Being abstract, it is used only through a concrete subclass, which inherits any default methods
 * these interfaces declare. Under Java's rules, a method inherited from EventBusWatcherAllEvents
 * takes precedence over an interface default with the same signature. EBDefaultRestrictedSetEvents
 * stays off this list, because leaving out the group a watcher is named for is what sets these
 * siblings apart.
 */
public abstract class EventBusWatcherAllRestrictedSetEvents extends EventBusWatcherAllEvents implements
        EBDefaultProjectChangedEvents,
        EBDefaultProjectInitialEvents,
        EBDefaultGroupEvents,
        EBDefaultTaskTypeEvents,
        EBDefaultSavedSearchEvents,
        EBDefaultGenericConfigurationEvents,
        EBDefaultAttributeCategoryEvents,
        EBDefaultAttributeEvents,
        EBDefaultSpecificationEvents,
        EBDefaultCompanyEvents,
        EBDefaultLocationEvents,
        EBDefaultDashboardEvents,
        EBDefaultJavaScriptRuleEvents,
        EBDefaultMenuEvents,
        EBDefaultReportEvents,
        EBDefaultCharacteristicEvents,
        EBDefaultProjectStatusEvents,
        EBDefaultTaskStatusEvents,
        EBDefaultMyWorkSectionEvents,
        EBDefaultListConfigEvents,
        EBDefaultAccessorEvents, EBDefaultContentMappingEvents, EBDefaultDashboardScriptEvents, EBDefaultDictionaryEvents, EBDefaultListEvents, EBDefaultNamedConfigurationEvents, EBDefaultUsageTrackingEvents, EBDefaultUserEvents {
}
