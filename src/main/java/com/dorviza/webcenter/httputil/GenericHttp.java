package com.dorviza.webcenter.httputil;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class GenericHttp {

	/**
	 * Pairs one HTTP status code with a callback that turns the response body into the result.
	 */
	public static class AStatusCodeHandler<T, INPUTSOURCE> {
		private final int statusCode;
		private final Function<INPUTSOURCE, T> callback;
		
		public AStatusCodeHandler(int statusCode, Function<INPUTSOURCE, T> callback) {
			this.statusCode = statusCode;
			this.callback = callback;
		}
		
		/**
		 * The callback runs only on an exact code match. Its result goes through Optional.of, so a
		 * callback returning null throws NullPointerException instead of counting as unhandled.
		 */
		public Optional<T> handle(int statusCode, INPUTSOURCE r) {
			if (this.statusCode == statusCode) {
				return Optional.of(callback.apply(r));
			} else {
				return Optional.empty();
			}
		}
	}
	
	public static final class StatusCodeHandler<T> extends AStatusCodeHandler<T, Reader> {
		public StatusCodeHandler(int statusCode, Function<Reader, T> callback) {
			super(statusCode, callback);
		}
	}
	
	public static final class InputStreamStatusCodeHandler<T> extends AStatusCodeHandler<T, InputStream> {
		public InputStreamStatusCodeHandler(int statusCode, Function<InputStream, T> callback) {
			super(statusCode, callback);
		}
	}
	
	public static final String incorrectStatusCodeTitle = "Incorrect Status code when doing a request: ";
	public static final String incorrectStatusReasonTitle = "; reason: ";
	
	private static final Logger logger = LogMgr.getLogger(GenericHttp.class);
	
	/**
	 * @param request The request we want to execute.
	 * @param statusCodeHandlers a list of {@link StatusCodeHandler} and {@link InputStreamStatusCodeHandler},
	 * that represent the possible Status codes of the response of the request. The response body Reader/InputStream is given to the handler.
	 * @throws WebCenterRemoteException if the response from the executed request has a status code that was not handled
	 * by any of the {@link StatusCodeHandler}s.
	 * @param <T> The type of the result we expect.
	 * @return The result T.
	 */
	public static <T> T doRequest(HttpUriRequest request, 
			List<? extends AStatusCodeHandler<T, ?>> statusCodeHandlers) {
		return doRequest(request, statusCodeHandlers, null);
	}

	/**
	 * @param request The request we want to execute.
	 * @param statusCodeHandlers a list of {@link StatusCodeHandler} and {@link InputStreamStatusCodeHandler},
	 * that represent the possible Status codes of the response of the request. The response body Reader/InputStream is given to the handler.
	 * @throws WebCenterRemoteException if the response from the executed request has a status code that was not handled
	 * by any of the {@link StatusCodeHandler}s.
	 * @param <T> The type of the result we expect.
	 * @param serviceUnavailStrategy Implementation that declares under what conditions HTTP calls can be retried.
	 * @return The result T.
	 */
	public static <T> T doRequest(HttpUriRequest request, 
			List<? extends AStatusCodeHandler<T, ?>> statusCodeHandlers,
			ServiceUnavailableRetryStrategy serviceUnavailStrategy) {
		// Overwrites any Accept header the caller set. The PDF and PNG variants do the same with
		// their own media type.
		request.setHeader("Accept", "application/json");
		return doRequestImpl(request, statusCodeHandlers, serviceUnavailStrategy);
	}

	/**
	 * @param request The request we want to execute.
	 * @param statusCodeHandlers a list of {@link StatusCodeHandler} and {@link InputStreamStatusCodeHandler},
	 * that represent the possible Status codes of the response of the request. The response body Reader/InputStream is given to the handler.
	 * @throws WebCenterRemoteException if the response from the executed request has a status code that was not handled
	 * by any of the {@link StatusCodeHandler}s.
	 * @param <T> The type of the result we expect.
	 * @param serviceUnavailStrategy Implementation that declares under what conditions HTTP calls can be retried.
	 * @return The result T.
	 */
	public static <T> T doRequestPDF(HttpUriRequest request, 
			List<? extends AStatusCodeHandler<T, ?>> statusCodeHandlers,
			ServiceUnavailableRetryStrategy serviceUnavailStrategy) {
		request.setHeader("Accept", "application/pdf");
		return doRequestImpl(request, statusCodeHandlers, serviceUnavailStrategy);
	}

	/**
	 * @param request The request we want to execute.
	 * @param statusCodeHandlers a list of {@link StatusCodeHandler} and {@link InputStreamStatusCodeHandler},
	 * that represent the possible Status codes of the response of the request. The response body Reader/InputStream is given to the handler.
	 * @throws WebCenterRemoteException if the response from the executed request has a status code that was not handled
	 * by any of the {@link StatusCodeHandler}s.
	 * @param <T> The type of the result we expect.
	 * @param serviceUnavailStrategy Implementation that declares under what conditions HTTP calls can be retried.
	 * @return The result T.
	 */
	public static <T> T doRequestPNG(HttpUriRequest request, 
			List<? extends AStatusCodeHandler<T, ?>> statusCodeHandlers,
			ServiceUnavailableRetryStrategy serviceUnavailStrategy) {
		request.setHeader("Accept", "image/png");
		return doRequestImpl(request, statusCodeHandlers, serviceUnavailStrategy);
	}

	/**
	 * @param request The request we want to execute.
	 * @param statusCodeHandlers a list of {@link StatusCodeHandler} and {@link InputStreamStatusCodeHandler},
	 * that represent the possible Status codes of the response of the request. The response body Reader/InputStream is given to the handler.
	 * @throws WebCenterRemoteException if the response from the executed request has a status code that was not handled
	 * by any of the {@link StatusCodeHandler}s.
	 * @param <T> The type of the result we expect.
	 * @param serviceUnavailStrategy Implementation that declares under what conditions HTTP calls can be retried.
	 * @return The result T.
	 */
	public static <T> T doRequestImpl(HttpUriRequest request, 
			List<? extends AStatusCodeHandler<T, ?>> statusCodeHandlers,
			ServiceUnavailableRetryStrategy serviceUnavailStrategy) {
		// A new client is built and closed on every call, so no connections are reused between
		// requests.
		HttpClientBuilder builder = HttpClientBuilder.create();
		if (serviceUnavailStrategy != null) {
			// Without a strategy, the builder keeps its default retry behaviour.
			builder.setServiceUnavailableRetryStrategy(serviceUnavailStrategy);
		}
		// The connect timeout also bounds the wait for a connection from the client's pool.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(ConnectionUtil.CONNECTTIMEOUT)
				.setConnectionRequestTimeout(ConnectionUtil.CONNECTTIMEOUT)
		        .setSocketTimeout(ConnectionUtil.READTIMEOUT).build();
		// The client, response, stream and reader are all closed when this block exits. Handlers
		// must therefore consume the body before returning, because a result that still reads from
		// the stream fails afterwards. The reader decodes with the platform default charset.
		try (CloseableHttpClient client = builder.setDefaultRequestConfig(requestConfig).build();
			 CloseableHttpResponse response = client.execute(request);
			 InputStream is = response.getEntity() != null ? response.getEntity().getContent() : InputStream.nullInputStream();
			 Reader reader = new InputStreamReader(is)) {
			
			int statusCode = response.getStatusLine().getStatusCode();
			Header[] headers = response.getAllHeaders();
			// Only the first request-ID header is logged, and the name match ignores case.
			for (Header h: headers) {
				if ("EskoCloud-Auth-ReqId".equalsIgnoreCase(h.getName())) {
					logger.log(Level.INFO, "Esko Cloud service returned status code %s for request %s".formatted(statusCode, h.getValue()));
					break;
				}
			}

			// Find the first handler that can handle this statuscode.
			for (AStatusCodeHandler<T, ?> handler: statusCodeHandlers) {
				// Handlers are tried in list order and the first one matching the status code
				// wins, so a later handler with the same code is never used. Reader and
				// InputStream handlers share one underlying stream.
				Optional<T> didHandle;
				if (handler instanceof StatusCodeHandler statusCodehandler) {
					didHandle = statusCodehandler.handle(statusCode, reader);
				} else if (handler instanceof InputStreamStatusCodeHandler inputStreamStatusCodeHandler) {
					didHandle = inputStreamStatusCodeHandler.handle(statusCode, is);
				} else {
					// Only the two concrete handler types are supported. Any other subclass ends
					// the request with an error, even if its code would match.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
				}
				
				if (didHandle.isPresent()) {
					// A proper handler was found and has returned us the correct object.
					return didHandle.get();
				}
			}
			// For example: "Incorrect Status code when doing a request: 500; reason: Internal
			// Server Error".
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
					incorrectStatusCodeTitle + statusCode + incorrectStatusReasonTitle + response.getStatusLine().getReasonPhrase());
		} catch (IOException e) {
			// Only I/O errors are translated here. A WebCenterRemoteException thrown above passes
			// through unchanged.
			throw new WebCenterRemoteException(GeneralErrorTags.HTTP_CONNECTIONFAILURE_TAG, e.getMessage(), e);
		}
	}
}
