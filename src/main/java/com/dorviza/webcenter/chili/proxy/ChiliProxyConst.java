package com.dorviza.webcenter.chili.proxy;

/**
 * Sizes and limits the CHILI proxy servlet and bean share when they pass bodies in chunks.
 */
public final class ChiliProxyConst {

    /** Bytes passed per chunk between the servlet and the bean. */
    public static final int BUFFER_SIZE = 64 * 1024;

    /** How long a pipe or a pending answer is waited for. */
    public static final long TIME_OUT_MS = 60_000L;

    /** When true, response bodies are always passed whole rather than streamed through a pipe. */
    public static final boolean NO_DOWNSTREAM_PIPE = false;

    private ChiliProxyConst() {
    }
}
