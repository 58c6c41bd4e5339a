/*
 * Wires the application's event watchers into one EventBus per bean instance and offers a single
 * entry point for publishing events. The container injects each watcher bean into the public
 * fields, and the constructor creates the empty bus. configureEventBusWatchers then registers the
 * watchers once injection is done, one call each, in a fixed order. submitEvent hands every event
 * to the bus, which calls the registered watchers in that order. If one of them throws a
 * RuntimeException, the bus logs it and moves on to the next. Nothing is registered until the
 * post-construct step has run, so the bus must not be used from the constructor.
 */
package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.discussions.DiscussionThreadEventListener;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.AdminPMLicenseListener;
import com.dorviza.webcenter.eventbus.watcher.ApprovalListener;
import com.dorviza.webcenter.eventbus.watcher.AutoNamingListener;
import com.dorviza.webcenter.eventbus.watcher.ContentListener;
import com.dorviza.webcenter.eventbus.watcher.DocTypeStartTaskListener;
import com.dorviza.webcenter.eventbus.watcher.DocumentActionsListener;
import com.dorviza.webcenter.eventbus.watcher.DocumentUploadListener;
import com.dorviza.webcenter.eventbus.watcher.NotificationCenterListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectIndexListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectTaskListener;
import com.dorviza.webcenter.eventbus.watcher.RightsChangedListener;
import com.dorviza.webcenter.eventbus.watcher.RuleEngineListener;
import com.dorviza.webcenter.eventbus.watcher.StartTaskListener;
import com.dorviza.webcenter.eventbus.watcher.TextScraperListener;
import com.dorviza.webcenter.eventbus.watcher.UserIndexListener;
import com.dorviza.webcenter.eventbus.watcher.UserProfileListener;
import com.dorviza.webcenter.history.AccessorHistoryListener;
import com.dorviza.webcenter.history.AttributeCategoryHistoryListener;
import com.dorviza.webcenter.history.AttributeHistoryListener;
import com.dorviza.webcenter.history.CharacteristicHistoryListener;
import com.dorviza.webcenter.history.CompanyHistoryListener;
import com.dorviza.webcenter.history.ContentMappingHistoryListener;
import com.dorviza.webcenter.history.DashboardHistoryListener;
import com.dorviza.webcenter.history.DashboardScriptHistoryListener;
import com.dorviza.webcenter.history.DictionaryHistoryListener;
import com.dorviza.webcenter.history.GenericConfigurationListener;
import com.dorviza.webcenter.history.GroupHistoryListener;
import com.dorviza.webcenter.history.HistoryListener;
import com.dorviza.webcenter.history.JavaScriptRuleHistoryListener;
import com.dorviza.webcenter.history.ListConfigHistoryListener;
import com.dorviza.webcenter.history.ListHistoryListener;
import com.dorviza.webcenter.history.LocationHistoryListener;
import com.dorviza.webcenter.history.MenuHistoryListener;
import com.dorviza.webcenter.history.MyWorkSectionHistoryListener;
import com.dorviza.webcenter.history.NamedConfigurationHistoryListener;
import com.dorviza.webcenter.history.ProjectStatusHistoryListener;
import com.dorviza.webcenter.history.ReportHistoryListener;
import com.dorviza.webcenter.history.RestrictedSetHistoryListener;
import com.dorviza.webcenter.history.SavedSearchHistoryListener;
import com.dorviza.webcenter.history.SpecificationHistoryListener;
import com.dorviza.webcenter.history.TaskStatusHistoryListener;
import com.dorviza.webcenter.history.TaskTypeHistoryListener;
import com.dorviza.webcenter.history.UserHistoryListener;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.oauth.HostUrlChangeListenerForBridge;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless and exposed without an interface under the mapped name below. The bean manages its own
 * transactions and starts none here, so under the EJB rules a caller's transaction does not carry
 * into submitEvent.
 */
