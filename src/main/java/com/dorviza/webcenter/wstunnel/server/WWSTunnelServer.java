/*
 * Entry point of the tunnel server: make builds one through WWSTunnelServerImpl, and the server
 * then creates data or proxy topics and finds existing ones. Each family of newDataTopic and
 * newProxyTopic overloads funnels into one abstract method. The overloads convert a TimeUnit
 * timeout to milliseconds, pass -1 when no timeout is given, and supply a listener with no-op
 * callbacks when none is given. Lookups return topics typed with the base session and listener
 * types.
 */
package com.dorviza.webcenter.wstunnel.server;

import akka.actor.ActorSystem;

import com.dorviza.webcenter.wstunnel.WWSTopicId;
import com.dorviza.webcenter.wstunnel.WWSTunnel;
import com.dorviza.webcenter.wstunnel.server.impl.WWSTunnelServerImpl;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface WWSTunnelServer extends WWSTunnel {

    static WWSTunnelServer make() {
        // Passes a callback that ignores the ActorSystem.
        return make(system -> {});
    }

    static WWSTunnelServer make(Consumer<ActorSystem> callback) {

        // The callback is typed to take an Akka ActorSystem.
        return WWSTunnelServerImpl.apply(callback);
    }

    Optional<WWSTopic<WWSSession, WWSSessionListener<WWSSession>>> getTopic(WWSTopicId topicId);

    List<WWSTopic<WWSSession, WWSSessionListener<WWSSession>>> listTopics();

    List<WWSTopic<WWSSession, WWSSessionListener<WWSSession>>> findTopics(Predicate<WWSTopic<WWSSession, WWSSessionListener<WWSSession>>> filter);

    /**
     * The timeout is in milliseconds, since the TimeUnit overloads convert to that unit before
     * calling here.
     */
    WWSDataTopic newDataTopic(long sessionMetadataTimeOut, WWSTopicListener<WWSDataSession, WWSDataTopic> topicListener);

    default WWSDataTopic newDataTopic(long sessionMetadataTimeOut) {
        return newDataTopic(sessionMetadataTimeOut, new WWSTopicListener<WWSDataSession, WWSDataTopic>() {});
    }

    default WWSDataTopic newDataTopic(long sessionMetadataTimeOut, TimeUnit unit, WWSTopicListener<WWSDataSession, WWSDataTopic> topicListener) {
        // toMillis saturates instead of overflowing: for example 3 SECONDS becomes 3000, and a
        // huge DAYS value becomes Long.MAX_VALUE.
        return newDataTopic(unit.toMillis(sessionMetadataTimeOut), topicListener);
    }

    default WWSDataTopic newDataTopic(long sessionMetadataTimeOut, TimeUnit unit) {
        return newDataTopic(unit.toMillis(sessionMetadataTimeOut));
    }

    default WWSDataTopic newDataTopic(WWSTopicListener<WWSDataSession, WWSDataTopic> topicListener) {
        return newDataTopic(-1, topicListener);
    }

    default WWSDataTopic newDataTopic() {
        return newDataTopic(-1);
    }

    /**
     * serverUrl is passed unchanged through every overload, and the timeout is in milliseconds.
     */
    WWSProxyTopic newProxyTopic(URI serverUrl, long sessionMetadataTimeOut, WWSTopicListener<WWSSession, WWSProxyTopic> topicListener);

    default WWSProxyTopic newProxyTopic(URI serverUrl, long sessionMetadataTimeOut) {
        return newProxyTopic(serverUrl, sessionMetadataTimeOut, new WWSTopicListener<WWSSession, WWSProxyTopic>() {});
    }

    default WWSProxyTopic newProxyTopic(URI serverUrl, long sessionMetadataTimeOut, TimeUnit unit, WWSTopicListener<WWSSession, WWSProxyTopic> topicListener) {
        return newProxyTopic(serverUrl, unit.toMillis(sessionMetadataTimeOut), topicListener);
    }

    default WWSProxyTopic newProxyTopic(URI serverUrl, long sessionMetadataTimeOut, TimeUnit unit) {
        return newProxyTopic(serverUrl, unit.toMillis(sessionMetadataTimeOut));
    }

    default WWSProxyTopic newProxyTopic(URI serverUrl, WWSTopicListener<WWSSession, WWSProxyTopic> topicListener) {
        return newProxyTopic(serverUrl, -1, topicListener);
    }

    default WWSProxyTopic newProxyTopic(URI serverUrl) {
        return newProxyTopic(serverUrl, -1);
    }

    byte[] transport(byte[] rawData);
}
