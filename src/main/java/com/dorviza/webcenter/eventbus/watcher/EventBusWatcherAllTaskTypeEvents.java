/*
 * Declares an abstract watcher base over EventBusWatcherAllEvents that implements 28 EBDefault
 * event interfaces, all the shared groups except the task-type events.
 */
package com.dorviza.webcenter.eventbus.watcher;

/**
 * Concrete subclasses inherit whatever default methods these interfaces provide. If two of the
 * listed interfaces declared the same default signature, Java would make this class or a subclass
 * override it. EBDefaultTaskTypeEvents is the one group omitted, and that omission is what sets
 * this watcher apart from its siblings.
 */
public abstract class EventBusWatcherAllTaskTypeEvents extends EventBusWatcherAllEvents implements
        EBDefaultGroupEvents,
        EBDefaultProjectChangedEvents,
        EBDefaultProjectInitialEvents,
        EBDefaultAttributeCategoryEvents,
        EBDefaultSavedSearchEvents,
        EBDefaultGenericConfigurationEvents,
        EBDefaultAttributeEvents,
        EBDefaultRestrictedSetEvents,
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
