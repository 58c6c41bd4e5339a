package com.dorviza.webcenter.aigateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the AI gateway, an outside HTTP service this machine does not have, at the address
 * the program uses by default (AIGatewayConnectionDetails: http://localhost:8086/AIGateway). It is
 * no language model: it answers only the four endpoints AiRequestUtils posts to. A completion
 * ({"replies": [...]}) and a reasoning reply (replies with inputTokens, reasoningTokens,
 * outputTokens) both hand back the last user message of the request, and the token counts are its
 * words; a preflight answers 200 with the request's input token count. A request without a model
 * or without a user message is refused with 400.
 * Started by AIAssistantsIT; by hand: java -cp target/test-classes:$(cat target/cp-test.txt)
 * com.dorviza.webcenter.aigateway.AIGatewayStandIn
 */
public final class AIGatewayStandIn implements AutoCloseable {

	private static final String API = "/AIGateway/api/openai/";

	private final HttpServer server;

	public AIGatewayStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 8086), 0);
		server.createContext(API, this::answer);
		server.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(API.length());
		JSONObject request;
		try {
			request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(exchange, 400, new JSONObject().put("error", "not JSON: " + e.getMessage()));
			return;
		}
		JSONArray messages = request.optJSONArray("messages");
		String user = null;
		int inputTokens = 0;
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			inputTokens += words(message.optString("content"));
			if ("user".equals(message.optString("role"))) {
				user = message.optString("content");
			}
		}
		if (!isPost(exchange) || !path.matches("(completion|reasonabout)(/preflight)?/v1")) {
			send(exchange, 404, new JSONObject().put("error", "no such endpoint: " + exchange.getRequestURI().getPath()));
		} else if (request.optString("modelId").isBlank() || user == null) {
			send(exchange, 400, new JSONObject().put("error", "a model and a user message are needed"));
		} else if (path.contains("/preflight/")) {
			send(exchange, 200, new JSONObject().put("inputTokens", inputTokens));
		} else if (path.startsWith("completion/")) {
			send(exchange, 200, new JSONObject().put("replies", new JSONArray().put(user)));
		} else {
			send(exchange, 200, new JSONObject().put("replies", new JSONArray().put(user)).put("inputTokens", inputTokens)
					.put("reasoningTokens", 0).put("outputTokens", words(user)));
		}
	}

	private static boolean isPost(HttpExchange exchange) {
		return "POST".equals(exchange.getRequestMethod());
	}

	private static int words(String text) {
		return text.isBlank() ? 0 : text.trim().split("\\s+").length;
	}

	private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new AIGatewayStandIn();
		System.out.println("AI gateway stand-in on http://localhost:8086/AIGateway");
	}
}
