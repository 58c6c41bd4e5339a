package com.dorviza.wcr.tunnel.monitor;

import java.io.Serializable;

/**
 * A connection of a binding with its traffic in both directions.
 */
public record ConnectionInfo(String id, long bandWidthUp, long bandWidthDown, long packetsUp, long packetsDown)
        implements Serializable {
}
