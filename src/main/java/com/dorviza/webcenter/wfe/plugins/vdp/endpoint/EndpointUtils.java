/*
 * Static helpers for the VDP endpoint. They build URLs, send one request on a fresh Apache
 * HttpClient, check for status 200, and read response bodies as UTF-8 text or as Gson-mapped
 * objects. Callers pass a ResponseConsumer to sendRequest and, inside it, call throwIfNotOk and
 * then parseResponse. throwIfNotOk reads the body only on failure, so the parse that follows still
 * sees it. I/O failures surface as JaxRSServletException with status 500.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.endpoint;

import com.dorviza.webcenter.gson.GSONProvider;
import com.valvonex.wc.ejb.JaxRSServletException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.http.StatusLine;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class EndpointUtils {
	private EndpointUtils() {

	}

	public static String joinPath(String parentPath, String childPath) {
		if (!parentPath.endsWith("/")) return parentPath + "/" + childPath;
		else return parentPath + childPath;
	}

	/**
	 * Only 200 passes, so 201 or 204 also throw. The message supplier is evaluated only on
	 * failure, and the error body is appended after ". ", or nothing if the body is absent or
	 * unreadable.
	 */
	public static void throwIfNotOk(CloseableHttpResponse response, Supplier<String> msg) {
		StatusLine line = response.getStatusLine();
		if (line.getStatusCode() != 200)
			throw new JaxRSServletException(line.getStatusCode(),
					String.format("%s. %s", msg.get(), parseResponse(response).orElse("")));
	}

	/**
	 * Returns empty when there is no entity or reading fails. Otherwise the whole body is decoded
	 * as UTF-8 whatever charset the response declares.
	 */
	public static Optional<String> parseResponse(CloseableHttpResponse response) {
		if (response.getEntity() == null) return Optional.empty();
		try (InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(),
				StandardCharsets.UTF_8)) {
			return Optional.of(CharStreams.toString(reader));
		} catch (IOException e) {
			return Optional.empty();
		}
	}

	/**
	 * Takes a reflective Type so generic targets such as lists can be parsed. A read failure
	 * becomes a 500 error.
	 */
	public static <T> T parseResponse(CloseableHttpResponse response, Type typeOfT) {
		try (InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(),
				StandardCharsets.UTF_8)) {
			return GSONProvider.gson.fromJson(reader, typeOfT);
		} catch (IOException e) {
			throw new JaxRSServletException(500, "Failed to parse the request response");
		}
	}

	public static <T> T parseResponse(CloseableHttpResponse response, Class<T> clazz) {
		try (InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(),
				StandardCharsets.UTF_8)) {
			return GSONProvider.gson.fromJson(reader, clazz);
		} catch (IOException e) {
			throw new JaxRSServletException(500, "Failed to parse the request response");
		}
	}

	/**
	 * Sends with no retry on 503/599 responses.
	 */
	public static <T> T sendRequest(HttpUriRequest request, ResponseConsumer<T> responseConsumer) {
		return sendRequest(request, responseConsumer, null);
	}

	public static <T> T sendRequest(HttpUriRequest request, ResponseConsumer<T> responseConsumer,
			ServiceUnavailableRetryStrategy serviceUnavailStrategy) {
		// A new client is built for every call and closed when the try block ends, so the consumer
		// must finish reading the body before it returns.
		HttpClientBuilder builder = HttpClients.custom();

		if (serviceUnavailStrategy != null) {
			builder.setServiceUnavailableRetryStrategy(serviceUnavailStrategy);
		}

		try (CloseableHttpClient httpClient = builder.build()) {
			HttpClientContext clientContext = HttpClientContext.create();

			// IOException from execute or from the consumer is wrapped below as a 500.
			// JaxRSServletException from the consumer passes through unchanged.
			CloseableHttpResponse response = httpClient.execute(request, clientContext);
			return responseConsumer.accept(response);
		} catch (IOException e) {
			throw new JaxRSServletException(500, "Failed to process the request", e);
		}
	}
}
