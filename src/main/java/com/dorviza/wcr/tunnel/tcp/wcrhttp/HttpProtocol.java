package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;

import java.io.Serializable;

/**
 * The messages of the tunnel over HTTP: the challenge that answers hello and the data blocks
 * exchanged once the tunnel runs.
 */
public final class HttpProtocol {

    /** The largest data block either side sends in one call. */
    public static final int MAX_CONTENT_LENGTH = 1 << 20;

    /** The most frames of a tunnel that wait for the client before their senders are held back. */
    public static final int MAX_SEND_WINDOW = 16;

    private HttpProtocol() {
    }

    /**
     * The tunnel's ID, the random challenge to answer, the HTTP protocol version served and the
     * limits agreed for this tunnel.
     */
    public record Challenge(ID id, byte[] challenge, long httpVersion, int maxContentLength, int maxSendWindow)
            implements Serializable {
    }

    /**
     * One block of tunnel traffic; an empty payload only polls the other side.
     */
    public record Data(byte[] payload) implements Serializable {
    }
}
