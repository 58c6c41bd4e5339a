/*
 * Abstract base for the tunnel client events. It stores the JMS client and passes context,
 * operator, event ID and history comment on to SystemEvent. It reports the client's user ID as the
 * event's target object ID. Subclasses supply a fixed event ID and the watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.tunnelclient;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class TunnelClientEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final JMSBaseObject jmsClient;

    public TunnelClientEvent(final AppContext context, final Operator operator, final String eventID, final HistoryVersionComment historyVersionComment, final JMSBaseObject jmsClient) {
        super(context, operator, eventID, historyVersionComment);
        this.jmsClient = jmsClient;
    }

    public JMSBaseObject getClient() {
        return jmsClient;
    }

    /**
     * Dereferences jmsClient directly, so an event built with a null client throws
     * NullPointerException here.
     */
    @Override
    public String getTargetObjectID() {
        return jmsClient.getUserID();
    }
}
