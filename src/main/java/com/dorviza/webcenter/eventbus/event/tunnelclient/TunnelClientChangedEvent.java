/*
 * Carries the old and the new JMS client of a change through the event bus. The new client goes to
 * the TunnelClientEvent base, which also derives the target ID from it. This class keeps only the
 * old one. Watchers receive the event through onTunnelClientChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.tunnelclient;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class TunnelClientChangedEvent extends TunnelClientEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final JMSBaseObject oldJMSClient;

    /**
     * Event when a JMSClient is changed
     */
    public TunnelClientChangedEvent(final AppContext context, final Operator operator, final HistoryVersionComment historyVersionComment, final JMSBaseObject oldJMSClient, final JMSBaseObject JMSClient) {
        // The new client, not the old one, is passed up, so getTargetObjectID reports the user ID
        // of the client after the change.
        super(context, operator, "00001_0000000163", historyVersionComment, JMSClient);
        this.oldJMSClient = oldJMSClient;
    }

    public JMSBaseObject getOldClient() {
        return oldJMSClient;
    }

    /**
     * Returns the same object as getClient, the value given as JMSClient to the constructor.
     */
    public JMSBaseObject getNewClient() {
        return getClient();
    }

    /**
     * Double dispatch: the bus hands over a generic watcher, and the event picks the watcher
     * method that matches its own type.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onTunnelClientChangedEvent(this);
    }
}
