package com.dorviza.webcenter.shared.util;

/**
 * Sizes taken from the running JVM, for thread pools and concurrency levels.
 */
public final class JavaRuntimeTools
{
    /** Processors available to the JVM. */
    public static final int CORES = Runtime.getRuntime().availableProcessors();

    /** Threads for a pool that does work in parallel: one per core. */
    public static final int POOL_THREAD_COUNT = CORES;

    private JavaRuntimeTools()
    {
    }
}
