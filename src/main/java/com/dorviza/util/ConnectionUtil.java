package com.dorviza.util;

import java.net.URLConnection;

/**
 * The connect and read timeouts used for outgoing connections, so that an unreachable or hanging
 * peer does not block a thread forever.
 */
public final class ConnectionUtil {

    /** Milliseconds to wait for a connection to be set up. */
    public static final int CONNECTTIMEOUT = 60 * 1000;

    /** Milliseconds to wait for data on an open connection. */
    public static final int READTIMEOUT = 10 * 60 * 1000;

    private ConnectionUtil() {
    }

    public static void setURLConnectionTimeouts(URLConnection connection) {
        connection.setConnectTimeout(CONNECTTIMEOUT);
        connection.setReadTimeout(READTIMEOUT);
    }
}
