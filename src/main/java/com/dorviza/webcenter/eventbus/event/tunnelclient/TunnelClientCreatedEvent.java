/*
 * Announces a newly created JMS client on the event bus. Unlike the changed and deleted variants,
 * it builds its own new HistoryVersionComment instead of taking one from the caller. It also
 * overrides the extra dependency check hook of the base class.
 */
package com.dorviza.webcenter.eventbus.event.tunnelclient;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class TunnelClientCreatedEvent extends TunnelClientEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Event when a JMSClient is created
     */
    public TunnelClientCreatedEvent(final AppContext context, final Operator operator, final JMSBaseObject jmsClient) {
        super(context, operator, "00001_0000000164", new HistoryVersionComment(), jmsClient);
    }

    /**
     * Returns true unconditionally; how that result is used is decided by the calling code in the
     * base class.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    /**
     * Routes the event to onTunnelClientCreatedEvent on the given watcher.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onTunnelClientCreatedEvent(this);
    }
}
