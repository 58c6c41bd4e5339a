/*
 * Base session exposing an id, a concurrent metadata map keyed by any object, and its topic.
 */
package com.dorviza.webcenter.wstunnel.server;

import com.dorviza.webcenter.wstunnel.WWSCloseable;
import com.dorviza.webcenter.wstunnel.WWSSessionId;

import java.util.concurrent.ConcurrentMap;

public interface WWSSession extends WWSCloseable {

    WWSSessionId id();

    ConcurrentMap<Object, Object> metadata();

    WWSTopic<WWSSession, WWSSessionListener<WWSSession>> topic();
}
