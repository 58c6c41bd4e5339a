/*
 * Session lifecycle callbacks for connect, close and error, each a no-op by default.
 */
package com.dorviza.webcenter.wstunnel.server;

public interface WWSSessionListener<S extends WWSSession> {

    default void onConnect(S session) {
    }

    default void onClose(S session) {
    }

    default void onError(S session, Exception e) {
    }
}
