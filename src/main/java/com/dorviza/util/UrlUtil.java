/*
 * Static helpers for URL strings and HTTP fetches. They extract a host name and cut it down to a
 * base domain, strip a scheme, open a stream that follows redirects, trim path separators, build a
 * Content-Disposition value, and delete line-break sequences from redirect targets. getDomain
 * chains getHostName into getBaseDomain. The other methods stand alone and share only the two
 * replacement arrays.
 */
package com.dorviza.util;

import com.dorviza.util.web.ContentDispositionWeb;
import com.dorviza.webcenter.functional.CharPredicates;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class UrlUtil {
    /**
     * Each entry in CRLF_CHARS is replaced by the entry at the same index in CRLF_REPLACEMENTS, so
     * both arrays must keep equal length. Every replacement is empty, so matches are deleted.
     */
    private static final String[] CRLF_CHARS = {"\n", "\\n", "\r", "\\r", "%0d", "%0D", "%0a", "%0A", "\u0015"};
    private static final String[] CRLF_REPLACEMENTS = {"", "", "", "", "", "", "", "", ""};

    private UrlUtil() {
    }

    public static String getHostName(String url) {
        if (!StringUtils.checkForValue(url)) {
            return "";
        } else {
            URI uri;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return "";
            }

            String hostName = uri.getHost();

            // Without a scheme, URI leaves the host null and keeps the whole text as the
            // scheme-specific part, so the host is everything before the first slash:
            // "example.com/a/b" gives "example.com". With a scheme but no parsed host, the null
            // from getHost is returned.
            if (uri.getScheme() == null) {
                hostName = org.apache.commons.lang3.StringUtils.substringBefore(uri.getSchemeSpecificPart(), "/");
            }

            return hostName;
        }
    }

    public static String getWithoutScheme(String url) {
        if (!StringUtils.checkForValue(url)) {
            return "";
        }

        int schemeSeparatorIndex = url.indexOf("://");
        if (schemeSeparatorIndex >= 0) {
            return url.substring(schemeSeparatorIndex + 3);
        }

        return url;
    }

    public static String getDomain(String url) {
        String hostName = getHostName(url);
        return getBaseDomain(hostName);
    }

    public static String getBaseDomain(String hostname) {
        if (!StringUtils.checkForValue(hostname)) {
            return "";
        } else {
            String domain = "";
            String hostNamePartial;
            if (hostname.toLowerCase().startsWith("www.")) {
                hostNamePartial = hostname.substring(4);
            } else {
                hostNamePartial = hostname;
            }

            // A host with no dot yields an empty domain.
            if (hostNamePartial.lastIndexOf(".") != -1) {
                String lastPart = hostNamePartial.substring(hostNamePartial.lastIndexOf(".") + 1);

                String[] splitStr = hostNamePartial.split("\\.");
                int startIndex = 0;
                if (lastPart.length() == 2) {
                    startIndex = splitStr.length > 3 ? splitStr.length - 3 : 0;
                } else if (lastPart.length() >= 3) {
                    startIndex = splitStr.length > 2 ? splitStr.length - 2 : 0;
                }

                if (startIndex < 0) {
                    startIndex = 0;
                }

                domain = org.apache.commons.lang3.StringUtils.join(splitStr, ".", startIndex, splitStr.length);
            }

            return domain;
        }
    }

    public static InputStream getInputStream(URL url) throws IOException {
        return getInputStream(url, new HashSet<>());
    }

    private static InputStream getInputStream(URL url, Set<String> visited) throws IOException {
        // The visited set lives for one top-level call. Seeing a URL string again ends the
        // redirect chain with an IOException instead of recursing forever.
        if (!visited.add(url.toString())) {
            throw new IOException("Redirect loop detected at " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();
        int code = connection.getResponseCode();

        String Location;
        // For a 3xx with a non-empty Location, this connection is dropped and the target is
        // fetched recursively. new URL needs an absolute location, or its MalformedURLException,
        // an IOException, propagates. A 3xx without Location falls through to this response's
        // stream.
        if (code >= 300 && code < 400) {
            Location = connection.getHeaderField("Location");
            if (StringUtils.checkForValue(Location)) {
                connection.disconnect();
                return getInputStream(new URL(Location), visited);
            }
        }

        return connection.getInputStream();
    }

    public static String trimChildPath(String value) {
        return CharPredicates.isWhiteSpace().or((t) -> {
            return t == '\\' || t == '/' || t == '.';
        }).trim(value);
    }

    public static String createContentDisposition(String fileName) {
        return ContentDispositionWeb.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString();
    }

    public static String sanitizeForRedirect(String url) {
        return org.apache.commons.lang3.StringUtils.replaceEach(url, CRLF_CHARS, CRLF_REPLACEMENTS);
    }
}
