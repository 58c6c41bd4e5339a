/*
 * Concrete forward event that shares a document version view with users keyed by action ID, plus
 * an optional comment. All fields live in DocumentForwardEvent, and this class adds only the event
 * ID and the dispatch target.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class DocVersionShareViewerLinkEvent extends DocumentForwardEvent {

    private static final long serialVersionUID = 1L;

    public DocVersionShareViewerLinkEvent(AppContext appCtx, Operator operator, String projectID,
                                          DocVersionView dvv, Map<String, User> action, String comment) {
        // TODO check if this is the correct projectID
        super(appCtx, operator, projectID, "00001_0000000141", dvv,
                action, comment);
    }

    /**
     * Dispatches to onDocShareViewerLinkEvent, the counterpart of the revoke event's
     * onDocDeleteViewerLinkEvent.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDocShareViewerLinkEvent(this);
    }

}
