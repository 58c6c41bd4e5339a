/*
 * Wraps an Undertow WebSocket client connection, and each instance owns its own XNIO worker and
 * buffer pool. The factory opens an SSL connection with token negotiation and turns setup failures
 * into WebCenterRemoteException. Full text frames are passed to the callback set through
 * onMessage. Messages are sent with blocking writes. Closing the channel, either by close() or
 * from the remote side, runs a task that shuts down the worker and releases the pool.
 */
package com.dorviza.webcenter.websocket;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import io.undertow.server.DefaultByteBufferPool;
import io.undertow.websockets.client.WebSocketClient;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedBinaryMessage;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.xnio.OptionMap;
import org.xnio.Xnio;
import org.xnio.XnioWorker;
import org.xnio.ssl.JsseXnioSsl;

public class WebSocket implements Closeable {
    private static final Logger _logger = LogMgr.getLogger(WebSocket.class);

    private final WebSocketChannel channel;
    private final XnioWorker worker;
    /**
     * Non-direct (heap) buffers of 1024 bytes, with a thread-local cache of 2.
     */
    private final DefaultByteBufferPool bufferPool = new DefaultByteBufferPool(false, 1024, -1, 2);
    /**
     * Volatile because onMessage sets it on a caller thread, while the receive listener reads it
     * on an I/O thread.
     */
    private volatile Consumer<String> onStringMessageCallback;

    /**
     * Always connects over SSL with the token. IllegalArgumentException maps to the
     * illegal-argument tag, and the SSL and URI errors map to the unknown-exception tag; plain
     * IOException passes through.
     */
    public static WebSocket getEskoCloudWebSocketClient(String uri, String eskoCloudToken) throws IOException {
        try {
            return new WebSocket(uri, true, Optional.of(eskoCloudToken));
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        } catch(KeyManagementException | NoSuchProviderException | NoSuchAlgorithmException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } catch (URISyntaxException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * An empty token skips the custom negotiation, so the handshake carries no extra headers.
     */
    private WebSocket(String uri, boolean useSSL, Optional<String> eskoCloudToken) throws IllegalArgumentException, IOException, KeyManagementException, NoSuchProviderException, NoSuchAlgorithmException, URISyntaxException {
        final Xnio xnio = Xnio.getInstance();
        worker = xnio.createWorker(OptionMap.EMPTY);

        WebSocketChannel channel;
        try {
            final WebSocketClient.ConnectionBuilder connBuilder = WebSocketClient.connectionBuilder(worker, bufferPool, new URI(uri));
            if (useSSL) {
                connBuilder.setSsl(new JsseXnioSsl(xnio, OptionMap.EMPTY));
            }
            eskoCloudToken.ifPresent((token) -> {
                connBuilder.setClientNegotiation(new EskoCloudClientNegotiation(token));
            });
            // Blocks the calling thread until the connection attempt finishes.
            channel = connBuilder.connect().get();
        } catch (Exception e) {
            worker.shutdown();
            bufferPool.close();
            throw e;
        }
        // Registered right after connecting, so the resources are freed on any close, including
        // one started by the server. An IOException here is only printed.
        channel.addCloseTask((closedWebSocketChannel) -> {
            try {
                worker.shutdown();
                bufferPool.close();
                closedWebSocketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        this.channel = channel;

        // Text messages that arrive before a callback is registered are dropped. The other
        // overrides only delegate to the default handling.
        channel.getReceiveSetter().set(new AbstractReceiveListener() {
            @Override
            protected void onFullTextMessage(WebSocketChannel channel, BufferedTextMessage message) throws IOException {
                if (onStringMessageCallback != null) {
                    onStringMessageCallback.accept(message.getData());
                }
                super.onFullTextMessage(channel, message);
            }

            @Override
            protected void onFullBinaryMessage(WebSocketChannel channel, BufferedBinaryMessage message) throws IOException {
                super.onFullBinaryMessage(channel, message);
            }

            @Override
            protected void onFullCloseMessage(WebSocketChannel channel, BufferedBinaryMessage message) throws IOException {
                super.onFullCloseMessage(channel, message);
            }

            @Override
            protected void onError(WebSocketChannel channel, Throwable error) {
                super.onError(channel, error);
            }
        });

        // Without this call the channel never reads, and no messages reach the listener.
        channel.resumeReceives();
    }

    /**
     * Blocks until the frame is written, then flushes it out of the channel.
     */
    public void sendMessage(String message) throws IOException {
        WebSockets.sendTextBlocking(message, channel);
        channel.flush();
    }

    /**
     * Replaces any earlier callback. Passing null stops delivery.
     */
    public void onMessage(Consumer<String> callback) throws IOException {
        this.onStringMessageCallback = callback;
    }

    @Override
    public void close() throws IOException {
        if (channel.isOpen()) {
            WebSockets.sendCloseBlocking(1000, "normal close", channel);
        }
        channel.close();
    }
}
