/*
 * Declares five usage-tracking callbacks, one event type each, with no default bodies.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.usagetracking.ConversionCompletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.LoginEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.OBGEPreviewCompletedEvent;
import com.dorviza.webcenter.structuredcontent.FontoEditorConcurrentSessionExceededEvent;
import com.dorviza.webcenter.structuredcontent.FontoEditorSessionCreatedEvent;

public interface EBAllUsageTrackingEvents {
    void onLoginEvent(LoginEvent event);

    void onConversionCompletedEvent(ConversionCompletedEvent event);

    void onOBGEPreviewCompletedEvent(OBGEPreviewCompletedEvent event);

    /**
     * These last two callbacks take event types from the structuredcontent package, not the
     * usagetracking package the first three come from, so changes to either package affect this
     * contract.
     */
    void onFontoEditorConcurrentSessionExceededEvent(FontoEditorConcurrentSessionExceededEvent event);

    void onFontoEditorSessionCreatedEvent(FontoEditorSessionCreatedEvent event);
}
