/*
 * Announces the deletion of a JMS client on the event bus. The caller supplies the history
 * comment, and the deleted client stays readable through getClient so watchers can still see its
 * data.
 */
package com.dorviza.webcenter.eventbus.event.tunnelclient;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class TunnelClientDeletedEvent extends TunnelClientEvent {
    private static final long serialVersionUID = 1L;

    public TunnelClientDeletedEvent(final AppContext context, final Operator operator, final HistoryVersionComment historyVersionComment, final JMSBaseObject jmsClient) {
        super(context, operator, "00001_0000000165", historyVersionComment, jmsClient);
    }

    /**
     * Routes the event to onTunnelClientDeletedEvent; subclasses of the watcher choose what to do
     * with it.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onTunnelClientDeletedEvent(this);
    }
}
