/*
 * Gives empty default bodies to five JavaScript rule handlers declared by
 * EBAllJavaScriptRuleEvents, so an implementing class overrides only what it reacts to and the
 * rest return at once. Nothing is stored, so call order does not matter.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleChangedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.javascriptrule.JavaScriptRuleDeletedEvent;

public interface EBDefaultJavaScriptRuleEvents extends EBAllJavaScriptRuleEvents {
    @Override
    default void onJavaScriptRuleChangedEvent(final JavaScriptRuleChangedEvent e) {
        // noop
    }

    @Override
    default void onJavaScriptRuleCreatedEvent(final JavaScriptRuleCreatedEvent e) {
        // noop
    }

    @Override
    default void onJavaScriptRuleDeletedEvent(final JavaScriptRuleDeletedEvent e) {
        // noop
    }

    /**
     * Rules created by import come through this separate handler, so a listener that overrides
     * only onJavaScriptRuleCreatedEvent leaves them unhandled.
     */
    @Override
    default void onJavaScriptRuleCreatedByImportEvent(final JavaScriptRuleCreatedByImportEvent e) {
        // noop
    }

    @Override
    default void onJavaScriptRuleChangedByImportEvent(final JavaScriptRuleChangedByImportEvent e) {
        // noop
    }

}
