package com.dorviza.wcr.ssoapi.http;

import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.webcenter.log.LogMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import jakarta.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 * Util for some common tasks.
 * 
 */
public class SSOHttpUtil {
    private static final Logger log = LogMgr.getLogger(SSOHttpUtil.class);
    private static final HexBinaryAdapter hexbin = new HexBinaryAdapter();

    /**
     * Add a query param to a query with encoding the value in UTF-8. The name is not encoded.
     * 
     * @param query
     *            an already present query. Control chars are not caught. Can be null.
     * @param name
     *            the name of the param. Must not be <code>null</code>. Not escaped. Must not be empty. Don't use this
     *            method (or WCR like software in general) if you can't guarantee that there are no illegal chars.
     * @param value
     *            the value of the param (unescaped)
     * @return the query string with the name/value pair appended separated by '&amp;'. If the name is null or empty
     *         or the value is null then the query string will be returned as it was.
     */
    public static final String addParamToQuery(@CheckForNull String query, @Nonnull final String name,
            @Nonnull final String value) {
        final StringBuilder sb = query == null ? new StringBuilder() : new StringBuilder(query);

        // An empty or blank name, or a null value, returns the original query unchanged, which may
        // be null.
        if (name == null || name.trim().isEmpty() || value == null) {
            return query;
        }

        // sb.length() > 0 implies query is not null, so query.length() equals sb.length() here.
        // '&' is added only when needed: "a=1" plus (b, "x y") gives "a=1&b=x+y", "a=1&" gives the
        // same, and null or "" gives "b=x+y".
        if (sb.length() > 0 && sb.charAt(query.length() - 1) != '&') {
            sb.append('&');
        }

        try {
            sb.append(name).append('=').append(URLEncoder.encode(value, SSOHttpConst.UTF8));
        } catch (final UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "something seriously went wrong", e);
            throw new RuntimeException(e);
        }

