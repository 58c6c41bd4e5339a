package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The handshake of a tunnel over HTTP: both sides know the user's password; the client proves it
 * by answering the challenge with an HMAC-SHA256 keyed with the password, and both derive the
 * session key from the challenge and the answer.
 */
final class S2 {

    private S2() {
    }

    static byte[] computeAnswer(String userId, String password, byte[] challenge) {
        return hmac(password, userId.getBytes(StandardCharsets.UTF_8), challenge);
    }

    /**
     * A 128-bit AES key.
     */
    static Key computeKey(String userId, String password, byte[] challenge, byte[] answer) {
        return new SecretKeySpec(Arrays.copyOf(hmac(password, answer, challenge, userId.getBytes(StandardCharsets.UTF_8)), 16), "AES");
    }

    private static byte[] hmac(String password, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
