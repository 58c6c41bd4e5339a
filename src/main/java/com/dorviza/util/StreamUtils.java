package com.dorviza.util;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * A stream of the optional's value, or an empty stream; for use in flatMap to drop empty
     * optionals.
     */
    public static <T> Stream<T> filter(Optional<T> value) {
        return value.stream();
    }
}
