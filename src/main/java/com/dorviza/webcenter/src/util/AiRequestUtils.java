package com.dorviza.webcenter.src.util;

import com.dorviza.aigateway.AIGatewayConnectionDetails;
import com.dorviza.webcenter.aigateway.dto.ChatRequest;
import com.dorviza.webcenter.aigateway.dto.ReasoningRequest;
import com.dorviza.webcenter.gson.GSONProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Utility class for interacting with the AI Gateway.
 * <p>
 * This class provides methods to send various types of requests to the AI Gateway,
 * including chat completions, reasoning tasks, and their corresponding preflight checks.
 * It handles the low-level HTTP communication and JSON serialization of the request.
 */
public class AiRequestUtils {

	/**
	 * Holds the raw status code and body. execute never checks the status, so callers of the
	 * preflight methods receive non-2xx responses as data.
	 */
	public record AIGatewayCallResult(int statusCode, String responseBody) {
	}

	/**
	 * A single shared client is used for every call. HttpClient is thread-safe and reuses
	 * connections between requests.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * Each path is appended to the gateway base URL exactly as written, so every path must begin
	 * with "/".
	 */
	private static final String COMPLETION_V1 = "/api/openai/completion/v1";
	private static final String COMPLETION_PREFLIGHT_V1 = "/api/openai/completion/preflight/v1";
	private static final String REASONABOUT_V1 = "/api/openai/reasonabout/v1";
	private static final String REASONABOUT_PREFLIGHT_V1 = "/api/openai/reasonabout/preflight/v1";

	// ========== EXECUTION METHODS ==========

	/**
	 * Sends a chat completion request and returns the response body.
	 *
	 * @param chatRequest The chat request payload.
	 * @return The response body as a string.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	public static String sendApiRequest(ChatRequest chatRequest) throws IOException, InterruptedException {
		// A non-2xx status becomes a WebCenterRemoteException, so callers only ever receive the
		// body of a successful response.
		return validateAndReturnBody(sendChatCompletionRequest(chatRequest));
	}

	/**
	 * Sends a reasoning request and returns the response body.
	 *
	 * @param reasoningRequest The reasoning request payload.
	 * @return The response body as a string.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	public static String sendApiRequest(ReasoningRequest reasoningRequest) throws IOException, InterruptedException {
		return validateAndReturnBody(sendReasoningRequest(reasoningRequest));
	}

	// ========== HTTP EXECUTION ==========

	/**
	 * Executes a chat completion request against the AI Gateway.
	 *
	 * @param chatRequest The chat request payload.
	 * @return The result of the API call.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	public static AIGatewayCallResult sendChatCompletionRequest(final ChatRequest chatRequest) throws IOException, InterruptedException {
		return execute(chatRequest, COMPLETION_V1);
	}

	/**
	 * Executes a chat completion preflight check.
	 *
	 * @param chatRequest The chat request payload.
	 * @return The result of the API call.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	public static AIGatewayCallResult sendChatCompletionPreflight(final ChatRequest chatRequest) throws IOException, InterruptedException {
		// The preflight result is returned without any status check; the caller must read
		// statusCode itself.
		return execute(chatRequest, COMPLETION_PREFLIGHT_V1);
	}

	/**
	 * Executes a reasoning request.
	 *
	 * @param reasoningRequest The reasoning request payload.
	 * @return The result of the API call.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	public static AIGatewayCallResult sendReasoningRequest(final ReasoningRequest reasoningRequest) throws IOException, InterruptedException {
		return execute(reasoningRequest, REASONABOUT_V1);
	}

	/**
	 * Executes a reasoning preflight check.
	 *
	 * @param reasoningRequest The reasoning request payload.
	 * @return The result of the API call.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	public static AIGatewayCallResult sendReasoningPreflight(final ReasoningRequest reasoningRequest) throws IOException, InterruptedException {
		return execute(reasoningRequest, REASONABOUT_PREFLIGHT_V1);
	}

	/**
	 * Generic execution logic for making HTTP POST requests to the AI Gateway.
	 *
	 * @param requestBody The object body of the request (to be serialized to JSON).
	 * @param endpoint    The specific endpoint path.
	 * @param <T>         The type of the request object.
	 * @return The result of the API call, containing status code and response body.
	 * @throws IOException          If an I/O error occurs.
	 * @throws InterruptedException If the operation is interrupted.
	 */
	private static <T> AIGatewayCallResult execute(final T requestBody, final String endpoint)
			throws IOException, InterruptedException {

		// The base URL is read on every call, so a change to it applies to the next request. No
		// separator is inserted, so a trailing "/" on the base produces "//".
		var apiUrl = AIGatewayConnectionDetails.baseUrl + endpoint;
		var request = HttpRequest.newBuilder()
				.uri(URI.create(apiUrl))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(GSONProvider.gson.toJson(requestBody)))
				.build();

		// Blocks until the whole body has been read into a String. Transport failures throw
		// IOException, but HTTP error statuses do not.
		var response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());

		return new AIGatewayCallResult(response.statusCode(), response.body());

	}

	/**
	 * Validates the HTTP status code and returns the body if successful.
	 *
	 * @param response The result of the API call.
	 * @return The response body.
	 * @throws WebCenterRemoteException If the status code indicates failure.
	 */
	private static String validateAndReturnBody(final AIGatewayCallResult response) {
		final int statusCode = response.statusCode();
		// Only 2xx counts as success. The default HttpClient does not follow redirects, so a 3xx
		// response also ends up in the exception below.
		if (statusCode >= 200 && statusCode < 300) {
			return response.responseBody();
		}

		// The full response body goes into the exception message unchanged.
		throw new WebCenterRemoteException(GeneralErrorTags.HTTP_CONNECTIONFAILURE_TAG,
				"AI gateway failed with status: " + statusCode + ", body: " + response.responseBody());
	}
}
