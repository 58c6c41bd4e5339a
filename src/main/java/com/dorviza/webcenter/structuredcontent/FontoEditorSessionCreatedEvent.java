/*
 * Usage-tracking event recording a newly created Fonto editor session, carrying the license and
 * mode as given. It is dispatched to the watcher's session-created handler under the category
 * Fonto, with the same fixed code string passed to its base class as the concurrent-session event.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class FontoEditorSessionCreatedEvent extends EBEvent implements UsageTrackingEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Public key names for the two values this event carries. This class does not read them
     * itself.
     */
    public static final String MODE_KEY = "mode";
    public static final String LICENSE_KEY = "license";
    private final String license;
    private final String mode;

    public FontoEditorSessionCreatedEvent(final AppContext context, final Operator operator, final String license, final String mode) {
        super(context, operator, "00001_0000000000");
        this.license = license;
        this.mode = mode;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // The event picks its own watcher method, so watchers need no instanceof checks.
        watcher.onFontoEditorSessionCreatedEvent(this);
    }

    public String getMode() {
        return mode;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public String getCategory() {
        return "Fonto";
    }

    @Override
    public String getEventLabel() {
        return "Session created event";
    }
}
