/*
 * Generic topic over a session type S and its listener type L: it holds an id and concurrent
 * metadata, looks up sessions by id, lists or filters them, and makes a new session from a given
 * listener.
 */
package com.dorviza.webcenter.wstunnel.server;

import com.dorviza.webcenter.wstunnel.WWSCloseable;
import com.dorviza.webcenter.wstunnel.WWSSessionId;
import com.dorviza.webcenter.wstunnel.WWSTopicId;
import com.dorviza.webcenter.wstunnel.WWSTunnelType;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;

public interface WWSTopic<S extends WWSSession, L extends WWSSessionListener<S>> extends WWSCloseable {

    WWSTopicId id();

    ConcurrentMap<Object, Object> metadata();

    Optional<S> getSession(WWSSessionId sessionId);

    List<S> listSessions();

    List<S> findSessions(Predicate<S> filter);

    WWSTunnelType tunnelType();

    S newSession(L listener);
}
