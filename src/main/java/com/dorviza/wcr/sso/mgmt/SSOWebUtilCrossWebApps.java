/*
 * Turns a servlet request into an immutable SSOHttpRequest for the SSO layer and works out where
 * the client should be sent afterwards. extract copies connection data, parameters, headers and a
 * capped POST body. It picks the ssoiid and the wanted URL from a chain of sources, then appends a
 * sourcePage taken from a chain of its own. getAllowedWantedURL and getAllowedSourceURL either
 * reduce each candidate to a local path or reject it, and setUrlWanted stores the session fallback
 * that extract reads last. The deprecated login helpers pass such a request to the LoginService
 * bean.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.util.io.CappedOutputStream;
import com.dorviza.util.unit.ByteUnit;
import com.dorviza.wcr.ssoapi.http.IdRedirData;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpUtil;
import com.dorviza.wcr.ssoapi.util.CaseInsensitiveMap;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class SSOWebUtilCrossWebApps {
    private static final Logger log = LogMgr.getLogger(SSOWebUtilCrossWebApps.class);

    private static final String POST = "POST";
    private static final String REFERER = "Referer";
    /**
     * Session key for the fallback wanted URL, written by setUrlWanted and read last by extract;
     * the class-name prefix keeps it apart from other session attributes.
     */
    private static final String SESSION_URLWANTED = SSOWebUtilCrossWebApps.class.getName() + ".urlwanted";
    /**
     * Session key consulted as the last source for sourcePage, after the sourcePage parameter and
     * the Referer header.
     */
    private static final String SESSION_SOURCEPAGE = SSOWebUtilCrossWebApps.class.getName() + ".sourcePage";
    private static final String SOURCEPAGE = "sourcePage";
    private static final Pattern PROTOCOL_PATTERN = Pattern.compile("\\p{Alpha}+://");
    /**
     * A leading run of slashes or backslashes, which toLocalPath collapses to a single slash.
     */
    private static final Pattern LEADING_SLASHES = Pattern.compile("^[/\\\\]+");
    /**
     * Entries are matched as plain substrings anywhere in a URL, path or query, so any URL merely
     * containing one of these names is rejected by both filters.
     */
    public static final List<String> NOT_WANTED_URLS = Collections.unmodifiableList(Arrays.asList(
            // Not an exhustive list only to cover the most common nuisances!
            "sso.wcr", "login.jsp", "dologin.jsp", "logoff.jsp", "timezone.wcr"));

    /**
     * As {@link #extract(HttpServletRequest, String, String, boolean)}, with the given url wanted
     * back (an SSO provider's callback), relative to the application unless relative is false.
     */
    public static SSOHttpRequest extract(HttpServletRequest request, String username, String password, String urlwanted,
            boolean forceNoBody, boolean relative) throws IOException {
        // Builds the full request first, then keeps every field except the body buffer and the
        // wanted URL, which is replaced by the caller's value.
        SSOHttpRequest r = extract(request, username, password, forceNoBody);
        String wanted = relative ? getHostUrl(request) + "/" + urlwanted : urlwanted;
        // Copies the remaining bytes through a duplicate, so the position of r's buffer is left
        // unchanged; a null body, as for non-POST requests, stays null.
        byte[] body = r.body() == null ? null : new byte[r.body().remaining()];
        if (body != null) {
            r.body().duplicate().get(body);
        }
        return new SSOHttpRequest(r.localAddress, r.localPort, r.method, r.headers, r.parameters, r.protocol, r.queryString,
                r.remoteAddress, r.remotePort, r.sessionID, r.isSessionValid, r.uri, r.scheme, r.serverName, r.serverPort, r.url,
                r.isSecure, r.ssoiid, body, wanted, r.contextPath, r.username, r.password);
    }

    /**
     * forceNoBody leaves the input stream of a POST unread and gives an empty body instead.
     */
    public static SSOHttpRequest extract(HttpServletRequest request, String username, String password,
            boolean forceNoBody) throws IOException {
        String localAddress = request.getLocalAddr();
        int localPort = request.getLocalPort();
        String method = request.getMethod();
        String protocol = request.getProtocol();
        String queryString = request.getQueryString();

        String remoteAddress = request.getRemoteAddr();
        int remotePort = request.getRemotePort();
        // getSession() creates a session when there is none, so every extracted request has a
        // session ID and the session fallbacks below can be read.
        String sessionID = request.getSession().getId();
        boolean isSessionValid = request.isRequestedSessionIdValid();

        String scheme = request.getScheme();
        String serverName = request.getServerName();
        int serverPort = request.getServerPort();
        String uri = request.getRequestURI();
        String url = request.getRequestURL().toString();
        boolean isSecure = request.isSecure();
        String contextPath = request.getContextPath();

        Map<String, List<String>> parameterHelper = new HashMap<>();
        // Each parameter's value array becomes an unmodifiable list, so consumers of the request
        // cannot change its parameters.
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            parameterHelper.put(entry.getKey(), Collections.unmodifiableList(Arrays.asList(entry.getValue())));
        }
        Map<String, List<String>> parameters = Collections.unmodifiableMap(parameterHelper);

        // HTTP header names are case-insensitive, so referer and Referer find the same entry;
        // every value of a repeated header is kept.
        CaseInsensitiveMap map = new CaseInsensitiveMap<>(new HashMap<String, List<String>>());
        Enumeration<String> headerEnum = request.getHeaderNames();
        while (headerEnum.hasMoreElements()) {
            String header = headerEnum.nextElement();
            map.put(header, Collections.unmodifiableList(Collections.list(request.getHeaders(header))));
        }

        Map<String, List<String>> headers = Collections.unmodifiableMap(map);

        String ssoiid = null;
        List<String> ssoiidAr = parameters.get("ssoiid");
        // The ssoiid parameter is used only if its first value has the generator's ID format;
        // otherwise the ID encoded in the URI is used, and that may be null.
        if (ssoiidAr != null && ssoiidAr.size() > 0 && ssoiidAr.get(0) != null
                && IdGenerator.isIDFormat(ssoiidAr.get(0))) {
            ssoiid = ssoiidAr.get(0);
        }
        IdRedirData idRedir = SSOHttpUtil.extractIDRedirData(uri);
        if (ssoiid == null) {
            ssoiid = idRedir.id;
        }

        byte[] body = null;
        // Only POST gets a body; any other method leaves it null.
        if (POST.equalsIgnoreCase(method)) {
            if (forceNoBody) {
                body = new byte[0];
            } else {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                InputStream in = request.getInputStream();
                try {
                    // The copy goes through a stream capped at 20 MiB, which bounds how much of
                    // the request body is held in memory.
                    IOUtils.copy(in, new CappedOutputStream(bout, 20, ByteUnit.MiB));
                } finally {
                    // A failure to close is logged, not thrown, so a body that was already read is
                    // still used.
                    try {
                        in.close();
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "error when closing inputstream", e);
                    }
                }
                body = bout.toByteArray();
            }
        }

        // Candidates in order: the urlwanted parameter, or the URI's redirect data only when that
        // parameter is absent; then the request URI with its query; then the session value. Each
        // candidate passes getAllowedWantedURL, and a rejected one falls through to the next.
        String urlwanted = null;
        List<String> urlWantedValues = parameters.get("urlwanted");
        if (urlWantedValues != null && urlWantedValues.size() > 0) {
            urlwanted = urlWantedValues.get(0);
        }
        if (urlwanted == null) {
            urlwanted = idRedir.redir;
        }
        if (urlwanted != null) {
            urlwanted = getAllowedWantedURL(contextPath, urlwanted);
        }
        if (urlwanted == null) {
            // A blank query string is left off; /app/page with query a=1 gives /app/page?a=1.
            if (queryString != null && !queryString.trim().isEmpty()) {
                urlwanted = uri + "?" + queryString;
            } else {
                urlwanted = uri;
            }
            urlwanted = getAllowedWantedURL(contextPath, urlwanted);
        }
        if (urlwanted == null) {
            urlwanted =
                    getAllowedWantedURL(contextPath, (String) request.getSession().getAttribute(SESSION_URLWANTED));
        }
        // A sourcePage is appended only to a non-empty wanted URL that does not already carry one.
        // It comes from the sourcePage parameter, else the Referer header, else the session, and
        // each is filtered by getAllowedSourceURL.
        if (urlwanted != null && !urlwanted.isEmpty() && !urlwanted.contains(SOURCEPAGE + "=")) {
            // Let's add sourcepage only if it was not originate from query string!
            String sourcePage = null;
            List<String> sourcePageURLValues = parameters.get("sourcePage");
            if (sourcePageURLValues != null && sourcePageURLValues.size() > 0) {
                sourcePage = sourcePageURLValues.get(0);
            }
            if (sourcePage != null) {
                sourcePage = getAllowedSourceURL(serverName, sourcePage);
            }
            if (sourcePage == null) {
                String referrer = request.getHeader(REFERER);
                sourcePage = getAllowedSourceURL(serverName, referrer);
            }
            if (sourcePage == null) {
                sourcePage =
                        getAllowedSourceURL(serverName, (String) request.getSession().getAttribute(SESSION_SOURCEPAGE));
            }
            if (sourcePage != null && !sourcePage.isEmpty()) {
                urlwanted = SSOHttpUtil.addParamToUrl(urlwanted, SOURCEPAGE, sourcePage);
            }
        }

        return new SSOHttpRequest(localAddress, localPort, method, headers, parameters, protocol, queryString,
                remoteAddress, remotePort, sessionID, isSessionValid, uri, scheme, serverName, serverPort, url,
                isSecure, ssoiid, body, urlwanted, contextPath, username, password);
    }

    public static String getAllowedWantedURL(String contextPath, String url) {
        if (url == null) {
            return null;
        }
        for (String s : NOT_WANTED_URLS) {
            if (url.contains(s)) {
                // No idea to send client to sso.wcr or any other non needed doubtful URL
                return null;
            }
        }
        // With an empty contextPath every URL contains it, so this repair step is skipped
        // entirely.
        if (!url.contains(contextPath)) {
            // catch up the most strange cases and fix it
            if (url.startsWith("..")) {
                return contextPath + "/" + url;
            } else if (url.startsWith(".")) {
                url = url.replaceFirst("[.]", contextPath);
            } else {
                Matcher m = PROTOCOL_PATTERN.matcher(url);
                if (m.find()) {
                    return null; // foreign site probably
                }
                url = contextPath + "/" + url;
            }
        }
        // A path starting with a slash is kept, with its leading run of slashes or backslashes cut
        // to one, so //host1/x becomes /host1/x.
        if (url.startsWith("/")) {
            return toLocalPath(url);
        }
        Matcher m = PROTOCOL_PATTERN.matcher(url);
        // Only a scheme at index 0 is stripped; later matches, such as one inside a query, are
        // stepped over, and the loop stops after the first strip.
        while (m.find()) {
            if (m.start() == 0) {
                url = url.replaceFirst(m.group(), "");
                break;
            }
        }
        // What remains starts with the host, so the path begins at the first slash; a bare host
        // such as host1 gives the root /.
        int slash = url.indexOf('/');
        if (slash < 0) {
            return "/";
        } else if (slash == 0) {
            return toLocalPath(url);
        }
        return toLocalPath(url.substring(slash));
    }

    private static String toLocalPath(String path) {
        return LEADING_SLASHES.matcher(path).replaceFirst("/");
    }

    private static String getAllowedSourceURL(String serverName, String url) {
        if (url == null) {
            return null;
        }
        for (String s : NOT_WANTED_URLS) {
            if (url.contains(s)) {
                // No idea to send client to sso.wcr or any other non needed doubtful URL
                return null;
            }
        }
        if (url.startsWith("/")) {
            return toLocalPath(url);
        }
        Matcher m = PROTOCOL_PATTERN.matcher(url);
        while (m.find()) {
            if (m.start() == 0) {
                url = url.replaceFirst(m.group(), "");
                if (!url.startsWith(serverName)) {
                    return null; // foreign site probably
                }
                break;
            }
        }
        int slash = url.indexOf('/');
        if (slash < 0) {
            return "/";
        } else if (slash == 0) {
            return toLocalPath(url);
        }
        return toLocalPath(url.substring(slash));
    }

    /**
     * Attempts a login with the given username and password on the servlet request
     *
     * @deprecated
     *
     *             Needs to be updated as includes Login object e.g. editable data and there fore it's dangerous to send
     *             around!
     *
     * @return Login if login is possible with the given username and password
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static Login attemptLogin(HttpServletRequest request, String username, String password) throws IOException {
        // Passes forceNoBody true, so a POST body is not read, and passes false for the
        // login-page-first flag. result.login is null for any response built without a Login, such
        // as an error or custom-response answer.
        LoginService service = RemoteBeanFinder.find(LoginService.class);
        LoginResponse result = service.authenticate(extract(request, username, password, true), getHostUrl(request),
                LoginMethod.LoginBy.SDK, false);
        return result.login;
    }

    /**
     * @deprecated Needs to be updated as includes Login object e.g. editable data and there fore it's dangerous to send
     *             around!
     *
     * @return LoginResponse indicating if login was made
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static LoginResponse attemptLoginForResponse(HttpServletRequest request, String username, String password)
            throws IOException {
        // Sends the same request as attemptLogin but returns the whole response, so callers can
        // tell a login page, a custom response and errors apart.
        LoginService service = RemoteBeanFinder.find(LoginService.class);
        return service.authenticate(extract(request, username, password, true), getHostUrl(request),
                LoginMethod.LoginBy.SDK, false);
    }

    public static String getHostUrl(HttpServletRequest request) {
        String servetURL = request.getRequestURL().toString();
        String servetRelPath = request.getServletPath();
        if (servetRelPath.isEmpty() && request.getPathInfo() != null) {
            servetRelPath = request.getPathInfo();
        }

        String hostURL = servetURL;
        int clipPos = servetURL.lastIndexOf(servetRelPath);
        // If the path is empty or is not found past index 0, the URL is cut at its last slash
        // instead; a result that StringUtils.checkForValue rejects is returned as null.
        if (clipPos > 0 && !servetRelPath.isEmpty()) {
            hostURL = servetURL.substring(0, clipPos);
        } else {
            clipPos = servetURL.lastIndexOf('/');
            if (clipPos > 0) {
                hostURL = servetURL.substring(0, clipPos);
            }
        }
        if (StringUtils.checkForValue(hostURL)) {
            return hostURL;
        }
        return null;
    }

    /**
     * extract reads this value only after the parameter, the URI redirect data and the request URI
     * have all failed, and it is still filtered there.
     */
    public static void setUrlWanted(HttpSession session, String urlwanted) {
        session.setAttribute(SESSION_URLWANTED, urlwanted);
    }
}