        return sb.toString();

    }

    /**
     * Add a query param to an url that might already contain a query with encoding the value in UTF-8. The name is not
     * encoded.
     * 
     * @param url
     *            the url. must not be <code>null</code>. Control chars are not caught.
     * @param name
     *            the name of the param. Must not be <code>null</code>. Not escaped. Must not be empty. Don't use this
     *            method (or WCR like software in general) if you can't guarantee that there are no illegal chars.
     * @param value
     *            the value of the param (unescaped)
     * @return the URL string with the name/value pair appended as URL parameter separated by '&amp;'.
     */
    public static final String addParamToUrl(@Nonnull final String url, @Nonnull final String name,
            @Nonnull final String value) {
        // Splits at the first '?' only, so any later '?' stays in the query. "p?x=1" plus (y, "a
        // b") gives "p?x=1&y=a+b", and "p" gives "p?y=a+b".
        final String[] split = url.split("[?]", 2);

        if (name == null || name.trim().isEmpty()) {
            return url;
        }
        final StringBuilder urlSB = new StringBuilder(split[0]);
        urlSB.append("?");
        String query = "";
        if (split.length > 1) {
            query = split[1];
        }
        query = addParamToQuery(query, name, value);

        return urlSB.append(query).toString();

    }

    /**
     * Builds the return redir url.
     * 
     * @param config
     *            The used instance config.
     * @param request
     *            The current http request for which this return redir will be used.
     * @return the return url.
     */
    public static final String buildReturnURI(final SSOInstanceConfig config, final SSOHttpRequest request) {
        return buildReturnURI(config, request, (byte[]) null);
    }

    /**
     * Build a return URI with additional data. The data will be HEX encoded and thus will only consist of standard
     * ASCII signs. Please note that the data should not be too large since most web browsers don't like large urls!
     * 
     * @param config
     *            the used login configuration
     * @param request
     *            the current http request for which this return redir will be used
     * @param data
     *            additional data to append, may be <code>null</code>
     * @return the return url.
     */
    public static final String buildReturnURI(@Nonnull final SSOInstanceConfig config,
            @Nonnull final SSOHttpRequest request, @CheckForNull final byte[] data) {
        final StringBuilder out = new StringBuilder();
        out.append(request.scheme);
        out.append("://");
        out.append(request.serverName);

        // The port is left out only for http on 80 and https on 443. Any other pairing, such as
        // http on 443, keeps it.
        if (!("http".equals(request.scheme) && 80 == request.serverPort)
                && !("https".equals(request.scheme) && 443 == request.serverPort)) {
            out.append(":").append(request.serverPort);
        }

        // contextPath is appended as given, so an empty context path gives "host/sso.wcr/...".
        out.append(request.contextPath);

        // append servlet
        out.append("/").append(SSOHttpConst.SSO_SERVLET);

        // append SSOIID
        out.append("/").append(config.getId());

        // append urlwanted
        out.append("/");
        if (request.urlwanted != null && !request.urlwanted.isEmpty()) {
            out.append(strHexEncode(request.urlwanted));
        }

        // Data becomes one extra segment before end.wcr. Null data adds no segment, and
        // extractIDRedirData then returns null data.
        if (data != null) {
            out.append("/").append(hexEncode(data));
        }

        // append end servlet
        out.append("/").append(SSOHttpConst.SSO_SERVLET_END);

        return out.toString();

    }

    /**
     * Extract the ssoiid, redir url and data from a request uri built by
     * {@link #buildReturnURI(SSOInstanceConfig, SSOHttpRequest, byte[])}.
     * 
     * @param uri
     *            the request uri
     * @return an IdRedirData that contains all extracted data. If the uri does not end with the end servlet then all
     *         fields will be null in the IdRedirData.
     */
    public static IdRedirData extractIDRedirData(@Nonnull final String uri) {
        if (!uri.endsWith(SSOHttpConst.SSO_SERVLET_END)) {
            return new IdRedirData(null, null, null);
        }

        // Segments before sso.wcr are skipped, and the segments after it are read in order as id,
        // hex redir and hex data. "/ctx/sso.wcr/7//end.wcr" gives id "7", redir null and data
        // null.
        final String[] split = uri.split("/");
        int reader = -1;
        String id = null;
        String redir = null;
        byte[] data = null;
        parts: for (final String segment : split) {
            // stop at the end servlet
            if (SSOHttpConst.SSO_SERVLET_END.equals(segment)) {
                // This is checked before the switch, so end.wcr is never taken as id, redir or
                // data, and a missing data segment leaves data null.
                reader = Integer.MAX_VALUE;
            }

            switch (reader) {
                case -1:
                    if (SSOHttpConst.SSO_SERVLET.equals(segment)) {
                        reader = 0;
                    }
                    break;
                case 0:
                    reader = 1;
                    id = segment;
                    break;
                case 1:
                    reader = 2;
                    // An empty segment means there was no urlwanted and leaves redir null. Non-hex
                    // input, or an odd number of characters, makes the decoder throw
                    // IllegalArgumentException.
                    if (!segment.isEmpty()) {
                        redir = strHexDecode(segment);
                    }
                    break;
                case 2:
                    reader = 3;
                    data = hexDecode(segment);
                    break;
                default:
                    break parts;
            }
        }

        return new IdRedirData(id, redir, data);
    }

    /**
     * UTF-8 Encode without checked exceptions
     * 
     * @param value
     * @return URLencoded value in UTF-8
     * @throws RuntimeException
     *             (!) on internal error (e.g. missing UTF-8 support). This should never happen.
     */
    public static String urlEncode(final String value) {
        try {
            // Spaces are encoded as '+' (form encoding), not as %20.
            return URLEncoder.encode(value, SSOHttpConst.UTF8);
        } catch (final UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "this shouldn't occur", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * UTF-8 Decode without checked exceptions. Don't use this on untrusted and unchecked input!
     * 
     * @param value
     * @return url decoded value in UTF-8
     * @throws RuntimeException
     *             (!) on internal error (e.g. missing UTF-8 support). This should never happen.
     */
    public static String urlDecode(final String value) {
        try {
            // '+' decodes to a space, and a malformed % escape throws IllegalArgumentException.
            return URLDecoder.decode(value, SSOHttpConst.UTF8);
        } catch (final UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "this shouldn't occur", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Utility method to encode into HEX
     * 
     * @param data
     *            the data to encode
     * @return the HEX
     */
    public static String hexEncode(byte[] data) {
        // Produces uppercase hex, two characters per byte: the bytes 0x2F 0x78 give "2F78".
        // Decoding accepts either case.
        return hexbin.marshal(data);
    }

    /**
     * Utility method to encode into HEX from an string that uses {@link SSOHttpConst#UTF8} for String to bytes
     * conversion.
     * 
     * @param data
     *            the string data
     * @return the HEX
     */
    public static String strHexEncode(final String data) {
        try {
            return hexEncode(data.getBytes(SSOHttpConst.UTF8));
        } catch (final UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "this shouldn't occur", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Utility method to decode from HEX
     * 
     * @param hex
     *            the HEX encoded data
     * @return decoded data
     */
    public static byte[] hexDecode(String hex) {
        return hexbin.unmarshal(hex);
    }

    /**
     * Utility method to decode HEX data into a string using {@link SSOHttpConst#UTF8} for bytes to string conversion.
     * 
     * @param hex
     *            the HEX encoded data
     * @return string from the decoded data
     */
    public static String strHexDecode(final String hex) {
        try {
            return new String(hexDecode(hex), SSOHttpConst.UTF8);
        } catch (final UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "this shouldn't occur", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * get a request parameter. This is probably the best method for fast access on parameters.
     * 
     * @param request
     *            the request to get the parameter from
     * @param name
     *            the name of the parameter
     * @return the parameter value or <code>null</code> if not set or not available
     * @see {@link ServletRequest#getParameter(String)}
     */
    public static String getParameter(final SSOHttpRequest request, final String name) {
        return getParameter(request.parameters, name);
    }

    /**
     * Get the first parameter of a map from this key
     * 
     * @param map
     *            the map
     * @param name
     *            the name to get the NAME
     * @return the first value found
     */
    public static String getParameter(final Map<String, List<String>> map, final String name) {
        final List<String> list = map.get(name);
        // Only the first value is returned. A missing key gives null, while a key mapped to an
        // empty list throws IndexOutOfBoundsException.
        return list == null ? null : list.get(0);
    }

}
