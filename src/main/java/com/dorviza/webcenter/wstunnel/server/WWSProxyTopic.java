/*
 * Topic of plain sessions that reports the proxy tunnel type; the no-argument newSession supplies
 * a listener whose callbacks are all no-ops.
 */
package com.dorviza.webcenter.wstunnel.server;

import com.dorviza.webcenter.wstunnel.WWSTunnelType;

public interface WWSProxyTopic extends WWSTopic<WWSSession, WWSSessionListener<WWSSession>> {

    default WWSSession newSession() {
        return newSession(new WWSSessionListener<WWSSession>() {});
    }

    @Override
    default WWSTunnelType tunnelType() {
        return WWSTunnelType.proxy;
    }
}
