/*
 * Builds the outgoing HTTP request for a script call by merging the script's request with the
 * stored connection configuration. mergeRequests is the only way to create an instance. It derives
 * each field through a private helper: URL joining with containment checks, query and header
 * merging that rejects keys defined on both sides, timeout clamping, and body creation chosen by
 * method and body type. The HTTP method comes only from the script and the authentication type
 * only from the configuration. The result exposes its fields through getters only, and none of the
 * references can be reassigned.
 */
package com.dorviza.webcenter.src.externalapi;

import com.amazonaws.HttpMethod;
import com.dorviza.webcenter.src.externalapi.data.AuthenticationType;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestDB;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Instances exist only through mergeRequests, because the constructor is private.
 */
public class ExternalAPICallRequest
{
    private final HttpUrl url;
    private final HttpMethod httpMethod;
    private final AuthenticationType authenticationType;
    private final Map<String, List<String>> queryParams;
    private final Map<String, String> headers;
    private final RequestBody body;
    /**
     * Always between 1 and 300, because the only caller of the constructor passes the result of
     * calculateTimeout.
     */
    private final int timeoutInSeconds;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    /**
     * Used only for the empty body that createRequestBody builds when a body-capable method has no
     * body type set.
     */
    public static final MediaType PLAINTEXT = MediaType.parse("text/html; charset=utf-8");
    /**
     * Methods for which createRequestBody builds a body; for any other method, such as GET, the
     * body is null.
     */
    private static final Collection<HttpMethod> METHODS_THAT_ALLOW_BODY = Arrays.asList(
            HttpMethod.POST,
            HttpMethod.PATCH,
            HttpMethod.PUT,
            HttpMethod.DELETE);

    private ExternalAPICallRequest(HttpUrl url, HttpMethod httpMethod, AuthenticationType authenticationType, Map<String, List<String>> queryParams,
            Map<String, String> headers, RequestBody body, int timeout)
    {
        this.url = url;
        this.httpMethod = httpMethod;
        this.authenticationType = authenticationType;
        this.queryParams = queryParams;
        this.headers = headers;
        this.body = body;
        this.timeoutInSeconds = timeout;
    }

    /**
     * Any helper can abort the merge with IllegalStateException, either for a sub URL outside the
     * base URL or for a query parameter or header that both sides define.
     */
    public static ExternalAPICallRequest mergeRequests(ExternalAPICallRequestScript request, ExternalAPICallRequestDB apiConfiguration)
            throws MalformedURLException, URISyntaxException
    {
        HttpUrl url = mergeUrl(request, apiConfiguration);
        HttpMethod httpMethod = request.getHttpMethod();
        AuthenticationType authenticationType = apiConfiguration.getAuthenticationMethod();
        Map<String, List<String>> queryParams = mergeQueryMaps(request.getQueryParameters(), apiConfiguration.getDefaultQueryParams());
        Map<String, String> headers = mergeHeaderMaps(request.getHeaders(), apiConfiguration.getDefaultHeaders());
        int timeout = calculateTimeout(request, apiConfiguration);
        RequestBody body = createRequestBody(request, apiConfiguration);
        return new ExternalAPICallRequest(url, httpMethod, authenticationType, queryParams, headers, body, timeout);
    }

    private static int calculateTimeout(ExternalAPICallRequestScript request, ExternalAPICallRequestDB apiConfguration)
    {
        int timeout = apiConfguration.getTimeout();
        if (request.getTimeout() != null)
        {
            timeout = request.getTimeout();
        }
        // A script timeout replaces the configured one even when it is smaller, then the value is
        // clamped to 1..300: a script value of 0 gives 1, 600 gives 300, and with no script value
        // a configured 30 stays 30.
        return Math.min(300, Math.max(1, timeout));
    }

