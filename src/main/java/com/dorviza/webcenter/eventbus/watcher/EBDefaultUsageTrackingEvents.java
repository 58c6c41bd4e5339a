/*
 * Gives each of the five usage-tracking handlers inherited from EBAllUsageTrackingEvents an empty
 * default body, so an implementing class ignores those events unless it overrides the matching
 * method. Three of the event types come from the usagetracking package and two editor-session
 * event types come from structuredcontent.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.usagetracking.ConversionCompletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.LoginEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.OBGEPreviewCompletedEvent;
import com.dorviza.webcenter.structuredcontent.FontoEditorConcurrentSessionExceededEvent;
import com.dorviza.webcenter.structuredcontent.FontoEditorSessionCreatedEvent;

public interface EBDefaultUsageTrackingEvents extends EBAllUsageTrackingEvents {
    @Override
    default void onLoginEvent(LoginEvent loginEvent) {}

    @Override
    default void onConversionCompletedEvent(ConversionCompletedEvent conversionCompletedEvent) {}

    @Override
    default void onOBGEPreviewCompletedEvent(OBGEPreviewCompletedEvent obgePreviewCompletedEvent) {}

    /**
     * The two editor-session handlers take event types from the structuredcontent package, not
     * from the eventbus event packages.
     */
    @Override
    default void onFontoEditorConcurrentSessionExceededEvent(FontoEditorConcurrentSessionExceededEvent fontoEditorConcurrentSessionExceededEvent) {}

    @Override
    default void onFontoEditorSessionCreatedEvent(FontoEditorSessionCreatedEvent fontoEditorSessionCreatedEvent) {}
}
