/*
 * Data-session listener whose two receive callbacks default to no-ops, so implementers override
 * only those they need.
 */
package com.dorviza.webcenter.wstunnel.server;

public interface WWSDataSessionListener extends WWSSessionListener<WWSDataSession> {

    default void receiveTextMessage(WWSDataSession session, String message) {
    }

    default void receiveBinaryMessage(WWSDataSession session, byte[] message) {
    }
}
