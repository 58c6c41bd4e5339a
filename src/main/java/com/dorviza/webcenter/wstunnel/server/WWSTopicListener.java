/*
 * Topic callbacks for a new session and for closing, both no-ops by default.
 */
package com.dorviza.webcenter.wstunnel.server;

public interface WWSTopicListener<S extends WWSSession, T extends WWSTopic<S, ? extends WWSSessionListener<S>>> {

    default void onNewSession(T topic, S session) {
    }

    default void onClose(T topic) {
    }
}
