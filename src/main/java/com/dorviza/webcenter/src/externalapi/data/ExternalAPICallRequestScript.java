/*
 * Describes one HTTP call requested by a script: a name, a sub-URL, the HTTP method, query
 * parameters with possibly several values per key, headers, a body given as text or as form
 * fields, and an optional timeout. All fields are final and set through constructors of growing
 * length; the shorter ones fill in empty maps, a NONE body type and a null timeout. validateInput
 * checks the combination and throws IllegalArgumentException on the first rule broken, and
 * toLogString renders a multi-line summary for logging.
 */
package com.dorviza.webcenter.src.externalapi.data;

import com.amazonaws.HttpMethod;
import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a request from a script
 */
public class ExternalAPICallRequestScript implements Serializable {

    private static final long serialVersionUID = -2292694408657569640L;
    private final String name;
    private final String subUrl;
    private final HttpMethod httpMethod;
    /**
     * Each key maps to a list so one parameter can carry several values.
     */
    private final Map<String, List<String>> queryParameters;
    private final Map<String, String> headers;
    private final RequestBodyType requestBodyType;
    private final String requestBodyAsString;
    private final Map<String, String> requestBodyAsFormData;
    /**
     * Null means the script asked for no timeout; validateInput range-checks only a non-null
     * value.
     */
    private final Integer timeout;

    /**
     * The name stays null here; validateInput tests the name with its first check.
     */
    public ExternalAPICallRequestScript(String subUrl, HttpMethod httpMethod) {
        this.name = null;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = new HashMap<>();
        this.headers = new HashMap<>();
        this.requestBodyType = RequestBodyType.NONE;
        this.requestBodyAsString = null;
        this.requestBodyAsFormData = new HashMap<>();
        this.timeout = null;
    }

    public ExternalAPICallRequestScript(String name, String subUrl, HttpMethod httpMethod) {
        this.name = name;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = new HashMap<>();
        this.headers = new HashMap<>();
        this.requestBodyType = RequestBodyType.NONE;
        this.requestBodyAsString = null;
        this.requestBodyAsFormData = new HashMap<>();
        this.timeout = null;
    }

    public ExternalAPICallRequestScript(String name, String subUrl, HttpMethod httpMethod, Map<String, List<String>> queryParameters) {
        this.name = name;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = queryParameters;
        this.headers = new HashMap<>();
        this.requestBodyType = RequestBodyType.NONE;
        this.requestBodyAsString = null;
        this.requestBodyAsFormData = new HashMap<>();
        this.timeout = null;
    }

    public ExternalAPICallRequestScript(String name, String subUrl, HttpMethod httpMethod, Map<String, List<String>> queryParameters, Map<String, String> headers) {
        this.name = name;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = queryParameters;
        this.headers = headers;
        this.requestBodyType = RequestBodyType.NONE;
        this.requestBodyAsString = null;
        this.requestBodyAsFormData = new HashMap<>();
        this.timeout = null;
    }

    /**
     * Unlike the shorter constructors this one sets the form data to null rather than an empty
     * map, so readers of getRequestBodyAsFormData must handle null.
     */
    public ExternalAPICallRequestScript(String name, String subUrl, HttpMethod httpMethod, Map<String, List<String>> queryParameters, Map<String, String> headers, RequestBodyType requestBodyType, String bodyAsString) {
        this.name = name;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = queryParameters;
        this.headers = headers;
        this.requestBodyType = requestBodyType;
        this.requestBodyAsString = bodyAsString;
        this.requestBodyAsFormData = null;
        this.timeout = null;
    }

    public ExternalAPICallRequestScript(String name, String subUrl, HttpMethod httpMethod, Map<String, List<String>> queryParameters, Map<String, String> headers, RequestBodyType requestBodyType, String bodyAsString, Map<String, String> bodyAsFormData) {
        this.name = name;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = queryParameters;
        this.headers = headers;
        this.requestBodyType = requestBodyType;
        this.requestBodyAsString = bodyAsString;
        this.requestBodyAsFormData = bodyAsFormData;
        this.timeout = null;
    }

