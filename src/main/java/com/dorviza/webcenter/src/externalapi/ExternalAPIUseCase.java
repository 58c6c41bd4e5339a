/*
 * Turns a script-supplied request and a stored request definition into one HTTP call, and returns
 * the status, headers and body as an ExternalAPICallResult. execute merges the two requests and
 * passes the merged config to setupRequest, which builds the OkHttp request: first the URL with
 * query parameters from buildUrl, then the headers, then the method and body. The injected
 * okhttpExecuter sends the request with the merged timeout, and unwrapHeaderToMap flattens the
 * response headers. Malformed URLs and I/O failures are not thrown to the caller;
 * defaultErrorHandling turns them into results that carry a JSON error body.
 */
package com.dorviza.webcenter.src.externalapi;

import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestDB;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallResult;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.google.gson.JsonObject;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExternalAPIUseCase {

    /**
     * Set by field injection, so an instance created with new has this field null and execute
     * cannot send anything.
     */
    @Inject
    private OkhttpExecuter okhttpExecuter;

    private final Logger logger = Logger.getLogger(ExternalAPIUseCase.class.getName());

    /**
     * Executes the API call and returns its result
     * @return {@link ExternalAPICallResult}
     */
    public ExternalAPICallResult execute(ExternalAPICallRequestScript scriptRequest, ExternalAPICallRequestDB dbRequest) {
        try {
        // The merged config supplies the URL, method, headers, query parameters, body and timeout
        // for every later step.
        final ExternalAPICallRequest mergedRequestConfig = ExternalAPICallRequest.mergeRequests(scriptRequest, dbRequest);
        Request httpRequest = setupRequest(mergedRequestConfig);

        logger.info("starting execution of api call with name: " + scriptRequest.getName() + "\n"
                + "actual api call: " + mergedRequestConfig.getHttpMethod().toString() + " " + mergedRequestConfig.getUrl().toString());

        final long startNanos = System.nanoTime();
        // The timeout comes from the merged config, so each call can have its own limit.
        final Response response = okhttpExecuter.executeRequest(httpRequest, mergedRequestConfig.getTimeoutInSeconds());
        final long timeElapsedNanos = System.nanoTime() - startNanos;
        final int statusCode = response.code();

        // The elapsed nanoseconds are converted to whole milliseconds for the log; for example, 1
        // 500 000 000 ns is logged as 1500 ms.
        logger.info("execution of api call with name: " + scriptRequest.getName() + "\n"
                        + " success with code: " + statusCode + "\n took "
                        + TimeUnit.MILLISECONDS.convert(timeElapsedNanos, TimeUnit.NANOSECONDS) + " ms.")
                ;
        logger.fine(scriptRequest.toLogString());

        Map<String, String> headersMap = unwrapHeaderToMap(response.headers());
        // OkHttp's ResponseBody.string() reads the whole body into memory as one string.
        String stringedBody = response.body().string();

        return new ExternalAPICallResult(statusCode, headersMap, stringedBody);
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught before the
            // IOException clause below or that clause would swallow it.
            return defaultErrorHandling(e, 400, "Malformed URL");
        }
        catch (IOException e) {
            // Timeouts and connection failures both land here and are reported as status 408, with
            // the exception message appended.
            return defaultErrorHandling(e, 408, "Timeout or Connectivity problem " + e.getMessage());
        } catch (URISyntaxException e) {
            return defaultErrorHandling(e, 400, "Malformed URL");
        }
    }

    /**
     * Builds a synthetic result in which the message appears twice: as the single "error" header
     * and as the body {"error": message}. The stack trace goes to standard error.
     */
    private ExternalAPICallResult defaultErrorHandling(Exception e, int statusCode, String message) {
        e.printStackTrace();
        Map<String, String> headersMap = Collections.singletonMap("error", message);
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);

        return new ExternalAPICallResult(statusCode, headersMap, error.toString());
    }

    /**
     * OkHttp's Headers.get returns the last value for a name, so a header that repeats keeps only
     * its last value in the map.
     */
    private Map<String, String> unwrapHeaderToMap(Headers responseHeaders) {
        Map<String, String> headersMap = new HashMap<>();

        responseHeaders.names().forEach(name -> {
            headersMap.put(name, responseHeaders.get(name));
        });

        return headersMap;
    }

    /**
     * Each value of each key becomes its own query parameter, so the key "k" with the values
     * ["a","b"] adds ?k=a&k=b. A key with an empty list adds nothing.
     */
    private static HttpUrl buildUrl(ExternalAPICallRequest request) {
        HttpUrl.Builder urlBuilder = request.getUrl().newBuilder();

        //add url query params
        for (Map.Entry<String, List<String>> entry : request.getQueryParams().entrySet()) {
            for (String value : entry.getValue()) {
                urlBuilder.addQueryParameter(entry.getKey(), value);
            }
        }

        return urlBuilder.build();
    }

    /**
     * Builds the URL first, then adds each configured header, then sets the method with the body
     * where the method takes one.
     */
    private static Request setupRequest(ExternalAPICallRequest request) {
        Request.Builder httpRequestBuilder = new Request.Builder();

        httpRequestBuilder.url(buildUrl(request));

        Set<Map.Entry<String, String>> headerSet = request.getHeaders().entrySet();
        for (Map.Entry<String, String> entry : headerSet) {
            httpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        final RequestBody body = request.getBody();

        //add method and body
        switch (request.getHttpMethod()) {
            case GET:
                // GET sends no body, so the merged body is ignored here.
                httpRequestBuilder.get();
                break;
            case PUT:
                httpRequestBuilder.put(body);
                break;
            case POST:
                httpRequestBuilder.post(body);
                break;
            case PATCH:
                httpRequestBuilder.patch(body);
                break;
            case DELETE:
                httpRequestBuilder.delete(body);
                break;
            default:
                // Any other method value is rejected with an exception instead of a request being
                // built.
                throw new InvalidParameterException("Unsupported method " + request.getHttpMethod());
        }

        return httpRequestBuilder.build();
    }

}
