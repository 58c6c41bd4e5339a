package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.discussions.DiscussionThreadEventListener;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.ApprovalListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectTaskListener;
import com.dorviza.webcenter.eventbus.watcher.RuleEngineListener;
import com.dorviza.webcenter.history.HistoryListener;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean holding one EventBus, with its watchers wired in a fixed order.
 */
@Stateless(mappedName = EventBusBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class EventBusBean {

    public final static String JNDI_NAME = "webcenter/ejb/EventBusBean";
    public EventBus eventbus;
    @EJB
    public RuleEngineListener ruleEngineListener;
    @EJB
    public ApprovalListener approvalListener;
    @EJB
    public ProjectTaskListener projectTaskListener;
    @EJB
    public ProjectListener projectListener;
    @EJB
    public EventHandlerBean eventHandlerBean;
    @EJB
    public RuleEngineTriggerTMBean ruleEngineTriggerTMBean;
    @EJB
    public HistoryListener historyListener;

    public EventBusBean() {
        eventbus = new EventBus();
    }

    /**
     * Runs after injection. The order below is the call order: history first, mail event handler
     * last.
     */
    @PostConstruct
    public void configureEventBusWatchers() throws CreateException {
        eventbus.register(historyListener);
        // Not injected. Each bean instance registers its own new listener.
        eventbus.register(new DiscussionThreadEventListener());
        eventbus.register(projectListener);
        eventbus.register(approvalListener);
        eventbus.register(projectTaskListener);
        eventbus.register(ruleEngineListener);
        eventbus.register(eventHandlerBean);
    }

    /**
     * Submit an event to the eventbus. This will cause the eventbus to loop over every registered listener to process the event.
     *
     * @param event
     */
    public void submitEvent(EBEvent event) {
        eventbus.submitEvent(event);
    }
}
