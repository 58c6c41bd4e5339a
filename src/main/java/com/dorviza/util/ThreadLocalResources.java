package com.dorviza.util;

import java.security.SecureRandom;

/**
 * Per-thread instances of objects that are costly to create or contended when shared.
 */
public final class ThreadLocalResources {

    private static final ThreadLocal<SecureRandom> SECURE_RANDOM = ThreadLocal.withInitial(SecureRandom::new);

    private ThreadLocalResources() {
    }

    /**
     * The calling thread's own SecureRandom.
     */
    public static SecureRandom getLocalSecureRandom() {
        return SECURE_RANDOM.get();
    }
}
