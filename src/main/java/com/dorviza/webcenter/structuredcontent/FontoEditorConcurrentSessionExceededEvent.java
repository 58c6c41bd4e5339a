/*
 * Usage-tracking event that carries a user group mode and three session counts: active, assigned
 * and purchased. The counts are stored as decimal strings. It is dispatched to the watcher's
 * concurrent-session-exceeded handler and reports the category Fonto. It passes the base class the
 * same fixed code string as the session-created event.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class FontoEditorConcurrentSessionExceededEvent extends EBEvent implements UsageTrackingEvent {

    private static final long serialVersionUID = 1L;

    private final ReadOnlyFontoEditorState.UserGroupMode userGroupMode;
    private final String active;
    private final String assigned;
    private final String purchased;

    public FontoEditorConcurrentSessionExceededEvent(final AppContext context, final Operator operator, final ReadOnlyFontoEditorState.UserGroupMode userGroupMode, final int active, final int assigned, final int purchased) {
        super(context, operator, "00001_0000000000");
        this.userGroupMode = userGroupMode;
        // The counts become strings at construction, so 12 active sessions are read back from
        // getActive() as "12". The getters never return the numbers themselves.
        this.active = Integer.toString(active);
        this.assigned = Integer.toString(assigned);
        this.purchased = Integer.toString(purchased);
    }

    /**
     * Double dispatch: the event picks its own watcher method, so a watcher needs no type checks.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onFontoEditorConcurrentSessionExceededEvent(this);
    }

    public ReadOnlyFontoEditorState.UserGroupMode getUserGroupMode() {
        return userGroupMode;
    }

    public String getActive() {
        return active;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getPurchased() {
        return purchased;
    }

    @Override
    public String getCategory() {
        return "Fonto";
    }

    @Override
    public String getEventLabel() {
        // Label reported to usage tracking, alongside the category Fonto.
        return "Concurrent Edit session exceeded event";
    }
}
