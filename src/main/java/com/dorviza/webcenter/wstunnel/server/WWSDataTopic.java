/*
 * Topic of data sessions that broadcasts each message by looping over listSessions, and reports
 * the data tunnel type.
 */
package com.dorviza.webcenter.wstunnel.server;

import com.dorviza.webcenter.wstunnel.WWSTunnelType;

public interface WWSDataTopic extends WWSTopic<WWSDataSession, WWSDataSessionListener> {

    default void sendTextMessage(String message) {
        listSessions().forEach(it -> it.sendTextMessage(message));
    }

    default void sendBinaryMessage(byte[] message) {
        // The array is cloned once here, so every session gets the same copy and later caller
        // edits to the original do not reach it.
        sendBinaryMessageUnsafe(message.clone());
    }

    default void sendBinaryMessageUnsafe(byte[] message) {
        listSessions().forEach(it -> it.sendBinaryMessageUnsafe(message));
    }

    @Override
    default WWSTunnelType tunnelType() {
        return WWSTunnelType.data;
    }
}