    private static HttpUrl mergeUrl(ExternalAPICallRequestScript request, ExternalAPICallRequestDB apiConfiguration) throws MalformedURLException
    {
        // A null or empty sub URL returns the configured base URL as is, so none of the
        // containment checks below run.
        if (request.getSubUrl() == null || "".equals(request.getSubUrl()))
        {
            return HttpUrl.parse(apiConfiguration.getBaseUrl());
        }
        else
        {
            HttpUrl baseUrl = HttpUrl.parse(apiConfiguration.getBaseUrl());
            // Ensure the base path ends with a slash so resolve() appends to it
            if (baseUrl.pathSize() > 0)
            {
                String lastSegment = baseUrl.pathSegments().get(baseUrl.pathSize() - 1);
                if (!"".equals(lastSegment))
                {
                    // Example: base /api/v1 has segments [api, v1]. Adding an empty segment gives
                    // /api/v1/, so resolving "users" yields /api/v1/users instead of replacing v1
                    // and producing /api/users.
                    baseUrl = baseUrl.newBuilder().addPathSegment("").build();
                }
            }

            String subUrl = request.getSubUrl();

            // Prevent resolve() from placing the path at root level, e.g. /user becomes ./user.
            if (subUrl.startsWith("/"))
            {
                // Example: "/users" becomes "./users", which resolves against /api/v1/ to
                // /api/v1/users.
                subUrl = "." + subUrl;
            }

            HttpUrl mergedUrl = baseUrl.resolve(subUrl);

            // The merged URL must stay on the configured scheme, host and port.
            if (!mergedUrl.scheme().equals(baseUrl.scheme()) || !mergedUrl.host().equals(baseUrl.host())
                    || mergedUrl.port() != baseUrl.port())
            {
                // Reached when the sub URL carries its own scheme or authority and resolve()
                // therefore leaves the configured host.
                throw new IllegalStateException("Path should not point outside the configured base URL.");
            }

            List<String> baseSegments = baseUrl.pathSegments();
            List<String> mergedSegments = mergedUrl.pathSegments();

            // Each non-empty base segment must appear unchanged at the same index of the merged
            // path. The trailing empty segment added above is skipped, so the sub path may take
            // its place. Example: against /api/v1/, "../../x" resolves to /x, and index 0 compares
            // "api" with "x" and throws.
            for (int i = 0; i < baseSegments.size(); i++)
            {
                String base = baseSegments.get(i);
                String merged = mergedSegments.get(i);
                if (base.length() > 0 && !base.equals(merged))
                {
                    throw new IllegalStateException(
                            "Path should not traverse outside context. (Path should not contain ../)");
                }
            }

            return mergedUrl;
        }
    }

    private static RequestBody createRequestBody(ExternalAPICallRequestScript request, ExternalAPICallRequestDB apiConfiguration)
    {
        if (METHODS_THAT_ALLOW_BODY.contains(request.getHttpMethod()))
        {
            if (request.getRequestBodyType() == null)
            {
                // A body-capable method without a body type still gets an empty, non-null body.
                return RequestBody.create(PLAINTEXT, "");
            }
            // JSON and XML send the script's string body with the matching media type. FORM builds
            // a URL-encoded form from the script's key/value map, in that map's iteration order.
            switch (request.getRequestBodyType())
            {
            case JSON:
                return RequestBody.create(JSON, request.getRequestBodyAsString());
            case XML:
                return RequestBody.create(XML, request.getRequestBodyAsString());
            case FORM:
            {
                FormBody.Builder builder = new FormBody.Builder();
                request.getRequestBodyAsFormData().entrySet()
                        .forEach(entry -> builder.add(entry.getKey(), entry.getValue()));
                return builder.build();
            }
            }
        }
        return null;
    }

    private static Map<String, List<String>> mergeQueryMaps(Map<String, List<String>> requestQueryMap,
            Map<String, String> configurationMap)
    {
        // Configured query values are single strings, so each one is wrapped in a one-element list
        // to match the script map's value type.
        Map<String, List<String>> convertedConfigMap = configurationMap == null ? null
                : configurationMap.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, entry -> List.of(entry.getValue())));
        // When one side is null the other side is returned unchanged, so the result is null only
        // when both sides are null.
        if (requestQueryMap == null)
        {
            return convertedConfigMap;
        }
        else if (convertedConfigMap == null)
        {
            return requestQueryMap;
        }
        else
        {
            // A key present in both maps reaches the merge function, which throws, so a script can
            // neither override nor extend a configured parameter. Example: configuration {k: "a"}
            // and script {page: ["2"]} give {page: ["2"], k: ["a"]}, but a script {k: ["b"]}
            // throws.
            return Stream.of(requestQueryMap, convertedConfigMap).flatMap(map -> map.entrySet().stream())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (value1, value2) -> {
                        throw new IllegalStateException(
                                "It is not allowed to use a Query Parameter that is defined in the External API Connection configuration.");
                    }));
        }
    }

    private static Map<String, String> mergeHeaderMaps(Map<String, String> requestMap, Map<String, String> configurationMap)
    {
        // Same null handling as mergeQueryMaps: returns null only when neither side has headers.
        if (requestMap == null && configurationMap == null)
        {
            return null;
        }
        else if (requestMap == null)
        {
            return configurationMap;
        }
        else if (configurationMap == null)
        {
            return requestMap;
        }
        else
        {
            // Keys are compared as exact strings. A header name that both the script and the
            // configuration define makes the merge function throw IllegalStateException.
            return Stream.of(requestMap, configurationMap).flatMap(map -> map.entrySet().stream())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (value1, value2) -> {
                        throw new IllegalStateException(
                                "It is not allowed to define a header that is defined in the External API Connection configuration.");
                    }));
        }
    }

    public HttpUrl getUrl()
    {
        return url;
    }

    public HttpMethod getHttpMethod()
    {
        return httpMethod;
    }

    public AuthenticationType getAuthenticationType()
    {
        return authenticationType;
    }

    public Map<String, List<String>> getQueryParams()
    {
        return queryParams;
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public RequestBody getBody()
    {
        return body;
    }

    public int getTimeoutInSeconds()
    {
        return timeoutInSeconds;
    }

}
