/*
 * Session that sends text or binary messages, with a copying and a non-copying binary send.
 */
package com.dorviza.webcenter.wstunnel.server;

public interface WWSDataSession extends WWSSession {

    void sendTextMessage(String message);

    default void sendBinaryMessage(byte[] message) {
        sendBinaryMessageUnsafe(message.clone());
    }

    void sendBinaryMessageUnsafe(byte[] message);
}
