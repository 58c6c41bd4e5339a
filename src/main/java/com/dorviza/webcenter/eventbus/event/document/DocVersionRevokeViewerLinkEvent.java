/*
 * Concrete revoke event for one document version view and a list of users, built on
 * DocumentRevokeEvent with a fixed event ID. All state is held by the superclass.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DocVersionRevokeViewerLinkEvent extends DocumentRevokeEvent {

    private static final long serialVersionUID = 1L;

    public DocVersionRevokeViewerLinkEvent(AppContext appCtx, Operator operator, String projectID,
                                           DocVersionView dvv, List<User> users) {
        // TODO check if this is the correct projectID
        super(appCtx, operator, projectID, "00001_0000000142", dvv,
                users);
    }

    /**
     * Dispatch goes to onDocDeleteViewerLinkEvent, not to a method named after this class, so a
     * search by the class name will not find the handler.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDocDeleteViewerLinkEvent(this);
    }

}
