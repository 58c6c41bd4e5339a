package com.dorviza.webcenter.ndlviewer;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.websockets.WebSocketConnectionCallback;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;

/**
 * STAND-IN for the NDL server, an outside HTTP and WebSocket service this machine does not have,
 * at the address the program uses by default (AppConfig: http://localhost:21500). It answers a
 * setup request (POST /api/v1/setup) with its status and view WebSocket paths, and each of those
 * sends every text message it receives straight back, so what the program relays to it can be
 * seen coming back. It does not open, render or change documents.
 */
final class NdlServerStandIn implements AutoCloseable {

	private final Undertow server;

	NdlServerStandIn() {
		WebSocketConnectionCallback echo = (exchange, channel) -> {
			channel.getReceiveSetter().set(new AbstractReceiveListener() {
				@Override
				protected void onFullTextMessage(WebSocketChannel webSocket, BufferedTextMessage message) {
					WebSockets.sendText(message.getData(), webSocket, null);
				}
			});
			channel.resumeReceives();
		};
		server = Undertow.builder().addHttpListener(21500, "localhost")
				.setHandler(Handlers.path()
						.addPrefixPath("/api/v1/setup",
								exchange -> exchange.getResponseSender().send("{\"statusWS\":\"/status\",\"viewWS\":\"/view\"}"))
						.addPrefixPath("/status", Handlers.websocket(echo))
						.addPrefixPath("/view", Handlers.websocket(echo)))
				.build();
		server.start();
	}

	@Override
	public void close() {
		server.stop();
	}
}