    /**
     * Only this constructor sets a timeout; the maps are stored as given, so later changes by the
     * caller show through the getters.
     */
    public ExternalAPICallRequestScript(String name, String subUrl, HttpMethod httpMethod, Map<String, List<String>> queryParameters, Map<String, String> headers, RequestBodyType requestBodyType, String bodyAsString, Map<String, String> bodyAsFormData, Integer timeout) {
        this.name = name;
        this.subUrl = subUrl;
        this.httpMethod = httpMethod;
        this.queryParameters = queryParameters;
        this.headers = headers;
        this.requestBodyType = requestBodyType;
        this.requestBodyAsString = bodyAsString;
        this.requestBodyAsFormData = bodyAsFormData;
        this.timeout = timeout;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public String getName() {
        return name;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Map<String, List<String>> getQueryParameters() {
        return queryParameters;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBodyType getRequestBodyType() {
        return requestBodyType;
    }

    public String getRequestBodyAsString() {
        return requestBodyAsString;
    }

    public Map<String, String> getRequestBodyAsFormData() {
        return requestBodyAsFormData;
    }

    public Integer getTimeout() {
        return timeout;
    }

    /**
     * Checks run in this order and stop at the first failure: name, method presence, body type
     * against method and body content, HEAD, then timeout range.
     */
    public void validateInput() {
        if (!StringUtils.checkForValue(this.name)) {
            throw new IllegalArgumentException("Name should not be null or empty!");
        }
        if (httpMethod == null) {
            throw new IllegalArgumentException("httpMethod is mandatory");
        }
        // A null body type skips every body rule, including the GET check.
        if (requestBodyType != null) {
            // GET may only carry NONE; for example GET with JSON is rejected before its body
            // string is looked at.
            if (httpMethod == HttpMethod.GET && requestBodyType != RequestBodyType.NONE) {
                throw new IllegalArgumentException("Cannot set body type for GET");
            }
            switch (requestBodyType) {
                case JSON: {
                    if (requestBodyAsString == null) {
                        throw new IllegalArgumentException("requestBodyAsString mandatory for JSON Request Body Type");
                    }
                    break;
                }
                case XML: {
                    if (requestBodyAsString == null) {
                        throw new IllegalArgumentException("requestBodyAsString mandatory for XML Request Body Type");
                    }
                    break;
                }
                case FORM: {
                    // Only null is rejected; an empty form map passes.
                    if (requestBodyAsFormData == null) {
                        throw new IllegalArgumentException("requestBodyAsFormData mandatory for FORM Request Body Type");
                    }
                    break;
                }
                case NONE:
                default: {
                    break;
                }
            }
        }
        // HEAD is tested after the body checks, so a HEAD request with a FORM type and null form
        // data reports the form error first.
        if (httpMethod == HttpMethod.HEAD) {
            throw new IllegalArgumentException("HEAD method is not allowed");
        }
        if (timeout != null) {
            // Bounds are inclusive: 1 and 300 pass, 0 and 301 fail.
            if (timeout < 1 || timeout > 300) {
                throw new IllegalArgumentException("timeout should be between 1 and 300");
            }
        }
    }

    /**
     * For example name getUser, sub-URL /users/1 and one header Accept: json give the line API
     * Request [getUser] /users/1, then a tab-indented Headers: line and Accept: json indented by
     * two tabs; the HTTP method and timeout are not printed.
     */
    public String toLogString() {
        StringBuilder builder = new StringBuilder();
        builder.append("API Request [");
        builder.append(name);
        builder.append("] ");
        builder.append(subUrl);
        if (queryParameters != null && queryParameters.size() > 0) {
            builder.append("\n\tQuery Parameters:");
            // Values are lists, so each prints through List.toString, e.g. ids: [3, 4].
            queryParameters.forEach((key, value) -> {
                builder.append("\n\t\t");
                builder.append(key);
                builder.append(": ");
                builder.append(value);
            });
        }
        if (headers != null && headers.size() > 0) {
            builder.append("\n\tHeaders:");
            headers.forEach((key, value) -> {
                builder.append("\n\t\t");
                builder.append(key);
                builder.append(": ");
                builder.append(value);
            });
        }
        // A null body type also enters this block, since null differs from NONE; only the type
        // line is then skipped, while body text and form data are still printed when present.
        if (requestBodyType != RequestBodyType.NONE) {
            if (requestBodyType != null) {
                builder.append("\n\tRequest Body Type: ");
                builder.append(requestBodyType);
            }
            if (requestBodyAsString != null) {
                builder.append("\n\tRequest Body:\n\t");
                builder.append(requestBodyAsString);
            }
            if (requestBodyAsFormData != null && requestBodyAsFormData.size() > 0) {
                builder.append("\n\tForm Data:");
                requestBodyAsFormData.forEach((key, value) -> {
                    builder.append("\n\t\t");
                    builder.append(key);
                    builder.append(": ");
                    builder.append(value);
                });
            }
        }
        return builder.toString();

    }


}