@Stateless(mappedName = EventBusBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class EventBusBean {

    /**
     * Referenced by the Stateless annotation above, so the mapped name lives in one string.
     */
    public final static String JNDI_NAME = "webcenter/ejb/EventBusBean";
    /**
     * The bus this bean publishes to. It is created in the constructor and filled only in
     * configureEventBusWatchers, so each bean instance the container creates holds its own list of
     * watchers.
     */
    public EventBus eventbus;
    /**
     * Injected watcher beans follow. A field added here receives no events from this bus until
     * configureEventBusWatchers registers it.
     */
    @EJB
    public RuleEngineListener ruleEngineListener;
    @EJB
    public ApprovalListener approvalListener;
    @EJB
    public ProjectTaskListener projectTaskListener;
    @EJB
    public ProjectListener projectListener;
    /**
     * Registered last of all, so it receives each event only after every other watcher has been
     * called.
     */
    @EJB
    public EventHandlerBean eventHandlerBean;
    @EJB
    public RuleEngineTriggerTMBean ruleEngineTriggerTMBean;
    /**
     * Registered first, so submitEvent shows it each event before any other watcher.
     */
    @EJB
    public HistoryListener historyListener;
    @EJB
    public AccessorHistoryListener accessorHistoryListener;
    @EJB
    public AdminPMLicenseListener adminPMLicenseListener;
    @EJB
    public AttributeCategoryHistoryListener attributeCategoryHistoryListener;
    @EJB
    public AttributeHistoryListener attributeHistoryListener;
    @EJB
    public CharacteristicHistoryListener characteristicHistoryListener;
    @EJB
    public CompanyHistoryListener companyHistoryListener;
    @EJB
    public DashboardHistoryListener dashboardHistoryListener;
    @EJB
    public DashboardScriptHistoryListener dashboardScriptHistoryListener;
    @EJB
    public DocTypeStartTaskListener docTypeStartTaskListener;
    @EJB
    public DocumentActionsListener documentActionsListener;
    @EJB
    public DocumentUploadListener documentUploadListener;
    @EJB
    public GenericConfigurationListener genericConfigurationListener;
    @EJB
    public GroupHistoryListener groupHistoryListener;
    @EJB
    public HostUrlChangeListenerForBridge hostUrlChangeListenerForBridge;
    @EJB
    public JavaScriptRuleHistoryListener javaScriptRuleHistoryListener;
    @EJB
    public ListConfigHistoryListener listConfigHistoryListener;
    @EJB
    public ListHistoryListener listHistoryListener;
    @EJB
    public LocationHistoryListener locationHistoryListener;
    @EJB
    public MenuHistoryListener menuHistoryListener;
    @EJB
    public MyWorkSectionHistoryListener myWorkSectionHistoryListener;
    @EJB
    public NamedConfigurationHistoryListener namedConfigurationHistoryListener;
    @EJB
    public ProjectIndexListener projectIndexListener;
    @EJB
    public ProjectStatusHistoryListener projectStatusHistoryListener;
    @EJB
    public ReportHistoryListener reportHistoryListener;
    @EJB
    public RestrictedSetHistoryListener restrictedSetHistoryListener;
    @EJB
    public RightsChangedListener rightsChangedListener;
    @EJB
    public SavedSearchHistoryListener savedSearchHistoryListener;
    @EJB
    public SpecificationHistoryListener specificationHistoryListener;
    @EJB
    public TaskStatusHistoryListener taskStatusHistoryListener;
    @EJB
    public TaskTypeHistoryListener taskTypeHistoryListener;
    @EJB
    public TextScraperListener textScraperListener;
    @EJB
    public UserHistoryListener userHistoryListener;
    @EJB
    public UserIndexListener userIndexListener;

    /**
     * These watchers are called after userIndexListener, in the order of the register calls below,
     * not the order of these fields.
     */
    @EJB
    public AutoNamingListener autoNamingListener;
    @EJB
    public ContentListener contentListener;
    @EJB
    public NotificationCenterListener notificationCenterListener;
    @EJB
    public StartTaskListener startTaskListener;
    @EJB
    public UserProfileListener userProfileListener;
    @EJB
    public ContentMappingHistoryListener contentMappingHistoryListener;
    @EJB
    public DictionaryHistoryListener dictionaryHistoryListener;

    /**
     * Only builds the empty bus. Injected fields are still null while the constructor runs, which
     * is why registration waits for the post-construct method.
     */
    public EventBusBean() {
        eventbus = new EventBus();
    }

    /**
     * Runs after injection. The order below is the call order: history first, then the project,
     * approval, task and rule watchers, the configuration history, index, document and user
     * watchers, and the mail event handler last.
     */
    @PostConstruct
    public void configureEventBusWatchers() throws CreateException {
        // Registration order is call order: EventBus appends each watcher to its list, and
        // submitEvent walks the list front to back. Registering a watcher that is already present
        // removes it and appends it again, which moves it to the end.
        eventbus.register(historyListener);
        // Created with new rather than injected, so the container injects nothing into it and it
        // lives as long as this bean instance.
        eventbus.register(new DiscussionThreadEventListener());
        eventbus.register(projectListener);
        eventbus.register(approvalListener);
        eventbus.register(projectTaskListener);
        eventbus.register(ruleEngineListener);
        // The history, configuration, index and document watchers from here on run after
        // everything registered above.
        eventbus.register(accessorHistoryListener);
        eventbus.register(adminPMLicenseListener);
        eventbus.register(attributeCategoryHistoryListener);
        eventbus.register(attributeHistoryListener);
        eventbus.register(characteristicHistoryListener);
        eventbus.register(companyHistoryListener);
        eventbus.register(dashboardHistoryListener);
        eventbus.register(dashboardScriptHistoryListener);
        eventbus.register(docTypeStartTaskListener);
        eventbus.register(documentActionsListener);
        eventbus.register(documentUploadListener);
        eventbus.register(genericConfigurationListener);
        eventbus.register(groupHistoryListener);
        eventbus.register(hostUrlChangeListenerForBridge);
        eventbus.register(javaScriptRuleHistoryListener);
        eventbus.register(listConfigHistoryListener);
        eventbus.register(listHistoryListener);
        eventbus.register(locationHistoryListener);
        eventbus.register(menuHistoryListener);
        eventbus.register(myWorkSectionHistoryListener);
        eventbus.register(namedConfigurationHistoryListener);
        eventbus.register(projectIndexListener);
        eventbus.register(projectStatusHistoryListener);
        eventbus.register(reportHistoryListener);
        eventbus.register(restrictedSetHistoryListener);
        eventbus.register(rightsChangedListener);
        eventbus.register(savedSearchHistoryListener);
        eventbus.register(specificationHistoryListener);
        eventbus.register(taskStatusHistoryListener);
        eventbus.register(taskTypeHistoryListener);
        eventbus.register(textScraperListener);
        eventbus.register(userHistoryListener);
        eventbus.register(userIndexListener);
        eventbus.register(autoNamingListener);
        eventbus.register(contentListener);
        eventbus.register(notificationCenterListener);
        eventbus.register(startTaskListener);
        eventbus.register(userProfileListener);
        eventbus.register(contentMappingHistoryListener);
        eventbus.register(dictionaryHistoryListener);
        // Kept last. Moving a line changes which watchers have already run when a later one sees
        // the event, though a failure in one watcher never stops the rest.
        eventbus.register(eventHandlerBean);
    }

    /**
     * Submit an event to the eventbus. This will cause the eventbus to loop over every registered listener to process the event.
     *
     * @param event
     */
    public void submitEvent(EBEvent event) {
        // Runs every watcher synchronously in the caller's thread. A RuntimeException from a
        // watcher is logged by the bus and not rethrown, so the caller never sees it. An Error, or
        // any other Throwable that is not a RuntimeException, still propagates.
        eventbus.submitEvent(event);
    }
}
