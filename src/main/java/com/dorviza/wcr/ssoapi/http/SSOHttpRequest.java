package com.dorviza.wcr.ssoapi.http;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The sole purpose of this class is to be a data holder with easy creation without copying. The elements of this
 * object are based on the HttpServletRequest.
 * 
 * The username and password fields hold basic auth credentials, if any.
 * 
 */
public final class SSOHttpRequest implements Serializable {
    private final static Logger log = LogMgr.getLogger(SSOHttpRequest.class);

    private static final long serialVersionUID = 4079662334369364075L;

    public final String localAddress;
    public final int localPort;
    public final String method;
    /**
     * headers and parameters are kept by reference, not copied, so changes to the passed maps show
     * through this object.
     */
    public final Map<String, List<String>> headers;
    public final Map<String, List<String>> parameters;
    public final String protocol;
    public final String queryString;
    public final String remoteAddress;
    public final int remotePort;
    public final String sessionID;
    public final boolean isSessionValid;
    public final String uri;
    public final String scheme;
    public final String serverName;
    public final int serverPort;
    public final String url;
    public final boolean isSecure;
    public final String ssoiid;
    /**
     * ByteBuffer is not Serializable, so the buffer is transient and is rebuilt from bodyBytes,
     * the serialized copy, on deserialization.
     */
    private transient ByteBuffer body;
    private final byte[] bodyBytes;
    public final String urlwanted;
    public final String contextPath;
    public final String username;
    public final String password;

    /**
     * This constructor will map all the public final elements to the elements which have the same name in the
     * HttpServletRequest. The body is copied.
     * 
     * @param localAddress
     *            {@link HttpServletRequest#getLocalAddr()}
     * @param localPort
     *            {@link HttpServletRequest#getLocalPort()}
     * @param method
     *            {@link HttpServletRequest#getMethod()}
     * @param headers
     *            {@link HttpServletRequest#getHeaderNames()} and
     *            {@link HttpServletRequest#getHeaders(java.lang.String)} must combined in this map of list
     * @param parameters
     *            {@link HttpServletRequest#getParameterNames()} and
     *            {@link HttpServletRequest#getParameterValues(java.lang.String)} must be merged in this map
     * @param protocol
     *            {@link HttpServletRequest#getProtocol()}
     * @param queryString
     *            {@link HttpServletRequest#getQueryString()}
     * @param remoteAddress
     *            {@link HttpServletRequest#getRemoteAddr()}
     * @param remotePort
     *            {@link HttpServletRequest#getRemotePort()}
     * @param sessionID
     *            {@link HttpServletRequest#getRequestedSessionId()}
     * @param isSessionValid
     *            {@link HttpServletRequest#isRequestedSessionIdValid()}
     * @param uri
     *            {@link HttpServletRequest#getRequestURI()}
     * @param scheme
     *            {@link HttpServletRequest#getScheme()}
     * @param serverName
     *            {@link HttpServletRequest#getServerName()}
     * @param serverPort
     *            {@link HttpServletRequest#getServerPort()}
     * @param url
     *            {@link HttpServletRequest#getRequestURL()}
     * @param isSecure
     *            {@link HttpServletRequest#isSecure()}
     * @param ssoiid
     *            the SSO instance id
     * @param body
     *            Containing the request body. Can be <code>null</code>.
     * @param urlwanted
     *            extracted urlwanted parameter. Might be <code>null</code>
     * @param contextPath
     *            extracted from the context path of the servlet
     * @param username
     *            A basic auth username, if any. Can be <code>null</code>.
     * @param password
     *            A basic auth password, if any. Can be <code>null</code>.
     */
    public SSOHttpRequest(final String localAddress, final int localPort, final String method,
            final Map<String, List<String>> headers, final Map<String, List<String>> parameters, final String protocol,
            final String queryString, final String remoteAddress, final int remotePort, final String sessionID,
            final boolean isSessionValid, final String uri, final String scheme, final String serverName,
            final int serverPort, final String url, final boolean isSecure, final String ssoiid, final byte[] body,
            final String urlwanted, final String contextPath, final String username, final String password) {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.method = method;
        this.headers = headers;
        this.parameters = parameters;
        this.protocol = protocol;
        this.queryString = queryString;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.sessionID = sessionID;
        this.isSessionValid = isSessionValid;
        this.uri = uri;
        this.scheme = scheme;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.url = url;
        this.isSecure = isSecure;
        this.ssoiid = ssoiid;

        // The body is copied so later changes to the caller's array do not show through. The
        // read-only view stops callers writing into bodyBytes. A null body stays null, and an
        // empty array gives an empty buffer.
        this.bodyBytes = body == null ? null : Arrays.copyOf(body, body.length);
        this.body = this.bodyBytes == null ? null : ByteBuffer.wrap(this.bodyBytes).asReadOnlyBuffer();
        this.urlwanted = urlwanted;
        this.contextPath = contextPath;

        this.username = username;
        this.password = password;
    }

    private void readObject(final ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // This must run after defaultReadObject, which is what fills bodyBytes.
        body = this.bodyBytes == null ? null : ByteBuffer.wrap(this.bodyBytes).asReadOnlyBuffer();
    }

    /**
     * The body of the request.
     */
    public ByteBuffer body() {
        // The same buffer instance is returned every time, so reading from it moves the position
        // for every later caller. Use duplicate() and rewind(), as SSOMultipartForms does.
        return body;
    }

    /**
     * Append an URL wanted to a query
     * 
     * @param query
     * @return the query with added URL wanted. May return the original query if there is no urlwanted
     */
    public String appendUrlWantedToQuery(final String query) {
        // A null query is passed through, and addParamToQuery then returns just "urlwanted="
        // followed by the encoded value.
        if (urlwanted != null) {
            return SSOHttpUtil.addParamToQuery(query, SSOHttpConst.URLWANTED, urlwanted);
        }
        return query;
    }

}
